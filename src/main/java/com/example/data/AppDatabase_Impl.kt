/*
 * Backs the abstract AppDatabase with concrete Room wiring for the saved_qrs and usage_logs
 * tables. When Room opens the file it uses the delegate from createOpenDelegate to create, drop or
 * check both tables. The invalidation tracker built here watches the same two tables. Each DAO
 * accessor hands out one lazily built instance bound to this database. The columns in
 * createAllTables and onValidateSchema must describe the same schema, or opening fails validation.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ABSTRACT_PROPERTY_NOT_IMPLEMENTED"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first savedQrDao() call and reused after that; Kotlin's default lazy is
   * synchronized, so concurrent first calls still share one DAO.
   */
  private val _savedQrDao: Lazy<SavedQrDao> = lazy {
    SavedQrDao_Impl(this)
  }

  /**
   * Same lazy, one-per-database pattern as the saved-QR DAO.
   */
  private val _usageLogDao: Lazy<UsageLogDao> = lazy {
    UsageLogDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string is the same one createAllTables stores in room_master_table, and the two
    // must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "f35fff8bf77c37be26a6babc3c462822", "5ac8abcd798587e7455c8182dd7a72a7") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run on a file that already has the table; every column is NOT
        // NULL, as onValidateSchema expects.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_qrs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `typeName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `styleJson` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `usage_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `actionType` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with a fixed id keeps a single identity row, overwritten each time the
        // tables are created.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f35fff8bf77c37be26a6babc3c462822')")
      }

      // With fallbackToDestructiveMigration set in getDatabase, a version change that has no
      // migration drops both tables here, losing all rows, before they are rebuilt.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `saved_qrs`")
        connection.execSQL("DROP TABLE IF EXISTS `usage_logs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on every open, so observers of these tables hear about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected shape of each table, reads the live shape from the connection, and
      // fails on the first table that differs, printing both; usage_logs is checked only once
      // saved_qrs matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsSavedQrs: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        // The third argument is NOT NULL and the fourth the primary-key position, so id is key
        // column 1 and every other column is 0.
        _columnsSavedQrs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsSavedQrs.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsSavedQrs.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsSavedQrs.put("typeName", TableInfo.Column("typeName", "TEXT", true, 0, null, 1))
        _columnsSavedQrs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsSavedQrs.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1))
        _columnsSavedQrs.put("styleJson", TableInfo.Column("styleJson", "TEXT", true, 0, null, 1))
        val _foreignKeysSavedQrs: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesSavedQrs: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoSavedQrs: TableInfo = TableInfo("saved_qrs", _columnsSavedQrs, _foreignKeysSavedQrs, _indicesSavedQrs)
        val _existingSavedQrs: TableInfo = read(connection, "saved_qrs")
        // Any difference in a column's name, type, nullability or key position makes this false.
        if (!_infoSavedQrs.equals(_existingSavedQrs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |saved_qrs(com.example.model.SavedQr).
              | Expected:
              |""".trimMargin() + _infoSavedQrs + """
              |
              | Found:
              |""".trimMargin() + _existingSavedQrs)
        }
        val _columnsUsageLogs: MutableMap<String, TableInfo.Column> = LinkedHashMap<String, TableInfo.Column>()
        _columnsUsageLogs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsUsageLogs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsUsageLogs.put("actionType", TableInfo.Column("actionType", "TEXT", true, 0, null, 1))
        val _foreignKeysUsageLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf<TableInfo.ForeignKey>()
        val _indicesUsageLogs: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoUsageLogs: TableInfo = TableInfo("usage_logs", _columnsUsageLogs, _foreignKeysUsageLogs, _indicesUsageLogs)
        val _existingUsageLogs: TableInfo = read(connection, "usage_logs")
        if (!_infoUsageLogs.equals(_existingUsageLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |usage_logs(com.example.model.UsageLog).
              | Expected:
              |""".trimMargin() + _infoUsageLogs + """
              |
              | Found:
              |""".trimMargin() + _existingUsageLogs)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables exist, so only writes to these two named tables trigger
    // invalidation.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "saved_qrs", "usage_logs")
  }

  public override fun clearAllTables() {
    // false says no foreign keys are in use, matching the empty foreign-key sets in
    // onValidateSchema.
    super.performClear(false, "saved_qrs", "usage_logs")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SavedQrDao::class, SavedQrDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UsageLogDao::class, UsageLogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Empty: no auto-migrations are declared, so schema changes rely on the destructive fallback in
   * getDatabase.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun savedQrDao(): SavedQrDao = _savedQrDao.value

  public override fun usageLogDao(): UsageLogDao = _usageLogDao.value
}
