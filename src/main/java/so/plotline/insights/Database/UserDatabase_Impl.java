/*
 * Implements the Room database for schema version 7: it supplies the SQL that creates, drops and
 * checks seven tables, tells Room which tables to watch for changes, and lazily builds one
 * data-access object per accessor. Room calls createOpenHelper while building the database, and
 * the helper it returns runs the delegate's callbacks when SQLite creates, upgrades or opens the
 * file. The DAO fields are shared across threads and filled under a lock on this instance.
 * clearAllTables empties every table inside one transaction.
 */
package so.plotline.insights.Database;

import app.storage.AttributeDaoImpl;
import app.storage.AttributeDao;
import app.storage.EventDao;
import app.storage.EventDaoImpl;
import app.storage.FeatureFlagDao;
import app.storage.FeatureFlagDaoImpl;
import app.storage.CountRecordDao;
import app.storage.InitDataDaoImpl;
import app.storage.StoredEventDao;
import app.storage.StoredEventDaoImpl;
import app.storage.StoryViewDao;
import app.storage.StoryViewDaoImpl;
import app.storage.WidgetDataDao;
import app.storage.WidgetDataDaoImpl;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class UserDatabase_Impl extends UserDatabase {
    /**
     * Holds the cached DAO, which stays null until eventDao() first runs. It is volatile so that a
     * thread reading it outside the lock sees a fully built object; the other six fields follow
     * the same rule for their accessors.
     */
    public volatile EventDao eventDao;

    public volatile AttributeDao attributeDao;

    public volatile WidgetDataDao widgetDataDao;

    public volatile CountRecordDao initDataDao;

    public volatile StoryViewDao storyViewDao;

    public volatile StoredEventDao storedEventDao;

    public volatile FeatureFlagDao featureFlagDao;

    /**
     * Builds the SQLite open helper that Room uses for its connections. The configuration supplies
     * the context, file name and helper factory, and this method wires them to a RoomOpenHelper
     * whose delegate knows this schema.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Version 7 is the schema version stored in the file. When an existing file has a lower
        // version, RoomOpenHelper runs the registered migrations and then calls validateMigration
        // below. The two strings after the delegate are the identity hash and a legacy hash, which
        // are compared with room_master_table on open, so the hash written in createAllTables must
        // match the first.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Runs only for a new, empty file, and IF NOT EXISTS lets the same statements be
                // replayed after dropAllTables. Tables keyed by a TEXT column hold one row per
                // key, so a plain second insert of the same key fails on the primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`eventName` TEXT NOT NULL, `count` INTEGER, `first_used` INTEGER, `last_used` INTEGER, `timestamps` TEXT, `properties` TEXT, PRIMARY KEY(`eventName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `attributes` (`attributeName` TEXT NOT NULL, `attribute_value` TEXT, PRIMARY KEY(`attributeName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
                // init_data and stored_events use AUTOINCREMENT integer keys, so SQLite assigns
                // the ids and never reuses one, even after its row is deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `lastInitTime` INTEGER, `ttl` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER, PRIMARY KEY(`storyId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT, PRIMARY KEY(`featureFlagId`))");
                // Room's bookkeeping table keeps one fixed-id row with the schema identity hash,
                // and INSERT OR REPLACE keeps it to a single row if creation is replayed. If this
                // hash differs from the hashes given to RoomOpenHelper, opening the database
                // fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e8b89b433cdfb1bc449f4a61e4770de')");
            }

            // Drops the seven app tables but leaves room_master_table. RoomOpenHelper pairs this
            // with createAllTables when a destructive fallback rebuilds the file, which loses
            // every stored row.
            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `events`");
                _db.execSQL("DROP TABLE IF EXISTS `attributes`");
                _db.execSQL("DROP TABLE IF EXISTS `widget_data`");
                _db.execSQL("DROP TABLE IF EXISTS `init_data`");
                _db.execSQL("DROP TABLE IF EXISTS `storyview`");
                _db.execSQL("DROP TABLE IF EXISTS `stored_events`");
                _db.execSQL("DROP TABLE IF EXISTS `feature_flags`");
            }

            // Called after createAllTables on a brand-new file, so callbacks registered on the
            // database builder see the finished schema. mCallbacks is null when none were added,
            // hence the guard.
            @Override
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after RoomOpenHelper has checked the identity hash. The
            // connection is stored and the invalidation tracker is set up on it before user
            // callbacks run, so those callbacks get a database that is already being observed.
            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                UserDatabase_Impl.this.mDatabase = _db;
                UserDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (UserDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) UserDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            // Before any migration runs, removes the sync triggers Room keeps for full-text-search
            // tables, so migration SQL starts from tables without them.
            @Override
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            // After migrations, compares each table's actual shape, read from SQLite, with the
            // shape this schema expects, and throws at the first table that differs. Tables are
            // checked in creation order, so a wrong events table is reported even if later tables
            // are also wrong.
            @Override
            public void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Expected columns are keyed by name. Each Column takes a name, a declared type, a
                // not-null flag and a primary-key position: eventName is ("TEXT", true, 1) because
                // it is the NOT NULL single-column key, while count and the rest are (false, 0),
                // meaning nullable and outside the key.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsEvents = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
                _columnsEvents.put("eventName", new androidx.room.util.TableInfo.Column("eventName", "TEXT", true, 1));
                _columnsEvents.put("count", new androidx.room.util.TableInfo.Column("count", "INTEGER", false, 0));
                _columnsEvents.put("first_used", new androidx.room.util.TableInfo.Column("first_used", "INTEGER", false, 0));
                _columnsEvents.put("last_used", new androidx.room.util.TableInfo.Column("last_used", "INTEGER", false, 0));
                _columnsEvents.put("timestamps", new androidx.room.util.TableInfo.Column("timestamps", "TEXT", false, 0));
                _columnsEvents.put("properties", new androidx.room.util.TableInfo.Column("properties", "TEXT", false, 0));
                // No foreign keys or indices are expected, so both sets are empty; a migration
                // that added an index to events would make the comparison fail.
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesEvents = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoEvents = new androidx.room.util.TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
                // Reads the table as it now exists from SQLite's own metadata. A missing table
                // yields no columns, so the comparison still fails and the message shows what was
                // found.
                final androidx.room.util.TableInfo _existingEvents = androidx.room.util.TableInfo.read(_db, "events");
                // Throwing here aborts opening the database; the message prints both shapes so the
                // differing column, type or key can be spotted.
                if (! _infoEvents.equals(_existingEvents)) {
                    throw new IllegalStateException("Migration didn't properly handle events(so.plotline.insights.Database.Event).\n"
                            + " Expected:\n" + _infoEvents + "\n"
                            + " Found:\n" + _existingEvents);
                }
                // In attributes, attributeName is the NOT NULL text key (true, 1) and
                // attribute_value is a nullable TEXT column.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAttributes = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
                _columnsAttributes.put("attributeName", new androidx.room.util.TableInfo.Column("attributeName", "TEXT", true, 1));
                _columnsAttributes.put("attribute_value", new androidx.room.util.TableInfo.Column("attribute_value", "TEXT", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAttributes = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesAttributes = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoAttributes = new androidx.room.util.TableInfo("attributes", _columnsAttributes, _foreignKeysAttributes, _indicesAttributes);
                final androidx.room.util.TableInfo _existingAttributes = androidx.room.util.TableInfo.read(_db, "attributes");
                if (! _infoAttributes.equals(_existingAttributes)) {
                    throw new IllegalStateException("Migration didn't properly handle attributes(so.plotline.insights.Database.Attribute).\n"
                            + " Expected:\n" + _infoAttributes + "\n"
                            + " Found:\n" + _existingAttributes);
                }
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsWidgetData = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
                _columnsWidgetData.put("clientElementId", new androidx.room.util.TableInfo.Column("clientElementId", "TEXT", true, 1));
                _columnsWidgetData.put("widgetData", new androidx.room.util.TableInfo.Column("widgetData", "TEXT", false, 0));
                _columnsWidgetData.put("lastUpdated", new androidx.room.util.TableInfo.Column("lastUpdated", "INTEGER", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysWidgetData = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesWidgetData = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoWidgetData = new androidx.room.util.TableInfo("widget_data", _columnsWidgetData, _foreignKeysWidgetData, _indicesWidgetData);
                final androidx.room.util.TableInfo _existingWidgetData = androidx.room.util.TableInfo.read(_db, "widget_data");
                if (! _infoWidgetData.equals(_existingWidgetData)) {
                    throw new IllegalStateException("Migration didn't properly handle widget_data(so.plotline.insights.Database.WidgetData).\n"
                            + " Expected:\n" + _infoWidgetData + "\n"
                            + " Found:\n" + _existingWidgetData);
                }
                // The id column appears as (true, 1) because the create statement declares it NOT
                // NULL and it is the sole key column. AUTOINCREMENT itself is not part of what
                // TableInfo compares.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsInitData = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                _columnsInitData.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsInitData.put("initData", new androidx.room.util.TableInfo.Column("initData", "TEXT", false, 0));
                _columnsInitData.put("lastInitTime", new androidx.room.util.TableInfo.Column("lastInitTime", "INTEGER", false, 0));
                _columnsInitData.put("ttl", new androidx.room.util.TableInfo.Column("ttl", "INTEGER", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysInitData = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesInitData = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoInitData = new androidx.room.util.TableInfo("init_data", _columnsInitData, _foreignKeysInitData, _indicesInitData);
                final androidx.room.util.TableInfo _existingInitData = androidx.room.util.TableInfo.read(_db, "init_data");
                if (! _infoInitData.equals(_existingInitData)) {
                    throw new IllegalStateException("Migration didn't properly handle init_data(so.plotline.insights.Database.InitData).\n"
                            + " Expected:\n" + _infoInitData + "\n"
                            + " Found:\n" + _existingInitData);
                }
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStoryView = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
                _columnsStoryView.put("storyId", new androidx.room.util.TableInfo.Column("storyId", "TEXT", true, 1));
                _columnsStoryView.put("last_viewed_slide_index", new androidx.room.util.TableInfo.Column("last_viewed_slide_index", "INTEGER", false, 0));
                _columnsStoryView.put("lastUpdated", new androidx.room.util.TableInfo.Column("lastUpdated", "INTEGER", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStoryView = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesStoryView = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoStoryView = new androidx.room.util.TableInfo("storyview", _columnsStoryView, _foreignKeysStoryView, _indicesStoryView);
                final androidx.room.util.TableInfo _existingStoryView = androidx.room.util.TableInfo.read(_db, "storyview");
                if (! _infoStoryView.equals(_existingStoryView)) {
                    throw new IllegalStateException("Migration didn't properly handle storyview(so.plotline.insights.Database.StoryView).\n"
                            + " Expected:\n" + _infoStoryView + "\n"
                            + " Found:\n" + _existingStoryView);
                }
                // stored_events mirrors init_data: eventId is an INTEGER key marked (true, 1), and
                // the name, properties and timestamp columns are nullable.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStoredEvents = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                _columnsStoredEvents.put("eventId", new androidx.room.util.TableInfo.Column("eventId", "INTEGER", true, 1));
                _columnsStoredEvents.put("eventName", new androidx.room.util.TableInfo.Column("eventName", "TEXT", false, 0));
                _columnsStoredEvents.put("eventProperties", new androidx.room.util.TableInfo.Column("eventProperties", "TEXT", false, 0));
                _columnsStoredEvents.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStoredEvents = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesStoredEvents = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoStoredEvents = new androidx.room.util.TableInfo("stored_events", _columnsStoredEvents, _foreignKeysStoredEvents, _indicesStoredEvents);
                final androidx.room.util.TableInfo _existingStoredEvents = androidx.room.util.TableInfo.read(_db, "stored_events");
                if (! _infoStoredEvents.equals(_existingStoredEvents)) {
                    throw new IllegalStateException("Migration didn't properly handle stored_events(so.plotline.insights.Database.StoredEvent).\n"
                            + " Expected:\n" + _infoStoredEvents + "\n"
                            + " Found:\n" + _existingStoredEvents);
                }
                // feature_flags is keyed by featureFlagId; inTargetGroup is its only INTEGER
                // column, and the other non-key columns are nullable TEXT.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFeatureFlags = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
                _columnsFeatureFlags.put("featureFlagId", new androidx.room.util.TableInfo.Column("featureFlagId", "TEXT", true, 1));
                _columnsFeatureFlags.put("key", new androidx.room.util.TableInfo.Column("key", "TEXT", false, 0));
                _columnsFeatureFlags.put("inTargetGroup", new androidx.room.util.TableInfo.Column("inTargetGroup", "INTEGER", false, 0));
                _columnsFeatureFlags.put("experimentType", new androidx.room.util.TableInfo.Column("experimentType", "TEXT", false, 0));
                _columnsFeatureFlags.put("variantId", new androidx.room.util.TableInfo.Column("variantId", "TEXT", false, 0));
                _columnsFeatureFlags.put("payload", new androidx.room.util.TableInfo.Column("payload", "TEXT", false, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFeatureFlags = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesFeatureFlags = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoFeatureFlags = new androidx.room.util.TableInfo("feature_flags", _columnsFeatureFlags, _foreignKeysFeatureFlags, _indicesFeatureFlags);
                final androidx.room.util.TableInfo _existingFeatureFlags = androidx.room.util.TableInfo.read(_db, "feature_flags");
                if (! _infoFeatureFlags.equals(_existingFeatureFlags)) {
                    throw new IllegalStateException("Migration didn't properly handle feature_flags(so.plotline.insights.Database.FeatureFlagData).\n"
                            + " Expected:\n" + _infoFeatureFlags + "\n"
                            + " Found:\n" + _existingFeatureFlags);
                }
            }
        }, "0e8b89b433cdfb1bc449f4a61e4770de", "328bd77ee22fa5690cf57b4e1bd4d6b9");
        // Passes the context and file name from Room's configuration, plus the callback that
        // drives the delegate above, into the SQLite helper configuration; without the callback
        // the schema SQL would never run.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, so a builder that supplies its own factory
        // changes how SQLite is opened without touching this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists the seven tables whose changes Room reports to observers; the empty maps mean no
     * shadow tables and no views. A table created in createAllTables but missing here would change
     * without notifying observers.
     */
    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "events","attributes","widget_data","init_data","storyview","stored_events","feature_flags");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries, so
        // this must be called from a background thread.
        super.assertNotMainThread();
        // Getting the writable connection first opens the file if needed, which runs any pending
        // create or migration step.
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
            // skipped and endTransaction in the finally block rolls every table back, so no
            // half-cleared state remains.
            super.beginTransaction();
            for (String table : new String[]{"events", "attributes", "widget_data", "init_data", "storyview", "stored_events", "feature_flags"}) {
                // DELETE removes rows but keeps each table and its schema. The AUTOINCREMENT
                // counters in sqlite_sequence are not reset, so new init_data and stored_events
                // ids continue after the old highest one. This table list must match the tables
                // created above.
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Uses double-checked lazy creation: once the DAO exists, the unlocked read returns it without
     * locking. Inside the lock the null test is repeated, so two threads racing past the first
     * check still build only one EventDaoImpl, and every later call returns that same instance.
     */
    @Override
    public EventDao eventDao() {
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new EventDaoImpl(this);
                }
                return eventDao;
            }
        }
    }

    /**
     * Follows the same pattern; the lock is this database object, shared by all seven accessors,
     * so building one DAO briefly blocks first calls to the others.
     */
    @Override
    public AttributeDao attributeDao() {
        if (attributeDao != null) {
            return attributeDao;
        } else {
            synchronized(this) {
                if(attributeDao == null) {
                    attributeDao = new AttributeDaoImpl(this);
                }
                return attributeDao;
            }
        }
    }

    /**
     * Returns the single WidgetDataDaoImpl for this database, created on first call and given this
     * instance as its database.
     */
    @Override
    public WidgetDataDao widgetDataDao() {
        if (widgetDataDao != null) {
            return widgetDataDao;
        } else {
            synchronized(this) {
                if(widgetDataDao == null) {
                    widgetDataDao = new WidgetDataDaoImpl(this);
                }
                return widgetDataDao;
            }
        }
    }

    /**
     * The declared type is CountRecordDao while the object built is an InitDataDaoImpl, so callers
     * see only the CountRecordDao interface.
     */
    @Override
    public CountRecordDao initDataDao() {
        if (initDataDao != null) {
            return initDataDao;
        } else {
            synchronized(this) {
                if(initDataDao == null) {
                    initDataDao = new InitDataDaoImpl(this);
                }
                return initDataDao;
            }
        }
    }

    /**
     * Lazily builds and caches the StoryViewDaoImpl; a null field means no caller has asked for it
     * yet.
     */
    @Override
    public StoryViewDao storyViewDao() {
        if (storyViewDao != null) {
            return storyViewDao;
        } else {
            synchronized(this) {
                if(storyViewDao == null) {
                    storyViewDao = new StoryViewDaoImpl(this);
                }
                return storyViewDao;
            }
        }
    }

    /**
     * The result is shared by every thread using this database instance, since the field is
     * written once under the lock.
     */
    @Override
    public StoredEventDao storedEventDao() {
        if (storedEventDao != null) {
            return storedEventDao;
        } else {
            synchronized(this) {
                if(storedEventDao == null) {
                    storedEventDao = new StoredEventDaoImpl(this);
                }
                return storedEventDao;
            }
        }
    }

    /**
     * Builds the last of the seven accessors the same way; each accessor's field is written only
     * inside the synchronized block.
     */
    @Override
    public FeatureFlagDao featureFlagDao() {
        if (featureFlagDao != null) {
            return featureFlagDao;
        } else {
            synchronized(this) {
                if(featureFlagDao == null) {
                    featureFlagDao = new FeatureFlagDaoImpl(this);
                }
                return featureFlagDao;
            }
        }
    }
}
