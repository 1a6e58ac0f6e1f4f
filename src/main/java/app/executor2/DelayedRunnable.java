/*
 * Sleeps on a background thread for the given number of seconds, then posts the callback to the
 * main looper from onPostExecute.
 */
package app.executor2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay given in seconds.
 */
public class DelayedRunnable extends AsyncTask<Void, Void, Void> {

    public Runnable callback;
    public Integer delaySeconds;

    public DelayedRunnable(Runnable callback, Integer delaySeconds) {
        this.callback = callback;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            // delaySeconds is unboxed, so 3 gives 3000 ms. An interruption ends the wait early,
            // and the callback still runs.
            Thread.sleep(delaySeconds * 1000);
        }
        catch (InterruptedException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // onPostExecute already runs on the main thread, so the post only defers the callback
            // to a later message.
            mainHandler.post(callback);
        }
    }
}
