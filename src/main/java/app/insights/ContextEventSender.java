package app.insights;

import android.content.Context;

import app.executor2.SdkInitTask;
import app.executor2.TaskExecutor;

public class ContextEventSender {
    public static void sendWithContext(Context context, String apiKey, String sdkVersion) {
        TaskExecutor.executeTask(new SdkInitTask(context, apiKey, sdkVersion));
    }
}
