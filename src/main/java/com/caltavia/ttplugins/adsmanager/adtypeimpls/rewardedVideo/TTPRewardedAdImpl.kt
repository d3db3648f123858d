/*
 * Rewarded ad bound to a single ad unit key, with the loading itself done by
 * TTPBaseRewardedAdImpl. The current key and the next key are both the fixed key, so every load
 * goes to the same unit. Each load result stores its request id and is then forwarded to the
 * listener.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener

class TTPRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val key: String,
    rewardedAdsListener: TTPRewardedAdsListener
) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {


    override fun getTag(): String {
        return "TTPRewardedAdImpl"
    }

    override val currentAdUnitKey: String get() {
        return key
    }

    override val nextAdUnitKey: String get() {
        return key
    }

    override fun reportAdFailedToLoad(
        requestAdUnitKey: String,
        error: String,
        lastAdUnit: Boolean,
        adRequestId: String
    ) {
        setAdRequestId(adRequestId)
        // The last-unit flag is passed as true whatever lastAdUnit holds, and the final flag is
        // false, unlike the waterfall class, which passes true.
        rewardedAdsListener.onFailedToLoad(
            this,
            error,
            null,
            true,
            false
        )
    }

    override fun reportAdLoaded(requestAdUnitKey: String, adNetwork: String, adRequestId: String) {
        setAdRequestId(adRequestId)
        // The final flag is false here, as in the failure path. The stored adValue, when present,
        // is also reported as revenue.
        rewardedAdsListener.onLoaded(this, getAdValue(), requestAdUnitKey, false)
        getAdValue()?.let {
            rewardedAdsListener.onAdRevenueReceived(it)
        }
    }

}
