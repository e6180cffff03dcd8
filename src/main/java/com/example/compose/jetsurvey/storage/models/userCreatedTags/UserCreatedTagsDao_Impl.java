/*
 * Stores and reads rows of the `user_created_tags` table through a Room database, mapping each row
 * to and from a UserCreatedTagDb. The constructor builds two reusable statement adapters: an
 * insert-or-replace that binds all five columns, and a delete keyed on `id`. The suspending insert
 * and delete methods run those adapters inside a write transaction. Three queries return Flows
 * that Room re-runs whenever `user_created_tags` changes, and a one-shot suspending lookup returns
 * the first match or null. Every column is bound and read as nullable text, so null fields become
 * SQL NULL and come back as Java null.
 */
package com.example.compose.jetsurvey.storage.models.userCreatedTags;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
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

@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class UserCreatedTagsDao_Impl implements UserCreatedTagsDao {
  // The single database every method runs against; it supplies the connections and the
  // table-change tracking that the Flows rely on.
  private final RoomDatabase __db;

  // Built once in the constructor and reused on every insert call; its bind order and its SQL
  // column list must stay in step.
  private final EntityInsertAdapter<UserCreatedTagDb> __insertAdapterOfUserCreatedTagDb;

  private final EntityDeleteOrUpdateAdapter<UserCreatedTagDb> __deleteAdapterOfUserCreatedTagDb;

  // Both adapters are created here, so insert and delete only bind values and never rebuild their
  // SQL.
  public UserCreatedTagsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUserCreatedTagDb = new EntityInsertAdapter<UserCreatedTagDb>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UserCreatedTagDb entity) {
        // Placeholders are 1-based and follow the column list in createQuery: 1 id, 2 name, 3
        // databaseId, 4 tagsPropertyId, 5 integrationId. Swapping either side would write values
        // into the wrong columns. Each null getter binds SQL NULL instead of passing null to
        // bindText.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getDatabaseId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDatabaseId());
        }
        if (entity.getTagsPropertyId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTagsPropertyId());
        }
        if (entity.getIntegrationId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIntegrationId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that collides with an existing unique or primary key replace it
        // instead of failing, so insert doubles as an update of an existing tag.
        return "INSERT OR REPLACE INTO `user_created_tags` (`id`,`name`,`databaseId`,`tagsPropertyId`,`integrationId`) VALUES (?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfUserCreatedTagDb = new EntityDeleteOrUpdateAdapter<UserCreatedTagDb>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final UserCreatedTagDb entity) {
        // Only the id is bound, so the delete matches on id alone and ignores the tag's other
        // fields. A tag with a null id binds NULL, and `id = NULL` is never true in SQL, so no row
        // is removed.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `user_created_tags` WHERE `id` = ?";
      }
    };
  }

  @Override
  public Object insert(final UserCreatedTagDb tag,
      final Continuation<? super Unit> $completion) {
    // The flags mean not read-only and wrapped in a transaction. The Object return carries either
    // Unit or the coroutine suspension marker, as Kotlin suspend functions do when seen from Java.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfUserCreatedTagDb.insert(_connection, tag);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final UserCreatedTagDb tag,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle runs the single-row DELETE. The affected-row count is discarded, so deleting a tag
      // that does not exist completes silently.
      __deleteAdapterOfUserCreatedTagDb.handle(_connection, tag);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<UserCreatedTagDb>> getAllTags() {
    // The query selects every column, and each column is then located by name rather than by
    // position.
    final String _sql = "SELECT * FROM user_created_tags";
    // The table array tells Room which table's changes re-run this lambda. Each run prepares a new
    // statement and emits a new list, and the false flag means the read is not wrapped in a
    // transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"user_created_tags"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each column index is looked up once, before stepping. getColumnIndexOrThrow throws if
        // the column is absent, so a renamed column fails here instead of reading the wrong data.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfTagsPropertyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsPropertyId");
        final int _columnIndexOfIntegrationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "integrationId");
        // With no rows the loop never runs, and the Flow emits an empty list, never null.
        final List<UserCreatedTagDb> _result = new ArrayList<UserCreatedTagDb>();
        // step advances one row per iteration and returns false after the last row.
        while (_stmt.step()) {
          final String _tmpId;
          // isNull is checked before getText so that a NULL column becomes a null field.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpTagsPropertyId;
          if (_stmt.isNull(_columnIndexOfTagsPropertyId)) {
            _tmpTagsPropertyId = null;
          } else {
            _tmpTagsPropertyId = _stmt.getText(_columnIndexOfTagsPropertyId);
          }
          final String _tmpIntegrationId;
          if (_stmt.isNull(_columnIndexOfIntegrationId)) {
            _tmpIntegrationId = null;
          } else {
            _tmpIntegrationId = _stmt.getText(_columnIndexOfIntegrationId);
          }
          // Arguments are positional in the order id, name, databaseId, tagsPropertyId,
          // integrationId. Reordering the UserCreatedTagDb constructor's parameters would require
          // changing this call in all three queries and in getTagByName.
          _result.add(new UserCreatedTagDb(_tmpId,_tmpName,_tmpDatabaseId,_tmpTagsPropertyId,_tmpIntegrationId));
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws, so no statement leaks across re-emissions.
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<UserCreatedTagDb>> getTagsForDatabase(final String databaseId) {
    final String _sql = "SELECT * FROM user_created_tags WHERE databaseId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"user_created_tags"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null databaseId binds NULL. Because `databaseId = NULL` is never true in SQL, the Flow
        // then emits empty lists, not the rows whose databaseId is null.
        if (databaseId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, databaseId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfTagsPropertyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsPropertyId");
        final int _columnIndexOfIntegrationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "integrationId");
        final List<UserCreatedTagDb> _result = new ArrayList<UserCreatedTagDb>();
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpTagsPropertyId;
          if (_stmt.isNull(_columnIndexOfTagsPropertyId)) {
            _tmpTagsPropertyId = null;
          } else {
            _tmpTagsPropertyId = _stmt.getText(_columnIndexOfTagsPropertyId);
          }
          final String _tmpIntegrationId;
          if (_stmt.isNull(_columnIndexOfIntegrationId)) {
            _tmpIntegrationId = null;
          } else {
            _tmpIntegrationId = _stmt.getText(_columnIndexOfIntegrationId);
          }
          _result.add(new UserCreatedTagDb(_tmpId,_tmpName,_tmpDatabaseId,_tmpTagsPropertyId,_tmpIntegrationId));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<UserCreatedTagDb>> getTagsForDatabaseAndProperty(final String databaseId,
      final String tagsPropertyId) {
    // Both conditions must hold, so a row appears only when its databaseId and tagsPropertyId both
    // equal the arguments. A null for either argument yields no rows.
    final String _sql = "SELECT * FROM user_created_tags WHERE databaseId = ? AND tagsPropertyId = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"user_created_tags"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (databaseId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, databaseId);
        }
        // The index moves to 2 because tagsPropertyId fills the second `?`. Binding it to 1 would
        // overwrite databaseId and leave the second placeholder unbound.
        _argIndex = 2;
        if (tagsPropertyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tagsPropertyId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfTagsPropertyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsPropertyId");
        final int _columnIndexOfIntegrationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "integrationId");
        final List<UserCreatedTagDb> _result = new ArrayList<UserCreatedTagDb>();
        while (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpTagsPropertyId;
          if (_stmt.isNull(_columnIndexOfTagsPropertyId)) {
            _tmpTagsPropertyId = null;
          } else {
            _tmpTagsPropertyId = _stmt.getText(_columnIndexOfTagsPropertyId);
          }
          final String _tmpIntegrationId;
          if (_stmt.isNull(_columnIndexOfIntegrationId)) {
            _tmpIntegrationId = null;
          } else {
            _tmpIntegrationId = _stmt.getText(_columnIndexOfIntegrationId);
          }
          _result.add(new UserCreatedTagDb(_tmpId,_tmpName,_tmpDatabaseId,_tmpTagsPropertyId,_tmpIntegrationId));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getTagByName(final String databaseId, final String name,
      final Continuation<? super UserCreatedTagDb> $completion) {
    final String _sql = "SELECT * FROM user_created_tags WHERE databaseId = ? AND name = ?";
    // The flags mean read-only and no transaction. Unlike the Flow queries, this reads once and
    // does not re-run when the table changes.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (databaseId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, databaseId);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfTagsPropertyId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsPropertyId");
        final int _columnIndexOfIntegrationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "integrationId");
        final UserCreatedTagDb _result;
        // A single step reads only the first matching row. The SQL has no ORDER BY, so if several
        // tags share a databaseId and name, which one is returned depends on SQLite's scan order.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpTagsPropertyId;
          if (_stmt.isNull(_columnIndexOfTagsPropertyId)) {
            _tmpTagsPropertyId = null;
          } else {
            _tmpTagsPropertyId = _stmt.getText(_columnIndexOfTagsPropertyId);
          }
          final String _tmpIntegrationId;
          if (_stmt.isNull(_columnIndexOfIntegrationId)) {
            _tmpIntegrationId = null;
          } else {
            _tmpIntegrationId = _stmt.getText(_columnIndexOfIntegrationId);
          }
          _result = new UserCreatedTagDb(_tmpId,_tmpName,_tmpDatabaseId,_tmpTagsPropertyId,_tmpIntegrationId);
        } else {
          // With no matching row the continuation resumes with null, so callers must handle a
          // missing tag.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because the DAO needs no type converters: every column is bound and read
  // as plain text.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
