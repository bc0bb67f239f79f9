/*
 * Implements SavedQrDao over a Room database by pairing each write with a prepared SQL statement
 * adapter and each read with an observed query. insertQr, updateQr and deleteQr hand their adapter
 * to performSuspending as a write in a transaction. The two reads share queryQrs and differ only
 * in the SQL they pass. Each bind fills placeholders in the same column order as its query text,
 * so changing one without the other would put values in the wrong columns. Reads rebuild SavedQr
 * rows by column name and turn the stored 0 or 1 back into a Boolean.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.model.SavedQr
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Written in the form room-compiler generates. Both queries are observed: their Flows emit again
 * after any write to saved_qrs.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SavedQrDao_Impl(
  private val __db: RoomDatabase,
) : SavedQrDao {
  // nullif(?, 0) turns the default id 0 into NULL, so the database assigns the next id.
  private val __insertAdapterOfSavedQr: EntityInsertAdapter<SavedQr> = object : EntityInsertAdapter<SavedQr>() {
    // OR REPLACE makes a row with an existing nonzero id overwrite the stored row instead of
    // failing, so insertQr also acts as an upsert.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `saved_qrs` (`id`,`title`,`content`,`typeName`,`timestamp`,`isFavorite`,`styleJson`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Positions 1 to 7 follow the column list in createQuery; isFavorite is written as 1 or 0
    // because SQLite has no boolean column type.
    protected override fun bind(statement: SQLiteStatement, entity: SavedQr) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindText(4, entity.typeName)
      statement.bindLong(5, entity.timestamp)
      statement.bindLong(6, if (entity.isFavorite) 1L else 0L)
      statement.bindText(7, entity.styleJson)
    }
  }

  /**
   * Deletion matches on the primary key alone; no other field of the passed SavedQr is read.
   */
  private val __deleteAdapterOfSavedQr: EntityDeleteOrUpdateAdapter<SavedQr> = object : EntityDeleteOrUpdateAdapter<SavedQr>() {
    protected override fun createQuery(): String = "DELETE FROM `saved_qrs` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: SavedQr) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  /**
   * OR ABORT means a constraint conflict stops the statement and throws rather than replacing a
   * row.
   */
  private val __updateAdapterOfSavedQr: EntityDeleteOrUpdateAdapter<SavedQr> = object : EntityDeleteOrUpdateAdapter<SavedQr>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `saved_qrs` SET `id` = ?,`title` = ?,`content` = ?,`typeName` = ?,`timestamp` = ?,`isFavorite` = ?,`styleJson` = ? WHERE `id` = ?"

    // There are eight placeholders: seven set every column and the eighth is the WHERE id. The
    // same id is bound twice, so this call never moves a row to another id.
    protected override fun bind(statement: SQLiteStatement, entity: SavedQr) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.content)
      statement.bindText(4, entity.typeName)
      statement.bindLong(5, entity.timestamp)
      statement.bindLong(6, if (entity.isFavorite) 1L else 0L)
      statement.bindText(7, entity.styleJson)
      statement.bindLong(8, entity.id.toLong())
    }
  }

  /**
   * The false and true arguments mean not read-only and run in a transaction.
   */
  public override suspend fun insertQr(qr: SavedQr): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedQr.insert(_connection, qr)
  }

  /**
   * handle returns the number of rows changed, and that count is dropped. Updating an id that is
   * not stored finishes without error and changes nothing.
   */
  public override suspend fun updateQr(qr: SavedQr): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSavedQr.handle(_connection, qr)
    Unit
  }

  /**
   * As with updateQr, deleting an id that is not present completes quietly.
   */
  public override suspend fun deleteQr(qr: SavedQr): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSavedQr.handle(_connection, qr)
    Unit
  }

  public override fun getAllQrs(): Flow<List<SavedQr>> =
      queryQrs("SELECT * FROM saved_qrs ORDER BY timestamp DESC")

  public override fun getFavoriteQrs(): Flow<List<SavedQr>> =
      queryQrs("SELECT * FROM saved_qrs WHERE isFavorite = 1 ORDER BY timestamp DESC")

  /**
   * createFlow watches the saved_qrs table. When Room marks that table invalidated, the block runs
   * again and the Flow emits a freshly read list. The false argument means the read does not open
   * a transaction.
   */
  private fun queryQrs(_sql: String): Flow<List<SavedQr>> = createFlow(__db, false, arrayOf("saved_qrs")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Indices are looked up by name on every run, so SELECT * maps correctly whatever the
      // table's column order. A missing column throws.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
      val _columnIndexOfTypeName: Int = getColumnIndexOrThrow(_stmt, "typeName")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
      val _columnIndexOfStyleJson: Int = getColumnIndexOrThrow(_stmt, "styleJson")
      val _result: MutableList<SavedQr> = mutableListOf()
      // step advances one row per call and returns false after the last one, so an empty table
      // gives an empty list, never null.
      while (_stmt.step()) {
        // The id is read as a Long and narrowed to Int. Any nonzero isFavorite value reads as
        // true.
        _result.add(
          SavedQr(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            title = _stmt.getText(_columnIndexOfTitle),
            content = _stmt.getText(_columnIndexOfContent),
            typeName = _stmt.getText(_columnIndexOfTypeName),
            timestamp = _stmt.getLong(_columnIndexOfTimestamp),
            isFavorite = _stmt.getLong(_columnIndexOfIsFavorite).toInt() != 0,
            styleJson = _stmt.getText(_columnIndexOfStyleJson)
          )
        )
      }
      _result
    } finally {
      // Closing in finally releases the statement even when a column lookup or a read throws.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every SavedQr field is a plain Int, Long, String or Boolean that
     * needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
