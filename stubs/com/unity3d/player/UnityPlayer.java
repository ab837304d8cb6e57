// Stand-in for Unity's player class: only the field that the plug-in reads by reflection.
package com.unity3d.player;

import android.app.Activity;

/**
 * Nothing here ever assigns currentActivity, so it stays null until a test sets it. In a Unity
 * game, the player sets it to the hosting activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
