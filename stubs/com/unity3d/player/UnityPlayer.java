// Stand-in for Unity's player (the engine that loads this plug-in): it writes each message that
// the plug-in sends to a Unity script to the Android log, so a run shows what Unity would get.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String arg)
	{
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + arg + ")");
	}
}
