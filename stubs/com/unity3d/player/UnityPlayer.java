// Stand-in for the Unity engine's UnityPlayer, which a Unity project brings; not rebuilt here.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /** Logs, under the tag "Unity", what the game object's method would receive. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity's own UnitySendMessage calls that method on the game object instead.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
