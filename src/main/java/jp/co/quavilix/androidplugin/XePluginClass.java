/*
 * Static helpers that act on a caller-supplied Activity: one opens the system add-account screen
 * and returns null, the other returns the ANDROID_ID secure setting.
 */
package jp.co.quavilix.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class XePluginClass extends Activity
{
	public static String SetOpenAccount(Activity ac)
	{
		Intent nextView = new Intent();
		nextView.setAction( Settings.ACTION_ADD_ACCOUNT);
		ac.startActivity(nextView);
		return null;
	}
    //端末のID取得
	public static String GetDeviceId(Activity ac)
	{
		return Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
