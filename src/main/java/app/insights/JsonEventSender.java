package app.insights;

import app.storage.IdentifyTask;

import org.json.JSONObject;

import app.executor2.TaskExecutor;

public class JsonEventSender {
    public static void sendJson(JSONObject json) {
        TaskExecutor.executeTask(new IdentifyTask(json));
    }
}
