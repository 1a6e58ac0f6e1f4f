package app.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * A concurrency helper class that's used to execute tasks on the main thread.
 */
public class MainThreadPoster {

    /**
     * The single instance of the main thread poster.
     */
    private static MainThreadPoster instance;

    /**
     * The handler that's used to run tasks on the main thread.
     */
    private Handler handler;

    /**
     * Creates a new MainThreadPoster instance and initializes the handler.
     */
    private MainThreadPoster() {
        // The handler is bound to the main looper, so posted tasks run on the main thread
        // whichever thread calls post.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the single instance of the MainThreadPoster.
     *
     * @return The MainThreadPoster instance.
     */
    public static synchronized MainThreadPoster getInstance() {
        if (instance == null) {
            instance = new MainThreadPoster();
        }
        return instance;
    }

    /**
     * Posts a task to be executed on the main thread.
     *
     * @param task The task to be executed.
     */
    public void post(Runnable task) {
        // Handler.post only enqueues the task, so it runs later, never inline, even when called
        // from the main thread.
        handler.post(task);
    }
}
