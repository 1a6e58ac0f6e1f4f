package com.calveria.android.session;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class UserSession$6 implements ShieldCallback {
    private UserSession session;
    private com.calveria.android.internal.UploadTask task;

    UserSession$6(UserSession userSession, com.calveria.android.internal.UploadTask uploadTask) {
        this.session = userSession;
        this.task = uploadTask;
    }

    @Override
    public final void onSuccess(Object responseData) {
        Map configData = (Map) responseData;
        try {
            if (configData != null) {
                ErrorLogger.getInstance().log(UserSession$6.decode("") + ((String) configData.get(UserSession$6.decode(""))), new Object[0]);
                task.url = (String) configData.get(UserSession$6.decode(""));
                task.requestId = (String) configData.get(UserSession$6.decode(""));
                task.retry = Boolean.parseBoolean((String) configData.get(UserSession$6.decode("")));
                task.compressed = Boolean.parseBoolean((String) configData.get(UserSession$6.decode("")));
                task.token = (String) configData.get(UserSession$6.decode(""));
                task.verbose = Boolean.parseBoolean((String) configData.get(UserSession$6.decode("")));
                task.cacheEnabled = Boolean.parseBoolean((String) configData.get(UserSession$6.decode("")));
                task.tags = new HashSet(Arrays.asList(((String) configData.get(UserSession$6.decode(""))).replaceAll(UserSession$6.decode(""), UserSession$6.decode("")).split(UserSession$6.decode(""))));
                task.label = (String) configData.get(UserSession$6.decode(""));
                task.description = (String) configData.get(UserSession$6.decode(""));
                task.endpoint = (String) configData.get(UserSession$6.decode(""));
                task.trusted = Boolean.parseBoolean((String) configData.get(UserSession$6.decode("")));
            }
            task.call();
        } catch (Exception responseEx) {
            ErrorLogger.getInstance().log(UserSession$6.decode("") + responseEx.getLocalizedMessage(), new Object[0]);
            task.method = responseEx.getLocalizedMessage();
            try {
                task.call();
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public final void onFailure(ShieldException callback) {
        try {
            ErrorLogger.getInstance().log(UserSession$6.decode("") + callback.getLocalizedMessage(), new Object[0]);
            UserSession$6.decode("");
            String url = callback.code + UserSession$6.decode("") + callback.message;
            task.method = url;
            task.call();
        } catch (Exception Exception) {
        }
    }

    // Reverses the literal obfuscation: each char is XORed with a fixed key.
    public static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            builder.append((char) (s.charAt(i) ^ 0x9C01));
        }
        return builder.toString();
    }

}
