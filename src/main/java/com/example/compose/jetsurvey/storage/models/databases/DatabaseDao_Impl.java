/*
 * Implements the DAO for stored database records on top of Room. Each record is keyed by id and
 * carries a name and a properties list. Writes run as suspending write transactions: single and
 * list upserts and single deletes use shared adapters, while deleteByIds builds its SQL when it is
 * called. Reads come in three forms: a blocking array, a Flow of all rows, and a Flow of one row
 * by id, and both Flows run again when the databases table changes. Every read goes through
 * readAll, which turns the properties text back into a list.
 */
package com.example.compose.jetsurvey.storage.models.databases;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.EntityUpsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.example.compose.jetsurvey.storage.models.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * DatabaseDao over the `databases` table that AppDatabase_Impl creates. The properties list is
 * stored as one JSON text column through Converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseDao_Impl implements DatabaseDao {
  private final RoomDatabase __db;

  // Matches on id alone, so name and properties on the passed entity are ignored.
  private final EntityDeleteOrUpdateAdapter<DatabaseDb> __deleteAdapterOfDatabaseDb;

  private final EntityUpsertAdapter<DatabaseDb> __upsertAdapterOfDatabaseDb;

  // This one instance serializes properties on write and parses them on read, so both directions
  // use the same format.
  private final Converters __converters = new Converters();

  public DatabaseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deleteAdapterOfDatabaseDb = new EntityDeleteOrUpdateAdapter<DatabaseDb>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `databases` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final DatabaseDb entity) {
        // Only the id is bound, so deleting an id that has no row removes nothing.
        statement.bindText(1, entity.getId());
      }
    };
    // Upsert tries the insert first; on a primary-key conflict it runs the update instead.
    this.__upsertAdapterOfDatabaseDb = new EntityUpsertAdapter<DatabaseDb>(new EntityInsertAdapter<DatabaseDb>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT INTO `databases` (`id`,`name`,`properties`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final DatabaseDb entity) {
        statement.bindText(1, entity.getId());
        statement.bindText(2, entity.getName());
        // The properties list is turned into text before binding, so it sits in a single column.
        statement.bindText(3, __converters.fromPropertiesList(entity.getProperties()));
      }
    }, new EntityDeleteOrUpdateAdapter<DatabaseDb>() {
      @Override
      protected @NonNull String createQuery() {
        // The WHERE clause binds the entity's own id, so the SET on id writes back the same value.
        return "UPDATE `databases` SET `id` = ?,`name` = ?,`properties` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final DatabaseDb entity) {
        statement.bindText(1, entity.getId());
        statement.bindText(2, entity.getName());
        statement.bindText(3, __converters.fromPropertiesList(entity.getProperties()));
        // The fourth placeholder is the WHERE key and repeats the id from position 1.
        statement.bindText(4, entity.getId());
      }
    });
  }

  @Override
  public Object upsert(final DatabaseDb item, final Continuation<? super Unit> $completion) {
    // A null item fails before a transaction opens.
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __upsertAdapterOfDatabaseDb.upsert(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertList(final List<DatabaseDb> items,
      final Continuation<? super Unit> $completion) {
    // A null list fails before a transaction opens.
    if (items == null) throw new NullPointerException();
    // One transaction for the whole list.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The items are upserted one after another in the same transaction, so an exception partway
      // through rolls back the items already written.
      __upsertAdapterOfDatabaseDb.upsert(_connection, items);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final DatabaseDb item, final Continuation<? super Unit> $completion) {
    // A null item fails before a transaction opens.
    if (item == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfDatabaseDb.handle(_connection, item);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public DatabaseDb[] getAll() {
    // The same ordered query as getAllFlow, run only once.
    final String _sql = "SELECT * from databases ORDER BY id ASC";
    // Read-only and outside a transaction, and it blocks the calling thread until every row has
    // been read.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // An empty table returns a zero-length array, not null.
        return readAll(_stmt).toArray(new DatabaseDb[0]);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<DatabaseDb>> getAllFlow() {
    final String _sql = "SELECT * from databases ORDER BY id ASC";
    // Watches the databases table, so each write to it makes the query run again and emit the
    // updated list.
    return FlowUtil.createFlow(__db, false, new String[] {"databases"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        return readAll(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<DatabaseDb> getById(final String id) {
    // The id is bound to the placeholder on each run of the query.
    final String _sql = "SELECT * from databases WHERE id=?";
    return FlowUtil.createFlow(__db, false, new String[] {"databases"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The captured id is bound again every time the flow runs the query.
        _stmt.bindText(1, id);
        final List<DatabaseDb> _rows = readAll(_stmt);
        // No row with this id emits null.
        return _rows.isEmpty() ? null : _rows.get(0);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteByIds(final List<String> ids, final Continuation<? super Unit> $completion) {
    // One placeholder per id, so every id is bound as a parameter.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The opening of the statement comes first; the placeholders and the closing parenthesis are
    // appended after it.
    _stringBuilder.append("DELETE FROM databases WHERE id IN (");
    // One placeholder per id, so with three ids the SQL reads DELETE FROM databases WHERE id IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Write mode in a transaction, so the delete either takes effect as a whole or is rolled back.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are numbered from 1, so the first id binds at index 1 and the third at
        // index 3.
        int _argIndex = 1;
        for (String _item : ids) {
          _stmt.bindText(_argIndex, _item);
          _argIndex++;
        }
        // One step runs the DELETE, which returns no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Shared by all three reads. It expects a statement that has not been stepped yet and consumes
  // every row.
  private List<DatabaseDb> readAll(final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
    final int _columnIndexOfProperties = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "properties");
    final List<DatabaseDb> _result = new ArrayList<DatabaseDb>();
    while (_stmt.step()) {
      // The properties text is parsed before the row object is built, so each DatabaseDb gets a
      // list, not raw text.
      final List<DatabaseProperty> _tmpProperties = __converters.toPropertiesList(_stmt.getText(_columnIndexOfProperties));
      _result.add(new DatabaseDb(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _tmpProperties));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list; the Converters instance used here is a field this class creates for
    // itself.
    return Collections.emptyList();
  }
}
