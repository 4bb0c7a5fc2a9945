package jp.co.quavilix.asdk.billing;

import android.content.Intent;
import android.util.Log;

import jp.co.quavilix.asdk.billing.core.IabHelper;

/**
 * The one billing manager; MainActivity hands it the purchase screen's result.
 */
public class BillingManager
{
	private static final String TAG = "BillingManager";
	private static final BillingManager mInstance = new BillingManager();
	private static boolean mEnableLog = true;

	private final IabHelper mHelper = new IabHelper();

	public static BillingManager GetInstance()
	{
		return mInstance;
	}

	public static void EnableLog(boolean isEnable)
	{
		mEnableLog = isEnable;
	}

	/**
	 * @return true when the helper consumed the result
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mEnableLog)
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
