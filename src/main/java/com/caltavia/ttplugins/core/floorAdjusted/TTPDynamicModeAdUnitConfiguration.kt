/*
 * The ad units of one ad type in dynamic mode, as the "dynamic" object of its configuration names
 * them: floor units, whose floor the coordinator sets, hard-floor units, which keep the floor set
 * on the AdMob dashboard, and an optional unit that loads without a floor.
 */
package com.caltavia.ttplugins.core.floorAdjusted

import org.json.JSONArray
import org.json.JSONObject

class TTPDynamicModeAdUnitConfiguration(
    val floorAdUnits: List<String>,
    val hardFloorAdUnits: List<String>,
    val noFloorAdUnit: String?,
) {
    companion object {
        fun fromJson(json: JSONObject): TTPDynamicModeAdUnitConfiguration =
            TTPDynamicModeAdUnitConfiguration(
                strings(json.optJSONArray("floorAdUnits")),
                strings(json.optJSONArray("hardFloorAdUnits")),
                json.optString("noFloorAdUnit").ifEmpty { null },
            )

        fun strings(array: JSONArray?): List<String> =
            (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
    }
}
