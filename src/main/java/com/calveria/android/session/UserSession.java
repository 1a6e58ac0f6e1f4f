package com.calveria.android.session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import com.calveria.android.Shield;
import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.collect.CollectorSettings;
import com.calveria.android.collect.LocationMonitor;
import com.calveria.android.collect.ProtectionGuard;
import com.calveria.android.collect.SignalStore;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.crypto.DigestEncoder;
import com.calveria.android.internal.DeviceUtils;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.LogManager;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.SessionConfig;
import com.calveria.android.logging.ErrorLogger;
import com.calveria.android.receiver.ReportListener;
import com.calveria.android.receiver.SignatureReceiverOne;
import com.calveria.android.receiver.SignatureReceiverThree;
import com.calveria.android.receiver.SignatureReceiverTwo;
import com.calveria.android.request.ApiRequest;
import com.calveria.android.request.ConfigRequest;
import com.calveria.android.request.ConnectionHandler;
import com.calveria.android.request.EventRequest;
import com.calveria.android.request.PingRequest;
import com.calveria.android.request.ReportOne;
import com.calveria.android.request.ReportTwo;
import com.calveria.android.request.RequestClient;
import com.calveria.android.request.SimpleRequest;
import com.calveria.android.storage.StunProber;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A device-risk session of one site. Its config is fetched and cached when it starts, and fetched again before
 * each attribute set, event with callback and activity context it sends ({@link UploadConfigCallback} hands the config
 * to the upload task). Reports carry the device signals its collectors gather ({@link SignalStore}); all network
 * work runs on the session's own thread.
 */
public final class UserSession implements AttributeManager, ReportListener {
    static final String VERSION = "1.0";
    private static final String PREFERENCES = "com.calveria.android.session";

    private final String siteId;
    private final DigestEncoder encoder;
    private final SessionConfig settings;
    private final ExecutorService executor = new DeviceUtils.FixedThreadPool(1, "shield-");
    private final NativeUtils nativeUtils = new NativeUtils();
    private final ConcurrentHashMap<String, Object> signals = new ConcurrentHashMap<>();
    private final JsonFlattener flags = new JsonFlattener();
    private final Payload payload = new Payload();
    private final Dispatcher dispatcher = new Dispatcher();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final LogManager logger = LogManager.forLevel(Shield.LOG_LEVEL);

    private Application application;
    private ConnectionHandler handler;
    private ConfigSource configSource;
    private AttributeProvider attributeProvider;
    private CollectorSettings collectorSettings;
    private ProtectionGuard guard;
    private LocationMonitor locationMonitor;
    private ReportListener listener;
    private volatile String sessionId = UUID.randomUUID().toString();
    private volatile String screen = "";
    private volatile boolean started;
    private volatile Map<String, String> config;
    private volatile Map<String, String> attributes;

    public UserSession(String siteId, String secretKey, SessionConfig settings) {
        this.siteId = siteId;
        this.encoder = new DigestEncoder(secretKey);
        this.settings = settings;
    }

    @Override
    public void initialize(Application application, ShieldModule module) {
        this.application = application;
        SharedPreferences prefs = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        handler = new ConnectionHandler(settings, executor);
        configSource = new CachedConfigLoader(new ConfigRequest(siteId, "", "", true, logger, siteId), handler, prefs, false);
        attributeProvider = new PreferenceAttributeProvider(new RequestClient(siteId, VERSION), handler, prefs);
        collectorSettings = new CollectorSettings(application, encoder);
        guard = new ProtectionGuard(nativeUtils);
        locationMonitor = new LocationMonitor(application, true, nativeUtils);
    }

    /** Fetches and caches the config, then the session settings; starts the native watch and the receivers. */
    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        configSource.load(new ShieldCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                config = data;
                attributeProvider.fetchAttributes(new ShieldCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> values) {
                        attributes = values;
                    }

                    @Override
                    public void onFailure(ShieldException error) {
                        ErrorLogger.getInstance().log(error);
                    }
                });
            }

            @Override
            public void onFailure(ShieldException error) {
                ErrorLogger.getInstance().log(error);
            }
        });
        guard.startMonitoring(this);
        register(new SignatureReceiverOne(this), SignatureReceiverOne.decode(""));
        register(new SignatureReceiverTwo(this), SignatureReceiverTwo.decode(""));
        register(new SignatureReceiverThree(this), SignatureReceiverThree.decode(""));
    }

    @Override
    public void stop() {
        started = false;
        guard.cancelJob();
        for (BroadcastReceiver receiver : receivers) {
            application.unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    @Override
    public void setDebug(boolean shieldState) {
        flags.debug = shieldState;
    }

    @Override
    public void setLogging(boolean shieldDebug) {
        Shield.LOG_LEVEL = shieldDebug ? LogManager.DEBUG : LogManager.NONE;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void onActivityAttached(WeakReference<Activity> weakActivity, ShieldModule module, String comment) {
        configSource.load(new UploadConfigCallback(this, new ModuleContextTask(this, module, weakActivity, comment)));
    }

    /** The session's flags and the device signals with the given values, gathered now. */
    @Override
    public void requestDetails(String tag, HashMap<String, String> extData, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback) {
        executor.execute(() -> callback.onSuccess(new Pair<>(flags, new JSONObject(withSignals(extData)))));
    }

    /** Whether the session runs; with checkDnsLeak, only once the STUN probe could be made. */
    @Override
    public void requestState(boolean checkDnsLeak, ShieldCallback<Boolean> callback) {
        executor.execute(() -> {
            try {
                if (checkDnsLeak) {
                    new StunProber().toJson();
                }
                callback.onSuccess(started);
            } catch (Throwable t) {
                callback.onFailure(ShieldException.unexpectedError(t));
            }
        });
    }

    /** Sends the values as an event; answers with the flags the backend set and the values sent. */
    @Override
    public void requestAttributes(String tag, HashMap<String, String> extData, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback) {
        executor.execute(() -> {
            EventRequest event = event(tag, extData);
            ShieldException error = handler.send(event);
            if (error != null) {
                callback.onFailure(error);
            } else {
                callback.onSuccess(new Pair<>(flags, new JSONObject(extData == null ? new HashMap<>() : extData)));
            }
        });
    }

    @Override
    public void sendAttributes(String tag, HashMap<String, String> extData, ShieldCallback<Boolean> callback) {
        configSource.load(new UploadConfigCallback(this, new SendAttributesTask(this, callback, tag, extData)));
    }

    @Override
    public void checkReady(ShieldCallback<Boolean> callback) {
        callback.onSuccess(config != null && attributes != null);
    }

    /** Pings the backend. */
    @Override
    public void checkStatus(ShieldCallback<Boolean> callback, String comment) {
        executor.execute(() -> {
            ShieldException error = ping(comment, siteId, started);
            if (error == null) {
                callback.onSuccess(true);
            } else {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void trackEvent(String tag, HashMap<String, String> trustedEvent) {
        executor.execute(() -> handler.send(event(tag, trustedEvent)));
    }

    @Override
    public void trackEventWithCallback(String tag, HashMap<String, String> trustedEvent, ShieldCallback<Boolean> callback) {
        configSource.load(new UploadConfigCallback(this, new TrackEventTask(this, callback, tag, trustedEvent)));
    }

    @Override
    public void reset() {
        attributeProvider.clearStored();
        signals.clear();
        config = null;
        attributes = null;
        sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void setListener(ReportListener reportListener) {
        this.listener = reportListener;
    }

    /** Something on the device changed: a new signature is sent and the app's listener told. */
    @Override
    public void shouldSendSignature() {
        sendDeviceSignature(screen);
        ReportListener appListener = listener;
        if (appListener != null) {
            appListener.shouldSendSignature();
        }
    }

    /**
     * Sends the device signature for the screen: the signals, flattened and sealed with the site's secret, in an
     * extended report, or in a basic one when the native library is not loaded (no signals).
     */
    public void sendDeviceSignature(String screenName) {
        String name = screenName == null ? "" : screenName;
        screen = name;
        executor.execute(() -> {
            HashMap<String, String> label = new HashMap<>();
            label.put("screen", name);
            String signature = encoder.encode(JsonFlattener.flatten(new JSONObject(withSignals(label)), flags.encrypted).toString());
            if (NativeUtils.isLoaded()) {
                ReportTwo report = new ReportTwo(settings.getEndpoint(), name, siteId);
                report.setSignature(signature);
                report.setVersion(VERSION);
                handler.send(report);
            } else {
                ReportOne report = new ReportOne(settings.getEndpoint(), name, siteId);
                report.setSignature(signature);
                report.setVersion(VERSION);
                handler.send(report);
            }
        });
    }

    /**
     * Sends the values with the device signals to the config's address as a sealed form, then pings the request's
     * delivery; retry sends once more after a network failure.
     */
    Object sendRequest(String url, String requestId, boolean retry, String token, String tag,
                       HashMap<String, String> params, ShieldCallback<Boolean> callback) {
        HashMap<String, Object> values = new HashMap<>(withSignals(params));
        values.put("tag", tag);
        values.put("request_id", requestId);
        ApiRequest request = new ApiRequest(url, siteId, logger, encoder, VERSION, siteId);
        request.setVersion(VERSION);
        request.storeParameters(values);
        ShieldException error = handler.send(request);
        if (error != null && retry && error.kind == ShieldException.Kind.NETWORK) {
            handler.send(request);
        }
        ping(requestId, token, request.success);
        if (callback != null) {
            if (request.error == null) {
                callback.onSuccess(request.success);
            } else {
                callback.onFailure(request.error);
            }
        }
        return request.success;
    }

    Payload getPayload() {
        return payload;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    private ShieldException ping(String name, String token, boolean success) {
        PingRequest ping = new PingRequest(name, token, siteId);
        ping.setVersion(VERSION);
        ping.setMode(success);
        return handler.send(ping);
    }

    private EventRequest event(String tag, HashMap<String, String> data) {
        EventRequest event = new EventRequest(tag, "", siteId, logger, encoder, nativeUtils, application.getPackageName());
        event.setSettings(flags);
        event.setVersion(VERSION);
        HashMap<String, Object> params = new HashMap<>();
        if (data != null) {
            params.putAll(data);
        }
        params.put("session", sessionId);
        event.setParams(params);
        return event;
    }

    /** The device signals gathered now (kept in the session), with the given values. */
    private Map<String, Object> withSignals(Map<String, String> values) {
        SignalStore store = new SignalStore(signals, application, sessionId, nativeUtils, collectorSettings, locationMonitor, guard);
        store.mergeFrom(store.load());
        HashMap<String, Object> all = new HashMap<>(store.getCache());
        if (values != null) {
            all.putAll(values);
        }
        return all;
    }

    private void register(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, new IntentFilter(action));
        }
        receivers.add(receiver);
    }

    /** What a cross-platform module's context is sent with. */
    static final class Payload {
        private String url;
        private String moduleUrl;
        private String requestId;
        private HashMap<String, String> metadata;
        private HashMap<String, String> context;

        void setUrl(String url) {
            this.url = url;
        }

        void setModuleUrl(String moduleUrl) {
            this.moduleUrl = moduleUrl;
        }

        void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        void setMetadata(HashMap<String, String> metadata) {
            this.metadata = metadata;
        }

        void setContext(HashMap<String, String> context) {
            this.context = context;
        }
    }

    /** Sends a payload as JSON to its address. */
    final class Dispatcher {
        void dispatch(Payload payload) {
            SimpleRequest request = new SimpleRequest(payload.url, siteId, siteId);
            request.setVersion(VERSION);
            request.setBody(new Gson().toJson(payload));
            handler.send(request);
        }
    }

    static final class UploadConfigCallback implements ShieldCallback {
        private UserSession session;
        private com.calveria.android.internal.UploadTask task;

        UploadConfigCallback(UserSession userSession, com.calveria.android.internal.UploadTask uploadTask) {
            this.session = userSession;
            this.task = uploadTask;
        }

        @Override
        public final void onSuccess(Object responseData) {
            Map configData = (Map) responseData;
            try {
                if (configData != null) {
                    ErrorLogger.getInstance().log(UploadConfigCallback.decode("") + ((String) configData.get(UploadConfigCallback.decode(""))), new Object[0]);
                    task.url = (String) configData.get(UploadConfigCallback.decode(""));
                    task.requestId = (String) configData.get(UploadConfigCallback.decode(""));
                    task.retry = Boolean.parseBoolean((String) configData.get(UploadConfigCallback.decode("")));
                    task.compressed = Boolean.parseBoolean((String) configData.get(UploadConfigCallback.decode("")));
                    task.token = (String) configData.get(UploadConfigCallback.decode(""));
                    task.verbose = Boolean.parseBoolean((String) configData.get(UploadConfigCallback.decode("")));
                    task.cacheEnabled = Boolean.parseBoolean((String) configData.get(UploadConfigCallback.decode("")));
                    task.tags = new HashSet(Arrays.asList(((String) configData.get(UploadConfigCallback.decode(""))).replaceAll(UploadConfigCallback.decode(""), UploadConfigCallback.decode("")).split(UploadConfigCallback.decode(""))));
                    task.label = (String) configData.get(UploadConfigCallback.decode(""));
                    task.description = (String) configData.get(UploadConfigCallback.decode(""));
                    task.endpoint = (String) configData.get(UploadConfigCallback.decode(""));
                    task.trusted = Boolean.parseBoolean((String) configData.get(UploadConfigCallback.decode("")));
                }
                task.call();
            } catch (Exception responseEx) {
                ErrorLogger.getInstance().log(UploadConfigCallback.decode("") + responseEx.getLocalizedMessage(), new Object[0]);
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
                ErrorLogger.getInstance().log(UploadConfigCallback.decode("") + callback.getLocalizedMessage(), new Object[0]);
                UploadConfigCallback.decode("");
                String url = callback.code + UploadConfigCallback.decode("") + callback.message;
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

    static final class SendAttributesTask extends com.calveria.android.internal.UploadTask {
        private UserSession session;
        private ShieldCallback callback;
        private HashMap params;
        private String tag;

        SendAttributesTask(UserSession userSession, ShieldCallback callback, String tag, HashMap params) {
            this.session = userSession;
            this.callback = callback;
            this.tag = tag;
            this.params = params;
        }

        @Override
        public final Object call() throws Exception {
            if (this.method == null || this.method.length() <= 0) {
                return this.session.sendRequest(this.url, this.requestId, this.retry, this.token, this.tag, this.params, this.callback);
            }
            if (this.callback != null) {
                this.callback.onFailure(ShieldException.unexpectedError(new Throwable(this.method)));
            }
            return null;
        }
    }

    static final class TrackEventTask extends com.calveria.android.internal.UploadTask {
        private UserSession session;
    
        private String query;
    
        private ShieldCallback callback;
    
        private HashMap params;

        TrackEventTask(UserSession session, ShieldCallback callback, String query, HashMap params) {
            this.session = session;
            this.callback = callback;
            this.query = query;
            this.params = params;
        }

        @Override
        public final Object call() throws Exception {
            if (method != null && method.length() > 0) {
                if (callback != null) {
                    callback.onFailure(ShieldException.unexpectedError(new Throwable(method)));
                }
                return null;
            }
            return session.sendRequest(url, requestId, retry, token, query, params, callback);
        }

    }

    static final class ModuleContextTask extends com.calveria.android.internal.UploadTask {
        private ShieldModule module;
        private WeakReference activityRef;
        private UserSession session;
        private String key;

    
        ModuleContextTask(UserSession session, ShieldModule module, WeakReference activityRef, String key) {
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
                metadata.put(ModuleContextTask.decode(""), token);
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
}
