package app.story2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A step's vibration: a waveform of timings (ms) and amplitudes (0-255), played once or repeated.
 * Off unless "enabled" is true.
 */
public class HapticSettings {
    public boolean enabled = false;
    public long[] timings = new long[0];
    public int[] amplitudes = new int[0];
    public boolean repeat = false;

    public HapticSettings() {

    }

    public HapticSettings(JSONObject data) {
        this.enabled = data.optBoolean("enabled", false);
        this.repeat = data.optBoolean("repeat", false);
        JSONArray timingsJson = data.optJSONArray("timings");
        JSONArray amplitudesJson = data.optJSONArray("amplitudes");
        if (timingsJson != null) {
            this.timings = new long[timingsJson.length()];
            for (int i = 0; i < timings.length; i++) this.timings[i] = timingsJson.optLong(i);
        }
        if (amplitudesJson != null) {
            this.amplitudes = new int[amplitudesJson.length()];
            for (int i = 0; i < amplitudes.length; i++) this.amplitudes[i] = amplitudesJson.optInt(i);
        }
    }
}
