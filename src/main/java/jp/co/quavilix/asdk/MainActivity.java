/*
 * Hosts the Unity player and gives static callers device info, dialogs, logging control and
 * scheduled notifications. onCreate runs Initialize, which stores this instance in
 * currentActivity, creates the UI-thread Handler, prebuilds the indicator dialog and alert
 * runnable, and caches the app version and a device ID in static fields that the getters return.
 * ShowIndicator, HideIndicator and ShowAlertDialog can be called from any thread because they post
 * their UI work through that Handler, so Initialize must have run first. LocalNotify and
 * TestBroadcast schedule one-shot alarms whose broadcasts XeenBroadcastReceiver turns into a
 * notification or a toast.
 */
package jp.co.quavilix.asdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;
import java.util.UUID;

import jp.co.quavilix.asdk.billing.BillingManager;
import jp.co.quavilix.asdk.billing.core.IabHelper;

public class MainActivity extends UnityPlayerNativeActivity
{
	private static String mAppVersion = "1.0";
	private static String mUid;
	private static String mUUID;


	public static Activity currentActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Initialize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1999 is handled here: it goes to BillingManager, and when that returns
		// false the result is passed on to the superclass.
		switch(requestCode)
		{
			case 1999:
				if (!BillingManager.GetInstance().onActivityResult(requestCode, resultCode, data))
					super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void Initialize()
	{
		// Set first so the static getters, GetLocale in particular, can reach this instance.
		currentActivity = this;
		// Constructed on the main thread during onCreate, so every Runnable posted to it runs on
		// the UI thread; the Show and Hide methods dereference it, so they must not be called
		// before Initialize.
		mUIHandler = new Handler();
		InitializeAlert();
		InitializeIndicator();

		try {
			// If the package lookup throws, mAppVersion keeps its default "1.0".
			mAppVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mUid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to the telephony device ID when ANDROID_ID is null or empty, and then to an
		// empty string, so after Initialize mUid is never null.
		if (mUid == null || mUid.equals(""))
		{
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mUid = telephonyManager.getDeviceId();
		}
		if (mUid == null || mUid.equals("")){
			mUid = "";
		}
		// A new random value is generated on every Initialize call, so it differs on each
		// onCreate.
		mUUID = UUID.randomUUID().toString();
	}
	//******************************************************************
	// インジケータ処理
	//******************************************************************
	private Dialog mIndicatorDialog;
	private boolean mIndicatorShowing;

	private void InitializeIndicator()
	{
		mIndicatorShowing = false;
		LinearLayout ll = new LinearLayout(this);
		ProgressBar pb = new ProgressBar(this, null,android.R.attr.progressBarStyle);
		ll.addView(pb,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		mIndicatorDialog = new Dialog(this);
		mIndicatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches cannot close the indicator; only HideIndicator hides it.
		mIndicatorDialog.setCancelable(false);
		mIndicatorDialog.setContentView(ll);
	}
	//スレッドから来るのでUIスレッドへ処理をポストして実行させる
	private Handler mUIHandler;

	public void ShowIndicator(){
		if (mIndicatorDialog != null) {
			// The flag changes on the caller's thread before the posted show or hide runs, so a
			// repeated request is rejected even while the first one is still queued.
			if (mIndicatorShowing) {
				Debug.LogWarning("ShowIndicator : Already show");
			} else {
				mIndicatorShowing = true;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						Debug.LogInfo("ShowIndicator");
						mIndicatorDialog.show();
					}
				});
			}
		}
	}

	public void HideIndicator(){
		if (mIndicatorDialog != null) {
			if (!mIndicatorShowing) {
				Debug.LogWarning("HideIndicator : Already hide");
			} else {
				mIndicatorShowing = false;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						Debug.LogInfo("HideIndicator");
						// hide() rather than dismiss() keeps the single dialog built in
						// InitializeIndicator usable for the next ShowIndicator.
						mIndicatorDialog.hide();
					}
				});
			}
		}
	}
	//******************************************************************
	// アラート処理
	//******************************************************************
	private String mAlertTitle;
	private String mAlertBody;
	private String mAlertOk;
	private Runnable mAlertRunner;
	private void InitializeAlert()
	{
		// One Runnable is reused for every alert; it reads mAlertTitle, mAlertBody and mAlertOk
		// when it runs on the UI thread, not when posted, so a second ShowAlertDialog call before
		// it runs changes the text both queued alerts show.
		mAlertRunner = new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				b.setTitle(mAlertTitle);
				b.setMessage(mAlertBody);
				// The listener does nothing; clicking the button dismisses the dialog, and because
				// the dialog is not cancelable this button is the only way to close it.
				b.setPositiveButton(mAlertOk, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				b.setCancelable(false);
				AlertDialog ad = b.create();
				ad.show();
			}};
	}
	public void ShowAlertDialog(String title, String body, String ok)
	{
		mAlertTitle = title;
		mAlertBody = body;
		mAlertOk = ok;
		mUIHandler.post(mAlertRunner);
	}

	//******************************************************************
	// プラグイン用の情報取得スタティック関数
	// MainActivity.class.GetXXXXXX()
	//******************************************************************

	//アプリバージョン取得
	public static String GetApplicationVersion()
	{
		// Returns "1.0" until Initialize has read the package's versionName.
		return mAppVersion;
	}

	//OSバージョン取得
	public static String GetOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	//機種名
	public static String GetDeviceName()
	{
		return Build.MODEL;
	}

	//端末固有ID取得
	public static String GetDeviceUniqueId()
	{
		// Null before Initialize; afterwards ANDROID_ID, the telephony device ID, or an empty
		// string.
		return mUid;
	}

	//端末の地域設定を取得
	public static String GetLocale()
	{
		// Requires currentActivity, which is set only by Initialize.
		return currentActivity.getResources().getConfiguration().locale.toString();
	}
	//******************************************************************
	// プラグイン用のログ出力制御スタティック関数
	//******************************************************************
	public static void EnableLog(boolean isEnable)
	{
		// The same flag goes to all three loggers so their output switches on or off together.
		Debug.EnableLog(isEnable);
		IabHelper.EnableLog(isEnable);
		BillingManager.EnableLog(isEnable);
	}

	//******************************************************************
	//	アラーム/通知 処理
	//******************************************************************
	public void TestBroadcast()
	{
		Intent i = new Intent(getApplicationContext(), XeenBroadcastReceiver.class);
		// Type 9999 routes the broadcast to ReceiveTest in XeenBroadcastReceiver.
		i.putExtra("type", 9999);
		i.putExtra("test", "TEST VALUE");
		// This intent and the one in LocalNotify target the same receiver with request code 0.
		// AlarmManager treats them as one alarm, so a later call replaces an alarm that is still
		// pending, and FLAG_UPDATE_CURRENT gives it the later call's extras.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		//アラームタイマーセット
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Fires three seconds from now by wall-clock time; RTC_WAKEUP wakes the device if it is
		// asleep.
		calendar.add(Calendar.SECOND, 3);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);	//指定時刻に１度だけ起動
	}

    public void TestLocalNotify(String title, String body)
    {
        Debug.LogInfo("TestLocalNotify title:" + title + " body:" + body);

        NotificationManager man;
		man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //設定してみる
		Notification notify = new Notification(
                R.drawable.ic_launcher,
				"通知情報が届きました",
				System.currentTimeMillis());

		Intent notifyIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent for MainActivity with
		// request code 0 before creating this one, so only the newest notification's tap action
		// stays valid.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent
                , PendingIntent.FLAG_CANCEL_CURRENT);
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		notify.setLatestEventInfo(getApplicationContext(),
                "TestTitle","TestContext" , contentIntent);
		// Uses R.string.app_name as the notification ID, the same value LocalNotify sends as
		// app_id, so this notification and a scheduled one replace each other.
		man.notify(R.string.app_name, notify);
        Debug.LogInfo("TestLocalNotify End");
    }


    public void LocalNotify(String statusStr, String mainStr, String subStr, int secondsLater) {
		Intent i = new Intent(getApplicationContext(), XeenBroadcastReceiver.class);
		// Type 0 routes to ReceiveLocalNotification; the other extras are the fields that method
		// reads.
		i.putExtra("type", 0);
		i.putExtra("app_id", R.string.app_name);
		i.putExtra("status", statusStr);
		i.putExtra("main", mainStr);
		i.putExtra("sub", subStr);
        // Looked up by name at run time; getIdentifier returns 0 when no drawable named
        // notification_icon exists.
        int id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
		i.putExtra("icon", id);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		//アラームタイマーセット
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// For example, secondsLater 60 sets the alarm one minute from now; zero or a negative
		// value gives a time already past, which AlarmManager fires right away.
		calendar.add(Calendar.SECOND, secondsLater);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);	//指定時刻に１度だけ起動
    }
}
