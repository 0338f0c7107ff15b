// Stand-in for the Unity engine's player activity, which a Unity project brings; not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's own activity creates and shows the Unity player.
 */
public class UnityPlayerNativeActivity extends Activity {
}
