/*
 * Executor that can also tell whether the current thread is the main thread.
 */
package app.executor;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {

    boolean isMainThread();
}
