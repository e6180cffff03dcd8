/*
 * Provides the concrete Room database behind AppDatabase: it creates, drops and checks four tables
 * (notes, databases, databaseSettings, user_created_tags) and hands out one lazily built DAO for
 * each. Room calls createOpenDelegate to get the schema hooks. createAllTables builds a fresh
 * file, onValidateSchema compares each live table with the expected columns, and onOpen starts
 * change tracking. The same four table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table added to one must be
 * added to all five. The four DAO getters lazily create their instances while holding the same
 * lock, the monitor of this database object.
 */
package com.example.compose.jetsurvey.storage.models;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDao;
import com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDao_Impl;
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDao;
import com.example.compose.jetsurvey.storage.models.databases.DatabaseDao_Impl;
import com.example.compose.jetsurvey.storage.models.notes.NoteDao;
import com.example.compose.jetsurvey.storage.models.notes.NoteDao_Impl;
import com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagsDao;
import com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagsDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({
                    "unchecked",
                    "deprecation"
                  })
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its getter first runs. It is volatile so that a DAO stored
  // inside the synchronized block is fully visible to another thread that reads the field on the
  // unlocked fast path.
  private volatile NoteDao _noteDao;

  private volatile DatabaseDao _databaseDao;

  private volatile DatabaseSettingsDao _databaseSettingsDao;

  private volatile UserCreatedTagsDao _userCreatedTagsDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 2 and two identity hashes. Room compares the stored hash with these to detect
    // a schema mismatch, and the first one must equal the value that createAllTables writes into
    // room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "be6b7a5ba28d7b3b735ffd89fbbd504b", "bcc7a3c193c453ade3a853fc80bd1924") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Primary key is id. Only tagsColumnId, uploadedDate, notionUrl and notionPageId may be
        // null, and onValidateSchema expects exactly this nullability column by column.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notes` (`id` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `workspaceId` TEXT NOT NULL, `botId` TEXT NOT NULL, `tagsIds` TEXT NOT NULL, `tagsColumnId` TEXT, `tags` TEXT NOT NULL, `savedDate` INTEGER NOT NULL, `databaseName` TEXT NOT NULL, `databaseId` TEXT NOT NULL, `content` TEXT NOT NULL, `uploadedDate` INTEGER, `notionUrl` TEXT, `notionPageId` TEXT, `failedUploadTries` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `databases` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `properties` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `databaseSettings` (`databaseId` TEXT NOT NULL, `tagsColumn` TEXT NOT NULL, PRIMARY KEY(`databaseId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `user_created_tags` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `databaseId` TEXT NOT NULL, `tagsPropertyId` TEXT NOT NULL, `integrationId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The master table holds the identity hash for later opens to compare. Because of INSERT
        // OR REPLACE on a fixed id, repeated runs keep a single row instead of adding duplicates.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be6b7a5ba28d7b3b735ffd89fbbd504b')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the four entity tables are dropped. room_master_table survives, and its row is
        // overwritten by the INSERT OR REPLACE in createAllTables when the tables are rebuilt.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `databases`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `databaseSettings`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `user_created_tags`");
      }

      // No extra work runs after creation, and onPostMigrate likewise does nothing beyond Room's
      // own handling.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // The invalidation tracker is set up on every opened connection so that observers of the
        // four tables are told about writes made through it.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration. This schema declares no FTS tables or shadow tables.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(15);
        // Column arguments are: name, type affinity, not-null flag, position in the primary key (1
        // for the single key column, 0 for all others) and default value, which is null
        // throughout.
        _columnsNotes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("workspaceId", new TableInfo.Column("workspaceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("botId", new TableInfo.Column("botId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("tagsIds", new TableInfo.Column("tagsIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("tagsColumnId", new TableInfo.Column("tagsColumnId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("savedDate", new TableInfo.Column("savedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("databaseName", new TableInfo.Column("databaseName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("databaseId", new TableInfo.Column("databaseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("uploadedDate", new TableInfo.Column("uploadedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("notionUrl", new TableInfo.Column("notionUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("notionPageId", new TableInfo.Column("notionPageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("failedUploadTries", new TableInfo.Column("failedUploadTries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared for notes, and the other three tables likewise
        // declare none.
        final Set<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        // Reads the table as it actually exists in the opened file, so the comparison reflects
        // what is on disk rather than what the entity declares.
        final TableInfo _existingNotes = TableInfo.read(connection, "notes");
        if (!_infoNotes.equals(_existingNotes)) {
          // The message is built only on failure, and the table layouts are concatenated through
          // their string forms.
          return new RoomOpenDelegate.ValidationResult(false, "notes(com.example.compose.jetsurvey.storage.models.notes.NoteDb).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        // The databases table has three non-null TEXT columns keyed by id.
        final Map<String, TableInfo.Column> _columnsDatabases = new HashMap<String, TableInfo.Column>(3);
        _columnsDatabases.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("properties", new TableInfo.Column("properties", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDatabases = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDatabases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabases = new TableInfo("databases", _columnsDatabases, _foreignKeysDatabases, _indicesDatabases);
        final TableInfo _existingDatabases = TableInfo.read(connection, "databases");
        if (!_infoDatabases.equals(_existingDatabases)) {
          return new RoomOpenDelegate.ValidationResult(false, "databases(com.example.compose.jetsurvey.storage.models.databases.DatabaseDb).\n"
                  + " Expected:\n" + _infoDatabases + "\n"
                  + " Found:\n" + _existingDatabases);
        }
        // One settings row per databaseId, which is the primary key, so each database id has at
        // most one tagsColumn value.
        final Map<String, TableInfo.Column> _columnsDatabaseSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsDatabaseSettings.put("databaseId", new TableInfo.Column("databaseId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseSettings.put("tagsColumn", new TableInfo.Column("tagsColumn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDatabaseSettings = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDatabaseSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabaseSettings = new TableInfo("databaseSettings", _columnsDatabaseSettings, _foreignKeysDatabaseSettings, _indicesDatabaseSettings);
        final TableInfo _existingDatabaseSettings = TableInfo.read(connection, "databaseSettings");
        if (!_infoDatabaseSettings.equals(_existingDatabaseSettings)) {
          return new RoomOpenDelegate.ValidationResult(false, "databaseSettings(com.example.compose.jetsurvey.storage.models.databaseSettings.DatabaseSettingsDb).\n"
                  + " Expected:\n" + _infoDatabaseSettings + "\n"
                  + " Found:\n" + _existingDatabaseSettings);
        }
        // Every user_created_tags column is non-null TEXT, keyed by id.
        final Map<String, TableInfo.Column> _columnsUserCreatedTags = new HashMap<String, TableInfo.Column>(5);
        _columnsUserCreatedTags.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCreatedTags.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCreatedTags.put("databaseId", new TableInfo.Column("databaseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCreatedTags.put("tagsPropertyId", new TableInfo.Column("tagsPropertyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCreatedTags.put("integrationId", new TableInfo.Column("integrationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysUserCreatedTags = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesUserCreatedTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserCreatedTags = new TableInfo("user_created_tags", _columnsUserCreatedTags, _foreignKeysUserCreatedTags, _indicesUserCreatedTags);
        final TableInfo _existingUserCreatedTags = TableInfo.read(connection, "user_created_tags");
        if (!_infoUserCreatedTags.equals(_existingUserCreatedTags)) {
          return new RoomOpenDelegate.ValidationResult(false, "user_created_tags(com.example.compose.jetsurvey.storage.models.userCreatedTags.UserCreatedTagDb).\n"
                  + " Expected:\n" + _infoUserCreatedTags + "\n"
                  + " Found:\n" + _existingUserCreatedTags);
        }
        // Reached only when all four tables matched, and then the result carries no message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views to map, so both maps are empty and the tracker watches
    // just the four named tables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes","databases","databaseSettings","user_created_tags");
  }

  @Override
  public void clearAllTables() {
    // The false argument tells Room that no foreign keys are declared, which matches the empty
    // foreign-key sets used in validation. The same four table names are cleared.
    super.performClear(false, "notes","databases","databaseSettings","user_created_tags");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, so Room
    // can check that those converters are supplied before the DAOs are used.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NoteDao.class, NoteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DatabaseDao.class, DatabaseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DatabaseSettingsDao.class, DatabaseSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserCreatedTagsDao.class, UserCreatedTagsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, and a new empty set is returned on each call.
    final Set<Class<? extends AutoMigrationSpec>> _requiredAutoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _requiredAutoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so the returned list is always empty, whatever specs are
    // passed in.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public NoteDao noteDao() {
    // Double-checked locking. The fast path returns the published DAO without locking. Otherwise
    // the code locks on this and checks again, because another thread may have created the DAO
    // while this one waited. The result is a single NoteDao_Impl per database instance.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public DatabaseDao databaseDao() {
    // Same pattern as noteDao. Because it locks the same monitor, concurrent first calls to
    // different getters wait on one another briefly.
    if (_databaseDao != null) {
      return _databaseDao;
    } else {
      synchronized(this) {
        if(_databaseDao == null) {
          _databaseDao = new DatabaseDao_Impl(this);
        }
        return _databaseDao;
      }
    }
  }

  @Override
  public DatabaseSettingsDao databaseSettingsDao() {
    // Same lazy, locked creation, and the DAO keeps a reference to this database.
    if (_databaseSettingsDao != null) {
      return _databaseSettingsDao;
    } else {
      synchronized(this) {
        if(_databaseSettingsDao == null) {
          _databaseSettingsDao = new DatabaseSettingsDao_Impl(this);
        }
        return _databaseSettingsDao;
      }
    }
  }

  @Override
  public UserCreatedTagsDao userCreatedTagsDao() {
    // Same pattern, yielding one UserCreatedTagsDao_Impl per database instance.
    if (_userCreatedTagsDao != null) {
      return _userCreatedTagsDao;
    } else {
      synchronized(this) {
        if(_userCreatedTagsDao == null) {
          _userCreatedTagsDao = new UserCreatedTagsDao_Impl(this);
        }
        return _userCreatedTagsDao;
      }
    }
  }
}
