/*
 * How the game configures one full-screen ad type ("interstitials" or "rewardedAds" in the global
 * config): the mode, the ad unit of the single and preloading modes, the keys of the waterfall,
 * the preloader's buffer size and the units of the dynamic mode.
 */
package com.caltavia.ttplugins.adsmanager

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPConfiguration
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeAdUnitConfiguration
import com.caltavia.ttplugins.core.floorAdjusted.TTPDynamicModeCoordinator
import org.json.JSONObject

class TTPFullScreenAdConfig(json: JSONObject) {
    enum class Mode { SINGLE, WATERFALL, PRELOADING, DYNAMIC }

    /** An unknown or missing mode falls back to a single ad unit. */
    val mode: Mode = Mode.entries.firstOrNull { it.name.equals(json.optString("mode"), true) } ?: Mode.SINGLE
    val adUnitId: String = json.optString("adUnitId")
    val waterfall: List<String> = TTPDynamicModeAdUnitConfiguration.strings(json.optJSONArray("waterfall"))
    val preloadNumOfAds: Int = json.optInt("preloadNumOfAds", 1)
    val dynamic: TTPDynamicModeAdUnitConfiguration =
        TTPDynamicModeAdUnitConfiguration.fromJson(json.optJSONObject("dynamic") ?: JSONObject())

    /** The dynamic mode's coordinator and collector, which all units of the ad type share. */
    fun dynamicMode(serviceMap: TTPServiceManager.ServiceMap): Pair<TTPDynamicModeCoordinator, TTPAdHistoryCollector> {
        val collector = serviceMap.getService(TTPAdHistoryCollector::class.java)
        return Pair(TTPDynamicModeCoordinator(dynamic, collector), collector)
    }

    companion object {
        fun read(serviceMap: TTPServiceManager.ServiceMap, section: String) =
            TTPFullScreenAdConfig(serviceMap.getService(TTPConfiguration::class.java).getConfiguration(section))
    }
}
