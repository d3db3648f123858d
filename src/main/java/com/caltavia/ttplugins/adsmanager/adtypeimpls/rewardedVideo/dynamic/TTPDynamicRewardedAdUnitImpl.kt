/*
 * Loads and shows one rewarded ad unit at a floor price that a subclass chooses, and reports each
 * load and show to the rewarded-ads listener and to a unit delegate. A subclass sets adUnitCpm and
 * currentRowId, then calls loadCurrentKey. The load callback closes that history row, records
 * revenue and the floor, and then either reports the unit ready or passes the failure to
 * handleLoadFailure, where the subclass sets its retry policy. show moves the loaded ad into
 * showingAd and promotes its floor to shownAdUnitCpm. The disabled flag is checked by loads, timer
 * retries and load callbacks, and disable also cancels any pending retry.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic

import android.util.Log

import com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.ShowingCallback
import com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.TTPBaseRewardedAdImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TTPDynamicRewardedAdUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    val key: String,
    rewardedAdsListener: TTPRewardedAdsListener,
    protected val delegate: TTPDynamicRewardedUnitDelegate,
    protected val collector: TTPAdHistoryCollector?,
    private val adRequester: TTPRewardedAdRequester = TTPRewardedAdRequester.DEFAULT
) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {

    // Revenue of the most recently loaded ad. NaN until first load.
    var loadedRevenue: Double = Double.NaN
        private set

    /**
     * Floor that a subclass sets before each load. It is read by loadCurrentKey for the request
     * and the request report, and by onAdLoaded for loadedAdUnitCpm. Null is passed through as is.
     */
    var adUnitCpm: Double? = null

    // Set in onAdLoaded from adUnitCpm (the floor used for the load).
    // loadedAdUnitCpm: promoted to shownAdUnitCpm at show time.
    var loadedAdUnitCpm: Double? = null
        private set

    /**
     * Floor of the ad being shown, which reportOnILRD attaches to revenue data, so a reload that
     * changes loadedAdUnitCpm does not alter reports for the shown ad.
     */
    var shownAdUnitCpm: Double? = null
        private set

    /**
     * Keeps the shown ad between show and dismiss or disable, because show clears rewardedAd.
     */
    private var showingAd: RewardedAd? = null

    // DB row tracking for current load attempt
    protected var currentRowId: Long? = null

    /**
     * Read on the Timer thread and in load callbacks while other code may set it.
     */
    @Volatile
    var disabled = false

    // ── Cache retry timer ──────────────────────────────────────────────────
    private var cachingRetryAttempt = 0
    private var cachingTimer: Timer? = null

    /**
     * Cancelling and dropping the old timer keeps at most one delayed action pending per unit.
     */
    private fun cancelTimer() {
        cachingTimer?.cancel()
        cachingTimer?.purge()
        cachingTimer = null
    }

    protected fun cacheAdWithDelay(action: () -> Unit) {
        cachingRetryAttempt++
        val delaySeconds = 2.0.pow(minOf(6, cachingRetryAttempt)).toLong()
        Log.d(
            getTag(),
            "cacheAdWithDelay: attempt=$cachingRetryAttempt delay=${delaySeconds}s key=$key"
        )
        // A newer retry replaces an older one that has not fired yet.
        cancelTimer()
        val t = Timer()
        t.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread, and skips the action if the unit was disabled
                // after scheduling. The timer is done after this one task, so its thread ends.
                t.cancel()
                if (!disabled) action()
            }
        }, delaySeconds * 1000)
        cachingTimer = t
    }

    protected fun resetCachingRetryAttempt() {
        cachingRetryAttempt = 0
    }

    /**
     * A dynamic unit has only one key, so the current and next keys are the same.
     */
    override val currentAdUnitKey: String get() = key
    override val nextAdUnitKey: String get() = key

    override fun reportOnILRD(ilrdData: TTPILRDData,key: String) {
        rewardedAdsListener.onILRDDataReceived(this, ilrdData, key, null, shownAdUnitCpm)
    }
    /**
     * Reached from onAdLoaded. It reports the current adUnitCpm and then tells the delegate that
     * this unit is ready.
     */
    override fun reportAdLoaded(key: String,networkName : String,adRequestId: String){
        setAdRequestId(adRequestId)
        rewardedAdsListener.onLoaded(this, loadedRevenue, key, true, null, adUnitCpm)
        getAdValue()?.let { rewardedAdsListener.onAdRevenueReceived(it) }
        delegate.onUnitReady(this,networkName)
    }
    /**
     * Failures reach the delegate directly from onAdFailedToLoad instead.
     */
    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean, adRequestId: String) {
        // No-op for dynamic units
    }

    // ── JS-driven caching (called by subclasses) ─────────────────────────────

    protected fun loadCurrentKey() {
        if (disabled) return
        // A fresh id per load links sendAdRequest to either the loaded report or the failure's
        // adRequestId.
        val requestId = UUID.randomUUID().toString()
        TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "false")
        rewardedAdsListener.sendAdRequest(key, requestId, null, adUnitCpm)
        adRequester.load(
            mAppInfo.activity,
            key,
            getConsentData(),
            adUnitCpm,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    if (disabled) return
                    // Resets the backoff so that the next failed round starts again at 2 s.
                    cachingRetryAttempt = 0
                    sendAdLoadedBreadcrumb(ad.responseInfo, "REWARDED_VIDEO")
                    configureAd(ad,key)
                    // Read after configureAd, and NaN when adValue is null.
                    loadedRevenue = getAdValue() ?: Double.NaN
                    loadedAdUnitCpm = adUnitCpm
                    // Close DB row — success
                    currentRowId?.let { rowId ->
                        collector?.trackAdResponse(rowId, true, loadedRevenue * 1000.0, network)
                        currentRowId = null
                    }
                    Log.d(
                        getTag(),
                        "onAdLoaded: key=$key revenue=$loadedRevenue network=$network"
                    )
                    reportAdLoaded(key, network, requestId)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (disabled) return
                    TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, "false")
                    updateResponseInfoAndNetworkName(error.responseInfo)
                    // Close DB row — failure
                    currentRowId?.let { rowId ->
                        collector?.trackAdResponse(rowId, false, null, null)
                        currentRowId = null
                    }
                    Log.d(
                        getTag(),
                        "onAdFailedToLoad: key=$key error=${error.message}"
                    )
                    // Set here because reportAdLoaded, which sets it on success, is not reached on
                    // failure.
                    setAdRequestId(requestId)
                    delegate.onUnitFailedToLoad(this@TTPDynamicRewardedAdUnitImpl, error.message, network)
                    handleLoadFailure(error.message)
                }
            })
    }

    /** Called by [loadCurrentKey] on load failure. Subclass decides retry strategy. */
    protected abstract fun handleLoadFailure(error: String)

    /** Starts (or restarts) loading this unit. */
    abstract fun startCaching()

    // ── Show ────────────────────────────────────────────────────────────────

    override fun show(rewardListener: TTPEarnedRewardListener, showingCallback: ShowingCallback) {
        this.showingCallback = showingCallback
        val ad = rewardedAd
        // Captured now, so the reward reports the network of the shown ad even if a reload changes
        // network.
        val adNetwork = network
        // Taking the ad out of rewardedAd means the unit no longer holds it as loaded, and
        // showingAd keeps it until dismiss.
        showingAd = ad
        shownAdUnitCpm = loadedAdUnitCpm
        rewardedAd = null
        // The SDK show is dispatched to the main thread, and when no ad was loaded nothing is
        // shown and no reward fires.
        CoroutineScope(Dispatchers.Main).launch {
            ad?.show(mAppInfo.activity) { rewardItem ->
                rewardListener.onUserEarnedReward(
                    rewardItem.amount, rewardItem.type, adNetwork
                )
            }
        }
    }

    override fun dismissAd() {
        showingAd = null
        showingCallback?.onDismiss()
    }

    /**
     * Callbacks that arrive after this return early on the disabled flag.
     */
    override fun disable() {
        disabled = true
        rewardedAd = null
        showingAd = null
        cancelTimer()
    }
}
