// Stand-in for Unity's player activity, which is not rebuilt: an Activity with no engine in it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
