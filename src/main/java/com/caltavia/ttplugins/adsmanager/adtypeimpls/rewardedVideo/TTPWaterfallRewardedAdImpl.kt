/*
 * Rewarded ad that tries a list of ad unit keys in order, while TTPBaseRewardedAdImpl drives
 * loading and calls the report methods. getNextAdUnitKey removes the head of the waterfall list,
 * so each key is tried at most once. The list passed in shrinks with it. loadAd keeps two clocks:
 * one set once on the first load, and one reset on every load. The reports log per-unit and total
 * load time and pass true as the waterfall flag.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener

class TTPWaterfallRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var waterfall: MutableList<String>,
    rewardedAdsListener: TTPRewardedAdsListener
) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {

    /**
     * Empty until getNextAdUnitKey takes the first key.
     */
    private var currentKey: String = ""
    private var isFirstLoad = true
    private var loadStartTime: Long = 0
    private var initialLoadStartTime: Long = 0

    /**
     * Converts elapsed milliseconds to seconds. For example, a start of 10000 ms and a current
     * time of 12500 ms gives 2.5.
     */
    private fun getLoadingTimeInSeconds(loadStartTime: Long): Double {
        return (System.currentTimeMillis() - loadStartTime) / 1000.0
    }

    override fun getTag(): String {
        return "TTPWaterfallRewardedAdImpl"
    }

    override val currentAdUnitKey: String get() {
        return currentKey
    }

    override val nextAdUnitKey: String? get() {
        // An empty list records an error code and returns null, with no key to try.
        if (waterfall.isEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.Monetization_RV_Waterfall_Empty)
            return null
        }
        // For example, [A, B, C] returns A and leaves [B, C].
        currentKey = waterfall.removeAt(0)
        return currentKey
    }

    /**
     * This is true once no keys remain, meaning the unit just tried was the last one. It also logs
     * the total time since the first load.
     */
    override val isLastAdUnit: Boolean get() {
        if (waterfall.isEmpty()) {
            val totalLoadingTime = getLoadingTimeInSeconds(initialLoadStartTime)
            Log.d(getTag(), "onAdFailedToLoad total loading time = $totalLoadingTime seconds")
            return true
        }
        return false
    }

    override suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        // isFirstLoad is never set back to true, so the total time always counts from the first
        // load in this object's lifetime.
        if (isFirstLoad) {
            initialLoadStartTime = System.currentTimeMillis()
            isFirstLoad = false
        }
        loadStartTime = System.currentTimeMillis()
        Log.d(getTag(), "loadAd start of the rewardedAdWaterfall count = ${waterfall.size}")
        return super.loadAd(callbackAdLoadedSuccessfully)
    }

    override fun reportAdFailedToLoad(
        requestAdUnitKey: String,
        error: String,
        lastAdUnit: Boolean,
        adRequestId: String
    ) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        Log.d(getTag(), "onAdFailedToLoad from key = $requestAdUnitKey and loading time of $loadingTime seconds")
        Log.d(getTag(), "onAdFailedToLoad rewardedAdsWaterfall count = ${waterfall.size}")
        setAdRequestId(adRequestId)
        // Passes lastAdUnit through unchanged and true as the waterfall flag.
        rewardedAdsListener.onFailedToLoad(this, error, requestAdUnitKey, lastAdUnit, true)
    }

    override fun reportAdLoaded(requestAdUnitKey: String, adNetwork: String, adRequestId: String) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        val totalLoadingTime = getLoadingTimeInSeconds(initialLoadStartTime)
        
        Log.d(getTag(), "onAdLoaded from key = $requestAdUnitKey and loading time of $loadingTime seconds")
        Log.d(getTag(), "onAdLoaded adNetwork = $adNetwork, total loading time = $totalLoadingTime seconds")
        
        setAdRequestId(adRequestId)
        // The final flag is true, which marks this as a waterfall load to the listener.
        rewardedAdsListener.onLoaded(this, getAdValue(), requestAdUnitKey, true)
        getAdValue()?.let {
            rewardedAdsListener.onAdRevenueReceived(it)
        }
    }

}
