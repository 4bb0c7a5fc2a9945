/*
 * Runs the push code under Robolectric, where no push server or Play services exist, so each test
 * plays the platform's part. The tests install the Play services package, run any started service
 * by hand, fire alarms, idle the main looper, and then read what was posted or sent to Unity. The
 * launch and mid values are static, so a push from one test stays readable until the code under
 * test replaces or clears it.
 */
package com.calvotor.wee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.co.quavilix.asdk.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationSendsTheTokenToUnity()
	{
		// The availability check only looks for this package, so installing it lets registration
		// go ahead.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		new UtilAndroid().startGetDeviceToken(Robolectric.setupActivity(MainActivity.class));
		// Robolectric records a started service but does not run it, so the test takes the intent
		// and hands it to onHandleIntent itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.setupService(RegistrationIntentService.class).onHandleIntent(started);

		assertTrue(UtilAndroid.isAvailableDeviceToken());
		// The Unity stub logs each message under the tag Unity, so the first entry is the token
		// callback to the Pnote object.
		assertEquals("UnitySendMessage(Pnote, deviceTokenCallback, " + UtilAndroid.getDeviceToken() + ")",
				ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void registrationWithoutPlayServicesShowsTheErrorDialog()
	{
		// No Play services package is installed here, so no service starts and the error dialog is
		// shown instead.
		new UtilAndroid().startGetDeviceToken(Robolectric.setupActivity(MainActivity.class));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tokenRefreshStartsRegistrationAgain()
	{
		Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pushKeepsLaunchAndMidAndPostsTheNotification()
	{
		// This alert is long enough to get the big-text style; the short alert in the next test
		// gets none.
		String alert = "A message of more than twenty characters";
		Notification n = receive("event=1", "m42", alert, "3", "brg_push.caf");
		assertEquals("event=1", UtilAndroid.getPnoteLaunch());
		assertEquals("m42", UtilAndroid.getPnoteMid());
		assertEquals("Wee", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(alert, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(alert, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(3, n.number);
		// The sound name brg_push.caf maps to the raw resource brg_push; the next test shows that
		// another name or null gives no sound.
		assertEquals(Uri.parse("android.resource://com.calvotor.wee/" + R.raw.brg_push), n.sound);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing sets both values to empty strings, not null.
		UtilAndroid.clearPnoteParam();
		assertEquals("", UtilAndroid.getPnoteLaunch());
		assertEquals("", UtilAndroid.getPnoteMid());
	}

	@Test
	public void pushWithoutLaunchBadgeSoundOrLongText()
	{
		// A stale launch value is set first, to show that a push without launch overwrites it with
		// an empty string.
		UtilAndroid.setPnoteLaunch("old");
		Notification n = receive(null, null, "Short", "0", "other");
		assertEquals("", UtilAndroid.getPnoteLaunch());
		assertEquals("", UtilAndroid.getPnoteMid());
		assertEquals(0, n.number);
		assertNull(n.sound);
		assertNull(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		assertNull(receive(null, null, "Short", "0", null).sound);
	}

	@Test
	public void localPushIsPostedAtItsTimeUnlessCancelled()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The time is given in seconds, 60 ahead of now, and the alarm must trigger at that value
		// times 1000 in milliseconds.
		long unixtime = System.currentTimeMillis() / 1000 + 60;
		UtilAndroid.setLocalNotification(activity, 7, "See you", unixtime);
		UtilAndroid.setLocalNotification(activity, 8, "Cancelled", unixtime);
		// Cancelling id 8 removes only its alarm, which leaves one alarm, the one for id 7.
		UtilAndroid.cancelLocalNotification(activity, 8);
		assertEquals(1, alarms.getScheduledAlarms().size());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(unixtime * 1000, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		// The receiver's work is queued on the main looper, so it must be idled before the
		// notification can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("See you", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void debugNotificationIsPostedAtOnce()
	{
		UtilAndroid.debugNotification(Robolectric.setupActivity(MainActivity.class), "Debug push", true);
		assertEquals("Debug push", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Uri.parse("android.resource://com.calvotor.wee/" + R.raw.brg_push), notification().sound);
	}

	/**
	 * Null arguments are stored as null values, and getString returns null for these just as it
	 * does for a missing key.
	 */
	private Notification receive(String launch, String mid, String alert, String badge, String sound)
	{
		Bundle data = new Bundle();
		data.putString("launch", launch);
		data.putString("mid", mid);
		data.putString("alert", alert);
		data.putString("badge", badge);
		data.putString("sound", sound);
		Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("sender", data);
		return notification();
	}

	private Notification notification()
	{
		// Pushes, local notifications and debug notifications are all read back under id 0.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}
}
