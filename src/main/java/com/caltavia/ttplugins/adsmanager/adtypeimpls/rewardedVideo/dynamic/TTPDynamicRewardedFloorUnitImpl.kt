/*
 * Chooses the floor for each load of a rewarded unit by asking TTPDynamicModeCoordinator. It then
 * loads with that floor, with a zero floor, or with no floor, and each path opens an ad-history
 * row before calling loadCurrentKey. startCaching reads the coordinator's answer as follows:
 * dashboard mode wins first; a null delay flag loads now, or backs off to a zero floor if cpm is
 * null; true loads after backoff; false loads now. Failures loop back into startCaching, except
 * after a null answer, when zero-floor loads repeat with a growing delay.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic

import android.util.Log

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeCoordinator
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdType
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener

open class TTPDynamicRewardedFloorUnitImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    key: String,
    rewardedAdsListener: TTPRewardedAdsListener,
    delegate: TTPDynamicRewardedUnitDelegate,
    collector: TTPAdHistoryCollector,
    private val coordinator: TTPDynamicModeCoordinator,
    adRequester: TTPRewardedAdRequester = TTPRewardedAdRequester.DEFAULT
) : TTPDynamicRewardedAdUnitImpl(serviceMap, key, rewardedAdsListener, delegate, collector, adRequester) {

    override fun getTag() = TAG

    /**
     * Last floor from the true and false delay paths, where a change resets the backoff. Dashboard
     * mode clears it.
     */
    private var lastRequestedCpm: Double? = null
    /**
     * True while the latest answer was a null cpm with a null delay flag, so failures retry at a
     * zero floor instead of asking for a new one.
     */
    private var jsReturnedNil: Boolean = false

    private fun request(cpm: Double) {
        // A floor of 0 or below, including the 0.0 used in place of a null cpm, takes the
        // zero-floor path.
        if (cpm > 0.0) loadWithFloor(cpm) else loadWithZeroFloor()
    }

    /** If JS returned nil, retry with floor=0 after backoff; otherwise ask for a new floor. */
    override fun handleLoadFailure(error: String) {
        // Both branches share the base backoff counter, so repeated failures here wait 2, 4, 8 s
        // and so on, up to 64 s.
        if (jsReturnedNil) {
            cacheAdWithDelay { loadWithZeroFloor() }
        } else {
            startCaching()
        }
    }

    override fun startCaching() {
        if (disabled) return
        Log.d(TAG, "startCaching: requesting floor for key=$key")
        // The callback may run later, so disabled is checked again inside it.
        coordinator.getFloorForAdUnit(key) { cpm, forceNextQueueWithDelay, shouldLoadWithDashboardFloor ->
            if (disabled) return@getFloorForAdUnit
            if (shouldLoadWithDashboardFloor) {
                jsReturnedNil = false
                // The backoff resets only when switching from a coordinator floor into dashboard
                // mode, and repeated dashboard answers keep counting.
                if (lastRequestedCpm != null) resetCachingRetryAttempt()
                lastRequestedCpm = null
                Log.d(
                    TAG,
                    "startCaching: dashboard floor delay=$forceNextQueueWithDelay key=$key"
                )
                if (forceNextQueueWithDelay == true) {
                    cacheAdWithDelay { loadWithDashboardFloor() }
                } else {
                    loadWithDashboardFloor()
                }
                return@getFloorForAdUnit
            }
            when {
                // A null delay flag changes neither the backoff counter nor lastRequestedCpm.
                forceNextQueueWithDelay == null -> {
                    if (cpm == null) {
                        // JS returned NIL — ad unit not yet analyzed.
                        // Track sentinel in DB and load with floor=0 after backoff.
                        Log.d(TAG, "startCaching: JS returned null, tracking sentinel key=$key")
                        jsReturnedNil = true
                        collector?.trackSentinelData(TTPAdType.REWARDED_ADS, key)
                        cacheAdWithDelay { loadWithZeroFloor() }
                    } else {
                        Log.d(TAG, "startCaching: floor=$cpm key=$key")
                        jsReturnedNil = false
                        loadWithFloor(cpm)
                    }
                }
                // Example: answers of 0.5, 0.5 and 0.8 with a true flag and failed loads wait 2 s,
                // 4 s, then 2 s again, because the new value resets the counter.
                forceNextQueueWithDelay -> {
                    jsReturnedNil = false
                    val value = cpm ?: 0.0
                    // Only reset delay counter when JS returns a genuinely different
                    // value — repeated same null CPM should keep counting attempts
                    if (value != lastRequestedCpm) {
                        resetCachingRetryAttempt()
                    }
                    lastRequestedCpm = value
                    Log.d(TAG, "startCaching: cpm=$value delay=$forceNextQueueWithDelay key=$key")
                    cacheAdWithDelay { request(value) }
                }
                else -> {
                    // Same bookkeeping as the delayed branch, but the load happens at once. A
                    // reset here makes the next delayed load start from 2 s.
                    jsReturnedNil = false
                    val value = cpm ?: 0.0
                    if (value != lastRequestedCpm) {
                        resetCachingRetryAttempt()
                    }
                    lastRequestedCpm = value
                    Log.d(TAG, "startCaching: cpm=$value delay=$forceNextQueueWithDelay key=$key")
                    request(value)
                }
            }
        }
    }

    private fun loadWithFloor(cpm: Double) {
        if (disabled) return
        // Must be set before loadCurrentKey, which reads it for the request, the report and
        // loadedAdUnitCpm.
        adUnitCpm = cpm
        // The load callback closes this row, and the id stays null when there is no collector.
        currentRowId = collector?.trackAdRequest(
            adType = TTPAdType.REWARDED_ADS,
            inputFloor = null,
            coordinatorFloor = cpm,
            adUnitId = key
        )
        loadCurrentKey()
    }

    private fun loadWithZeroFloor() {
        if (disabled) return
        Log.d(TAG, "loadWithZeroFloor: key=$key")
        // A zero floor is recorded both on the unit and in the history row.
        adUnitCpm = 0.0
        currentRowId = collector?.trackAdRequest(
            adType = TTPAdType.REWARDED_ADS,
            inputFloor = null,
            coordinatorFloor = 0.0,
            adUnitId = key
        )
        loadCurrentKey()
    }

    private fun loadWithDashboardFloor() {
        if (disabled) return
        Log.d(TAG, "loadWithDashboardFloor: key=$key")
        // Null here means requests and reports carry no floor from this unit.
        adUnitCpm = null
        currentRowId = collector?.trackAdRequest(
            adType = TTPAdType.REWARDED_ADS,
            inputFloor = null,
            coordinatorFloor = null,
            adUnitId = key
        )
        loadCurrentKey()
    }

    companion object {
        private const val TAG = "TTPDynRvFloorUnit"
    }
}
