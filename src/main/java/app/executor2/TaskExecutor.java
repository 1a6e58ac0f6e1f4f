/*
 * Submits AsyncTasks to the shared thread pool so they can run in parallel, and logs a submission
 * failure instead of throwing it.
 */
package app.executor2;

import android.os.AsyncTask;

import app.json.DebugLog;

public class TaskExecutor {

    public static <Result> void executeTask(AsyncTask<Void, Void, Result> task) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            DebugLog.log("Task submission failed:" + e);
        }
    }
}
