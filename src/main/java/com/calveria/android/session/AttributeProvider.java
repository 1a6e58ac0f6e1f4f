/*
 * Supplies attributes as a string map through a callback, and clears whatever attributes were
 * stored.
 */
package com.calveria.android.session;

import com.calveria.android.ShieldCallback;

import java.util.Map;

public interface AttributeProvider {
    void fetchAttributes(ShieldCallback<Map<String, String>> callback);

    void clearStored();
}
