/*
 * Handles incoming push messages: it logs every payload key, stores the launch and mid values in
 * UtilAndroid for later reading, and shows a notification built from the alert, badge and sound
 * fields. generateNotification is public and static, so LocalNotificationReceiver and
 * UtilAndroid.debugNotification build the same notification. Tapping any notification opens the
 * main activity as single-top. Every notification uses id 0, so a new one replaces the one already
 * shown. The other callbacks only log.
 */
package com.calvotor.wee;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService
{
	private static final String TAG = "Pnote";
	
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		//-------------------------
		// 受信データログ
		//-------------------------
		Iterator<String> keys = data.keySet().iterator();
		// Each key is logged in its own try, so one failing entry does not stop logging the rest.
		while(keys.hasNext())
		{
			try
			{
				String key = keys.next();
				Log.d(UtilAndroid.TAG,key);
				Log.d(UtilAndroid.TAG,key + " = " + data.getString(key));
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		// ==================================================
		// 引数パラメータをセット
		String launchParam = data.getString("launch");
		String midParam	   = data.getString("mid");
		// A missing launch or mid becomes an empty string, so values from an earlier message are
		// overwritten rather than kept.
		_setLaunchParam(launchParam, midParam);
		// ==================================================
		
		// 配信文章
		String alert= data.getString("alert");
		
		// バッジ数
		int badge	= Integer.parseInt(data.getString("badge"));
		
		// サウンド
		String sound = data.getString("sound");
		
		generateNotification(this, alert, badge, sound);
	}
	
	@Override
	public void onDeletedMessages()
	{
		Log.d(TAG,"onDeletedMessages:");
	}
	
	@Override
	public void onMessageSent(String msgID)
	{
		Log.d(TAG,"onMessageSent:"+msgID);
		
		// メッセージの送信が成功すると呼び出されます.
	}
	
	@Override
	public void onSendError(String msgID, String error)
	{
		Log.d(TAG,"onSendError:"+msgID+","+error);
		// メッセージの送信が失敗すると呼び出されます.
	}

	/**
	 *	通知バーに送られてきたメッセージを表示する
	 *	@param	context Context
	 *	@param	message メッセージ
	 *	@param	number  未読数
	 *	@param	sound サウンド
	 */
	public static void generateNotification(Context context, String message, int number, String sound)
	{
        Intent notificationIntent = new Intent();
        // The target activity is named by string and resolved inside this app's package.
        notificationIntent.setClassName(context.getPackageName(), UtilAndroid.MAIN_ACTIVITY_CLASS_NAME);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String titleName = context.getString(UtilAndroid.TITLE_NAME_ID);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), UtilAndroid.LARGE_ICON_ID);
        int iconId = UtilAndroid.NOTIFICATION_ICON_ID;
        // The pattern alternates wait and vibrate times in milliseconds: start at once, vibrate
        // 100, pause 400, vibrate 300.
        long[] vibrator = {0L, 100L, 400L, 300L};
        
        // Addresses the bundled raw sound by its numeric resource id within this package.
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + UtilAndroid.SE_PUSH_ID);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(titleName);
        builder.setTicker(message);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(iconId);
        builder.setColor(0xff00a0e9);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setVibrate(vibrator);
        // The LED is on for 1000 ms and off for 4000 ms, repeating.
        builder.setLights(0xff00ffff, 1000, 4000);
        builder.setAutoCancel(true);
        // A badge of zero or less leaves the count unset.
        if( number>0 )	{ builder.setNumber(number); }
        // The sound plays only when the field begins with "brg_push"; null or any other value
        // leaves the notification without this sound.
        if( sound!=null && sound.startsWith("brg_push") )
        {
        	// サウンドを鳴らす
        	builder.setSound(notificationSound);
        }
        
        // BigTextStyle を適用
        if( message.length() > 20 )
        {
            // Messages over 20 characters get the big-text style, so the full text shows when the
            // notification is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(titleName);
            style.bigText(message).build();
            builder.setStyle(style);
        }

        // Notificationの設定
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
	}
	
	// 起動パラメータを保存
	private static void _setLaunchParam(String launchParam, String midParam)
	{
		if (launchParam != null)
		{
			UtilAndroid.setPnoteLaunch(launchParam);
		}
		else
		{
			UtilAndroid.setPnoteLaunch("");
		}

		if (midParam != null)
		{
			UtilAndroid.setPnoteMid(midParam);
		}
		else
		{
			UtilAndroid.setPnoteMid("");
		}
	}
}
