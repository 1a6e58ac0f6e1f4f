package app.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A concurrency helper class that's used to execute tasks in the background.
 */
public class BackgroundExecutor {

    /**
     * The single instance of the background executor.
     */
    private static volatile BackgroundExecutor instance;

    /**
     * The underlying ThreadPoolExecutor that's used to execute tasks.
     */
    private ThreadPoolExecutor executor;

    /**
     * The task queue used by the executor.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    /**
     * The time unit of the keep-alive time of the executor.
     */
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Creates a new BackgroundExecutor instance and initializes the ThreadPoolExecutor.
     */
    private BackgroundExecutor() {
        // With the unbounded LinkedBlockingQueue below, tasks beyond the three core threads wait
        // in the queue rather than starting extra threads.
        int core = 3;
        int max = 5;
        int keepAliveTime = 120;
        executor = new ThreadPoolExecutor(core,
                max,
                keepAliveTime,
                timeUnit,
                taskQueue);
    }

    /**
     * Returns the single instance of the BackgroundExecutor.
     *
     * @return The BackgroundExecutor instance.
     */
    public static synchronized BackgroundExecutor getInstance() {
        // Synchronized, so concurrent first calls still create only one executor and one pool.
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    /**
     * Submits a task to be executed by the underlying ThreadPoolExecutor.
     *
     * @param task The task to be executed.
     * @return A Future that can be used to cancel the task or wait for its completion.
     */
    public Future<?> submit(Runnable task) {
        // submit wraps the task in a future, so an exception it throws is kept in the returned
        // Future and does not reach the thread's uncaught-exception handler.
        return executor.submit(task);
    }
}
