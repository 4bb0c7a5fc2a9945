package jp.co.quavilix.asdk;

import android.util.Log;

/**
 * The plug-in's log, switched on and off from Unity through MainActivity.EnableLog.
 */
public class Debug
{
	private static final String TAG = "ASDK";
	private static boolean mEnable = true;

	public static void EnableLog(boolean isEnable)
	{
		mEnable = isEnable;
	}

	public static void LogInfo(String msg)
	{
		if (mEnable)
			Log.i(TAG, msg);
	}

	public static void LogWarning(String msg)
	{
		if (mEnable)
			Log.w(TAG, msg);
	}
}
