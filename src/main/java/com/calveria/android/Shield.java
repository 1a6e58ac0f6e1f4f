package com.calveria.android;

import android.app.Application;
import android.content.Context;

import com.calveria.android.internal.LogManager;
import com.calveria.android.internal.SessionConfig;
import com.calveria.android.session.AttributeManager;
import com.calveria.android.session.UserSession;

/**
 * The device-risk SDK. {@link #init} starts it for a site: a session is created, and its config and settings are
 * fetched from the SDK's endpoint and cached. {@link #sendDeviceSignature} reports the device; the session
 * ({@link #getSession()}) sends attributes and events and answers the other calls.
 */
public final class Shield {
    /** The level of the SDK's log ({@link LogManager#NONE}, {@link LogManager#ERROR}, {@link LogManager#DEBUG}). */
    public static int LOG_LEVEL = LogManager.NONE;

    private static volatile Shield instance;

    private final UserSession session;

    private Shield(UserSession session) {
        this.session = session;
    }

    /**
     * Starts the SDK for the site. settings holds the SDK's endpoint (the address its requests are sent to) and
     * the network timeout. A session started before is stopped.
     */
    public static synchronized Shield init(Context context, String siteId, String secretKey, SessionConfig settings) {
        if (instance != null) {
            instance.session.stop();
        }
        UserSession session = new UserSession(siteId, secretKey, settings);
        session.initialize((Application) context.getApplicationContext(), null);
        instance = new Shield(session);
        session.start();
        return instance;
    }

    public static Shield getInstance() {
        Shield shield = instance;
        if (shield == null) {
            throw new IllegalStateException("Shield.init was not called");
        }
        return shield;
    }

    public AttributeManager getSession() {
        return session;
    }

    /** Sends the device signature for the screen the user is on. */
    public void sendDeviceSignature(String screenName) {
        session.sendDeviceSignature(screenName);
    }
}
