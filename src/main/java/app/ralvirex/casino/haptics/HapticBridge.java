/*
 * Plays short trains of vibration pulses and quietly does nothing when no vibrator or context can
 * be found. play clamps its arguments and gets a vibrator from vibrator(), which keeps the first
 * one it finds in a static field and gets its Context from context() by reflection. On API 26+ it
 * builds a waveform whose amplitude follows intensity. On older devices intensity lengthens each
 * pulse instead. Every failure is caught inside the class.
 */
package app.ralvirex.casino.haptics;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

/**
 * Best-effort haptic engine. Versioned, backward-compatible
 * fallbacks:
 *
 *  - API 31+ : VibratorManager default vibrator
 *  - API 26+ : VibrationEffect + amplitude / AudioAttributes (assistance sonification)
 *  - older   : legacy long[] pattern
 *
 * Never throws. Returns silently if no vibrator or context is available.
 */
public final class HapticBridge {
    /**
     * Indexed by the clamped intensity 1..3; index 0 is never read, because play returns early
     * when intensity is below 1.
     */
    private static final int[] AMPLITUDE = {0, 60, 130, 255};
    private static final long TAP_MS = 18L;
    private static final long GAP_MS = 60L;
    private static final int MAX_PULSES = 6;

    private static Vibrator cached;

    private HapticBridge() {
    }

    public static boolean available() {
        try {
            Vibrator vibrator = vibrator();
            return vibrator != null && vibrator.hasVibrator();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Intensity below 1 plays nothing and above 3 counts as 3, while pulses are clamped to 1..6,
     * so play(5, 10) gives 6 taps at amplitude 255.
     */
    public static void play(int intensity, int pulses) {
        if (intensity < 1) return;
        if (intensity > 3) intensity = 3;
        if (pulses < 1) pulses = 1;
        if (pulses > MAX_PULSES) pulses = MAX_PULSES;
        try {
            Vibrator vibrator = vibrator();
            if (vibrator == null || !vibrator.hasVibrator()) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int amplitude = AMPLITUDE[intensity];
                // Segments alternate off then on; for 2 pulses at intensity 2, timings are
                // {0,18,60,18} and amplitudes {0,130,0,130}, so the first tap starts at once and
                // each later one follows a 60 ms gap; repeat -1 plays it once.
                long[] timings = new long[pulses * 2];
                int[] amplitudes = new int[pulses * 2];
                for (int i = 0; i < pulses; i++) {
                    int base = i * 2;
                    timings[base] = i == 0 ? 0L : GAP_MS;
                    amplitudes[base] = 0;
                    timings[base + 1] = TAP_MS;
                    amplitudes[base + 1] = amplitude;
                }
                VibrationEffect effect;
                if (vibrator.hasAmplitudeControl()) {
                    effect = VibrationEffect.createWaveform(timings, amplitudes, -1);
                } else {
                    // The timings-only waveform keeps the same off/on pattern at the default
                    // strength, so intensity has no effect on this path.
                    effect = VibrationEffect.createWaveform(timings, -1);
                }
                vibrator.vibrate(effect, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
            } else {
                long[] pattern = new long[pulses * 2];
                for (int i = 0; i < pulses; i++) {
                    pattern[i * 2] = i == 0 ? 0L : GAP_MS;
                    // With no amplitude on this path, intensity scales the tap length instead:
                    // intensity 3 gives 54 ms taps.
                    pattern[i * 2 + 1] = intensity * TAP_MS;
                }
                vibrator.vibrate(pattern, -1);
            }
        } catch (Throwable ignored) {
            // never crash host
        }
    }

    private static Vibrator vibrator() {
        // A found vibrator is reused on later calls; a null result is not kept, so the lookup runs
        // again next time.
        if (cached != null) return cached;
        Context context = context();
        if (context == null) return null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager manager = (VibratorManager)
                        context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                cached = manager == null ? null : manager.getDefaultVibrator();
            }
            // Reached below API 31, or when the manager returned no default vibrator.
            if (cached == null) {
                cached = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Throwable ignored) {
            cached = null;
        }
        return cached;
    }

    /** Best-effort context via reflection: Unity's current Activity, else the Application (no compile dep). */
    private static Context context() {
        try {
            Class<?> unity = Class.forName("com.unity3d.player.UnityPlayer");
            Object activity = unity.getField("currentActivity").get(null);
            if (activity instanceof Context) return (Context) activity;
        } catch (Throwable ignored) {
        }
        // The Application is the fallback when Unity is absent or has no current Activity; if both
        // lookups fail, callers treat the null as "no vibrator".
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            if (app instanceof Context) return (Context) app;
        } catch (Throwable ignored) {
        }
        return null;
    }
}
