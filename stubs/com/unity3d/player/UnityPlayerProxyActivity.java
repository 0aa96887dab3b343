// Stand-in for Unity's UnityPlayerProxyActivity: it opens the game's launch activity and finishes.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
