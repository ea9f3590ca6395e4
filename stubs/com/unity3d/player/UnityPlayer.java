package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer: Unity is the engine that loads this plug-in and can't be had
 * here. It holds the game's activity and logs each message instead of handing it to a Unity object.
 */
public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    /** The game's activity, set by whoever plays the game's part. */
    public static Activity currentActivity;

    /**
     * Unity delivers this to the named GameObject's method; this stub only logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
