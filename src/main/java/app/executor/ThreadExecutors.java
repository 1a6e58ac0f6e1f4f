/*
 * Implements the androidx.work task-executor contract. Main-thread work is posted to a Handler on
 * the main Looper, and task-thread work runs through a serial executor that wraps the executor
 * given to the constructor.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

public class ThreadExecutors implements TaskExecutor {

    /**
     * Bound to the main Looper, so every posted Runnable runs on the main thread whichever thread
     * posts it.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SerialExecutorImpl serialExecutor;
    private final Executor       mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * The given executor supplies the threads, and the serial wrapper runs the queued tasks on it
     * one at a time, in order.
     */
    public ThreadExecutors(Executor executorService) {
        serialExecutor = new SerialExecutorImpl(executorService);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    @Override
    public SerialExecutorImpl getSerialTaskExecutor() {
        return serialExecutor;
    }

    /**
     * Defers to the interface's default implementation.
     */
    @Override
    public void executeOnTaskThread(Runnable task) {
        TaskExecutor.super.executeOnTaskThread(task);
    }
}
