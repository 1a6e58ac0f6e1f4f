package com.calveria.android.session;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class UserSession$14 extends com.calveria.android.internal.UploadTask {
    private ShieldModule module;
    private WeakReference activityRef;
    private UserSession session;
    private String key;

    
    UserSession$14(UserSession session, ShieldModule module, WeakReference activityRef, String key) {
        this.session = session;
        this.module = module;
        this.activityRef = activityRef;
        this.key = key;
    }
    
    private Void execute() {
        try {
            session.getPayload().setUrl(url);
            session.getPayload().setModuleUrl(module.getUrl());
            session.getPayload().setRequestId(requestId);
            HashMap<String, String> metadata = new HashMap<>();
            metadata.put(UserSession$14.decode(""), token);
            session.getPayload().setMetadata(metadata);

            if (!tags.contains(module.getModuleName()) && (Activity) activityRef.get() != null)
                module.getContext(activityRef, data -> sendAsync(key, data));
        } catch (Exception ignored) {
        }
        return null;
    }
    
    private void sendAsync(String key, HashMap data) {
        try {
            session.getExecutor().submit(() -> send(key, data));
        } catch (Exception ignored) {
        }
    }
    
    @SuppressWarnings("unchecked")
    private void send(String key, HashMap data) {
        try {
            HashMap<String, String> metadata = new HashMap<>();
            metadata.put(decode(""), key);
            metadata.putAll(data);
            session.getPayload().setContext(metadata);
            session.getDispatcher().dispatch(session.getPayload());
        } catch (Exception ignored) {
        }
    }

    @Override
    public final Object call() throws Exception {
        return execute();
    }

    // Reverses the literal obfuscation: each char is XORed with a 16-bit LFSR keystream.
    public static String decode(String s) {
        int key = 0x6FE8;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int bit = (key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1;
            key = (char) (key >> 1 | bit << 15);
            builder.append((char) (s.charAt(i) ^ key));
        }
        return builder.toString();
    }

}
