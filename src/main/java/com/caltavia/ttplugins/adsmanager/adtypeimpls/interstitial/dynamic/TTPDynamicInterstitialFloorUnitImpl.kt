/*
 * Decides the floor for each interstitial load by asking the dynamic mode coordinator, then loads
 * through the base class with that floor. The coordinator's answer (floor, wait flag, dashboard
 * flag) picks one of four branches, and each branch records the request in the ad history before
 * loadCurrentKey runs. jsReturnedNil remembers whether the last answer was the null sentinel:
 * while it holds, failed loads retry zero-floor loads with backoff without asking again, and
 * otherwise a failure starts a new floor query. lastRequestedCpm keeps the backoff growing while
 * the same floor comes back and resets it when the floor changes.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic

import android.util.Log

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeCoordinator
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdType
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener

/**
 * Interstitial unit that asks the dynamic mode coordinator for a floor before each load:
 *   - Dashboard floor → load with the dashboard floor, optionally after a delay
 *   - Floor value with wait flag → load with that floor, retrying with exponential backoff
 *   - No floor from JS → track a sentinel and attempt a zero-floor load after a delay
 */
open class TTPDynamicInterstitialFloorUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    key: String,
    interstitialAdsListener: TTPInterstitialAdListener,
    delegate: TTPDynamicInterstitialUnitDelegate,
    collector: TTPAdHistoryCollector,
    private val coordinator: TTPDynamicModeCoordinator,
    adRequester: TTPInterstitialAdRequester = TTPInterstitialAdRequester.DEFAULT
) : TTPDynamicInterstitialAdUnitImpl(serviceMap, key, interstitialAdsListener, delegate, collector, adRequester) {

    override fun getTag() = TAG

    /**
     * Set only by the sentinel branch and cleared by every other branch.
     */
    private var jsReturnedNil = false
    /**
     * Null after a dashboard-floor answer, so the next floor answer always counts as a new floor
     * and resets the backoff.
     */
    private var lastRequestedCpm: Double? = null

    // ==================== Failure Recovery ====================

    override fun handleLoadFailure(error: String) {
        if (jsReturnedNil) {
            // After a sentinel, recovery stays on zero-floor loads, and the delay grows 2s, 4s, 8s
            // up to 64s until a load succeeds.
            cacheAdWithDelay { loadWithZeroFloor() }
        } else {
            startCaching()
        }
    }

    // ==================== Dynamic Mode ====================

    override fun startCaching() {
        if (disabled) return
        Log.d(TAG, "startCaching: requesting floor for key=$key")

        coordinator.getFloorForAdUnit(key) { floor, shouldWait, didLoadNow ->
            if (disabled) return@getFloorForAdUnit

            // Dashboard floor → load with it, after a delay if requested
            if (didLoadNow) {
                jsReturnedNil = false
                // The backoff resets only when the previous answer was a floor answer.
                if (lastRequestedCpm != null) resetCachingRetryAttempt()
                lastRequestedCpm = null
                Log.d(TAG, "startCaching: dashboard floor delay=$shouldWait key=$key")
                // The wait flag is nullable, so only true delays the load; false and null load at
                // once.
                if (shouldWait == true) {
                    cacheAdWithDelay { loadWithDashboardFloor() }
                } else {
                    loadWithDashboardFloor()
                }
                return@getFloorForAdUnit
            }

            // Sentinel → zero-floor attempt after a delay
            val isSentinel = shouldWait == null && floor == null
            if (isSentinel) {
                Log.d(TAG, "startCaching: JS returned null, tracking sentinel key=$key")
                jsReturnedNil = true
                collector?.trackSentinelData(TTPAdType.INTERSTITIALS, key)
                cacheAdWithDelay { loadWithZeroFloor() }
                return@getFloorForAdUnit
            }

            // Floor without wait flag → load with it immediately
            if (shouldWait == null) {
                Log.d(TAG, "startCaching: floor=$floor key=$key")
                jsReturnedNil = false
                // Here shouldWait is null and, since the sentinel case returned above, floor is
                // not null; this branch leaves lastRequestedCpm and the backoff as they are.
                loadWithFloor(floor!!)
                return@getFloorForAdUnit
            }

            // Floor with wait flag; a missing floor falls back to 0.0
            jsReturnedNil = false
            val cpm = floor ?: 0.0
            // Repeating a floor keeps the counter: 1.5 then 1.5 waits 2s then 4s, but a following
            // 2.0 resets it and waits 2s.
            if (cpm != lastRequestedCpm) resetCachingRetryAttempt()
            lastRequestedCpm = cpm
            Log.d(TAG, "startCaching: cpm=$cpm delay=$shouldWait key=$key")

            if (shouldWait == true) {
                cacheAdWithDelay { request(cpm) }
            } else {
                request(cpm)
            }
        }
    }

    // ==================== Load Methods ====================

    private fun loadWithDashboardFloor() {
        if (disabled) return
        Log.d(TAG, "loadWithDashboardFloor: key=$key")
        // Null floor in both the request and the history row.
        adUnitCpm = null
        currentRowId = collector?.trackAdRequest(TTPAdType.INTERSTITIALS, null, null, key)
        loadCurrentKey()
    }

    private fun loadWithZeroFloor() {
        if (disabled) return
        Log.d(TAG, "loadWithZeroFloor: key=$key")
        adUnitCpm = 0.0
        currentRowId = collector?.trackAdRequest(TTPAdType.INTERSTITIALS, null, 0.0, key)
        loadCurrentKey()
    }

    private fun loadWithFloor(cpm: Double) {
        if (disabled) return
        adUnitCpm = cpm
        currentRowId = collector?.trackAdRequest(TTPAdType.INTERSTITIALS, null, cpm, key)
        loadCurrentKey()
    }

    private fun request(cpm: Double) {
        // Any floor of zero or below, for example -1.0, becomes a zero-floor load with adUnitCpm
        // 0.0.
        if (cpm > 0.0) loadWithFloor(cpm) else loadWithZeroFloor()
    }

    companion object {
        private const val TAG = "TTPDynInterFloorUnit"
    }
}
