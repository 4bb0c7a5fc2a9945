package com.calvotor.wee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.quavilix.asdk.MainActivity;

/**
 * The start (README): Android launches MainActivity on a device with Play services, then a Unity
 * script reads the info getters and asks for a push token.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.println("GetApplicationVersion: " + MainActivity.GetApplicationVersion());
		System.out.println("GetOsVersion: " + MainActivity.GetOsVersion());
		System.out.println("GetDeviceName: " + MainActivity.GetDeviceName());
		System.out.println("GetDeviceUniqueId: " + MainActivity.GetDeviceUniqueId());
		System.out.println("GetLocale: " + MainActivity.GetLocale());

		new UtilAndroid().startGetDeviceToken(activity);
		// Android runs the service that was started.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.setupService(RegistrationIntentService.class).onHandleIntent(started);
	}
}
