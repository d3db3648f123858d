/*
 * Rewarded unit that always loads without a floor and keeps no ad history; after a failure it
 * tries again with the unit's growing delay.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener

class TTPDynamicRewardedNoFloorUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    key: String,
    rewardedAdsListener: TTPRewardedAdsListener,
    delegate: TTPDynamicRewardedUnitDelegate,
    adRequester: TTPRewardedAdRequester = TTPRewardedAdRequester.DEFAULT
) : TTPDynamicRewardedAdUnitImpl(serviceMap, key, rewardedAdsListener, delegate, null, adRequester) {

    override fun getTag() = "TTPDynRvNoFloorUnit"

    override fun startCaching() {
        if (disabled) return
        adUnitCpm = null
        loadCurrentKey()
    }

    override fun handleLoadFailure(error: String) {
        cacheAdWithDelay { startCaching() }
    }
}
