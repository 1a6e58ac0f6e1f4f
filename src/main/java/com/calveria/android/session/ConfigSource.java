package com.calveria.android.session;

import com.calveria.android.ShieldCallback;

import java.util.Map;

/** Where the session's config map comes from. */
public interface ConfigSource {
    void load(ShieldCallback<Map<String, String>> callback);
}
