/*
 * Fetches a registration token for UtilAndroid.SENDER_ID on the service's worker thread. It hands
 * the token to UtilAndroid.setDeviceToken, which stores it and forwards it to Unity.
 * UtilAndroid.startGetDeviceToken and MyInstanceIDListenerService start it.
 */
package com.calvotor.wee;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService
{
	private static final String TAG = "Pnote";

	public RegistrationIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d("[Pnote]", "RegistrationIntentService.onHandleIntent called.");
		try
		{
			// InstanceID を取得し、デバイストークンを設定する
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(UtilAndroid.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE,null);
			
			UtilAndroid.setDeviceToken(token);
			Log.d(TAG, "GCM Registration Token received.");
		}
		catch (Exception e)
		{
			// A failure is only logged, so the stored token keeps its previous value.
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}
}
