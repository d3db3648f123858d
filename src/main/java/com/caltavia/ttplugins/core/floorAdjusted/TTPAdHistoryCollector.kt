/*
 * Keeps the history of dynamic-mode ad requests in the ad_history table: each request gets a row
 * with its ad unit and type, and its response marks whether it filled and through which network.
 * The floors and the price of the latest answer of each ad unit are kept in memory for the
 * coordinator.
 */
package com.caltavia.ttplugins.core.floorAdjusted

import android.content.Context
import androidx.room.Room
import com.caltavia.ttplugins.adproviders.adHistoryCollector.db.AdHistoryDB
import com.caltavia.ttplugins.adproviders.adHistoryCollector.db.AdHistoryDao
import com.caltavia.ttplugins.adproviders.adHistoryCollector.db.AdHistoryEntity
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdType

class TTPAdHistoryCollector(context: Context) {

    /** The floor that a request was sent with and, once answered, whether it filled and at what CPM. */
    class Result(val adUnitId: String, val floor: Double?, var filled: Boolean? = null, var revenueCpm: Double? = null)

    val dao: AdHistoryDao = Room.databaseBuilder(context, AdHistoryDB::class.java, DB_NAME)
        .allowMainThreadQueries().build().adHistoryDao()

    private val requests = HashMap<Long, Result>()
    private val latest = HashMap<String, Result>()

    /** Returns the row id that trackAdResponse closes; the coordinator's floor is the one sent. */
    @Synchronized
    fun trackAdRequest(adType: TTPAdType, inputFloor: Double?, coordinatorFloor: Double?, adUnitId: String): Long? {
        val rowId = dao.getMaxId() + 1
        dao.insert(AdHistoryEntity(rowId, adUnitId, adType.name, System.currentTimeMillis(), false, ""))
        requests[rowId] = Result(adUnitId, coordinatorFloor ?: inputFloor)
        return rowId
    }

    @Synchronized
    fun trackAdResponse(rowId: Long, success: Boolean, revenue: Double?, network: String?) {
        dao.updateResponse(rowId, success, network ?: "")
        val result = requests.remove(rowId) ?: return
        result.filled = success
        result.revenueCpm = revenue?.takeUnless { it.isNaN() }
        latest[result.adUnitId] = result
    }

    /** The coordinator had no floor for the unit: a row that never fills marks the moment. */
    @Synchronized
    fun trackSentinelData(adType: TTPAdType, adUnitId: String) {
        dao.insert(AdHistoryEntity(dao.getMaxId() + 1, adUnitId, adType.name, System.currentTimeMillis(), false, SENTINEL))
        latest.remove(adUnitId)
    }

    @Synchronized
    fun latestResult(adUnitId: String): Result? = latest[adUnitId]

    companion object {
        const val DB_NAME = "ad_history.db"
        const val SENTINEL = "sentinel"
    }
}
