/*
 * Stores, deletes and reads note rows in the SQLite `notes` table through a Room database, mapping
 * each row to a NoteDb and back. Writes bind entity fields to numbered placeholders, and reads
 * look up each column index once and then copy every row into a new NoteDb. Date fields go through
 * the shared Converters instance in both directions, so they are stored as INTEGER timestamps.
 * Suspending methods run their work through DBUtil.performSuspending, the two list and single-note
 * queries return Flows, and getNotUploadedNotes blocks its caller. Upload state lives in
 * uploadedDate: a note stays in the not-uploaded query until markAsUploadedWithNotionInfo writes a
 * non-null date for its id.
 */
package com.example.compose.jetsurvey.storage.models.notes;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.example.compose.jetsurvey.storage.models.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  // Database that every query and write in this class runs against; each operation opens its
  // connection through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert call, so the INSERT text and the
  // binding order are fixed for the life of this object.
  private final EntityInsertAdapter<NoteDb> __insertAdapterOfNoteDb;

  // Delete adapter that matches rows by id only, so the other fields of the passed NoteDb do not
  // affect which row is removed.
  private final EntityDeleteOrUpdateAdapter<NoteDb> __deleteAdapterOfNoteDb;

  // One Converters instance shared by the insert binding, the row readers and the date parameters.
  // Write and read must use the same conversion, or stored timestamps would not turn back into the
  // same Date.
  private final Converters __converters = new Converters();

  // Only stores the database and builds the two adapters. No SQL runs here; statements are
  // prepared only when a method is called.
  public NoteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfNoteDb = new EntityInsertAdapter<NoteDb>() {
      @Override
      protected @NonNull String createQuery() {
        // The fifteen placeholders are positional, and bind() must fill them in exactly this
        // column order. INSERT OR REPLACE means an insert that clashes on a unique key removes the
        // old row and writes the new one, so every column is replaced, not merged.
        return "INSERT OR REPLACE INTO `notes` (`id`,`workspaceName`,`workspaceId`,`botId`,`tagsIds`,`tagsColumnId`,`tags`,`savedDate`,`databaseName`,`databaseId`,`content`,`uploadedDate`,`notionUrl`,`notionPageId`,`failedUploadTries`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final NoteDb entity) {
        // Each nullable text field binds SQL NULL when absent, because bindText takes a non-null
        // value. Index 1 is `id`, the same key the delete adapter and the by-id queries use.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getWorkspaceName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getWorkspaceName());
        }
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getWorkspaceId());
        }
        if (entity.getBotId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBotId());
        }
        if (entity.getTagsIds() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTagsIds());
        }
        if (entity.getTagsColumnId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTagsColumnId());
        }
        if (entity.getTags() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getTags());
        }
        // The Date becomes a Long through the converter, and a null result binds NULL. A note
        // saved with a null savedDate is stored with NULL and sorts last in getAllNotes.
        final Long _tmp = __converters.dateToTimestamp(entity.getSavedDate());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        if (entity.getDatabaseName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getDatabaseName());
        }
        if (entity.getDatabaseId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDatabaseId());
        }
        if (entity.getContent() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getContent());
        }
        // A NULL uploadedDate is what getNotUploadedNotes selects on, so an upsert with a null
        // uploadedDate puts the note back into that set even if it was uploaded before.
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getUploadedDate());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_1);
        }
        if (entity.getNotionUrl() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getNotionUrl());
        }
        if (entity.getNotionPageId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getNotionPageId());
        }
        // failedUploadTries is read as a primitive with no null branch, so the column always gets
        // a number. For example, a count of 3 binds 3.
        statement.bindLong(15, entity.getFailedUploadTries());
      }
    };
    // Removes at most the rows whose id equals the bound value. Other NoteDb fields are ignored.
    this.__deleteAdapterOfNoteDb = new EntityDeleteOrUpdateAdapter<NoteDb>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `notes` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final NoteDb entity) {
        // A null id binds NULL, and `id = NULL` is never true in SQL, so such a delete removes
        // nothing and raises no error.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
  }

  // Runs the insert as a writable operation inside a transaction and completes with Unit once the
  // row is written.
  @Override
  public Object upsert(final NoteDb note, final Continuation<? super Unit> $completion) {
    // Rejects a null note before any database work starts, so no transaction is opened for it.
    if (note == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfNoteDb.insert(_connection, note);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Deletes in a writable transaction. A note whose id matches no row completes normally with
  // nothing removed.
  @Override
  public Object delete(final NoteDb note, final Continuation<? super Unit> $completion) {
    if (note == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfNoteDb.handle(_connection, note);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Returns a Flow that runs the query and emits a fresh list. It emits again when the `notes`
  // table is reported changed, for example after upsert, delete or the upload update.
  @Override
  public Flow<List<NoteDb>> getAllNotes() {
    // Newest savedDate first. SQLite treats NULL as smaller than any value, so rows with a NULL
    // savedDate come at the end of this descending order.
    final String _sql = "SELECT * from notes ORDER BY savedDate DESC";
    // The table array names the tables whose changes re-run the query. Only `notes` is listed,
    // which is the only table read here.
    return FlowUtil.createFlow(__db, false, new String[] {"notes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are resolved by column name once per query, not per row. If a column is missing
        // from the result, getColumnIndexOrThrow throws instead of reading the wrong position.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWorkspaceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceName");
        final int _columnIndexOfWorkspaceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceId");
        final int _columnIndexOfBotId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "botId");
        final int _columnIndexOfTagsIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsIds");
        final int _columnIndexOfTagsColumnId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsColumnId");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "savedDate");
        final int _columnIndexOfDatabaseName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseName");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfUploadedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploadedDate");
        final int _columnIndexOfNotionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionUrl");
        final int _columnIndexOfNotionPageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionPageId");
        final int _columnIndexOfFailedUploadTries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedUploadTries");
        // An empty table gives an empty list, never null.
        final List<NoteDb> _result = new ArrayList<NoteDb>();
        while (_stmt.step()) {
          final NoteDb _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpWorkspaceName;
          if (_stmt.isNull(_columnIndexOfWorkspaceName)) {
            _tmpWorkspaceName = null;
          } else {
            _tmpWorkspaceName = _stmt.getText(_columnIndexOfWorkspaceName);
          }
          final String _tmpWorkspaceId;
          if (_stmt.isNull(_columnIndexOfWorkspaceId)) {
            _tmpWorkspaceId = null;
          } else {
            _tmpWorkspaceId = _stmt.getText(_columnIndexOfWorkspaceId);
          }
          final String _tmpBotId;
          if (_stmt.isNull(_columnIndexOfBotId)) {
            _tmpBotId = null;
          } else {
            _tmpBotId = _stmt.getText(_columnIndexOfBotId);
          }
          final String _tmpTagsIds;
          if (_stmt.isNull(_columnIndexOfTagsIds)) {
            _tmpTagsIds = null;
          } else {
            _tmpTagsIds = _stmt.getText(_columnIndexOfTagsIds);
          }
          final String _tmpTagsColumnId;
          if (_stmt.isNull(_columnIndexOfTagsColumnId)) {
            _tmpTagsColumnId = null;
          } else {
            _tmpTagsColumnId = _stmt.getText(_columnIndexOfTagsColumnId);
          }
          final String _tmpTags;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null;
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags);
          }
          final Date _tmpSavedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSavedDate);
          }
          // The stored Long, or null for a NULL column, goes back through the same converter used
          // for binding, so a Date that is saved and then read keeps its timestamp.
          _tmpSavedDate = __converters.fromTimestamp(_tmp);
          final String _tmpDatabaseName;
          if (_stmt.isNull(_columnIndexOfDatabaseName)) {
            _tmpDatabaseName = null;
          } else {
            _tmpDatabaseName = _stmt.getText(_columnIndexOfDatabaseName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          // The constructor takes only the first eleven columns. uploadedDate, notionUrl,
          // notionPageId and failedUploadTries are applied with setters right after, so a new
          // column has to be added in one place or the other.
          _item = new NoteDb(_tmpId,_tmpWorkspaceName,_tmpWorkspaceId,_tmpBotId,_tmpTagsIds,_tmpTagsColumnId,_tmpTags,_tmpSavedDate,_tmpDatabaseName,_tmpDatabaseId,_tmpContent);
          final Date _tmpUploadedDate;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfUploadedDate)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUploadedDate);
          }
          _tmpUploadedDate = __converters.fromTimestamp(_tmp_1);
          _item.setUploadedDate(_tmpUploadedDate);
          final String _tmpNotionUrl;
          if (_stmt.isNull(_columnIndexOfNotionUrl)) {
            _tmpNotionUrl = null;
          } else {
            _tmpNotionUrl = _stmt.getText(_columnIndexOfNotionUrl);
          }
          _item.setNotionUrl(_tmpNotionUrl);
          final String _tmpNotionPageId;
          if (_stmt.isNull(_columnIndexOfNotionPageId)) {
            _tmpNotionPageId = null;
          } else {
            _tmpNotionPageId = _stmt.getText(_columnIndexOfNotionPageId);
          }
          _item.setNotionPageId(_tmpNotionPageId);
          final int _tmpFailedUploadTries;
          // The stored 64-bit value is narrowed to int by the cast, which keeps the low 32 bits. A
          // stored 2 reads as 2.
          _tmpFailedUploadTries = (int) (_stmt.getLong(_columnIndexOfFailedUploadTries));
          _item.setFailedUploadTries(_tmpFailedUploadTries);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or row read
        // throws partway through.
        _stmt.close();
      }
    });
  }

  // Emits the matching note, or null when no row has that id. It emits again whenever `notes`
  // changes, including when the row is later inserted or deleted.
  @Override
  public Flow<NoteDb> getByNoteId(final String noteId) {
    final String _sql = "SELECT * from notes WHERE id = ?";
    return FlowUtil.createFlow(__db, false, new String[] {"notes"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null noteId binds NULL, which matches no row, so the Flow emits null.
        if (noteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, noteId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWorkspaceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceName");
        final int _columnIndexOfWorkspaceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceId");
        final int _columnIndexOfBotId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "botId");
        final int _columnIndexOfTagsIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsIds");
        final int _columnIndexOfTagsColumnId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsColumnId");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "savedDate");
        final int _columnIndexOfDatabaseName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseName");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfUploadedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploadedDate");
        final int _columnIndexOfNotionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionUrl");
        final int _columnIndexOfNotionPageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionPageId");
        final int _columnIndexOfFailedUploadTries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedUploadTries");
        final NoteDb _result;
        // Only the first row is read. Because `id` is the key used for replace and delete, at most
        // one row is expected.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpWorkspaceName;
          if (_stmt.isNull(_columnIndexOfWorkspaceName)) {
            _tmpWorkspaceName = null;
          } else {
            _tmpWorkspaceName = _stmt.getText(_columnIndexOfWorkspaceName);
          }
          final String _tmpWorkspaceId;
          if (_stmt.isNull(_columnIndexOfWorkspaceId)) {
            _tmpWorkspaceId = null;
          } else {
            _tmpWorkspaceId = _stmt.getText(_columnIndexOfWorkspaceId);
          }
          final String _tmpBotId;
          if (_stmt.isNull(_columnIndexOfBotId)) {
            _tmpBotId = null;
          } else {
            _tmpBotId = _stmt.getText(_columnIndexOfBotId);
          }
          final String _tmpTagsIds;
          if (_stmt.isNull(_columnIndexOfTagsIds)) {
            _tmpTagsIds = null;
          } else {
            _tmpTagsIds = _stmt.getText(_columnIndexOfTagsIds);
          }
          final String _tmpTagsColumnId;
          if (_stmt.isNull(_columnIndexOfTagsColumnId)) {
            _tmpTagsColumnId = null;
          } else {
            _tmpTagsColumnId = _stmt.getText(_columnIndexOfTagsColumnId);
          }
          final String _tmpTags;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null;
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags);
          }
          final Date _tmpSavedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSavedDate);
          }
          _tmpSavedDate = __converters.fromTimestamp(_tmp);
          final String _tmpDatabaseName;
          if (_stmt.isNull(_columnIndexOfDatabaseName)) {
            _tmpDatabaseName = null;
          } else {
            _tmpDatabaseName = _stmt.getText(_columnIndexOfDatabaseName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result = new NoteDb(_tmpId,_tmpWorkspaceName,_tmpWorkspaceId,_tmpBotId,_tmpTagsIds,_tmpTagsColumnId,_tmpTags,_tmpSavedDate,_tmpDatabaseName,_tmpDatabaseId,_tmpContent);
          final Date _tmpUploadedDate;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfUploadedDate)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUploadedDate);
          }
          _tmpUploadedDate = __converters.fromTimestamp(_tmp_1);
          _result.setUploadedDate(_tmpUploadedDate);
          final String _tmpNotionUrl;
          if (_stmt.isNull(_columnIndexOfNotionUrl)) {
            _tmpNotionUrl = null;
          } else {
            _tmpNotionUrl = _stmt.getText(_columnIndexOfNotionUrl);
          }
          _result.setNotionUrl(_tmpNotionUrl);
          final String _tmpNotionPageId;
          if (_stmt.isNull(_columnIndexOfNotionPageId)) {
            _tmpNotionPageId = null;
          } else {
            _tmpNotionPageId = _stmt.getText(_columnIndexOfNotionPageId);
          }
          _result.setNotionPageId(_tmpNotionPageId);
          final int _tmpFailedUploadTries;
          _tmpFailedUploadTries = (int) (_stmt.getLong(_columnIndexOfFailedUploadTries));
          _result.setFailedUploadTries(_tmpFailedUploadTries);
        } else {
          // No matching row gives a null emission rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Runs read-only, outside a transaction, and blocks the calling thread until the whole result is
  // read. It does not return a Flow, so later uploads are not reflected in a list already
  // returned.
  @Override
  public List<NoteDb> getNotUploadedNotes() {
    // Selects notes whose upload has not been recorded. markAsUploadedWithNotionInfo with a
    // non-null date removes a note from this set. There is no ORDER BY, so callers should not
    // depend on row order.
    final String _sql = "SELECT * from notes WHERE uploadedDate IS NULL";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWorkspaceName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceName");
        final int _columnIndexOfWorkspaceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "workspaceId");
        final int _columnIndexOfBotId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "botId");
        final int _columnIndexOfTagsIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsIds");
        final int _columnIndexOfTagsColumnId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tagsColumnId");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "savedDate");
        final int _columnIndexOfDatabaseName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseName");
        final int _columnIndexOfDatabaseId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "databaseId");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfUploadedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploadedDate");
        final int _columnIndexOfNotionUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionUrl");
        final int _columnIndexOfNotionPageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notionPageId");
        final int _columnIndexOfFailedUploadTries = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "failedUploadTries");
        final List<NoteDb> _result = new ArrayList<NoteDb>();
        while (_stmt.step()) {
          final NoteDb _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpWorkspaceName;
          if (_stmt.isNull(_columnIndexOfWorkspaceName)) {
            _tmpWorkspaceName = null;
          } else {
            _tmpWorkspaceName = _stmt.getText(_columnIndexOfWorkspaceName);
          }
          final String _tmpWorkspaceId;
          if (_stmt.isNull(_columnIndexOfWorkspaceId)) {
            _tmpWorkspaceId = null;
          } else {
            _tmpWorkspaceId = _stmt.getText(_columnIndexOfWorkspaceId);
          }
          final String _tmpBotId;
          if (_stmt.isNull(_columnIndexOfBotId)) {
            _tmpBotId = null;
          } else {
            _tmpBotId = _stmt.getText(_columnIndexOfBotId);
          }
          final String _tmpTagsIds;
          if (_stmt.isNull(_columnIndexOfTagsIds)) {
            _tmpTagsIds = null;
          } else {
            _tmpTagsIds = _stmt.getText(_columnIndexOfTagsIds);
          }
          final String _tmpTagsColumnId;
          if (_stmt.isNull(_columnIndexOfTagsColumnId)) {
            _tmpTagsColumnId = null;
          } else {
            _tmpTagsColumnId = _stmt.getText(_columnIndexOfTagsColumnId);
          }
          final String _tmpTags;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null;
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags);
          }
          final Date _tmpSavedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSavedDate);
          }
          _tmpSavedDate = __converters.fromTimestamp(_tmp);
          final String _tmpDatabaseName;
          if (_stmt.isNull(_columnIndexOfDatabaseName)) {
            _tmpDatabaseName = null;
          } else {
            _tmpDatabaseName = _stmt.getText(_columnIndexOfDatabaseName);
          }
          final String _tmpDatabaseId;
          if (_stmt.isNull(_columnIndexOfDatabaseId)) {
            _tmpDatabaseId = null;
          } else {
            _tmpDatabaseId = _stmt.getText(_columnIndexOfDatabaseId);
          }
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item = new NoteDb(_tmpId,_tmpWorkspaceName,_tmpWorkspaceId,_tmpBotId,_tmpTagsIds,_tmpTagsColumnId,_tmpTags,_tmpSavedDate,_tmpDatabaseName,_tmpDatabaseId,_tmpContent);
          final Date _tmpUploadedDate;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfUploadedDate)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUploadedDate);
          }
          _tmpUploadedDate = __converters.fromTimestamp(_tmp_1);
          _item.setUploadedDate(_tmpUploadedDate);
          final String _tmpNotionUrl;
          if (_stmt.isNull(_columnIndexOfNotionUrl)) {
            _tmpNotionUrl = null;
          } else {
            _tmpNotionUrl = _stmt.getText(_columnIndexOfNotionUrl);
          }
          _item.setNotionUrl(_tmpNotionUrl);
          final String _tmpNotionPageId;
          if (_stmt.isNull(_columnIndexOfNotionPageId)) {
            _tmpNotionPageId = null;
          } else {
            _tmpNotionPageId = _stmt.getText(_columnIndexOfNotionPageId);
          }
          _item.setNotionPageId(_tmpNotionPageId);
          final int _tmpFailedUploadTries;
          _tmpFailedUploadTries = (int) (_stmt.getLong(_columnIndexOfFailedUploadTries));
          _item.setFailedUploadTries(_tmpFailedUploadTries);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts notes saved in the half-open range from start up to but not including end, read-only
  // and outside a transaction.
  @Override
  public Object getNotesCountBetween(final Date start, final Date end,
      final Continuation<? super Integer> $completion) {
    // With start 1000 and end 2000 as stored timestamps, a row saved at 1000 is counted and one
    // saved at 2000 is not. Back-to-back ranges therefore never count a note twice. COUNT(id)
    // counts only rows whose id is not NULL.
    final String _sql = "SELECT COUNT(id) FROM notes WHERE savedDate >= ? AND savedDate < ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final Long _tmp = __converters.dateToTimestamp(start);
        // A null start or end binds NULL. Any comparison with NULL is not true, so the
        // count is 0.
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = __converters.dateToTimestamp(end);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        // COUNT returns one row even when nothing matches, so an empty range yields 0.
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp_2;
          if (_stmt.isNull(0)) {
            _tmp_2 = null;
          } else {
            // The count comes back as a long and is narrowed to int. For example, 42 matching rows
            // give 42.
            _tmp_2 = (int) (_stmt.getLong(0));
          }
          _result = _tmp_2;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Records an upload by setting uploadedDate, notionPageId and notionUrl on the row with the
  // given id, in a writable transaction.
  @Override
  public Object markAsUploadedWithNotionInfo(final String noteId, final Date uploadDate,
      final String pageId, final String pageUrl, final Continuation<? super Unit> $completion) {
    // The three SET values take placeholders 1 to 3 and the WHERE id takes 4. The binding below
    // follows that order, and swapping it would write the page id into the wrong column.
    final String _sql = "UPDATE notes SET uploadedDate = ?, notionPageId = ?, notionUrl = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Passing a null uploadDate writes NULL, which leaves or returns the note in the
        // getNotUploadedNotes result.
        final Long _tmp = __converters.dateToTimestamp(uploadDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (pageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, pageId);
        }
        _argIndex = 3;
        if (pageUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, pageUrl);
        }
        _argIndex = 4;
        if (noteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, noteId);
        }
        // A single step executes the UPDATE. An id that matches no row changes nothing, and the
        // method still completes with Unit.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list, so the database needs no converter instance from outside. This class
  // creates its own Converters in the field above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
