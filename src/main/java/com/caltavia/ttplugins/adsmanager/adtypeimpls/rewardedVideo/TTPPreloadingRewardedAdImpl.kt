/*
 * Keeps a buffer of preloaded rewarded ads for one ad unit key and shows them on request.
 * startPreloading hands the SDK preloader a configuration and preloadCallbacks, and those
 * callbacks report each preload result to rewardedAdsListener. show takes one ad out of the
 * preloader's buffer on the main thread, attaches the full-screen and paid-event listeners, then
 * presents the ad and forwards the reward. Availability is always read from the preloader by key,
 * so startPreloading must run before isLoaded or show can find an ad.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTPPreloadingRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var key: String,
    private var rewardedAdsListener: TTPRewardedAdsListener
) : TTPAdmobBaseAd(serviceMap), TTPAdmobRvPreload {


    /**
     * Receives buffer events for the key passed to RewardedAdPreloader.start in startPreloading.
     */
    private val preloadCallbacks: PreloadCallbackV2 = object : PreloadCallbackV2() {
        override fun onAdFailedToPreload(adUnitId: String, adError: AdError) {
            Log.e(TAG, "onAdFailedToPreload:: $adUnitId, ${adError.message}")
            // A failure is reported only while no ad is available for the key, so a failed refill
            // behind an ad that is still buffered does not reach the listener as a load failure.
            if (!isLoaded()) {
                val error = adError as LoadAdError
                error.responseInfo?.let { updateResponseInfoAndNetworkName(it) }
                rewardedAdsListener.onFailedToLoad(
                    this@TTPPreloadingRewardedAdImpl,
                    error.message, null, true, false
                )
            }
        }

        // Runs for each ad that lands in the buffer, so onLoaded may fire several times for one
        // buffer. Each call also passes on the current adValue as revenue when it is set.
        override fun onAdPreloaded(adUnitId: String, responseInfo: ResponseInfo?) {
            Log.d(TAG, "onAdPreloaded:: ad successfully preloaded")
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "true")
            updateResponseInfoAndNetworkName(responseInfo)
            rewardedAdsListener.onLoaded(this@TTPPreloadingRewardedAdImpl, getAdValue(), key, false)
            getAdValue()?.let {
                rewardedAdsListener.onAdRevenueReceived(it)
            }
        }

        // Exhaustion is only logged, and the listener gets no call.
        override fun onAdsExhausted(adUnitId: String) {
            Log.e(TAG, "onAdsExhausted:: $adUnitId")
        }
    }

    /** This listener informs us about content callback events */
    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdClicked() {
                rewardedAdsListener.onClick(this@TTPPreloadingRewardedAdImpl)
            }

            // The shown ad was taken from the buffer, so the cached breadcrumb is cleared when it
            // closes.
            override fun onAdDismissedFullScreenContent() {
                TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "false")
                Log.d(TAG, "onAdDismissedFullScreenContent::")
                rewardedAdsListener.onClosed(this@TTPPreloadingRewardedAdImpl)
            }

            // The cached breadcrumb is cleared here as well, because the ad was already polled out
            // of the buffer before it failed to show.
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "false")
                Log.e(TAG, "onAdFailedToShowFullScreenContent::")
                rewardedAdsListener.onShowFailed(
                    this@TTPPreloadingRewardedAdImpl,
                    error.message, key
                )
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(getTag(), "adWillPresentFullScreenContent for key = $key")
                rewardedAdsListener.onShown(this@TTPPreloadingRewardedAdImpl)
            }

            override fun onAdImpression() {
            }
        }

    /**
     * Read at reward time, so it returns whatever network name the latest
     * updateResponseInfoAndNetworkName call stored.
     */
    private val network: String
        get() {
            return this.adNetwork
        }

    private fun reportOnILRD(ilrdData: TTPILRDData, requestAdUnitKey: String) {
        rewardedAdsListener.onILRDDataReceived(this, ilrdData, requestAdUnitKey)
    }

    override fun adImpressionNetworkName(): String? {
        return null
    }

    override fun adImpressionAdFormat(): String? {
        return null
    }

    override fun adImpressionAdUnitId(): String? {
        return null
    }

    /**
     * Tells the listener first and then destroys every rewarded preloader, not just the one for
     * this key.
     */
    override fun disable() {
        rewardedAdsListener.disableAd()
        RewardedAdPreloader.destroyAll()
    }

    /**
     * Asks the preloader instead of reading a local flag, so the result follows buffer refills and
     * polls.
     */
    override fun isLoaded(): Boolean {
        return RewardedAdPreloader.isAdAvailable(key)
    }

    /**
     * This class is loaded only through startPreloading.
     */
    override fun loadAd(unitKey: String) {
        throw UnsupportedOperationException("loadAd(key) is not supported for ${javaClass.simpleName}")
    }

    override fun loadedAdUnitKey(): String {
        return key
    }

    /**
     * Returns at once, and the work runs later on the main thread. When no ad is available, the
     * method only logs, and neither the listener nor rewardListener is called.
     */
    override fun show(rewardListener: TTPEarnedRewardListener) {
        CoroutineScope(Dispatchers.Main).launch {
            if (!isLoaded()) {
                Log.e(TAG, "show:: rewarded ad not available")
                return@launch
            }
            // pollAd removes the ad from the buffer, so a second show gets the next buffered ad or
            // none.
            val rewardedAd = RewardedAdPreloader.pollAd(key)
            if (rewardedAd != null) {
                // Both listeners are attached before show so that shown, dismissed, failed and
                // paid events from this ad reach rewardedAdsListener.
                rewardedAd.fullScreenContentCallback = fullScreenContentCallback
                rewardedAd.onPaidEventListener =
                    OnPaidEventListener {
                        val ilrdData = createILRDData(it)
                        ilrdData.adUnitId = key
                        reportOnILRD(ilrdData, key)
                        rewardedAdsListener.onAdRevenuePaid(this@TTPPreloadingRewardedAdImpl, ilrdData)
                        mintegralROASDataPostback(it, rewardedAd.adUnitId)
                    }
                TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "true")
                updateResponseInfoAndNetworkName(rewardedAd.responseInfo)
                // The reward callback passes the amount, type and the current network name.
                rewardedAd.show(mAppInfo.activity) { rewardItem ->
                    rewardListener.onUserEarnedReward(
                        rewardItem.amount,
                        rewardItem.type,
                        network
                    )
                }
            } else {
                Log.e(TAG, "show:: rewarded ad not available")
            }
        }
    }

    override fun startPreloading(preloadNumOfAds: Int) {
        Log.d(TAG, "startPreloading:: preloadNumOfAds: $preloadNumOfAds")
        // The buffer size sets how many ads the preloader keeps ready. For example, 2 keeps up to
        // two ads, and each poll causes a refill.
        val preloadingConfiguration = PreloadConfiguration.Builder(key)
            .setBufferSize(preloadNumOfAds)
            .setAdRequest(mRequestHandler.createAdRequestWithExtras(getConsentData()))
            .build()
        RewardedAdPreloader.start(key, preloadingConfiguration, preloadCallbacks)
    }

    companion object {
        private const val TAG = "TTPPreloadingRewardedAdImpl"
    }
}
