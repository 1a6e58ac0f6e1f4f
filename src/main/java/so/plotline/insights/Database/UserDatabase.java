package so.plotline.insights.Database;

import app.storage.AttributeDao;
import app.storage.EventDao;
import app.storage.FeatureFlagDao;
import storage.InitDataDao;
import app.storage.StoredEventDao;
import storage.StoryViewDao;
import app.storage.WidgetDataDao;

import h2.k0_2;

abstract public class UserDatabase extends k0_2 {
    public abstract EventDao eventDao();
    public abstract AttributeDao attributeDao();
    public abstract WidgetDataDao widgetDataDao();
    public abstract InitDataDao initDataDao();
    public abstract StoryViewDao storyViewDao();
    public abstract StoredEventDao storedEventDao();
    public abstract FeatureFlagDao featureFlagDao();
}
