package app.insights;

import android.app.Application;

import app.executor2.DecisionTask;
import app.executor2.EventBatchUploader;
import plotline.sdk.ApiClientProvider;
import sdkbackend.SdkBackend;
import so.plotline.insights.Database.UserDatabase;

import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the backend replacement from the test config and gives the SDK a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkBackend backend;
    protected String baseUrl;
    protected Application app;
    private ExecutorService asyncTasks;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        InsightsManager.instance = null;
        FlowLauncher.instance = null;
        NotificationScheduler.instance = null;
        ApiClientProvider.client = null;
        ApiClientProvider.longClient = null;
        // One worker for every AsyncTask, so tasks run in the order the SDK starts them.
        asyncTasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        backend = new SdkBackend(Paths.get(getClass().getResource(backendConfig()).toURI()));
        baseUrl = backend.start();
    }

    /** The JSON file the backend starts with (test resources). */
    protected String backendConfig() {
        return "/sdk/backend-config.json";
    }

    @After
    public void stopBackend() throws InterruptedException {
        // This test's tasks end here, so none of them reaches the next test's SDK instance.
        asyncTasks.shutdown();
        asyncTasks.awaitTermination(10, TimeUnit.SECONDS);
        DecisionTask.shutdownStatic();
        EventBatchUploader.shutdownUploader();
        if (InsightsManager.getInstance().getDatabase() != null) InsightsManager.getInstance().getDatabase().close();
        backend.stop();
    }

    /** The host's start: api key, end-user id and the backend's URL. */
    protected void initSdk() {
        InsightsManager.initializeWithBaseUrl(app, "key-1", "user-1", baseUrl);
        await(() -> InsightsManager.getInstance().getOptOut());
    }

    /** Runs the main looper until the condition holds; network and worker threads run for real. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Room refuses the main thread: database reads run on a worker. */
    protected static <T> T db(DbRead<T> read) {
        try {
            UserDatabase database = InsightsManager.getInstance().getDatabase();
            return WORKER.submit((Callable<T>) () -> read.run(database)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static final java.util.concurrent.ExecutorService WORKER = Executors.newSingleThreadExecutor();

    protected interface DbRead<T> { T run(UserDatabase db) throws Exception; }

    protected int count(String eventName) {
        app.storage.EventRecord r = db(d -> d.eventDao().findByEventName(eventName));
        return r == null ? 0 : r.count;
    }
}
