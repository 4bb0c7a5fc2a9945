/*
 * Receives deep-link intents, stores values from the link's query in UtilAndroid's static fields,
 * then relaunches MainActivity and closes itself. Links starting with the package name may carry a
 * Twitter OAuth callback. Links starting with the ATOM app id may carry cid and serial values.
 * Both branches keep this activity in the static m_Instance and post a message to the static
 * handler. About 10 ms later the handler starts MainActivity, finishes this activity and clears
 * the reference. Links matching neither prefix leave the activity open.
 */
package com.calvotor.wee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.co.quavilix.asdk.MainActivity;

public class IntentReceiver extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		Intent i = getIntent();
		if(i != null && i.getData() != null)
		{
			Log.d("WEE", "IntentReceiver URL : "+i.getData().getScheme()+"://"+ i.getData().getHost());
			// プロトコルをチェック
			if( i.getData().toString().startsWith(UtilAndroid.PACKAGE_NAME) == true )
			{
				m_Instance = this;
				// The Twitter callback URL itself begins with the package name, so it is only
				// tested inside this branch. Other package-name links relaunch without touching
				// the Twitter state.
				if(i.getData().toString().startsWith(UtilAndroid.TWITTER_CALLBACK_URL) == true)
				{
					// 認証確認結果
					String check = i.getData().getQueryParameter("oauth_verifier");
					// Result 1 marks that a verifier was stored; -1 marks a callback that arrived
					// without one.
					if(check != null)	{ UtilAndroid.setTwitterVerifier(check); UtilAndroid.setTwitterVerifierResult(1); }
					else				{ UtilAndroid.setTwitterVerifierResult(-1); }
				}
				
				m_ActivityHandler.sendEmptyMessageDelayed(0, 10);
			}
			else if( i.getData().toString().startsWith(UtilAndroid.ATOM_APP_ID) == true)
			{
				m_Instance = this;
				
				// CID判定
				String cid = i.getData().getQueryParameter("cid");
				if(cid != null)
				{
					UtilAndroid.setAtomCID(cid);
					Log.d("[BrgUtil]","IntentReceiver AtomCID : "+cid);
				}
				
				// シリアル判定
				String serial = i.getData().getQueryParameter("serial");
				if(serial != null)
				{
					UtilAndroid.setAtomSerial(serial);
					Log.d("[BrgUtil]","IntentReceiver AtomSerial : "+serial);
				}
				
				m_ActivityHandler.sendEmptyMessageDelayed(0, 10);
			}
		}
	}
	
	/**
	 * Static so the handler can reach the activity; it is non-null only between onCreate and the
	 * delayed relaunch.
	 */
	private static Activity m_Instance = null;
	private static Handler m_ActivityHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		if(m_Instance != null)
    		{
    			Intent newintent = new Intent(m_Instance.getApplication(), MainActivity.class);
    			m_Instance.startActivity(newintent);
	    		m_Instance.finish();
	    		m_Instance = null;
    		}
    	};
    };
	
    /**
     * Back is ignored so the user cannot leave before the relaunch runs.
     */
    @Override
	public void onBackPressed()
	{
		// 無効化
	}
}
