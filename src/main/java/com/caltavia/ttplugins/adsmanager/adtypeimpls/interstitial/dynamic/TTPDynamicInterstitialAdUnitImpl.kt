/*
 * Loads, holds and shows one interstitial for a single fixed ad unit key, and leaves the choice of
 * floor and the recovery from failures to subclasses. A subclass sets adUnitCpm and currentRowId,
 * then calls loadCurrentKey, which requests the ad through adRequester. On success the ad is
 * configured, its revenue and CPM are snapshotted, the history row is closed, and the listener and
 * delegate are told. On failure the row is closed, the delegate is told, and handleLoadFailure
 * picks the next step. Delayed retries run on a Timer with exponential backoff, and the volatile
 * disabled flag makes timer tasks and load callbacks return early once disable has run.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic

import android.util.Log

import com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.ShowingCallback
import com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.TTPBaseInterstitialAdImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlin.math.min
import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TTPDynamicInterstitialAdUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    val key: String,
    interstitialAdsListener: TTPInterstitialAdListener,
    protected val delegate: TTPDynamicInterstitialUnitDelegate,
    protected val collector: TTPAdHistoryCollector?,
    private val adRequester: TTPInterstitialAdRequester = TTPInterstitialAdRequester.DEFAULT
) : TTPBaseInterstitialAdImpl(serviceMap, interstitialAdsListener) {

    // Checked from the caching timer thread as well as from ad callbacks.
    @Volatile
    var disabled = false

    /**
     * Stays NaN until a load succeeds, and falls back to NaN when getAdValue returns null at load
     * time.
     */
    var loadedRevenue: Double = Double.NaN
        private set
    private var showingAd: InterstitialAd? = null
    /**
     * Snapshot of adUnitCpm taken when the ad loaded, so a later request that changes adUnitCpm
     * does not change the CPM recorded for this ad.
     */
    var loadedAdUnitCpm: Double? = null
        private set
    /**
     * Copied from loadedAdUnitCpm in show and used for ILRD reports, so revenue data of the shown
     * ad carries the CPM it was loaded with.
     */
    var shownAdUnitCpm: Double? = null
        private set

    /**
     * Floor for the next request; subclasses set it before loadCurrentKey, and null sends no floor
     * value.
     */
    var adUnitCpm: Double? = null
    /**
     * Ad-history row of the request in flight; each load callback clears it after recording, so
     * every row gets at most one response.
     */
    protected var currentRowId: Long? = null

    private var cachingRetryAttempt: Int = 0
    private var cachingTimer: Timer? = null

    private fun cancelTimer() {
        // Purge drops the cancelled task from the timer queue; the field is then cleared so a
        // second call does nothing.
        cachingTimer?.apply { cancel(); purge() }
        cachingTimer = null
    }

    protected open fun cacheAdWithDelay(action: () -> Unit) {
        cachingRetryAttempt++
        val delaySeconds = 2.0.pow(min(6, cachingRetryAttempt)).toLong()
        Log.d(getTag(), "cacheAdWithDelay: attempt=$cachingRetryAttempt delay=${delaySeconds}s key=$key")
        // Replacing the timer means only the most recent delayed action can still fire.
        cancelTimer()
        cachingTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The task runs on the Timer's own thread, possibly after disable, so the flag
                    // is checked again here. The timer is done after this one task, so its thread
                    // ends.
                    this@apply.cancel()
                    if (disabled) return
                    action()
                }
            }, delaySeconds * 1000)
        }
    }

    /**
     * After this the next cacheAdWithDelay waits 2s again.
     */
    protected fun resetCachingRetryAttempt() {
        cachingRetryAttempt = 0
    }

    abstract fun startCaching()

    /**
     * Subclass hook for recovering from a failed load.
     */
    protected abstract fun handleLoadFailure(error: String)

    // ==================== TTPBaseInterstitialAdImpl Methods ====================

    override fun getCurrentAdUnitKey(): String = key

    /**
     * Only one key is ever used, so the current and next key are the same.
     */
    override fun getNextAdUnitKey(): String = key

    /**
     * The listener hears of the load before the revenue callback and before the delegate, and the
     * request id is set first so those calls can use it.
     */
    override fun reportAdLoaded(key: String, networkName: String, adRequestId: String) {
        setAdRequestId(adRequestId)
        interstitialAdsListener.onLoaded(
            this,
            loadedRevenue,
            key,
            true,
            null,
            adUnitCpm
        )
        getAdValue()?.let { interstitialAdsListener.onAdRevenueReceived(it) }
        delegate.onUnitReady(this, networkName)
    }

    /**
     * Failures are reported from the load callback in loadCurrentKey through the delegate and
     * handleLoadFailure instead.
     */
    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean, adRequestId: String) {
        // No-op
    }

    override fun reportOnILRD(ilrdData: TTPILRDData, key: String) {
        interstitialAdsListener.onILRDDataReceived(
            this,
            ilrdData,
            key,
            null,
            shownAdUnitCpm
        )
    }

    override fun show(showingCallback: ShowingCallback) {
        this.showingCallback = showingCallback
        // The ad is taken out of the loaded slot before it is shown, so the same ad cannot be
        // shown twice, and the CPM moves with it.
        val ad = interstitialAd
        showingAd = ad
        shownAdUnitCpm = loadedAdUnitCpm
        interstitialAd = null

        // Showing happens on the main dispatcher; when no ad was loaded only an error code is
        // recorded.
        CoroutineScope(Dispatchers.Main).launch {
            if (ad != null) {
                ad.show(mAppInfo.getActivity())
            } else {
                TTPErrorCenter.sharedInstance()
                    .recordErrorCode(TTPErrorCode.Monetization_Inter_Show)
            }
        }
    }

    override fun dismissAd() {
        showingAd = null
        showingCallback?.onDismiss()
    }

    override fun disable() {
        // The flag is set first so any pending timer task or load callback that arrives later
        // returns early.
        disabled = true
        interstitialAd = null
        showingAd = null
        cancelTimer()
    }

    // ==================== AdMob Loading ====================

    /**
     * Load the interstitial for the current adUnitCpm.
     * Called by subclass load methods after they have set adUnitCpm.
     */
    protected fun loadCurrentKey() {
        if (disabled) return

        // A fresh id per attempt; the same id goes to sendAdRequest and to setAdRequestId in
        // whichever callback fires.
        val adRequestId = UUID.randomUUID().toString()
        TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")

        interstitialAdsListener.sendAdRequest(
            key,
            adRequestId,
            null,
            adUnitCpm
        )

        adRequester.load(
            mAppInfo.getActivity(),
            key,
            getConsentData(),
            adUnitCpm,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A response that arrives after disable is ignored, and its history row stays
                    // open.
                    if (disabled) return

                    TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.INTER_CACHED, "false")

                    // Updating the response info first lets getNetwork below report the network of
                    // this failed response.
                    updateResponseInfoAndNetworkName(error.responseInfo)

                    // Record the failed response in the ad history
                    currentRowId?.let { rowId ->
                        collector?.trackAdResponse(rowId, false, null, null)
                        currentRowId = null
                    }

                    Log.d(getTag(), "onAdFailedToLoad: key=$key error=${error.message}")
                    setAdRequestId(adRequestId)
                    delegate.onUnitFailedToLoad(this@TTPDynamicInterstitialAdUnitImpl, error.message, getNetwork())

                    // The subclass hook runs last, after the history and the delegate have seen
                    // the failure.
                    handleLoadFailure(error.message)
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    if (disabled) return

                    // A success ends the backoff, so the next delayed retry waits 2s again.
                    cachingRetryAttempt = 0
                    sendAdLoadedBreadcrumb(ad.responseInfo, "INTERSTITIAL")

                    configureAd(ad, key)
                    // Revenue is read after configureAd has run for this ad.
                    loadedRevenue = getAdValue() ?: Double.NaN
                    loadedAdUnitCpm = adUnitCpm

                    // Record the successful response in the ad history
                    currentRowId?.let { rowId ->
                        collector?.trackAdResponse(rowId, true, loadedRevenue * 1000.0, getNetwork())
                        currentRowId = null
                    }

                    Log.d(getTag(), "onAdLoaded: key=$key revenue=$loadedRevenue network=${getNetwork()}")
                    // The network and the request id of this attempt are passed on to
                    // reportAdLoaded.
                    reportAdLoaded(key, getNetwork(), adRequestId)
                }
            }
        )
    }
}
