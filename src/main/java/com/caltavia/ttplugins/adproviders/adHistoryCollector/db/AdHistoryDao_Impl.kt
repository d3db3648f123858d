/*
 * Implements AdHistoryDao in the style of AdHistoryDB_Impl: every call runs on one connection of
 * the database, writes inside a transaction, and values are bound as parameters.
 */
package com.caltavia.ttplugins.adproviders.adHistoryCollector.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Each method runs one AdHistoryDao query and maps columns to AdHistoryEntity fields by name, so
 * the AdType column keeps its capitalised name here.
 */
internal class AdHistoryDao_Impl(__db: RoomDatabase) : AdHistoryDao {
  private val __db: RoomDatabase = __db

  /**
   * Built once and reused by every insert; with INSERT OR ABORT a row whose (id, AdType) pair
   * already exists makes the insert throw instead of replacing the stored row.
   */
  private val __insertAdapterOfAdHistoryEntity: EntityInsertAdapter<AdHistoryEntity> = object : EntityInsertAdapter<AdHistoryEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `ad_history` (`id`,`adUnitId`,`AdType`,`timestamp`,`active`,`adProvider`) VALUES (?,?,?,?,?,?)"

    // Slots are 1-based and follow the column order of createQuery; SQLite has no boolean type, so
    // active is written as 1 or 0.
    protected override fun bind(statement: SQLiteStatement, entity: AdHistoryEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.adUnitId)
      statement.bindText(3, entity.adType)
      statement.bindLong(4, entity.timestamp)
      statement.bindLong(5, if (entity.active) 1L else 0L)
      statement.bindText(6, entity.adProvider)
    }
  }

  public override fun insert(entity: AdHistoryEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdHistoryEntity.insert(_connection, entity)
  }

  public override fun getMaxId(): Long {
    val _sql: String = "SELECT COALESCE(MAX(id), 0) FROM ad_history"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An aggregate without GROUP BY returns exactly one row, and COALESCE already makes an
        // empty table read as 0, so the 0L branch is reached only if no row comes back.
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        // Closing in finally releases the prepared statement even when step or getLong throws.
        _stmt.close()
      }
    }
  }

  /**
   * An id with no row updates nothing and raises no error, and every row with that id is updated
   * whatever its AdType, since the key also holds AdType.
   */
  public override fun updateResponse(id: Long, active: Boolean, adProvider: String) {
    val _sql: String = "UPDATE ad_history SET active = ?, adProvider = ? WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bound in placeholder order: active as 1 or 0, then adProvider, then id.
        _stmt.bindLong(1, if (active) 1L else 0L)
        _stmt.bindText(2, adProvider)
        _stmt.bindLong(3, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getForAdUnit(adUnitId: String): List<AdHistoryEntity> {
    val _sql: String = "SELECT * FROM ad_history WHERE adUnitId = ? ORDER BY id"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, adUnitId)
        // Column positions are looked up once by name before stepping; a missing column throws
        // instead of reading a wrong index.
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfAdUnitId: Int = getColumnIndexOrThrow(_stmt, "adUnitId")
        val _cursorIndexOfAdType: Int = getColumnIndexOrThrow(_stmt, "AdType")
        val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _cursorIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _cursorIndexOfAdProvider: Int = getColumnIndexOrThrow(_stmt, "adProvider")
        val _result: MutableList<AdHistoryEntity> = mutableListOf()
        // Each step yields the next row in ascending id order; an ad unit with no rows gives an
        // empty list, not null.
        while (_stmt.step()) {
          // active is stored as an integer, so any non-zero value reads back as true.
          _result.add(AdHistoryEntity(
            _stmt.getLong(_cursorIndexOfId),
            _stmt.getText(_cursorIndexOfAdUnitId),
            _stmt.getText(_cursorIndexOfAdType),
            _stmt.getLong(_cursorIndexOfTimestamp),
            _stmt.getLong(_cursorIndexOfActive).toInt() != 0,
            _stmt.getText(_cursorIndexOfAdProvider),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to a Long, String or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
