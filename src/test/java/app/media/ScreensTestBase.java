package app.media;

import app.insights.SdkTestBase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.story2.Step;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's screens against the backend replacement, with their config from screens-config.json and
 * its media (http://media/...) served from 127.0.0.1 by a small file server.
 */
public abstract class ScreensTestBase extends SdkTestBase {
    /** A 4x4 blue PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mOQ63j6HxkzkC4AAE3PKKGLmlI7AAAAAElFTkSuQmCC");
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    public final Map<String, Integer> mediaRequests = new ConcurrentHashMap<>();
    public String mediaUrl;
    HttpServer mediaServer;
    JSONObject fixtures;

    /** A step of the config's "steps", with its media on this test's server. */
    protected Step step(String name) throws Exception {
        return new Step(fixtures.getJSONObject(name));
    }

    /** What the window manager tells a shown app window (Robolectric leaves it "not visible", so no view is visible to the user). */
    public static void windowShown(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The first TextView under v showing text. */
    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    protected String backendConfig() {
        try {
            media.put("img.png", PNG);
            media.put("clip.mp4", "clip".getBytes(StandardCharsets.UTF_8));
            media.put("tone.mp3", "tone".getBytes(StandardCharsets.UTF_8));
            media.put("brand.ttf", "font".getBytes(StandardCharsets.UTF_8));
            mediaServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            mediaServer.createContext("/", exchange -> {
                String name = exchange.getRequestURI().getPath().substring(1);
                mediaRequests.merge(name, 1, Integer::sum);
                byte[] body = media.get(name);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) { if (body != null) out.write(body); }
            });
            mediaServer.start();
            mediaUrl = "http://127.0.0.1:" + mediaServer.getAddress().getPort() + "/";
            File template = new File(getClass().getResource("/sdk/screens-config.json").toURI());
            String config = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8).replace("http://media/", mediaUrl);
            Files.write(new File(template.getParentFile(), "screens-run.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
            fixtures = new JSONObject(config).getJSONObject("steps");
            return "/sdk/screens-run.json";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric's own view-animation runner cannot animate a window's root view (the story dialog's opening). */
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopMedia() {
        ShadowView.setUseRealViewAnimations(false);
        mediaServer.stop(0);
    }
}
