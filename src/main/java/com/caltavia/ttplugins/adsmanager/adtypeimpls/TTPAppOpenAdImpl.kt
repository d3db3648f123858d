/*
 * Wraps the Google Mobile Ads app-open format behind TTPAppOpenAd and picks one of two sources: a
 * single loaded AppOpenAd, or an AppOpenAdPreloader buffer. If setPreloadNumOfAds was called,
 * loadAd starts the preloader once under the first key. Otherwise it loads one ad into mAppOpenAd.
 * show and isLoaded test the same preloadingKey/preloadNumOfAds pair to pick the source, so the
 * preload setting should be fixed before loading starts. Loading and showing are posted to the UI
 * thread of mAppInfo.activity, and load, show, click and revenue events all go to the one listener
 * field.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls

import android.app.Activity
import android.util.Log

import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.adsmanager.TTPAdmobRequestHandler
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAppOpenAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAppOpenAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration

internal class TTPAppOpenAdImpl(serviceMap: TTPServiceManager.ServiceMap) :
    TTPAdmobBaseAd(serviceMap), TTPAppOpenAd {

    /**
     * Receives every load, show, click and revenue event; while null, those events are dropped.
     */
    var mAppOpenAdListener: TTPAppOpenAdListener? = null
    private var mAppOpenAd: AppOpenAd? = null
    /**
     * Last key passed to loadAd, sent with the ROAS postback; "NA" is sent if loadAd never ran.
     */
    private var mAdUnitId: String? = null

    // Preloading vars
    private var preloadNumOfAds: Int? = null
    /**
     * Set only by the first startPreloadingAds call; later keys do not replace it, so polling and
     * availability checks always use the first key.
     */
    private var preloadingKey: String? = null
    /**
     * Makes AppOpenAdPreloader.start run at most once per instance; it is never reset, so later
     * loadAd calls in preload mode only log.
     */
    private var preloadingStarted: Boolean = false

    private fun startLoadingAds(activity: Activity, key: String) {
        Log.d(getTag(), "startLoadingAds:: key: $key")

        // The request carries consent data from mRequestHandler. On success the shared content
        // callback and paid listener are attached before onLoaded fires, so events from a later
        // show reach the listener.
        AppOpenAd.load(
            activity,
            key,
            mRequestHandler.createAdRequestWithExtras(getConsentData()),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    mAppOpenAd = appOpenAd
                    updateResponseInfoAndNetworkName(appOpenAd.responseInfo)
                    mAppOpenAd?.fullScreenContentCallback = fullScreenContentCallback
                    mAppOpenAd?.setOnPaidEventListener(onPaidEventListener)
                    mAppOpenAdListener?.onLoaded(this@TTPAppOpenAdImpl, null)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Clears any earlier ad so isLoaded reports false after a failed load.
                    resetAd()
                    updateResponseInfoAndNetworkName(error.responseInfo)
                    // Handle the error.
                    mAppOpenAdListener?.onFailedToLoad(this@TTPAppOpenAdImpl, error.message)
                }
            }
        )
    }

    private fun startPreloadingAds(activity: Activity, key: String, numberOfPreloadingAds: Int) {
        Log.d(getTag(), "startPreloadingAds:: key: $key, numberOfPreloadingAds: $numberOfPreloadingAds, preloadingStarted: $preloadingStarted")
        if (preloadingKey == null) {
            preloadingKey = key
        }

        if (!preloadingStarted) {
            val preloadConfig = PreloadConfiguration.Builder(key)
                .setBufferSize(numberOfPreloadingAds)
                .setAdRequest(mRequestHandler.createAdRequestWithExtras(getConsentData()))
                .build()
            // For example, loadAd("A") then loadAd("B") starts one preloader under "A"; the second
            // call does nothing more.
            AppOpenAdPreloader.start(preloadingKey ?: "", preloadConfig, preloadingCallback)
            preloadingStarted = true
        }
    }

    override fun loadAd(activity: Activity, key: String) {
        Log.d(getTag(), "loadAd:: key: $key")
        mAdUnitId = key

        // preloadNumOfAds is read when this block runs, and a null value means single-ad loading.
        mAppInfo.activity.runOnUiThread {
            (preloadNumOfAds)?.let { numOfAds ->
                startPreloadingAds(activity, key, numOfAds)
            } ?: kotlin.run {
                startLoadingAds(activity, key)
            }
        }
    }

    override fun loadAd(key: String?) {
        // Only the Activity-based overload is supported; this one always throws.
        throw IllegalStateException("loadAd(key: String?) is not supported for TTPAppOpenAdImpl")
    }

    override fun show(activity: Activity) {
        // The preload key is read once before posting, so the block works from that value.
        val preloadingKey = preloadingKey

        mAppInfo.activity.runOnUiThread {
            if (preloadingKey != null && preloadNumOfAds != null) {
                // pollAd takes one ad from the buffer. If it is empty, nothing is shown and no
                // listener callback fires.
                val preloadedAd = AppOpenAdPreloader.pollAd(preloadingKey)
                preloadedAd?.let { ad ->
                    ad.fullScreenContentCallback = fullScreenContentCallback
                    ad.setOnPaidEventListener(onPaidEventListener)
                    ad.show(activity)
                }
            } else {
                // The single ad stays in mAppOpenAd after show until it is dismissed or fails to
                // show.
                mAppOpenAd?.show(activity)
            }
        }
    }

    override fun setAdListener(listener: TTPAppOpenAdListener?) {
        mAppOpenAdListener = listener
    }

    override fun setPreloadNumOfAds(preloadNumOfAds: Int) {
        this.preloadNumOfAds = preloadNumOfAds
    }

    override fun isLoaded(): Boolean {
        val key = preloadingKey

        // Same condition as in show, so isLoaded reports the source that show will use.
        return if (key != null && preloadNumOfAds != null) {
            AppOpenAdPreloader.isAdAvailable(key)
        }  else {
            mAppOpenAd != null
        }
    }

    override fun adImpressionAdFormat(): String? {
        return null
    }

    override fun adImpressionAdUnitId(): String? {
        return null
    }

    override fun adImpressionNetworkName(): String? {
        return null
    }

    override fun getTag(): String {
        return "TTPAppOpenAdImpl"
    }

    /**
     * Clears only the single-load ad; ads in the preload buffer are not affected.
     */
    fun resetAd() {
        mAppOpenAd = null
    }

    /**
     * Shared by single and preloaded ads. Dismissal and show failure clear mAppOpenAd before the
     * listener hears about it.
     */
    val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            resetAd()
            mAppOpenAdListener?.onClosed(this@TTPAppOpenAdImpl)
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            resetAd()
            mAppOpenAdListener?.onShowFailed(error.message)
        }

        override fun onAdShowedFullScreenContent() {
            mAppOpenAdListener?.onShown(this@TTPAppOpenAdImpl)
        }

        override fun onAdImpression() {}

        override fun onAdClicked() {
            mAppOpenAdListener?.onClick(this@TTPAppOpenAdImpl)
        }
    }

    /**
     * Each paid value becomes one ILRD object, passed to both listener callbacks, then the ROAS
     * postback runs.
     */
    val onPaidEventListener = OnPaidEventListener { adValue ->
        val ilrdData: TTPILRDData = createILRDData(adValue)

        mAppOpenAdListener?.onILRDDataReceived(this@TTPAppOpenAdImpl, ilrdData)
        mAppOpenAdListener?.onAdRevenuePaid(this@TTPAppOpenAdImpl, ilrdData)

        mintegralROASDataPostback(adValue, mAdUnitId ?: "NA")
    }

    private val preloadingCallback = object : PreloadCallbackV2() {
        override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
            Log.d(getTag(), "onAdPreloaded:: ad successfully preloaded")
            updateResponseInfoAndNetworkName(responseInfo)
            mAppOpenAdListener?.onLoaded(this@TTPAppOpenAdImpl, null)
        }

        override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
            Log.e(getTag(), "onAdFailedToPreload:: $preloadId, ${adError.message}")
            // Failure is reported only when no buffered ad is available, so a failed refill while
            // ads remain stays silent. The error is read as a LoadAdError to get its response
            // info.
            if (!isLoaded()) {
                val loadError = adError as LoadAdError
                loadError.responseInfo?.let { updateResponseInfoAndNetworkName(it) }
                mAppOpenAdListener?.onFailedToLoad(this@TTPAppOpenAdImpl, loadError.message)
            }
        }

        override fun onAdsExhausted(preloadId: String) {
            // Exhaustion is only logged; the listener is not told.
            Log.e(getTag(), "onAdsExhausted:: $preloadId")
        }
    }
}
