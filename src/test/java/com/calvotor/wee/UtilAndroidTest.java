/*
 * Checks the static helpers that link Unity to the device. It covers the link receiver's Twitter
 * and Atom parameters, the user id file on external storage, the time zone, language and OS
 * version, the device id fallbacks and the volume ratio. Each link goes through a real
 * IntentReceiver started with a view intent, and the values it stores are read back through the
 * static getters.
 */
package com.calvotor.wee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.quavilix.androidplugin.XePluginClass;
import jp.co.quavilix.asdk.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilAndroidTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pluginOpensAddAccountSettingsAndGivesAndroidId()
	{
		// The id must be set before the activity starts, because the plug-in reads it through that
		// activity.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		XePluginClass.SetOpenAccount(activity);
		assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("a1b2c3", XePluginClass.GetDeviceId(activity));
	}

	@Test
	public void twitterCallbackKeepsTheVerifierAndOpensMainActivity()
	{
		// When a Twitter link carries a verifier, it is stored with result 1, and the receiver
		// opens MainActivity and then finishes.
		IntentReceiver receiver = open("com.calvotor.wee://twitter?oauth_verifier=V1");
		assertEquals("V1", UtilAndroid.getTwitterVerifier());
		assertEquals(1, UtilAndroid.getTwitterVerifierResult());
		assertEquals(MainActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
		assertTrue(receiver.isFinishing());

		// A link without a verifier sets the result to -1.
		open("com.calvotor.wee://twitter?denied=1");
		assertEquals(-1, UtilAndroid.getTwitterVerifierResult());
	}

	@Test
	public void atomLinkGivesCidAndSerialOnce()
	{
		open("wee.atom://open?cid=C1&serial=S1");
		assertEquals("C1", UtilAndroid.getAtomCID());
		assertEquals("S1", UtilAndroid.getAtomSerial());
		// Reading these values once clears them, so a second read gives empty strings.
		assertEquals("", UtilAndroid.getAtomCID());
		assertEquals("", UtilAndroid.getAtomSerial());

		// A link of any other scheme is ignored: nothing is stored and the receiver does not
		// finish.
		IntentReceiver other = open("https://example.com/?cid=C2&serial=S2");
		assertEquals("", UtilAndroid.getAtomCID());
		assertFalse(other.isFinishing());
	}

	@Test
	public void userIdIsWrittenAndReadBack()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reading gives a message string instead of null when the file is missing or storage
		// cannot be read.
		assertEquals("File not exists", UtilAndroid.readUserId());
		assertTrue(UtilAndroid.writeUserId("u123"));
		assertEquals("u123", UtilAndroid.readUserId());
		// The file lies under external storage, at sega/<package>/wee_uid.dat.
		assertEquals(Environment.getExternalStorageDirectory() + "/sega/com.calvotor.wee/wee_uid.dat", UtilAndroid.getFilePath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(UtilAndroid.writeUserId("u456"));
		assertEquals("ExternalStrage Unreadable", UtilAndroid.readUserId());
	}

	@Test
	public void deviceInfo()
	{
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		// These defaults apply to the whole process, so they are restored in finally and do not
		// leak into other tests.
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			Locale.setDefault(Locale.JAPAN);
			// Tokyo is UTC+9 with no daylight saving, so the offset is written as +0900.
			assertEquals("+0900", UtilAndroid.getTimeZone());
			assertEquals("ja", UtilAndroid.getLanguage());
		}
		finally
		{
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
		assertEquals("15", UtilAndroid.getOsVersion());
	}

	@Test
	public void deviceIdIsAndroidIdElseTelephonyIdElseNull()
	{
		UtilAndroid util = new UtilAndroid();
		// The id comes from ANDROID_ID first, then from the telephony id, and is null when neither
		// is set; the steps below add them in reverse order to show each case.
		assertNull(util.getDeviceId(app));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", util.getDeviceId(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", util.getDeviceId(app));
	}

	@Test
	public void soundVolumeIsMusicVolumeOverItsMaximum()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// The volume is the music level over its maximum; with a maximum of 15, a level of 3 gives
		// 0.2.
		assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), UtilAndroid.getSoundVolume(activity), 1e-6);
		// A maximum of 0 gives 0 rather than a division by zero.
		shadowOf(audio).setStreamMaxVolume(0);
		assertEquals(0f, UtilAndroid.getSoundVolume(activity), 0);
	}

	private IntentReceiver open(String url)
	{
		// Each call builds a fresh receiver from a view intent for the URL.
		IntentReceiver receiver = Robolectric.buildActivity(IntentReceiver.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// The main looper is advanced by 10 ms so that work the receiver posts just after start
		// runs before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return receiver;
	}
}
