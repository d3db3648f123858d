/*
 * Runs one rewarded placement over several ad units: floor and hard-floor units plus an optional
 * no-floor unit are cached together, and show picks the loaded unit with the highest loaded
 * revenue. The class is the delegate for every unit, passing each unit's load failure to the
 * listener. It is also the showing callback that re-caches the shown unit, either as soon as it
 * shows on an allowed network or after dismissal. shownUnit and recachedOnShow carry state from
 * show through onShow to onDismiss.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic

import android.util.Log

import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.adsmanager.TTPAdmobLoadedAdInfoFactory
import com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.ShowingCallback
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeAdUnitConfiguration
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeCoordinator
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPLoadedAdInfo
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener

class TTPDynamicRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    adUnitConfig: TTPDynamicModeAdUnitConfiguration,
    coordinator: TTPDynamicModeCoordinator,
    collector: TTPAdHistoryCollector,
    private val rewardedAdsListener: TTPRewardedAdsListener,
    adRequester: TTPRewardedAdRequester = TTPRewardedAdRequester.DEFAULT
) : ShowingCallback, TTPDynamicRewardedUnitDelegate {

    /**
     * Null when the configuration has no no-floor unit, so allUnits then holds only floor units.
     */
    private val noFloorUnit: TTPDynamicRewardedNoFloorUnitImpl? =
        adUnitConfig.noFloorAdUnit?.let { config ->
            TTPDynamicRewardedNoFloorUnitImpl(serviceMap, config, rewardedAdsListener, this, adRequester)
        }

    // ALWAYS only floor + hardFloor; global no-floor is handled by noFloorUnit above.
    private val floorUnits: List<TTPDynamicRewardedFloorUnitImpl> =
        (adUnitConfig.floorAdUnits + adUnitConfig.hardFloorAdUnits).map { config ->
            TTPDynamicRewardedFloorUnitImpl(
                serviceMap, config, rewardedAdsListener, this, collector, coordinator, adRequester
            )
        }

    /**
     * Floor units come first and the no-floor unit last; this order sets the debug lists and
     * breaks revenue ties, since maxByOrNull keeps the first of equal maxima.
     */
    private val allUnits: List<TTPDynamicRewardedAdUnitImpl> =
        floorUnits + listOfNotNull(noFloorUnit)

    init {
        Log.d(
            TAG,
            "init: floorUnits=${adUnitConfig.floorAdUnits.size} hardFloorUnits=${adUnitConfig.hardFloorAdUnits.size} noFloor=${adUnitConfig.noFloorAdUnit ?: "nil"}"
        )
    }

    private var shownUnit: TTPDynamicRewardedAdUnitImpl? = null
    private var recachedOnShow = false

    /**
     * NaN revenue ranks below every real value, so for loaded revenues NaN, 0.5 and 1.2 the 1.2
     * unit wins, and a NaN unit wins only when no loaded unit has a number.
     */
    private fun rankValue(unit: TTPDynamicRewardedAdUnitImpl): Double {
        val r = unit.loadedRevenue
        if (r.isNaN()) return Double.NEGATIVE_INFINITY
        return r
    }

    /**
     * Builds three lists aligned index by index with allUnits; units that are not loaded show as
     * "NA" with price 0.0.
     */
    private fun logDebugCurrentAdShow() {
        val configuredKeys = allUnits.map { it.key }
        val statuses = allUnits.map { unit ->
            if (unit.isLoaded && unit.network.isNotEmpty()) unit.network else "NA"
        }
        val prices = allUnits.map { unit ->
            if (unit.isLoaded && !unit.loadedRevenue.isNaN()) unit.loadedRevenue else 0.0
        }
        rewardedAdsListener.onDebugCurrentAdShow(configuredKeys, statuses, prices)
    }

    private fun bestLoadedUnit(): TTPDynamicRewardedAdUnitImpl? =
        allUnits.filter { it.isLoaded }.maxByOrNull { rankValue(it) }

    // MARK: - Public API

    val isLoaded: Boolean
        get() = allUnits.any { it.isLoaded }

    val loadedAdInfo: TTPLoadedAdInfo?
        get() {
            // Null when no unit is loaded, so callers get no info rather than stale data.
            val unit = bestLoadedUnit() ?: return null
            return TTPAdmobLoadedAdInfoFactory.create(unit as TTPAdmobBaseAd, unit.loadedAdUnitKey())
        }

    val shownRewardedAd: TTPAd?
        get() = shownUnit

    fun loadAd() {
        Log.d(TAG, "loadAd: starting ${allUnits.size} unit(s)")
        // Each unit is re-enabled before caching so units left disabled by disable() load again.
        for (unit in allUnits) {
            unit.disabled = false
            unit.startCaching()
        }
    }

    fun disable() {
        Log.d(TAG, "disable")
        // Show state is cleared first, so a late onDismiss finds no unit and does not re-cache
        // after disabling.
        recachedOnShow = false
        shownUnit = null
        rewardedAdsListener.disableAd()
        for (unit in allUnits) unit.disable()
    }

    fun show(rewardListener: TTPEarnedRewardListener) {
        val unit = bestLoadedUnit() ?: run {
            Log.d(TAG, "show: no loaded unit available")
            return
        }
        // Set before unit.show so onShow and onDismiss, called back during showing, know which
        // unit to re-cache.
        shownUnit = unit
        logDebugCurrentAdShow()
        Log.d(TAG, "show: unit=${unit.key} revenue=${unit.loadedRevenue}")
        unit.show(rewardListener, this)
    }

    // MARK: - TTPDynamicRewardedUnitDelegate

    override fun onUnitReady(unit: TTPDynamicRewardedAdUnitImpl, network: String) {
        // Aggregate isLoaded handles readiness; show() queries live on demand.
    }

    override fun onUnitFailedToLoad(unit: TTPDynamicRewardedAdUnitImpl, error: String, network: String) {
        // Each unit's failure is reported on its own; isLoaded can still be true through other
        // units.
        rewardedAdsListener.onFailedToLoad(
            unit, error, unit.key, true, false, null, unit.adUnitCpm
        )
    }

    // MARK: - ShowingCallback (recache-on-show)

    override fun onShow(adNetwork: String) {
        val unit = shownUnit ?: return
        // Only the exact network names listed below re-cache at show time; others wait for
        // onDismiss.
        if (adNetwork !in ALLOWED_CACHE_NETWORKS) return
        recachedOnShow = true
        Log.d(TAG, "onShow: cache-on-show caching unit=${unit.key} network=$adNetwork")
        unit.startCaching()
    }

    override fun onDismiss() {
        val unit = shownUnit
        shownUnit = null
        // The unit was already re-cached in onShow, so dismissal only resets the flag to avoid a
        // second startCaching.
        if (recachedOnShow) {
            recachedOnShow = false
            return
        }
        unit?.let {
            Log.d(TAG, "onDismiss: re-caching unit=${it.key}")
            // Re-enabled so the shown unit can cache its next ad.
            it.disabled = false
            it.startCaching()
        }
    }

    companion object {
        private const val TAG = "TTPDynamicRewardedAd"

        /**
         * Matched by exact, case-sensitive string comparison against the network passed to onShow.
         */
        private val ALLOWED_CACHE_NETWORKS = listOf(
            "admob",
            "admob-applovin",
            "admob-mintegral",
            "admob-facebook",
            "admob-unityads",
            "admob-vungle"
        )
    }
}
