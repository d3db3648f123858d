/*
 * Serves interstitial ads from the Google Mobile Ads preloader instead of one-off loads.
 * startPreloading registers a buffer for the ad unit key with preloadCallbacks, which report each
 * preloaded ad or failure to interstitialAdsListener. show then polls one ad from that buffer on
 * the main thread, attaches fullScreenContentCallback and a paid-event listener, and displays it,
 * so dismissal, show failure, clicks and revenue reach the listener through those objects.
 * Availability is held by the preloader under key, not by this class, so startPreloading must run
 * before show can find anything; loadAd always throws.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import android.util.Log
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTPPreloadingInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private var key: String,
    private var interstitialAdsListener: TTPInterstitialAdListener,
) : TTPAdmobBaseAd(serviceMap), TTPAdmobInterstitialPreload {

    companion object {
        private const val TAG = "TTPPreloadingInterstitialAdImpl"
    }

    /**
     * One instance is attached to every ad polled in show, so its events are always reported
     * against this object and its key, not the individual ad; dismissal and show failure both set
     * the cached breadcrumb back to false.
     */
    private val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")
            Log.d(TAG, "onAdDismissedFullScreenContent::")
            interstitialAdsListener.onClosed(this@TTPPreloadingInterstitialAdImpl)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")
            Log.e(TAG, "onAdFailedToShowFullScreenContent::")
            interstitialAdsListener.onShowFailed(this@TTPPreloadingInterstitialAdImpl, adError.message, key)
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(getTag(), "adWillPresentFullScreenContent for key = $key")
            interstitialAdsListener.onShown(this@TTPPreloadingInterstitialAdImpl)
        }

        override fun onAdImpression() {
        }

        override fun onAdClicked() {
            interstitialAdsListener.onClick(this@TTPPreloadingInterstitialAdImpl)
        }
    }

    /**
     * Passed to InterstitialAdPreloader.start; onAdPreloaded runs whenever the preloader reports a
     * preloaded ad, so onLoaded can reach the listener more than once for the same key.
     */
    private val preloadCallbacks: PreloadCallbackV2 = object : PreloadCallbackV2() {
        override fun onAdPreloaded(adUnitId: String, responseInfo: ResponseInfo?) {
            Log.d(TAG, "onAdPreloaded:: ad successfully preloaded")
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "true")
            updateResponseInfoAndNetworkName(responseInfo)
            interstitialAdsListener.onLoaded(this@TTPPreloadingInterstitialAdImpl, getAdValue(), key, false)
            // Revenue is reported only when getAdValue returns a value; a null value skips it.
            getAdValue()?.let { interstitialAdsListener.onAdRevenueReceived(it) }
        }

        override fun onAdFailedToPreload(adUnitId: String, adError: AdError) {
            Log.e(TAG, "onAdFailedToPreload:: $adUnitId, ${adError.message}")
            // A failed preload is reported only if no ad is currently available for key, so a
            // failure while an ad is still buffered does not reach the listener as a load failure.
            if (!isLoaded()) {
                // The cast treats the preload error as a LoadAdError so its responseInfo can
                // update the network name when present.
                val loadError = adError as LoadAdError
                loadError.responseInfo?.let {
                    updateResponseInfoAndNetworkName(it)
                }
                interstitialAdsListener.onFailedToLoad(this@TTPPreloadingInterstitialAdImpl, loadError.message, null, true)
            }
        }

        // Exhaustion is only logged; the listener hears nothing.
        override fun onAdsExhausted(adUnitId: String) {
            Log.e(TAG, "onAdsExhausted:: $adUnitId")
        }
    }

    private fun reportOnILRD(ilrdData: TTPILRDData, ilrdKey: String) {
        interstitialAdsListener.onILRDDataReceived(this, ilrdData, ilrdKey)
    }

    override fun isLoaded(): Boolean {
        return InterstitialAdPreloader.isAdAvailable(key)
    }

    /**
     * Ads for this class come only from startPreloading, so a direct load by key is refused.
     */
    override fun loadAd(key: String) {
        throw UnsupportedOperationException("loadAd(key) is not supported for ${this.javaClass.simpleName}")
    }

    override fun startPreloading(preloadNumOfAds: Int) {
        Log.d(TAG, "startPreloading:: preloadNumOfAds: $preloadNumOfAds")
        // The buffer size comes straight from the caller, and the one request built here, carrying
        // consentData, goes into the configuration for this key.
        val preloadConfig = PreloadConfiguration.Builder(key)
            .setBufferSize(preloadNumOfAds)
            .setAdRequest(mRequestHandler.createAdRequestWithExtras(getConsentData()))
            .build()

        InterstitialAdPreloader.start(key, preloadConfig, preloadCallbacks)
    }

    override fun show() {
        // Work runs in a new coroutine on the main dispatcher, so show returns before the ad is
        // checked or displayed.
        CoroutineScope(Dispatchers.Main).launch {
            if (!isLoaded()) {
                Log.e(TAG, "show:: interstitial ad not available")
                return@launch
            }

            // pollAd removes the ad from the buffer; it can still yield null after isLoaded
            // passed, which the run branch below handles.
            val ad = InterstitialAdPreloader.pollAd(key)
            ad?.let {
                ad.fullScreenContentCallback = fullScreenContentCallback
                // Each paid event builds ILRD data stamped with key, sends it as ILRD and as paid
                // revenue, then posts the value with the ad's own adUnitId.
                ad.setOnPaidEventListener { adValue ->
                    createILRDData(adValue).apply {
                        adUnitId = key
                        reportOnILRD(this, key)
                        interstitialAdsListener.onAdRevenuePaid(this@TTPPreloadingInterstitialAdImpl, this)
                        ad.adUnitId.let {
                            mintegralROASDataPostback(adValue, it)
                        }
                    }
                }
                TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "true")
                updateResponseInfoAndNetworkName(ad.responseInfo)
                ad.show(mAppInfo.activity)
            } ?: run {
                Log.e(TAG, "show:: interstitial ad not available")
            }
        }
    }

    override fun loadedAdUnitKey(): String {
        return key
    }

    /**
     * These three impression details are always null for preloaded ads.
     */
    override fun adImpressionAdUnitId(): String? {
        return null
    }

    override fun adImpressionNetworkName(): String? {
        return null
    }

    override fun adImpressionAdFormat(): String? {
        return null
    }

    override fun disable() {
        // destroyAll clears every interstitial preload in the app, not only the one for key.
        InterstitialAdPreloader.destroyAll()
        interstitialAdsListener.disableAd()
    }
}
