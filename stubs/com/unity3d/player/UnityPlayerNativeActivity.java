// Stand-in for Unity's player activity: a plain Activity that shows no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity
{
}
