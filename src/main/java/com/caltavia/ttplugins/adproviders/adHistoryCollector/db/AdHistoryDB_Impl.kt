/*
 * Implements the Room database for the single ad_history table: it builds the DAO lazily,
 * registers ad_history with an invalidation tracker, and supplies the open delegate that creates,
 * drops and checks the schema at version 2. When Room opens a connection it runs createAllTables
 * on a new database, then onValidateSchema to compare the live table with the expected layout,
 * then onOpen to start invalidation tracking. No auto-migrations, migration specs or type
 * converters are returned here.
 */
package com.caltavia.ttplugins.adproviders.adHistoryCollector.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

internal class AdHistoryDB_Impl : AdHistoryDB() {
  /**
   * Created on the first adHistoryDao() call; Kotlin's default lazy is synchronized, so every
   * caller shares one DAO per database object.
   */
  val adHistoryDaoLazy: Lazy<AdHistoryDao> = lazy {
    AdHistoryDao_Impl(this)
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    // Both maps are empty because there are no FTS shadow tables or views, so observers are
    // notified only for writes to ad_history.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "ad_history")
  }

  public override fun clearAllTables() {
    // The false flag matches the empty foreign-key set checked in onValidateSchema.
    super.performClear(false, "ad_history")
  }

  public override fun createOpenDelegate(): RoomOpenDelegateMarker {
    // The first hash must equal the value written into room_master_table by createAllTables, or
    // Room treats the stored schema as a different one.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "75a11fe2f30ab28dfaf81f872521317a", "3489bda54e315502767105d118993306") {
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // The composite key lets the same id appear once per AdType; inserting a second row with
        // an existing (id, AdType) pair is a conflict.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ad_history` (`id` INTEGER NOT NULL, `adUnitId` TEXT NOT NULL, `AdType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `active` INTEGER NOT NULL, `adProvider` TEXT NOT NULL, PRIMARY KEY(`id`, `AdType`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ad_history_AdType` ON `ad_history` (`AdType`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Fixed row id 42 holds the identity hash that Room compares against the delegate's hash
        // on later opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '75a11fe2f30ab28dfaf81f872521317a')")
      }

      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        connection.execSQL("DROP TABLE IF EXISTS `ad_history`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection): Unit {
        // Tracking has to start on every open, not only on creation, so observers work for
        // existing databases too.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAdHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The primary-key positions (id 1, AdType 2, others 0) must follow the PRIMARY KEY(id,
        // AdType) order, or the comparison below fails.
        _columnsAdHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdHistory.put("adUnitId", TableInfo.Column("adUnitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdHistory.put("AdType", TableInfo.Column("AdType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdHistory.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdHistory.put("adProvider", TableInfo.Column("adProvider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAdHistory.add(TableInfo.Index("index_ad_history_AdType", false, listOf("AdType"), listOf("ASC")))
        val _infoAdHistory: TableInfo = TableInfo("ad_history", _columnsAdHistory, _foreignKeysAdHistory, _indicesAdHistory)
        val _existingAdHistory: TableInfo = read(connection, "ad_history")
        // On a mismatch the result carries both the expected and the found layout, and Room
        // refuses to open the database.
        if (!_infoAdHistory.equals(_existingAdHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ad_history(com.caltavia.ttplugins.adproviders.adHistoryCollector.db.AdHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoAdHistory + """
              |
              | Found:
              |""".trimMargin() + _existingAdHistory)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> = mutableListOf()

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO is listed with an empty list because it needs no type converters.
    _typeConvertersMap.put(AdHistoryDao::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  public override fun adHistoryDao(): AdHistoryDao = adHistoryDaoLazy.value
}
