/*
 * Tests HapticBridge against Robolectric's vibrator shadow. They check that availability follows
 * the device vibrator, and that play turns its two arguments into an off/on timing pattern of 18
 * ms pulses with 60 ms gaps. They also check that a zero argument or a missing vibrator starts
 * nothing, that large arguments are capped, and that taps are twice as long below API 26.
 */
package app.ralvirex.casino.haptics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HapticBridgeTest {
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        // Resets the static field named cached before each test, so nothing an earlier test left
        // there carries over.
        ReflectionHelpers.setStaticField(HapticBridge.class, "cached", null);
        vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    }

    @Test
    public void availableFollowsTheVibrator() {
        assertTrue(HapticBridge.available());
        vibrator.setHasVibrator(false);
        assertFalse(HapticBridge.available());
    }

    @Test
    public void playPulsesOffOnTimings() {
        HapticBridge.play(2, 2);
        assertTrue(vibrator.isVibrating());
        // Read as off/on pairs: start at 0 ms, vibrate 18 ms, pause 60 ms, vibrate 18 ms, giving
        // two pulses.
        assertArrayEquals(new long[] {0, 18, 60, 18}, vibrator.getPattern());
    }

    @Test
    public void playClampsAndSkips() {
        // A zero in the first argument gives no vibration at all, even though the second argument
        // is nonzero.
        HapticBridge.play(0, 2);
        assertFalse(vibrator.isVibrating());

        vibrator.setHasAmplitudeControl(true);
        // Turning on amplitude control leaves the timings unchanged, and two 9s are capped at six
        // 18 ms pulses.
        HapticBridge.play(9, 9);
        assertArrayEquals(new long[] {0, 18, 60, 18, 60, 18, 60, 18, 60, 18, 60, 18},
                vibrator.getPattern());
    }

    @Test
    public void playBelowApi26LengthensTaps() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-Oreo path. The finally block restores the real level so later tests are
        // not affected, even if play throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            HapticBridge.play(2, 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 26 each tap doubles from 18 to 36 ms, while the 60 ms gap stays the same.
        assertArrayEquals(new long[] {0, 36, 60, 36}, vibrator.getPattern());
    }

    @Test
    public void playWithoutVibratorDoesNothing() {
        vibrator.setHasVibrator(false);
        HapticBridge.play(2, 2);
        assertFalse(vibrator.isVibrating());
    }
}
