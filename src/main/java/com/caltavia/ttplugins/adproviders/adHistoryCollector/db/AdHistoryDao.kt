/*
 * Room access to ad_history: insert rows, read the highest id, record a row's fill result by id,
 * and list one ad unit's rows.
 */
package com.caltavia.ttplugins.adproviders.adHistoryCollector.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AdHistoryDao {
    @Insert
    fun insert(entity: AdHistoryEntity)

    /**
     * COALESCE turns the NULL that MAX gives on an empty table into 0.
     */
    @Query("SELECT COALESCE(MAX(id), 0) FROM ad_history")
    fun getMaxId(): Long

    @Query("UPDATE ad_history SET active = :active, adProvider = :adProvider WHERE id = :id")
    fun updateResponse(id: Long, active: Boolean, adProvider: String)

    @Query("SELECT * FROM ad_history WHERE adUnitId = :adUnitId ORDER BY id")
    fun getForAdUnit(adUnitId: String): List<AdHistoryEntity>
}
