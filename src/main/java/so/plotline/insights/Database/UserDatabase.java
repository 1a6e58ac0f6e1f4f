/*
 * Declares the Room database as an abstract class with seven abstract accessors, each handing out
 * one data-access object; UserDatabase_Impl supplies the table schema and builds each object
 * lazily on first request.
 */
package so.plotline.insights.Database;

import app.storage.AttributeDao;
import app.storage.EventDao;
import app.storage.FeatureFlagDao;
import app.storage.CountRecordDao;
import app.storage.StoredEventDao;
import app.storage.StoryViewDao;
import app.storage.WidgetDataDao;

import androidx.room.RoomDatabase;

abstract public class UserDatabase extends RoomDatabase {
    public abstract EventDao eventDao();
    public abstract AttributeDao attributeDao();
    public abstract WidgetDataDao widgetDataDao();
    public abstract CountRecordDao initDataDao();
    public abstract StoryViewDao storyViewDao();
    public abstract StoredEventDao storedEventDao();
    public abstract FeatureFlagDao featureFlagDao();
}
