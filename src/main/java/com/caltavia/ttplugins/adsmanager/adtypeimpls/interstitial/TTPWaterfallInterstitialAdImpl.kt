/*
 * Loads interstitials by walking an ordered list of ad unit keys: each call to getNextAdUnitKey
 * removes the head of the list and makes it current, so every key is tried at most once. loadAd
 * records a start time for each attempt and, on its first call only, the start of the whole
 * sequence, then hands off to TTPBaseInterstitialAdImpl. The report methods turn those times into
 * seconds for logging and forward results to the listener. isLastAdUnit turns true once the list
 * has no keys left.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import android.util.Log
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener

class TTPWaterfallInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var waterfall: MutableList<String>,
    interstitialAdsListener: TTPInterstitialAdListener,
) : TTPBaseInterstitialAdImpl(serviceMap, interstitialAdsListener) {

    /**
     * Once cleared by the first loadAd it is never set again, so initialLoadStartTime marks the
     * first attempt for the life of this object.
     */
    private var isFirstLoad: Boolean = true
    private var currentKey: String = ""
    private var initialLoadStartTime : Long = 0L
    private var loadStartTime : Long = 0L

    /**
     * Example: a start time 2500 ms ago gives 2.5; initialLoadStartTime stays 0 until loadAd runs.
     */
    private fun getLoadingTimeInSeconds(startTime: Long) : Double {
        val endTime = System.currentTimeMillis()
        return (endTime - startTime) / 1000.0
    }

    override fun getCurrentAdUnitKey(): String {
        return currentKey
    }

    /**
     * Keys are consumed, not cycled; on an empty list an error code is recorded, null is returned
     * and currentKey keeps the last key handed out.
     */
    override fun getNextAdUnitKey(): String? {
        return if (waterfall.isEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.Monetization_Inter_Waterfall_Empty)
            null
        } else {
            currentKey = waterfall.removeAt(0)
            return currentKey
        }
    }

    override fun getTag(): String {
        return "TTPWaterfallInterstitialAdImpl"
    }

    override suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit) : Boolean{
        if(isFirstLoad) {
            initialLoadStartTime = System.currentTimeMillis()
            isFirstLoad = false
        }
        loadStartTime = System.currentTimeMillis()
        Log.d(getTag(), "loadAd start of the interstitialWaterfall count = ${waterfall.size}")
        return super.loadAd(callbackAdLoadedSuccessfully)
    }

    /**
     * True when no keys remain, meaning the key being tried was the final one; only then is total
     * time since the first loadAd logged.
     */
    override fun isLastAdUnit(): Boolean {
        if (waterfall.isEmpty()) {
            val totalLoadingTime =  getLoadingTimeInSeconds(initialLoadStartTime)
            Log.d(getTag(), "onAdFailedToLoad total loading time = $totalLoadingTime seconds")
            return true
        }
        return false
    }

    /**
     * The failure's request id is stored before the listener is told, along with the failing key
     * and whether it was the last.
     */
    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean, adRequestId: String) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        Log.d(getTag(), "onAdFailedToLoad from key = $key and loading time of $loadingTime seconds")
        Log.d(getTag(), "onAdFailedToLoad interstitialWaterfall count = ${waterfall.size}")
        setAdRequestId(adRequestId)
        interstitialAdsListener.onFailedToLoad(this, error, key, isLast)
    }

    override fun reportAdLoaded(key: String, networkName: String, adRequestId: String) {
        val loadingTime = getLoadingTimeInSeconds(loadStartTime)
        val totalLoadingTime =  getLoadingTimeInSeconds(initialLoadStartTime)
        Log.d(getTag(), "onAdLoaded from key = $key and loading time of $loadingTime seconds")
        Log.d(getTag(), "onAdLoaded adNetwork = $networkName, total loading time = $totalLoadingTime seconds")
        setAdRequestId(adRequestId)
        interstitialAdsListener.onLoaded(this, getAdValue(), key, true)
        // Revenue is reported only when getAdValue returns a value.
        getAdValue()?.let { interstitialAdsListener.onAdRevenueReceived(it) }
    }
}
