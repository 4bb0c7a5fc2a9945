/*
 * Turns an alarm broadcast from UtilAndroid.setLocalNotification into a notification, reusing
 * MyGcmListenerService.generateNotification.
 */
package com.calvotor.wee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
        String alert = extras.getString("alert");
        int badge = Integer.parseInt( extras.getString("badge") );
        // setLocalNotification puts no sound extra, so sound is null and no custom sound plays.
        String sound = extras.getString("sound");
        
        MyGcmListenerService.generateNotification(context, alert, badge, sound);
	}
}
