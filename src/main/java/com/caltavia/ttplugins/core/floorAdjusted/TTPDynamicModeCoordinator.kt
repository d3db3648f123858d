/*
 * Chooses the floor of each load of a dynamic-mode unit from the unit's latest answer in the ad
 * history. The callback gets (floor, wait, dashboard):
 *   - a hard-floor unit loads at once with its dashboard floor: (null, false, true);
 *   - a unit with no answer yet has no floor: (null, null, false), the sentinel;
 *   - after a fill the next load asks at least the CPM just paid, at once: (cpm, null, false);
 *   - after a no-fill the floor halves, after a delay: (floor / 2, true, false), and below
 *     MIN_FLOOR it drops to 0.0.
 */
package com.caltavia.ttplugins.core.floorAdjusted

class TTPDynamicModeCoordinator(
    private val adUnitConfig: TTPDynamicModeAdUnitConfiguration,
    private val collector: TTPAdHistoryCollector,
) {
    fun getFloorForAdUnit(key: String, callback: (Double?, Boolean?, Boolean) -> Unit) {
        if (key in adUnitConfig.hardFloorAdUnits) return callback(null, false, true)
        val latest = collector.latestResult(key) ?: return callback(null, null, false)
        if (latest.filled == true) {
            callback(latest.revenueCpm ?: latest.floor ?: 0.0, null, false)
        } else {
            val lowered = (latest.floor ?: 0.0) / 2
            callback(if (lowered < MIN_FLOOR) 0.0 else lowered, true, false)
        }
    }

    companion object {
        const val MIN_FLOOR = 0.01
    }
}
