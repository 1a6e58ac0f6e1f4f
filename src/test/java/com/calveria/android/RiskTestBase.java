package com.calveria.android;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import riskbackend.RiskBackend;
import riskbackend.StunServer;

/** Starts the backend and STUN stand-ins on 127.0.0.1, and the SDK for a site of the backend. */
public abstract class RiskTestBase {
    protected static final String SITE = "site-1";
    protected static final String SECRET = "secret-1";
    protected static final String SETTINGS = "{\"\":true,\"version\":3,\"trusted\":true,\"hosts\":[\"a\",\"b\"]}";

    protected Application app;
    protected RiskBackend backend;
    protected StunServer stun;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NativeUtils.loaded = true;
        NativeUtils.fridaAttached = false;
        backend = new RiskBackend().site(SITE, SECRET, SETTINGS);
        stun = new StunServer(19302);
    }

    @After
    public void stopStandIns() {
        backend.close();
        stun.close();
        try {
            Shield.getInstance().getSession().stop();
        } catch (IllegalStateException notStarted) {
        }
        NativeUtils.loaded = true;
        NativeUtils.fridaAttached = false;
    }

    protected Shield startShield() {
        SessionConfig settings = new SessionConfig();
        settings.setEndpoint(backend.baseUrl());
        return Shield.init(app, SITE, SECRET, settings);
    }

    /** A callback that keeps the answer. */
    public static final class Result<T> implements ShieldCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile T data;
        public volatile ShieldException error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFailure(ShieldException error) {
            this.error = error;
            done.countDown();
        }

        public Result<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }
}
