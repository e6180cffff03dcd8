/*
 * Implements the DAO for per-database settings rows on top of Room. Writes go through two prebuilt
 * adapters, one for delete and one for upsert, inside suspending write transactions. Reads are
 * Flows that run their query again whenever the databaseSettings table changes. Both read queries
 * share readAll, which maps each result row to a DatabaseSettingsDb by looking up columns by name.
 * All work goes through the single RoomDatabase passed to the constructor.
 */
package com.example.compose.jetsurvey.storage.models.databaseSettings;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * DatabaseSettingsDao over the `databaseSettings` table (columns databaseId, tagsColumn) that
 * AppDatabase_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseSettingsDao_Impl implements DatabaseSettingsDao {
  // Every write and every observed query runs against this database.
  private final RoomDatabase __db;

  // Deletes by primary key only, so no field of the passed entity other than databaseId matters.
  private final EntityDeleteOrUpdateAdapter<DatabaseSettingsDb> __deleteAdapterOfDatabaseSettingsDb;

  // Wraps an insert adapter and an update adapter, so one call covers both new and existing ids.
  private final EntityUpsertAdapter<DatabaseSettingsDb> __upsertAdapterOfDatabaseSettingsDb;

  // The adapters hold only SQL and binding logic and receive a connection on each call. That is
  // why they can be built once here and shared across all calls.
  public DatabaseSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deleteAdapterOfDatabaseSettingsDb = new EntityDeleteOrUpdateAdapter<DatabaseSettingsDb>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `databaseSettings` WHERE `databaseId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DatabaseSettingsDb entity) {
        // Only the id is bound, so deleting an id that has no row changes nothing.
        statement.bindText(1, entity.getDatabaseId());
      }
    };
    // databaseId is the primary key: upserting an existing id replaces its tagsColumn.
    this.__upsertAdapterOfDatabaseSettingsDb = new EntityUpsertAdapter<DatabaseSettingsDb>(new EntityInsertAdapter<DatabaseSettingsDb>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT INTO `databaseSettings` (`databaseId`,`tagsColumn`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DatabaseSettingsDb entity) {
        statement.bindText(1, entity.getDatabaseId());
        // Both text columns are bound in table order, matching the two placeholders in the INSERT.
        statement.bindText(2, entity.getTagsColumn());
      }
    }, new EntityDeleteOrUpdateAdapter<DatabaseSettingsDb>() {
      @Override
      protected @NonNull String createQuery() {
        // The UPDATE both sets and matches databaseId, so in effect it rewrites tagsColumn on the
        // row that has the same id.
        return "UPDATE `databaseSettings` SET `databaseId` = ?,`tagsColumn` = ? WHERE `databaseId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DatabaseSettingsDb entity) {
        statement.bindText(1, entity.getDatabaseId());
        statement.bindText(2, entity.getTagsColumn());
        // The third placeholder is the WHERE key, so it repeats the id bound at position 1.
        statement.bindText(3, entity.getDatabaseId());
      }
    });
  }

  @Override
  public Object upsert(final DatabaseSettingsDb item, final Continuation<? super Unit> $completion) {
    // A null item fails here, before any transaction starts.
    if (item == null) throw new NullPointerException();
    // Write mode with a transaction, so if the upsert throws, the transaction is rolled back and
    // nothing is kept.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __upsertAdapterOfDatabaseSettingsDb.upsert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final DatabaseSettingsDb item, final Continuation<? super Unit> $completion) {
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle runs the DELETE for this one entity on the connection the transaction provides.
      __deleteAdapterOfDatabaseSettingsDb.handle(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<DatabaseSettingsDb>> getAllSettings() {
    // Rows come back sorted by databaseId, so an empty table emits an empty list.
    final String _sql = "SELECT * from databaseSettings ORDER BY databaseId ASC";
    // The flow watches the databaseSettings table and runs this lambda again after each write to
    // it, emitting a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"databaseSettings"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The statement is closed in finally even if reading a row throws.
        return readAll(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<DatabaseSettingsDb> getByDatabaseId(final String databaseId) {
    final String _sql = "SELECT * FROM databaseSettings WHERE databaseId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"databaseSettings"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The id is bound as a parameter and never joined into the SQL text.
        _stmt.bindText(1, databaseId);
        final List<DatabaseSettingsDb> _rows = readAll(_stmt);
        // Emits null while no row has this id.
        return _rows.isEmpty() ? null : _rows.get(0);
      } finally {
        _stmt.close();
      }
    });
  }

  // Shared by both reads. It expects a statement that has not been stepped yet, and it consumes
  // every row.
  private static List<DatabaseSettingsDb> readAll(final SQLiteStatement _stmt) {
    // Columns are looked up by name, so a column missing from the result throws before any row is
    // read.
    final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
    final int _columnIndexOfTagsColumn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsColumn");
    final List<DatabaseSettingsDb> _result = new ArrayList<DatabaseSettingsDb>();
    // step moves forward one row at a time and returns false after the last one.
    while (_stmt.step()) {
      _result.add(new DatabaseSettingsDb(_stmt.getText(_columnIndexOfDatabaseId), _stmt.getText(_columnIndexOfTagsColumn)));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Neither column needs a type converter; both are stored as text as they are.
    return Collections.emptyList();
  }
}
