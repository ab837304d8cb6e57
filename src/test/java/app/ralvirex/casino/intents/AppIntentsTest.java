/*
 * Tests AppIntents with the package manager primed by UnityHostExample.installHandlers, so that
 * only lobby URIs resolve to an activity. canOpen must be true only for a URI some installed
 * activity views. openUri must start ACTION_VIEW, wrapped in a chooser only when the label is
 * non-empty. The task flag is added only when no current activity is set, and for an unhandled URI
 * it returns false and starts nothing.
 */
package app.ralvirex.casino.intents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityHostExample;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppIntentsTest {
    private static final String URI = UnityHostExample.SCHEME + "://table/7";
    private ShadowApplication app;

    @Before
    public void setUp() {
        // Without these two registered view activities, even the lobby URI would resolve to
        // nothing and canOpen would be false.
        UnityHostExample.installHandlers();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the static activity so that a test which set it does not make later tests start
        // from that activity instead of the application.
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void canOpenOnlyHandledUris() {
        assertTrue(AppIntents.canOpen(URI));
        assertFalse(AppIntents.canOpen("nowhere://x"));
        // A string with no scheme is refused, just like null and the empty string.
        assertFalse(AppIntents.canOpen("host/path"));
        assertFalse(AppIntents.canOpen(null));
        assertFalse(AppIntents.canOpen(""));
    }

    @Test
    public void openUriFromApplicationStartsViewInNewTask() {
        assertTrue(AppIntents.openUri(URI, null));
        // With no current activity, the start is recorded on the application, which needs
        // FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URI), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openUriChooserOnlyWithLabel() {
        assertTrue(AppIntents.openUri(URI, "Open with"));
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the real ACTION_VIEW intent as EXTRA_INTENT, and the new-task flag
        // sits on the outer chooser intent.
        assertEquals(Uri.parse(URI), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty label counts as no label, so a plain ACTION_VIEW is started instead of a
        // chooser.
        assertTrue(AppIntents.openUri(URI, ""));
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
    }

    @Test
    public void openUriFromActivityHasNoNewTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        assertTrue(AppIntents.openUri(URI, null));
        // The start is read from the activity's own shadow, since launching from an activity needs
        // no new-task flag.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void openUriUnhandledStartsNothing() {
        assertFalse(AppIntents.openUri("nowhere://x", "Open with"));
        // A label does not force a chooser: when no app handles the URI, nothing is started at
        // all.
        assertNull(app.getNextStartedActivity());
    }
}
