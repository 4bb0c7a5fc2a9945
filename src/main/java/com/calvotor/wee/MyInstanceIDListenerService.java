/*
 * When the push token is refreshed, starts RegistrationIntentService again so a new token is
 * fetched and passed through UtilAndroid to Unity.
 */
package com.calvotor.wee;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService
{
	private static final String TAG = "Pnote";
	
	/**
	 * デバイストークンがアップデートされた時の処理を行う
	 */
	@Override
	public void onTokenRefresh()
	{
		Log.d(TAG, "GCM Refresh Token");
		
		// デバイストークンを取得し直す
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
