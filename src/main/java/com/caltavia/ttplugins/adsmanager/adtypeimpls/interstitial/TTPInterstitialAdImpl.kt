/*
 * Interstitial that uses one fixed ad unit key for every attempt. Because it keeps the default
 * isLastAdUnit, any load failure ends loading with false. Load results are forwarded to the
 * listener after the request id is recorded.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener

class TTPInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    interstitialAdsListener: TTPInterstitialAdListener
) : TTPBaseInterstitialAdImpl(serviceMap, interstitialAdsListener) {

    override fun getTag(): String = "TTPInterstitialAdImpl"

    /**
     * The request id is recorded before the listener is told, then revenue is reported only when
     * getAdValue is non-null.
     */
    override fun reportAdLoaded(key: String, networkName: String, adRequestId: String) {

        setAdRequestId(adRequestId)

        interstitialAdsListener.onLoaded(
            this,
            getAdValue(),
            key,
            preloading = false
        )

        getAdValue()?.let { value ->
            interstitialAdsListener.onAdRevenueReceived(value)
        }
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean, adRequestId: String) {
        setAdRequestId(adRequestId)
        // Failures are reported with preloading true and no unit key, unlike successes, which pass
        // the key and preloading false.
        interstitialAdsListener.onFailedToLoad(
            this, error, null, preloading = true
        )
    }

    /**
     * Always the constructor key, so a retry would request the same unit again.
     */
    override fun getNextAdUnitKey(): String? {
        return key
    }

    override fun getCurrentAdUnitKey(): String {
        return key
    }

}
