/*
 * Runs a group of dynamic interstitial ad units as one interstitial: the floor units, the
 * hard-floor units and an optional no-floor unit. loadAd starts caching on every unit, and show
 * picks the loaded unit with the highest loaded revenue. Each unit reports back through the
 * delegate callbacks, and load failures are passed on to the listener. The fields shownUnit and
 * recachedOnShow tie show, onShow and onDismiss together. A shown unit is re-cached once, either
 * right away in onShow when cache-on-show applies or later in onDismiss; disable clears that
 * state.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic

import android.util.Log
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.adsmanager.TTPAdmobLoadedAdInfoFactory
import com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.ShowingCallback
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeAdUnitConfiguration
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeCoordinator
import com.caltavia.ttplugins.core.interfaces.PopupMgr
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPLoadedAdInfo

    class TTPDynamicInterstitialAdImpl(
        serviceMap: TTPServiceManager.ServiceMap,
        adUnitConfig: TTPDynamicModeAdUnitConfiguration,
        coordinator: TTPDynamicModeCoordinator,
        collector: TTPAdHistoryCollector,
        private val interstitialAdsListener: TTPInterstitialAdListener,
        adRequester: TTPInterstitialAdRequester = TTPInterstitialAdRequester.DEFAULT,
    ) : ShowingCallback, TTPDynamicInterstitialUnitDelegate {
        /**
         * Set when onShow has already restarted caching for the shown unit, so onDismiss skips a
         * second startCaching.
         */
        private var recachedOnShow = false
        /**
         * Set by show and cleared by onDismiss or disable, so it is non-null only while an ad is
         * on screen.
         */
        private var shownUnit: TTPDynamicInterstitialAdUnitImpl? = null


        /**
         * Null when the config has no no-floor unit; this object is passed as the unit's delegate.
         */
        private val noFloorUnit: TTPDynamicInterstitialNoFloorUnitImpl? =
            adUnitConfig.noFloorAdUnit?.let { unitConfig ->
                TTPDynamicInterstitialNoFloorUnitImpl(
                    serviceMap,
                    unitConfig,
                    interstitialAdsListener,
                    this,
                    adRequester,
                )
            }

        /**
         * Floor units come first and hard-floor units after them, all built the same way and
         * sharing the collector and coordinator.
         */
        private val floorUnits: List<TTPDynamicInterstitialFloorUnitImpl> =
            (adUnitConfig.floorAdUnits + adUnitConfig.hardFloorAdUnits).map { floorConfig ->
                TTPDynamicInterstitialFloorUnitImpl(
                    serviceMap,
                    floorConfig,
                    interstitialAdsListener,
                    this,
                    collector,
                    coordinator,
                    adRequester,
                )
            }


        /**
         * The no-floor unit stays last, so on a revenue tie maxByOrNull keeps an earlier floor
         * unit; the debug lists follow this order too.
         */
        private val allUnits: List<TTPDynamicInterstitialAdUnitImpl> = floorUnits + listOfNotNull(noFloorUnit)

        /**
         * When no PopupMgr service is registered, caching on show is always off.
         */
        private val popupMgr = serviceMap.getService(PopupMgr::class.java)

        init {
            Log.d(
                TAG,
                "init: floorUnits=${adUnitConfig.floorAdUnits.size} hardFloorUnits=${adUnitConfig.hardFloorAdUnits.size} noFloor=${adUnitConfig.noFloorAdUnit ?: "nil"}",
            )
        }

        fun disable() {
            Log.d(TAG, "disable")
            // Reset re-cache tracking so a stale value can't suppress a future
            // dismiss-driven recache.
            recachedOnShow = false
            shownUnit = null
            interstitialAdsListener.disableAd()
            allUnits.forEach { it.disable() }
        }

        fun getLoadedAdInfo(): TTPLoadedAdInfo? {
            val unit = bestLoadedUnit() ?: return null
            // The cast requires the chosen unit to also be a TTPAdmobBaseAd.
            return TTPAdmobLoadedAdInfoFactory.create(
                unit as TTPAdmobBaseAd,
                unit.loadedAdUnitKey(),
            )
        }

        fun getShownInterstitial(): TTPAd? = shownUnit

        fun isLoaded(): Boolean {
            return allUnits.any { it.isLoaded }
        }

        fun loadAd() {
            Log.d(TAG, "loadAd: starting ${allUnits.size} unit(s)")
            allUnits.forEach { unit ->
                unit.disabled = false
                unit.startCaching()
            }
        }

        override fun onDismiss() {
            val unit = shownUnit
            shownUnit = null
            // A unit that onShow already re-cached is not cached again here; the flag is reset for
            // the next show.
            if (recachedOnShow) {
                recachedOnShow = false
                return
            }
            if (unit != null) {
                Log.d(TAG, "onDismiss: re-caching unit=${unit.key}")
                // The unit may have been disabled meanwhile, so it is re-enabled before caching.
                unit.disabled = false
                unit.startCaching()
            }
        }

        override fun onShow(adNetwork: String) {
            val unit = shownUnit ?: return
            // When this is false, nothing is cached now and recachedOnShow stays false, so
            // onDismiss does the re-cache.
            if (!cacheAdsOnShow(adNetwork)) return
            recachedOnShow = true
            Log.d(TAG, "onShow: cache-on-show caching unit=${unit.key} network=$adNetwork")
            unit.startCaching()
        }

        override fun onUnitFailedToLoad(
            unit: TTPDynamicInterstitialAdUnitImpl,
            error: String,
            network: String,
        ) {
            interstitialAdsListener.onFailedToLoad(
                unit,
                error,
                unit.key,
                true,
                null,
                unit.adUnitCpm,
            )
        }

        override fun onUnitReady(
            unit: TTPDynamicInterstitialAdUnitImpl,
            network: String,
        ) {
            // No action needed when a unit becomes ready.
        }

        fun show() {
            val unit = bestLoadedUnit() ?: run {
                Log.d(TAG, "show: no loaded unit available")
                return
            }
            // Must be set before unit.show, because the onShow and onDismiss callbacks read it.
            shownUnit = unit
            logDebugCurrentAdShow()
            Log.d(TAG, "show: unit=${unit.key} revenue=${unit.loadedRevenue}")
            unit.show(this)
        }

        private fun bestLoadedUnit(): TTPDynamicInterstitialAdUnitImpl? =
            allUnits.filter { it.isLoaded }.maxByOrNull { it.loadedRevenue.orMinusInfinity() }

        private fun cacheAdsOnShow(adNetwork: String): Boolean {
            val mgr = popupMgr ?: return false
            // Both the manager's setting and an exact match of the network name are required.
            return mgr.cacheAdsOnShow() && adNetwork in ALLOWED_CACHE_NETWORKS
        }

        private fun logDebugCurrentAdShow() {
            val adUnits = allUnits.map { it.key }
            val loadedAdNetworks =
                allUnits.map { if (it.isLoaded && it.getNetwork().isNotEmpty()) it.getNetwork() else "NA" }
            val revenuesBySource =
                allUnits.map { if (it.isLoaded && !it.loadedRevenue.isNaN()) it.loadedRevenue else 0.0 }
            interstitialAdsListener.onDebugCurrentAdShow(adUnits, loadedAdNetworks, revenuesBySource)
        }

        /**
         * Lets units with null or NaN revenue still be compared, though they always rank lowest.
         */
        private fun Double?.orMinusInfinity(): Double = if (this == null || isNaN()) Double.NEGATIVE_INFINITY else this

        companion object {
            private const val TAG = "TTPDynamicInterstitialAd"

            /**
             * Only these network names allow re-caching at show time.
             */
            private val ALLOWED_CACHE_NETWORKS =
                listOf(
                    "admob",
                    "admob-applovin",
                    "admob-mintegral",
                    "admob-facebook",
                    "admob-unityads",
                    "admob-vungle",
                )
        }
    }
