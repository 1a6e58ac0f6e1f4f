package app.insights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Flows against the backend replacement, from flows-config.json: its flow steps and layouts are
 * written short and get the keys they leave out from "stepDefaults" / "layoutDefaults". Their
 * media (http://media/...) is served from 127.0.0.1.
 */
public abstract class FlowTestBase extends SdkTestBase {
    /** A 4x4 blue PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mOQ63j6HxkzkC4AAE3PKKGLmlI7AAAAAElFTkSuQmCC");
    protected FragmentActivity activity;
    private HttpServer media;

    @Override
    protected String backendConfig() {
        try {
            media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            media.createContext("/", exchange -> {
                byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? PNG : "clip".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            });
            media.start();
            File template = new File(getClass().getResource("/sdk/flows-config.json").toURI());
            JSONObject config = new JSONObject(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
                    .replace("http://media/", "http://127.0.0.1:" + media.getAddress().getPort() + "/"));
            JSONObject content = config.getJSONObject("content");
            for (Iterator<String> ids = content.keys(); ids.hasNext(); ) {
                JSONObject flow = content.getJSONObject(ids.next()).optJSONObject("flowData");
                JSONArray steps = flow == null ? new JSONArray() : flow.getJSONArray("flowSteps");
                for (int i = 0; i < steps.length(); i++) {
                    fill(steps.getJSONObject(i), config.getJSONObject("stepDefaults"));
                    fillLayout(steps.getJSONObject(i).getJSONObject("layout"), config.getJSONObject("layoutDefaults"));
                }
            }
            Files.write(new File(template.getParentFile(), "flows-run.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
            return "/sdk/flows-run.json";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopMedia() {
        media.stop(0);
    }

    private static void fill(JSONObject target, JSONObject defaults) throws Exception {
        for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!target.has(key)) target.put(key, defaults.get(key) instanceof JSONArray ? new JSONArray(defaults.get(key).toString()) : defaults.get(key));
        }
    }

    private static void fillLayout(JSONObject layout, JSONObject defaults) throws Exception {
        fill(layout, defaults);
        for (int i = 0; i < layout.getJSONArray("layouts").length(); i++) fillLayout(layout.getJSONArray("layouts").getJSONObject(i), defaults);
    }

    /**
     * The SDK started and a screen of the host open. The window manager tells a shown app window
     * that it is visible (its views are then visible to the user); Robolectric's does not, so the
     * test does.
     */
    protected void startOnScreen() {
        initSdk();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A host screen "checkout" holding one 200 x 100 px button for each tag, the elements flows point at. */
    protected void screenWith(String... tags) {
        LinearLayout root = new LinearLayout(activity);
        for (String tag : tags) {
            Button button = new Button(activity);
            button.setTag(tag);
            root.addView(button, new LinearLayout.LayoutParams(200, 100));
        }
        activity.setContentView(root);
        InsightsManager.showScreen("checkout");
    }

    /** Like await, with the main looper's clock moving on, so the screen's element polling runs. */
    protected static void awaitPolling(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The dialog shown last, once one of this class is showing. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        awaitPolling(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The first view of this class in the host screen's window, once one is there. */
    protected <T extends View> T onScreen(Class<T> type) {
        awaitPolling(() -> find(activity.getWindow().getDecorView(), type) != null);
        return find(activity.getWindow().getDecorView(), type);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view showing this text under root. */
    protected static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        found.get(0).performClick();
    }

    /** The track-action bodies of one kind ("show", "click", ...). */
    protected List<JSONObject> tracked(String actionType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject body : backend.received("track-action")) if (actionType.equals(body.optString("actionType"))) out.add(body);
        return out;
    }
}
