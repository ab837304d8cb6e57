// Stand-in for the Unity game that loads the plug-in, and the start: it does Unity's and the
// phone's part (an Activity, the keystore provider, two apps that view lobby:// URIs) and
// prints what each public method gives. Run: mvn -q test -Dtest=UnityHostExample
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;

import app.ralvirex.casino.haptics.HapticBridge;
import app.ralvirex.casino.intents.AppIntents;
import app.ralvirex.casino.secure.SecureStore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVibrator;
import platform.AndroidKeyStoreProvider;

/**
 * Runs as a Robolectric test: it builds a bare Activity and assigns it to
 * UnityPlayer.currentActivity itself, whereas in a Unity game the player's own activity sets that
 * field, and it registers the keystore provider and the two lobby handlers before making any
 * plug-in call.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    public static final String SCHEME = "lobby";

    /** Installs two apps whose activities view {@link #SCHEME} URIs. */
    public static void installHandlers() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : new String[] {"com.example.viewer", "com.example.browser"}) {
            ComponentName handler = new ComponentName(app, app + ".ViewActivity");
            pm.addActivityIfNotPresent(handler);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(SCHEME);
            pm.addIntentFilterForActivity(handler, filter);
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AndroidKeyStoreProvider.install();
        installHandlers();

        System.out.println("HapticBridge.available() = " + HapticBridge.available());
        HapticBridge.play(2, 3);
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        System.out.println("HapticBridge.play(2, 3): vibrating = " + vibrator.isVibrating()
                + ", timings = " + Arrays.toString(vibrator.getPattern()));

        String uri = SCHEME + "://table/7";
        System.out.println("AppIntents.canOpen(" + uri + ") = " + AppIntents.canOpen(uri));
        System.out.println("AppIntents.canOpen(nowhere://x) = " + AppIntents.canOpen("nowhere://x"));
        System.out.println("AppIntents.openUri(" + uri + ", Open with) = "
                + AppIntents.openUri(uri, "Open with"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("  started " + started + " title = "
                + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + " wrapping "
                + started.getParcelableExtra(Intent.EXTRA_INTENT));
        System.out.println("AppIntents.openUri(nowhere://x, Open with) = "
                + AppIntents.openUri("nowhere://x", "Open with"));

        String envelope = SecureStore.encrypt("player-7:s3cret");
        System.out.println("SecureStore.encrypt(player-7:s3cret) = " + envelope);
        System.out.println("SecureStore.decrypt(that) = " + SecureStore.decrypt(envelope));
        System.out.println("SecureStore.selfTest() = " + SecureStore.selfTest());
    }
}
