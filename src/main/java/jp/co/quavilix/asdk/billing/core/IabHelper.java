/*
 * Matches the purchase screen's result by its request code and logs it as made or failed. It
 * returns true for every result under that code, whether the purchase succeeded or not, and false
 * for any other code, so the caller knows whether the result was handled here.
 */
package jp.co.quavilix.asdk.billing.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Reads the result of the purchase request that MainActivity routes to BillingManager.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";
	// 購入画面のリクエストコード
	private static final int PURCHASE_REQUEST_CODE = 1999;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static boolean mEnableLog = true;

	public static void EnableLog(boolean isEnable)
	{
		mEnableLog = isEnable;
	}

	/**
	 * @return true when the result belongs to this helper's purchase request
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PURCHASE_REQUEST_CODE)
			return false;

		// Missing data, or data without the code, gives -1, which never equals 0, so such a result
		// is logged as failed.
		int response = (data == null) ? -1 : data.getIntExtra(RESPONSE_CODE, -1);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			logDebug("Purchase made: " + data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
		}
		else
		{
			logDebug("Purchase failed: result " + resultCode + ", response " + response);
		}
		return true;
	}

	private void logDebug(String msg)
	{
		if (mEnableLog)
			Log.d(TAG, msg);
	}
}
