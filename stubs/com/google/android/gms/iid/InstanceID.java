// Stand-in for Google Play services' instance ID: this app instance gets a random id, kept in its
// preferences, and a token made from that id, the sender and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID
{
	private final SharedPreferences mPrefs;

	private InstanceID(Context context)
	{
		mPrefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras)
	{
		String id = mPrefs.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			mPrefs.edit().putString("id", id).apply();
		}
		return id + ":" + scope + ":" + authorizedEntity;
	}
}
