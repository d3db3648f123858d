/*
 * Room database of the ad_history table at schema version 2, reached through adHistoryDao.
 */
package com.caltavia.ttplugins.adproviders.adHistoryCollector.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [AdHistoryEntity::class], version = 2, exportSchema = false)
abstract class AdHistoryDB : RoomDatabase() {
    abstract fun adHistoryDao(): AdHistoryDao
}
