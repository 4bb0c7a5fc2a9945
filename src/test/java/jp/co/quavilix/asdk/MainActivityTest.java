/*
 * Drives MainActivity, the Unity-facing activity, through Robolectric: the device info getters,
 * the indicator and alert dialogs, log switching, purchase results and local notifications. Each
 * test starts a fresh activity with a known ANDROID_ID. Dialog calls and alarm deliveries only
 * take effect after the main looper is idled, and alarms are fired by hand through the shadow
 * alarm manager. Notifications are then read back under the id R.string.app_name.
 */
package jp.co.quavilix.asdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.calvotor.wee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import jp.co.quavilix.asdk.billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void launch()
	{
		// This is set before launch because GetDeviceUniqueId reads it from the running activity.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		activity = Robolectric.setupActivity(MainActivity.class);
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void startReadsVersionDeviceIdAndInfo()
	{
		assertEquals("1.1", MainActivity.GetApplicationVersion());
		assertEquals("a1b2c3", MainActivity.GetDeviceUniqueId());
		assertEquals("15", MainActivity.GetOsVersion());
		// The device name and locale expected here are the values of the Robolectric environment.
		assertEquals("robolectric", MainActivity.GetDeviceName());
		assertEquals("en_US", MainActivity.GetLocale());
	}

	@Test
	public void indicatorShowsAndHidesAndASecondCallOnlyWarns()
	{
		activity.ShowIndicator();
		// A second show does not open another dialog; it only logs a warning.
		activity.ShowIndicator();
		// The dialog appears only after the main thread runs its queued work, so the looper is
		// idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		assertTrue(ShadowLog.getLogsForTag("ASDK").stream().anyMatch(l -> l.type == Log.WARN && l.msg.equals("ShowIndicator : Already show")));

		activity.HideIndicator();
		activity.HideIndicator();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(indicator.isShowing());
		assertTrue(ShadowLog.getLogsForTag("ASDK").stream().anyMatch(l -> l.type == Log.WARN && l.msg.equals("HideIndicator : Already hide")));
	}

	@Test
	public void alertShowsTitleBodyAndButton()
	{
		activity.ShowAlertDialog("Title", "Body", "OK");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Body", shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void enableLogSwitchesDebugIabHelperAndBillingManager()
	{
		// A single switch turns off the logs under all three tags, so request 1999 with null data
		// writes nothing.
		MainActivity.EnableLog(false);
		Debug.LogInfo("quiet");
		activity.onActivityResult(1999, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.tag.equals("ASDK") || l.tag.equals("IabHelper") || l.tag.equals("BillingManager")));

		MainActivity.EnableLog(true);
		Debug.LogInfo("loud");
		// With logs on, the same call writes one entry under IabHelper and one under
		// BillingManager.
		activity.onActivityResult(1999, Activity.RESULT_OK, null);
		// Entry 0 is loud, because quiet was never logged.
		assertEquals("loud", ShadowLog.getLogsForTag("ASDK").get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag("IabHelper").size());
		assertEquals(1, ShadowLog.getLogsForTag("BillingManager").size());
	}

	@Test
	public void purchaseResultIsConsumedByBillingManager()
	{
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\"}");
		// The calls cover three cases: response 0 with OK is a made purchase, a cancelled result
		// is a failure, and response 1 is a failure even with OK.
		activity.onActivityResult(1999, Activity.RESULT_OK, data);
		activity.onActivityResult(1999, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(1999, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("Purchase made: {\"productId\":\"gem\"}", ShadowLog.getLogsForTag("IabHelper").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("IabHelper").get(1).msg.startsWith("Purchase failed"));
		assertTrue(ShadowLog.getLogsForTag("IabHelper").get(2).msg.startsWith("Purchase failed"));
		// A request that is not the purchase request is left to the superclass.
		assertFalse(BillingManager.GetInstance().onActivityResult(1000, Activity.RESULT_OK, data));
	}

	@Test
	public void localNotifyPostsTheLaterCallsTextsWhenTheAlarmFires()
	{
		long now = System.currentTimeMillis();
		activity.LocalNotify("hello1", "main1", "sub1", 5);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// A delay of 5 gives an alarm at about now plus 5000 ms; a tolerance of one second allows
		// for the time setup takes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 5000)) < 1000);
		assertEquals("main1", fire().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		activity.LocalNotify("hello2", "main2", "sub2", 5);
		// The second notification shows hello2, main2 and sub2 as its ticker, title and text.
		Notification second = fire();
		assertEquals("hello2", second.tickerText);
		assertEquals("main2", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("sub2", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification_icon, second.icon);
	}

	@Test
	public void testBroadcastShowsAToastThreeSecondsLater()
	{
		long now = System.currentTimeMillis();
		activity.LocalNotify("hello", "main", "sub", 5);
		// The test alarm, at now plus 3000 ms, comes before the 5 s local notification, so it is
		// the one fired.
		activity.TestBroadcast();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3000)) < 1000);
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onReceive : BCAST_TYPE_TEST : TEST VALUE", ShadowToast.getTextOfLatestToast());
		// Firing the test alarm shows only a toast, and no notification is posted.
		assertEquals(0, notifications().size());
	}

	@Test
	public void testLocalNotifyPostsAtOnce()
	{
		activity.TestLocalNotify("title", "body");
		Notification n = notifications().getNotification(R.string.app_name);
		// The title shown is the fixed TestTitle, not the title argument, and the icon is
		// ic_launcher, not notification_icon.
		assertEquals("TestTitle", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.ic_launcher, n.icon);
	}

	private Notification fire()
	{
		// Fires the earliest scheduled alarm, runs the posted work, and returns the notification
		// under the app-name id.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return notifications().getNotification(R.string.app_name);
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
