/*
 * Loads and shows one AdMob interstitial, leaving the choice of ad unit key and the load reporting
 * to subclasses. loadAd suspends until the load callback settles it: on success configureAd
 * attaches the full-screen and paid-event callbacks and stores the ad in interstitialAd, which
 * isLoaded checks; on failure it returns false, or retries when isLastAdUnit says more units
 * remain. show keeps the caller's ShowingCallback, which the full-screen callback later notifies
 * on present, and on dismissal or show failure, when the stored ad is cleared. The load request
 * and show both run on the main dispatcher.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import android.util.Log
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TTPBaseInterstitialAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    protected val interstitialAdsListener: TTPInterstitialAdListener
) : TTPAdmobBaseAd(serviceMap), TTPAdmobInterstitialLoad {

    /**
     * Set only in configureAd and cleared in dismissAd, so non-null means a loaded ad is waiting
     * to be shown.
     */
    protected var interstitialAd: InterstitialAd? = null
    /**
     * Replaced on each show call and not cleared here, so later full-screen events notify
     * whichever callback was passed last.
     */
    protected var showingCallback: ShowingCallback? = null

    fun getNetwork() = getAdNetwork()

    override fun loadedAdUnitKey(): String = getCurrentAdUnitKey()

    override fun isLoaded(): Boolean = interstitialAd != null

    override fun adImpressionAdUnitId(): String? = null

    override fun adImpressionAdFormat(): String? = null

    override fun adImpressionNetworkName(): String? = null

    /**
     * One of three outcomes resumes the continuation: false when no key is available, true once an
     * ad loads, or the result of a retry. Each attempt gets a fresh request id that links its
     * sendAdRequest notice to its loaded or failed report.
     */
    override suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        return suspendCoroutine { continuation ->
            val adUnitKey = getNextAdUnitKey() ?: run {
                TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.Monetization_Inter_Load)
                continuation.resume(false)
                return@suspendCoroutine
            }
            Log.d(getTag(), "loadAd: key=$adUnitKey")
            // The cached flag is reset before the request, and configureAd sets it back to true
            // only on success.
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")
            val adRequestId = UUID.randomUUID().toString()
            sendAdRequest(adUnitKey, adRequestId)
            // Create a new loading callback
            CoroutineScope(Dispatchers.Main).launch {
                // The callback captures adUnitKey and adRequestId, so its reports name this
                // attempt's key and id even if the subclass's current key changes later.
                InterstitialAd.load(
                    mAppInfo.activity,
                    adUnitKey,
                    mRequestHandler.createAdRequestWithExtras(getConsentData()),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            // configureAd runs first so the ad is stored and its callbacks
                            // attached before the subclass, the caller and the suspended loadAd
                            // hear of success.
                            configureAd(ad, adUnitKey)
                            reportAdLoaded(adUnitKey, getNetwork(), adRequestId)
                            callbackAdLoadedSuccessfully()
                            continuation.resume(true)
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            // isLastAdUnit defaults to true, so unless a subclass overrides it, a
                            // single failure ends the load with false.
                            val isLast = isLastAdUnit()
                            reportAdFailedToLoad(adUnitKey, error.message, isLast, adRequestId)
                            if (isLast) {
                                continuation.resume(false)
                            } else {
                                // Try the next ad unit and pass its result on
                                CoroutineScope(Dispatchers.Main).launch {
                                    // The retry calls getNextAdUnitKey again, so the subclass
                                    // decides which key comes next; the outer continuation then
                                    // resumes with the retry's result.
                                    val isSuccess = loadAd(callbackAdLoadedSuccessfully)
                                    continuation.resume(isSuccess)
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Abstract method to get the next ad unit key.
     * Implemented by subclasses to provide their own key management logic
     * @return The next ad unit key to try loading, or null if no more keys are available
     */
    abstract fun getNextAdUnitKey(): String?

    /**
     * Notifies the listener that an ad request is being sent.
     * @param key The ad unit ID that is being requested
     * @param adRequestId The ID of this ad request
     */
    protected fun sendAdRequest(key: String, adRequestId: String) {
        interstitialAdsListener.sendAdRequest(key, adRequestId)
    }

    /**
     * Get the current ad unit key
     * @return The current ad unit key
     */
    abstract fun getCurrentAdUnitKey(): String

    /**
     * Abstract method to report ad loaded event.
     * Each subclass should implement how they want to report this event.
     *
     * @param key The ad unit key that was loaded
     * @param networkName The network name that provided the ad
     */
    abstract fun reportAdLoaded(key: String, networkName: String, adRequestId: String)

    /**
     * Abstract method to report ad failed to load event.
     * Each subclass should implement how they want to report this event.
     *
     * @param key   The ad unit key that failed to load
     * @param error The error message describing why the ad load failed
     */
    abstract fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean, adRequestId: String)

    /**
     * Runs last in the paid-event listener, after revenue has been forwarded to the listener.
     */
    open fun onPaidEvent(adValue: AdValue, key: String) {
        // Intentionally empty. Subclasses can override.
    }

    /**
     * Check if the current ad unit is the last one in the sequence.
     * @return true if the current ad unit is the last one, false otherwise
     */
    open fun isLastAdUnit(): Boolean = true

    /**
     * The callback is stored before the launch, so it is in place before any full-screen event can
     * fire. If no ad is loaded, only an error code is recorded and the callback hears nothing.
     */
    override fun show(showingCallback: ShowingCallback) {
        this.showingCallback = showingCallback
        CoroutineScope(Dispatchers.Main).launch {
            // Reading the field once into a local means a dismissAd between the check and the show
            // cannot null it.
            val ad = interstitialAd
            if (ad != null) {
                ad.show(mAppInfo.activity)
            } else {
                TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.Monetization_Inter_Show)
            }
        }
    }

    override fun disable() {
        interstitialAdsListener.disableAd()
    }

    /**
     * Forwards impression-level revenue data to the listener.
     *
     * @param ilrdData The revenue data of the impression.
     */
    protected open fun reportOnILRD(ilrdData: TTPILRDData, key: String) {
        interstitialAdsListener.onILRDDataReceived(this, ilrdData, key)
    }

    /**
     * Order matters: interstitialAd is assigned last, so isLoaded turns true only after both
     * callbacks and the cached flag are set.
     */
    protected fun configureAd(ad: InterstitialAd, key: String) {
        ad.fullScreenContentCallback = fullScreenContentCallback
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            val ilrdData = createILRDData(adValue)
            ilrdData.setAdUnitId(key)
            // The ILRD data carries the load-time key as its unit id, while reportOnILRD receives
            // whatever getCurrentAdUnitKey returns when the payment arrives.
            reportOnILRD(ilrdData, getCurrentAdUnitKey())
            interstitialAdsListener.onAdRevenuePaid(this@TTPBaseInterstitialAdImpl, ilrdData)
            val adUnitId = ad.adUnitId
            // Passed the unit id reported by the ad itself rather than the requested key.
            mintegralROASDataPostback(adValue, adUnitId)
            onPaidEvent(adValue, key)
        }
        TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "true")
        updateResponseInfoAndNetworkName(ad.responseInfo)
        interstitialAd = ad
    }

    /**
     * A single instance is shared by every ad this object loads, so its handlers always act on the
     * current interstitialAd and showingCallback.
     */
    private val fullScreenContentCallback = object : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            Log.d(getTag(), "adWillPresentFullScreenContent for key = ${getCurrentAdUnitKey()}")
            interstitialAdsListener.onShown(this@TTPBaseInterstitialAdImpl)
            onWillPresent()
        }

        // Failure and dismissal both clear the cached flag and call dismissAd, so either way the
        // ad is dropped and onDismiss fires; only the listener call that follows differs.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")
            dismissAd()
            reportAdFailedToShow(getCurrentAdUnitKey(), adError.message)
        }

        override fun onAdDismissedFullScreenContent() {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")
            dismissAd()
            interstitialAdsListener.onClosed(this@TTPBaseInterstitialAdImpl)
        }

        // Impressions are not forwarded; revenue reaches the listener through the paid-event
        // listener instead.
        override fun onAdImpression() {
        }

        override fun onAdClicked() {
            interstitialAdsListener.onClick(this@TTPBaseInterstitialAdImpl)
        }
    }


    /** Called when the ad failed to show full screen content. */
    open fun reportAdFailedToShow(
        key: String,
        error: String
    ) {
        interstitialAdsListener.onShowFailed(
            ad = this,
            error = error,
            unitKey = key
        )
    }

    /** Clears the loaded ad and notifies the showing callback. */
    open fun dismissAd() {
        // Clearing the ad first makes isLoaded false before onDismiss runs, so code reacting to
        // the dismissal can start a new load.
        interstitialAd = null
        showingCallback?.onDismiss()
    }

    open fun onWillPresent() {
        // getNetwork gives the network name stored for the loaded ad.
        showingCallback?.onShow(getNetwork())
    }
}
