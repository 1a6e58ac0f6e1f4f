package app.executor;

import android.os.Handler;
import android.os.Looper;

import app.concurrent.SerialExecutor;

import java.util.concurrent.Executor;

public class ThreadExecutors implements ExecutorProvider {

    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread builds
     * this object.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SerialExecutor serialExecutor;
    /**
     * Always posts, so the command runs later even when execute is called on the main thread.
     */
    private final Executor       mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * All serial work from this instance shares the given executor.
     */
    public ThreadExecutors(Executor executorService) {
        serialExecutor = new SerialExecutor(executorService);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    @Override
    public void executeTask(Runnable task) {
        TaskRunner.execute(this, task);
    }
}
