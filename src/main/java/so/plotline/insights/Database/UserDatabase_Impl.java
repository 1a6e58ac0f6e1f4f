package so.plotline.insights.Database;

import app.storage.AttributeDaoImpl;
import app.storage.AttributeDao;
import app.storage.EventDao;
import app.storage.EventDaoImpl;
import app.storage.FeatureFlagDao;
import app.storage.FeatureFlagDaoImpl;
import storage.InitDataDao;
import app.storage.InitDataDaoImpl;
import app.storage.StoredEventDao;
import app.storage.StoredEventDaoImpl;
import storage.StoryViewDao;
import app.storage.StoryViewDaoImpl;
import app.storage.WidgetDataDao;
import app.storage.WidgetDataDaoImpl;

import h2.k0_2;
import h2.m0_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import l2.h_2;

public final class UserDatabase_Impl extends UserDatabase {
    public volatile EventDao eventDao;

    public volatile AttributeDao attributeDao;

    public volatile WidgetDataDao widgetDataDao;

    public volatile InitDataDao initDataDao;

    public volatile StoryViewDao storyViewDao;

    public volatile StoredEventDao storedEventDao;

    public volatile FeatureFlagDao featureFlagDao;

    @Override
    public h_2 h(h2.f_2 configuration) {
        final m0_2 _openCallback = new m0_2(configuration, new m0_2.b_2(7) {
            @Override
            public void a(l2.g_2 _db) {
                _db.R("CREATE TABLE IF NOT EXISTS `events` (`eventName` TEXT NOT NULL, `count` INTEGER, `first_used` INTEGER, `last_used` INTEGER, `timestamps` TEXT, `properties` TEXT, PRIMARY KEY(`eventName`))");
                _db.R("CREATE TABLE IF NOT EXISTS `attributes` (`attributeName` TEXT NOT NULL, `attribute_value` TEXT, PRIMARY KEY(`attributeName`))");
                _db.R("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
                _db.R("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `lastInitTime` INTEGER, `ttl` INTEGER)");
                _db.R("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER, PRIMARY KEY(`storyId`))");
                _db.R("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
                _db.R("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT, PRIMARY KEY(`featureFlagId`))");
                _db.R("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.R("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e8b89b433cdfb1bc449f4a61e4770de')");
            }

            @Override
            public void b(l2.g_2 _db) {
                _db.R("DROP TABLE IF EXISTS `events`");
                _db.R("DROP TABLE IF EXISTS `attributes`");
                _db.R("DROP TABLE IF EXISTS `widget_data`");
                _db.R("DROP TABLE IF EXISTS `init_data`");
                _db.R("DROP TABLE IF EXISTS `storyview`");
                _db.R("DROP TABLE IF EXISTS `stored_events`");
                _db.R("DROP TABLE IF EXISTS `feature_flags`");
            }

            @Override
            public void c(l2.g_2 _db) {
                if (UserDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((k0_2.b_2) UserDatabase_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(l2.g_2 _db) {
                UserDatabase_Impl.this.a = _db;
                UserDatabase_Impl.this.u(_db);
                if (UserDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = UserDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((k0_2.b_2) UserDatabase_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(l2.g_2 _db) {
            }

            @Override
            public void f(l2.g_2 _db) {
                j2.b_2.a(_db);
            }

            @Override
            public void h(l2.g_2 _db) {
                final HashMap<String, j2.e_2.a_2> _columnsEvents = new HashMap<String, j2.e_2.a_2>(6);
                _columnsEvents.put("eventName", new j2.e_2.a_2("eventName", "TEXT", true, 1));
                _columnsEvents.put("count", new j2.e_2.a_2("count", "INTEGER", false, 0));
                _columnsEvents.put("first_used", new j2.e_2.a_2("first_used", "INTEGER", false, 0));
                _columnsEvents.put("last_used", new j2.e_2.a_2("last_used", "INTEGER", false, 0));
                _columnsEvents.put("timestamps", new j2.e_2.a_2("timestamps", "TEXT", false, 0));
                _columnsEvents.put("properties", new j2.e_2.a_2("properties", "TEXT", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysEvents = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesEvents = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoEvents = new j2.e_2("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
                final j2.e_2 _existingEvents = j2.e_2.a(_db, "events");
                if (! _infoEvents.equals(_existingEvents)) {
                    throw new IllegalStateException("Migration didn't properly handle events(so.plotline.insights.Database.Event).\n"
                            + " Expected:\n" + _infoEvents + "\n"
                            + " Found:\n" + _existingEvents);
                }
                final HashMap<String, j2.e_2.a_2> _columnsAttributes = new HashMap<String, j2.e_2.a_2>(2);
                _columnsAttributes.put("attributeName", new j2.e_2.a_2("attributeName", "TEXT", true, 1));
                _columnsAttributes.put("attribute_value", new j2.e_2.a_2("attribute_value", "TEXT", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysAttributes = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesAttributes = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoAttributes = new j2.e_2("attributes", _columnsAttributes, _foreignKeysAttributes, _indicesAttributes);
                final j2.e_2 _existingAttributes = j2.e_2.a(_db, "attributes");
                if (! _infoAttributes.equals(_existingAttributes)) {
                    throw new IllegalStateException("Migration didn't properly handle attributes(so.plotline.insights.Database.Attribute).\n"
                            + " Expected:\n" + _infoAttributes + "\n"
                            + " Found:\n" + _existingAttributes);
                }
                final HashMap<String, j2.e_2.a_2> _columnsWidgetData = new HashMap<String, j2.e_2.a_2>(3);
                _columnsWidgetData.put("clientElementId", new j2.e_2.a_2("clientElementId", "TEXT", true, 1));
                _columnsWidgetData.put("widgetData", new j2.e_2.a_2("widgetData", "TEXT", false, 0));
                _columnsWidgetData.put("lastUpdated", new j2.e_2.a_2("lastUpdated", "INTEGER", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysWidgetData = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesWidgetData = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoWidgetData = new j2.e_2("widget_data", _columnsWidgetData, _foreignKeysWidgetData, _indicesWidgetData);
                final j2.e_2 _existingWidgetData = j2.e_2.a(_db, "widget_data");
                if (! _infoWidgetData.equals(_existingWidgetData)) {
                    throw new IllegalStateException("Migration didn't properly handle widget_data(so.plotline.insights.Database.WidgetData).\n"
                            + " Expected:\n" + _infoWidgetData + "\n"
                            + " Found:\n" + _existingWidgetData);
                }
                final HashMap<String, j2.e_2.a_2> _columnsInitData = new HashMap<String, j2.e_2.a_2>(4);
                _columnsInitData.put("id", new j2.e_2.a_2("id", "INTEGER", true, 1));
                _columnsInitData.put("initData", new j2.e_2.a_2("initData", "TEXT", false, 0));
                _columnsInitData.put("lastInitTime", new j2.e_2.a_2("lastInitTime", "INTEGER", false, 0));
                _columnsInitData.put("ttl", new j2.e_2.a_2("ttl", "INTEGER", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysInitData = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesInitData = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoInitData = new j2.e_2("init_data", _columnsInitData, _foreignKeysInitData, _indicesInitData);
                final j2.e_2 _existingInitData = j2.e_2.a(_db, "init_data");
                if (! _infoInitData.equals(_existingInitData)) {
                    throw new IllegalStateException("Migration didn't properly handle init_data(so.plotline.insights.Database.InitData).\n"
                            + " Expected:\n" + _infoInitData + "\n"
                            + " Found:\n" + _existingInitData);
                }
                final HashMap<String, j2.e_2.a_2> _columnsStoryView = new HashMap<String, j2.e_2.a_2>(3);
                _columnsStoryView.put("storyId", new j2.e_2.a_2("storyId", "TEXT", true, 1));
                _columnsStoryView.put("last_viewed_slide_index", new j2.e_2.a_2("last_viewed_slide_index", "INTEGER", false, 0));
                _columnsStoryView.put("lastUpdated", new j2.e_2.a_2("lastUpdated", "INTEGER", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysStoryView = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesStoryView = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoStoryView = new j2.e_2("storyview", _columnsStoryView, _foreignKeysStoryView, _indicesStoryView);
                final j2.e_2 _existingStoryView = j2.e_2.a(_db, "storyview");
                if (! _infoStoryView.equals(_existingStoryView)) {
                    throw new IllegalStateException("Migration didn't properly handle storyview(so.plotline.insights.Database.StoryView).\n"
                            + " Expected:\n" + _infoStoryView + "\n"
                            + " Found:\n" + _existingStoryView);
                }
                final HashMap<String, j2.e_2.a_2> _columnsStoredEvents = new HashMap<String, j2.e_2.a_2>(4);
                _columnsStoredEvents.put("eventId", new j2.e_2.a_2("eventId", "INTEGER", true, 1));
                _columnsStoredEvents.put("eventName", new j2.e_2.a_2("eventName", "TEXT", false, 0));
                _columnsStoredEvents.put("eventProperties", new j2.e_2.a_2("eventProperties", "TEXT", false, 0));
                _columnsStoredEvents.put("timestamp", new j2.e_2.a_2("timestamp", "INTEGER", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysStoredEvents = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesStoredEvents = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoStoredEvents = new j2.e_2("stored_events", _columnsStoredEvents, _foreignKeysStoredEvents, _indicesStoredEvents);
                final j2.e_2 _existingStoredEvents = j2.e_2.a(_db, "stored_events");
                if (! _infoStoredEvents.equals(_existingStoredEvents)) {
                    throw new IllegalStateException("Migration didn't properly handle stored_events(so.plotline.insights.Database.StoredEvent).\n"
                            + " Expected:\n" + _infoStoredEvents + "\n"
                            + " Found:\n" + _existingStoredEvents);
                }
                final HashMap<String, j2.e_2.a_2> _columnsFeatureFlags = new HashMap<String, j2.e_2.a_2>(6);
                _columnsFeatureFlags.put("featureFlagId", new j2.e_2.a_2("featureFlagId", "TEXT", true, 1));
                _columnsFeatureFlags.put("key", new j2.e_2.a_2("key", "TEXT", false, 0));
                _columnsFeatureFlags.put("inTargetGroup", new j2.e_2.a_2("inTargetGroup", "INTEGER", false, 0));
                _columnsFeatureFlags.put("experimentType", new j2.e_2.a_2("experimentType", "TEXT", false, 0));
                _columnsFeatureFlags.put("variantId", new j2.e_2.a_2("variantId", "TEXT", false, 0));
                _columnsFeatureFlags.put("payload", new j2.e_2.a_2("payload", "TEXT", false, 0));
                final HashSet<j2.e_2.c_2> _foreignKeysFeatureFlags = new HashSet<j2.e_2.c_2>(0);
                final HashSet<j2.e_2.e_3> _indicesFeatureFlags = new HashSet<j2.e_2.e_3>(0);
                final j2.e_2 _infoFeatureFlags = new j2.e_2("feature_flags", _columnsFeatureFlags, _foreignKeysFeatureFlags, _indicesFeatureFlags);
                final j2.e_2 _existingFeatureFlags = j2.e_2.a(_db, "feature_flags");
                if (! _infoFeatureFlags.equals(_existingFeatureFlags)) {
                    throw new IllegalStateException("Migration didn't properly handle feature_flags(so.plotline.insights.Database.FeatureFlagData).\n"
                            + " Expected:\n" + _infoFeatureFlags + "\n"
                            + " Found:\n" + _existingFeatureFlags);
                }
            }
        }, "0e8b89b433cdfb1bc449f4a61e4770de", "328bd77ee22fa5690cf57b4e1bd4d6b9");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
                .d(configuration.b)
                .c(_openCallback)
                .b();
        final h_2 _helper = configuration.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public h2.o_2 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new h2.o_2(this, _shadowTablesMap, _viewTables, "events","attributes","widget_data","init_data","storyview","stored_events","feature_flags");
    }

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

    @Override
    public InitDataDao initDataDao() {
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
