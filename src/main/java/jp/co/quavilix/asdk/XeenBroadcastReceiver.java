/*
 * Handles alarm broadcasts scheduled by MainActivity and dispatches on the integer "type" extra. A
 * value of 0 builds and posts a status-bar notification from the extras, 9999 shows a toast, and
 * any other value is ignored.
 */
package jp.co.quavilix.asdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class XeenBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when "type" is absent, so such a broadcast takes the notification path.
		int type = bundle.getInt("type");

		switch(type)
		{
		case 0:
			ReceiveLocalNotification(context, bundle);
			break;
		case 9999:
			ReceiveTest(context, bundle);
			break;
		}
	}

	private void ReceiveLocalNotification(Context context, Bundle bundle) {
        Log.i("XEEN", "ReceiveLocalNotification");

		String statusText = bundle.getString("status");
		String mainText = bundle.getString("main");
		String subText = bundle.getString("sub");
		int icon = bundle.getInt("icon");
        int app_id = bundle.getInt("app_id");
		NotificationManager man;
		man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		//設定してみる
		Notification notify = new Notification(icon, statusText, System.currentTimeMillis());
		Intent notifyIntent = new Intent(context, MainActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// Tapping opens MainActivity in a new task; request code 0 with FLAG_CANCEL_CURRENT
		// replaces any earlier matching PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		notify.setLatestEventInfo(context,mainText,subText,contentIntent);
		// app_id is the notification ID, so each delivery replaces the previous notification
		// posted with the same ID rather than adding another.
		man.notify(app_id, notify);
        Log.i("XEEN", "ReceiveLocalNotification End");
	}

	private void ReceiveTest(Context context, Bundle bundle)
	{
		String testText = bundle.getString("test");
		Toast.makeText(
                    context, "onReceive : BCAST_TYPE_TEST : " + testText, Toast.LENGTH_LONG).show();
	}
}
