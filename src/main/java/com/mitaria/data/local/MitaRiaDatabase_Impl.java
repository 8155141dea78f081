/*
 * Implements the app's Room database over three tables, catch_items, lockers and tags, at schema
 * version 1. createOpenHelper wraps a RoomOpenHelper delegate that creates or drops the tables,
 * checks an existing file's schema against the expected column and index layout, and passes
 * create, open and destructive-migration events to any registered RoomDatabase callbacks. The
 * invalidation tracker watches the same three table names, so queries observing them are refreshed
 * after writes. Each DAO accessor lazily builds one DAO bound to this database and returns that
 * same instance afterwards; clearAllTables empties every table in a single transaction.
 */
package com.mitaria.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mitaria.data.local.dao.CatchDao;
import com.mitaria.data.local.dao.CatchDao_Impl;
import com.mitaria.data.local.dao.LockerDao;
import com.mitaria.data.local.dao.LockerDao_Impl;
import com.mitaria.data.local.dao.TagDao;
import com.mitaria.data.local.dao.TagDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MitaRiaDatabase_Impl extends MitaRiaDatabase {
    /**
     * Volatile so that a DAO published by one thread inside the synchronized block is fully
     * visible to another thread's unlocked read in the accessor's fast path.
     */
    private volatile CatchDao _catchDao;
    private volatile LockerDao _lockerDao;
    private volatile TagDao _tagDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // The 1 is the schema version. The two strings after the delegate are the expected
        // identity hash, the same value written into room_master_table below, and a legacy hash;
        // RoomOpenHelper uses them to decide whether an existing file matches this schema.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Boolean flags such as isRead, isArchived and isInbox are stored as INTEGER. Only
                // imageUrl, lockerId, cachedHtml, recipeDetail and estimatedReadMinutes may be
                // NULL. Any change to these columns must be mirrored in onValidateSchema, or
                // opening an existing file fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `catch_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `imageUrl` TEXT, `sourcePlatform` TEXT NOT NULL, `contentType` TEXT NOT NULL, `lockerId` INTEGER, `tags` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `isInbox` INTEGER NOT NULL, `cachedHtml` TEXT, `recipeDetail` TEXT, `estimatedReadMinutes` INTEGER, `createdAt` INTEGER NOT NULL)");
                // These three indexes are not unique, so many items may share a lockerId, an
                // isInbox value or a contentType.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catch_items_lockerId` ON `catch_items` (`lockerId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catch_items_isInbox` ON `catch_items` (`isInbox`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catch_items_contentType` ON `catch_items` (`contentType`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `lockers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `iconName` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `colorHex` TEXT NOT NULL)");
                // Unique, so inserting a second tag with an existing name conflicts and is
                // resolved by whatever conflict strategy the inserting DAO method declares.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tags_name` ON `tags` (`name`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at exactly one row,
                // even if this runs against a file that already holds one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '672ee9e4dc577341a096718dc88e3d07')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Tables are dropped first and callbacks notified only afterwards, so an
                // onDestructiveMigration handler sees the emptied file.
                db.execSQL("DROP TABLE IF EXISTS `catch_items`");
                db.execSQL("DROP TABLE IF EXISTS `lockers`");
                db.execSQL("DROP TABLE IF EXISTS `tags`");
                // mCallbacks is null when no callbacks were registered, hence the checks before
                // each loop here and below.
                List<? extends RoomDatabase.Callback> _callbacks = MitaRiaDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(final SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> _callbacks = MitaRiaDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase is assigned before the invalidation tracker is initialised and before
                // callbacks run, so both can already use the open connection.
                MitaRiaDatabase_Impl.this.mDatabase = db;
                MitaRiaDatabase_Impl.this.internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> _callbacks = MitaRiaDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Removes Room's FTS content-sync triggers before any migration runs; none of the
                // three tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file, in the order catch_items, lockers, tags. The first
            // mismatch returns a failure whose message shows both the expected and the found
            // layout; later tables are not checked.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> _columnsCatchItems = new HashMap<>(16);
                // The third argument is the NOT NULL flag and the fourth is the primary-key
                // position: 1 marks id as the first key column, 0 means the column is not part of
                // the key.
                _columnsCatchItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCatchItems.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
                _columnsCatchItems.put("sourcePlatform", new TableInfo.Column("sourcePlatform", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("lockerId", new TableInfo.Column("lockerId", "INTEGER", false, 0, null, 1));
                _columnsCatchItems.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
                _columnsCatchItems.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
                _columnsCatchItems.put("isArchived", new TableInfo.Column("isArchived", "INTEGER", true, 0, null, 1));
                _columnsCatchItems.put("isInbox", new TableInfo.Column("isInbox", "INTEGER", true, 0, null, 1));
                _columnsCatchItems.put("cachedHtml", new TableInfo.Column("cachedHtml", "TEXT", false, 0, null, 1));
                _columnsCatchItems.put("recipeDetail", new TableInfo.Column("recipeDetail", "TEXT", false, 0, null, 1));
                _columnsCatchItems.put("estimatedReadMinutes", new TableInfo.Column("estimatedReadMinutes", "INTEGER", false, 0, null, 1));
                _columnsCatchItems.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                // Empty, so lockerId carries no foreign-key constraint; the database does not
                // check that it names an existing locker, nor change it when a locker is deleted.
                HashSet<TableInfo.ForeignKey> _foreignKeysCatchItems = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesCatchItems = new HashSet<>(3);
                // The index name and column must match what createAllTables builds, since
                // TableInfo equality also compares indices.
                _indicesCatchItems.add(new TableInfo.Index("index_catch_items_lockerId", false, Arrays.asList("lockerId"), Arrays.asList("ASC")));
                _indicesCatchItems.add(new TableInfo.Index("index_catch_items_isInbox", false, Arrays.asList("isInbox"), Arrays.asList("ASC")));
                _indicesCatchItems.add(new TableInfo.Index("index_catch_items_contentType", false, Arrays.asList("contentType"), Arrays.asList("ASC")));
                TableInfo _infoCatchItems = new TableInfo("catch_items", _columnsCatchItems, _foreignKeysCatchItems, _indicesCatchItems);
                TableInfo _existingCatchItems = TableInfo.read(db, "catch_items");
                if (!_infoCatchItems.equals(_existingCatchItems)) {
                    return new RoomOpenHelper.ValidationResult(false, "catch_items(com.mitaria.data.local.entity.CatchItemEntity).\n Expected:\n" + _infoCatchItems + "\n Found:\n" + _existingCatchItems);
                }
                HashMap<String, TableInfo.Column> _columnsLockers = new HashMap<>(6);
                _columnsLockers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLockers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsLockers.put("iconName", new TableInfo.Column("iconName", "TEXT", true, 0, null, 1));
                _columnsLockers.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                _columnsLockers.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, 1));
                _columnsLockers.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysLockers = new HashSet<>(0);
                // An empty set means the lockers table must have no indexes at all; adding one in
                // createAllTables without adding it here would fail validation.
                HashSet<TableInfo.Index> _indicesLockers = new HashSet<>(0);
                TableInfo _infoLockers = new TableInfo("lockers", _columnsLockers, _foreignKeysLockers, _indicesLockers);
                TableInfo _existingLockers = TableInfo.read(db, "lockers");
                if (!_infoLockers.equals(_existingLockers)) {
                    return new RoomOpenHelper.ValidationResult(false, "lockers(com.mitaria.data.local.entity.LockerEntity).\n Expected:\n" + _infoLockers + "\n Found:\n" + _existingLockers);
                }
                HashMap<String, TableInfo.Column> _columnsTags = new HashMap<>(3);
                _columnsTags.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTags.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsTags.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTags = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTags = new HashSet<>(1);
                // The true flag records the index as unique, matching CREATE UNIQUE INDEX above.
                _indicesTags.add(new TableInfo.Index("index_tags_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
                TableInfo _infoTags = new TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags);
                TableInfo _existingTags = TableInfo.read(db, "tags");
                if (!_infoTags.equals(_existingTags)) {
                    return new RoomOpenHelper.ValidationResult(false, "tags(com.mitaria.data.local.entity.TagEntity).\n Expected:\n" + _infoTags + "\n Found:\n" + _existingTags);
                }
                // Reached only when all three tables matched their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "672ee9e4dc577341a096718dc88e3d07", "da94398a51897a4468506aecbcd820ed");
        // The file name comes from the Room configuration, and the callback built above receives
        // create, open and migrate events from the helper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no database views to map
        // onto base tables.
        Map<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only these three names can be observed; a table added later must be listed here as well
        // for its observers to be notified.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "catch_items", "lockers", "tags");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction; if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `catch_items`");
            _db.execSQL("DELETE FROM `lockers`");
            _db.execSQL("DELETE FROM `tags`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs in finally, even after a failed delete, to flush the write-ahead
            // log into the main file. VACUUM is skipped when a caller's transaction is still open,
            // because SQLite refuses VACUUM inside one. DELETE does not reset AUTOINCREMENT
            // counters, so if the highest catch_items id was 40, the next insert still gets 41.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the type-converter classes its implementation reports
        // needing.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CatchDao.class, CatchDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LockerDao.class, LockerDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(TagDao.class, TagDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty set and, below, an empty list: this schema declares no automatic migrations.
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        List<Migration> _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override // com.mitaria.data.local.MitaRiaDatabase
    public CatchDao catchDao() {
        // Fast path with no lock once the DAO exists; only the first calls contend for the
        // monitor.
        if (this._catchDao != null) {
            return this._catchDao;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads that both saw null do not each
            // create a DAO; the loser returns the winner's instance.
            if (this._catchDao == null) {
                this._catchDao = new CatchDao_Impl(this);
            }
            return this._catchDao;
        }
    }

    @Override // com.mitaria.data.local.MitaRiaDatabase
    public LockerDao lockerDao() {
        // Same double-checked lazy creation as catchDao, so one LockerDao instance is shared by
        // all callers.
        if (this._lockerDao != null) {
            return this._lockerDao;
        }
        synchronized (this) {
            if (this._lockerDao == null) {
                this._lockerDao = new LockerDao_Impl(this);
            }
            return this._lockerDao;
        }
    }

    @Override // com.mitaria.data.local.MitaRiaDatabase
    public TagDao tagDao() {
        // Same double-checked lazy creation as catchDao, so one TagDao instance is shared by all
        // callers.
        if (this._tagDao != null) {
            return this._tagDao;
        }
        synchronized (this) {
            if (this._tagDao == null) {
                this._tagDao = new TagDao_Impl(this);
            }
            return this._tagDao;
        }
    }
}
