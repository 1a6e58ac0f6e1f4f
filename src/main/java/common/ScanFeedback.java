package common;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The beeps of the scan screen: one tone for an accepted scan, one for a warning and one for an
 * error.
 */
public class ScanFeedback {
    public enum Tone {
        SUCCESS(ToneGenerator.TONE_PROP_BEEP),
        WARNING(ToneGenerator.TONE_PROP_BEEP2),
        ERROR(ToneGenerator.TONE_SUP_ERROR);

        final int toneType;

        Tone(int toneType) {
            this.toneType = toneType;
        }
    }

    private static final int TONE_MS = 150;
    private ToneGenerator toneGenerator;

    public ScanFeedback(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public void play(Tone tone) {
        if (toneGenerator != null) {
            toneGenerator.startTone(tone.toneType, TONE_MS);
        }
    }

    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
