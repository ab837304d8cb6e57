package app.ralvirex.casino.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * External app/intent launcher. This class only knows how to
 * (a) feasibility-check a URI via PackageManager and
 * (b) fire an ACTION_VIEW intent. No vendor is hard-coded.
 *
 * <p>Every call is wrapped in a broad {@code catch} so that a hostile,
 * malformed, or version-specific URI/scheme can NEVER throw into the caller.
 */
public final class AppIntents {
    /**
     * Static-only holder.
     */
    private AppIntents() {
    }

    /**
     * Launch an external app for {@code uri} if a resolvable handler exists.
     *
     * @param uri          fully-rendered target URI (scheme://host/?params)
     * @param chooserLabel optional chooser title when multiple handlers match
     * @return {@code true} if an intent was started, {@code false} otherwise.
     *         Never throws.
     */
    public static boolean openUri(String uri, String chooserLabel) {
        if (uri == null || uri.length() == 0) {
            return false;
        }
        try {
            Context context = context();
            if (context == null) {
                return false;
            }
            Uri parsed;
            try {
                parsed = Uri.parse(uri);
            } catch (Throwable parseFailure) {
                return false;
            }
            // A URI with no scheme, such as "host/path", would not resolve to an external handler,
            // so it is rejected before querying.
            if (parsed == null || parsed.getScheme() == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, parsed);
            // Only add NEW_TASK when not launching from an Activity context.
            boolean fromActivity = (context instanceof Activity);
            PackageManager pm = null;
            try {
                pm = context.getPackageManager();
            } catch (Throwable ignored) {
            }
            List<ResolveInfo> handlers = null;
            if (pm != null) {
                try {
                    handlers = pm.queryIntentActivities(intent, 0);
                } catch (Throwable ignored) {
                }
            }
            // Resolving first makes an unhandled URI return false rather than reach startActivity.
            if (handlers == null || handlers.isEmpty()) {
                // Not feasible on this device -> silent no-op.
                return false;
            }
            // The chooser is used only when more than one handler matches and a non-empty label is
            // given. Otherwise the system picks or shows its own resolver.
            if (handlers.size() > 1 && chooserLabel != null && chooserLabel.length() > 0) {
                intent = Intent.createChooser(intent, chooserLabel);
            }
            if (!fromActivity) {
                // Added after any chooser wrap so that the flag sits on the intent actually
                // started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException notFound) {
            return false;
        } catch (SecurityException denied) {
            return false;
        } catch (Throwable anything) {
            return false;
        }
    }

    /** Feasibility check only: is there at least one activity that can handle it? */
    public static boolean canOpen(String uri) {
        // Same parse and query steps as openUri, without starting anything.
        if (uri == null || uri.length() == 0) {
            return false;
        }
        try {
            Context context = context();
            if (context == null) {
                return false;
            }
            PackageManager pm;
            try {
                pm = context.getPackageManager();
            } catch (Throwable ignored) {
                return false;
            }
            if (pm == null) {
                return false;
            }
            Uri parsed;
            try {
                parsed = Uri.parse(uri);
            } catch (Throwable parseFailure) {
                return false;
            }
            if (parsed == null || parsed.getScheme() == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, parsed);
            List<ResolveInfo> handlers;
            try {
                handlers = pm.queryIntentActivities(intent, 0);
            } catch (Throwable queryFailure) {
                return false;
            }
            return handlers != null && !handlers.isEmpty();
        } catch (Throwable anything) {
            return false;
        }
    }

    /**
     * Prefers Unity's current Activity, looked up by reflection so that there is no compile-time
     * dependency. Falls back to the process Application, which needs the NEW_TASK flag.
     */
    private static Context context() {
        try {
            Class<?> unity = Class.forName("com.unity3d.player.UnityPlayer");
            Object activity = unity.getField("currentActivity").get(null);
            if (activity instanceof Context) {
                return (Context) activity;
            }
        } catch (Throwable ignored) {
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
