/*
 * One row of ad_history: an ad request of one ad type, when it was sent, whether it filled
 * (active) and the network that filled it.
 */
package com.caltavia.ttplugins.adproviders.adHistoryCollector.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(tableName = "ad_history", primaryKeys = ["id", "AdType"], indices = [Index("AdType")])
data class AdHistoryEntity(
    val id: Long,
    val adUnitId: String,
    @ColumnInfo(name = "AdType") val adType: String,
    val timestamp: Long,
    val active: Boolean,
    val adProvider: String,
)
