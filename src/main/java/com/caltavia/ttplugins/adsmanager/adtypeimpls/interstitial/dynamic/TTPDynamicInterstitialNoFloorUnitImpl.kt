/*
 * Interstitial unit that always loads without a floor and keeps no ad history; after a failure it
 * tries again with the unit's growing delay.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener

class TTPDynamicInterstitialNoFloorUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    key: String,
    interstitialAdsListener: TTPInterstitialAdListener,
    delegate: TTPDynamicInterstitialUnitDelegate,
    adRequester: TTPInterstitialAdRequester = TTPInterstitialAdRequester.DEFAULT
) : TTPDynamicInterstitialAdUnitImpl(serviceMap, key, interstitialAdsListener, delegate, null, adRequester) {

    override fun getTag() = "TTPDynInterNoFloorUnit"

    override fun startCaching() {
        if (disabled) return
        adUnitCpm = null
        loadCurrentKey()
    }

    override fun handleLoadFailure(error: String) {
        cacheAdWithDelay { startCaching() }
    }
}
