/*
 * Implements UsageLogDao over Room. insertLog adds one row through a prepared INSERT adapter
 * inside a write transaction, and countSince runs a single COUNT query with its two arguments
 * bound in order. Nothing here observes the table, so each call returns one value at the time it
 * runs.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.model.UsageLog
import kotlin.reflect.KClass

/**
 * Written in the form room-compiler generates.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UsageLogDao_Impl(
  private val __db: RoomDatabase,
) : UsageLogDao {
  private val __insertAdapterOfUsageLog: EntityInsertAdapter<UsageLog> = object : EntityInsertAdapter<UsageLog>() {
    // With OR ABORT, inserting a nonzero id that already exists throws instead of replacing the
    // row. An id of 0 becomes NULL, so the database picks the id.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `usage_logs` (`id`,`timestamp`,`actionType`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: UsageLog) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.timestamp)
      statement.bindText(3, entity.actionType)
    }
  }

  public override suspend fun insertLog(log: UsageLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUsageLog.insert(_connection, log)
  }

  public override suspend fun countSince(actionType: String, since: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM usage_logs WHERE actionType = ? AND timestamp >= ?"
    // The true and false arguments mean read-only and no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, actionType)
        _stmt.bindLong(2, since)
        // COUNT without GROUP BY always yields one row, so the else branch only guards a step that
        // returns nothing. For example, no matching logs gives 0.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
