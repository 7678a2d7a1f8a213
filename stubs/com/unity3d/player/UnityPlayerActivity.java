/* Stand-in for the Unity engine player (not the real library): only the members this project calls. */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Plain activity in place of the engine's; the real one hosts the engine view, this one an empty frame. */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
