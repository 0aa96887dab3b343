// Stand-in for Unity's UnityPlayer: the engine is not rebuilt; this holds only what the plug-in uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /** The game's running activity, set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;
}
