/*
 * Static bridge that the app calls for device info, push tokens and launch parameters, Twitter and
 * ATOM link values, local alarms, a user-id file and the volume level. IntentReceiver,
 * MyGcmListenerService and RegistrationIntentService write the private static fields through
 * setters, and callers read them back later. The ATOM getters clear their value on read, while the
 * push parameters stay until clearPnoteParam. Local notifications are alarms whose broadcasts
 * LocalNotificationReceiver turns into notifications. getDeviceId, startGetDeviceToken and
 * _checkPlayServices are instance methods; all others are static.
 */
package com.calvotor.wee;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilAndroid
{
	protected static final String TAG				    = "UtilAndroid";
	/**
	 * Also the link prefix IntentReceiver tests first, and part of the user-id file's directory
	 * path.
	 */
	protected static final String PACKAGE_NAME		    = "com.calvotor.wee";
	/**
	 * Link prefix that IntentReceiver routes to the cid and serial branch.
	 */
	protected static final String ATOM_APP_ID           = "wee.atom";
	/**
	 * Activity opened by notification taps, given as a string for Intent.setClassName.
	 */
	protected static final String MAIN_ACTIVITY_CLASS_NAME	= "jp.co.quavilix.asdk.MainActivity";
	
	// リソースID
	protected static final int SE_PUSH_ID               = R.raw.brg_push;
	protected static final int TITLE_NAME_ID            = R.string.app_name;
	protected static final int ICON_ID                  = R.drawable.app_icon;
	protected static final int LARGE_ICON_ID            = R.drawable.app_icon;
	protected static final int NOTIFICATION_ICON_ID     = R.raw.notification_icon;
	
	// SenderID(登録時の値)
	protected static final String SENDER_ID				= "YOUR_GCM_SENDER_ID";
	
	// 端末情報
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getTimeZone()
	{
		// Pattern "Z" formats the current offset as a sign and four digits, e.g. "+0900" for nine
		// hours ahead of UTC. It is taken at the current instant, so daylight saving is included.
		SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
		sdf.setTimeZone(TimeZone.getDefault()); 
		return sdf.format(new Date());
	}
	
	public static String getLanguage()
	{
		String language = Locale.getDefault().getLanguage();		// "ko", "en", "ja"
		// Keeps only the text before any hyphen, e.g. "en-US" would become "en"; a code without a
		// hyphen is returned unchanged.
		language = language.split("-")[0];
		return language;
	}
	
	/**
	 * Tries ANDROID_ID first, then the telephony device id when that is null or empty. Returns
	 * null when neither yields a value, so callers must handle null.
	 */
	public String getDeviceId(Context context)
	{
		String androidId	 = null;
		
		//-------------------------------------
		// android_id
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if( androidId==null || androidId.equals("") )
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			androidId = telephonyManager.getDeviceId();
		}
		if( androidId==null || androidId.equals("") )
		{
			androidId = null;
		}

		return androidId;
	}
	

	//-------------------------------------
	// Push
	
	/**
	 * デバイストークの取得を開始する
	 * @param activity
	 */
	public void startGetDeviceToken(Activity activity)
	{
		// Registration starts only when Play services report success; otherwise _checkPlayServices
		// may show a resolution dialog and nothing is started.
		if( _checkPlayServices(activity)==true )
		{
	        // デバイストークン取得処理を開始する
	        Intent intent = new Intent(activity, RegistrationIntentService.class);
	        activity.startService(intent);
		}
	}
	
	/**
	 * デバイストークンを設定する
	 * 保持し、ユニティにコールバックを送信する
	 * @param sDeviceToken デバイストークン
	 */
	public static void setDeviceToken(String sDeviceToken)
	{
		m_sDeviceToken = sDeviceToken;
		// Each token is also sent to the Unity GameObject "Pnote" through its deviceTokenCallback
		// method, so Unity learns of refreshed tokens as well.
		UnityPlayer.UnitySendMessage("Pnote","deviceTokenCallback", sDeviceToken);
	}
	
	/**
	 * デバイストークンを取得する
	 * @return デバイストークン
	 */
	public static String getDeviceToken()
	{
		return m_sDeviceToken;
	}
	
	/**
	 * デバイストークンが取得済みか確認する
	 * @return true : 取得済み, false : 取得されていない
	 */
	public static boolean isAvailableDeviceToken()
	{
		// The token starts as an empty string, so this is false until the first token arrives.
		return !m_sDeviceToken.isEmpty();
	}
	
	/**
	 * 呼び出し引数を設定する
	 */
	public static void setPnoteLaunch(String sLaunch)
	{
		m_sPnoteLaunch = sLaunch;
	}
	
	/**
	 * メッセージIDを設定する
	 */
	public static void setPnoteMid(String sMid)
	{
		m_sPnoteMid = sMid;
	}
	
	/**
	 * 呼び出し引数を取得する
	 */
	public static String getPnoteLaunch()
	{
		return m_sPnoteLaunch;
	}
	
	/**
	 * メッセージIDを取得する
	 */
	public static String getPnoteMid()
	{
		return m_sPnoteMid;
	}
	
	/**
	 * 起動パラメータをクリアする
	 */
	public static void clearPnoteParam()
	{
		// Returns both values to "", the same state as when a push message carried neither.
		m_sPnoteLaunch = "";
		m_sPnoteMid = "";
	}
	
	
	//-------------------------------------
	// Twitter
	
	// twitterコールバック定数
	public static final String TWITTER_CALLBACK_URL = "com.calvotor.wee://twitter";
	
	// Twitter認証結果
	public static void setTwitterVerifierResult(int src)
	{
		// 0 is the initial state meaning no callback yet; IntentReceiver sets 1 with a verifier
		// and -1 without.
		m_nTwitterVerifierResult = src;
	}

	/**
	 * 認証OAuth中,認証結果を確認
	 */
	public static int getTwitterVerifierResult()
	{
		return m_nTwitterVerifierResult;
	}

	/**
	 * OAuthVerifier設定
	 * @param src 認証Verifier値
	 */
	public static void setTwitterVerifier(String src)
	{
		m_sTwitterVerifier = src;
	}

	/**
	 * OAuthVerifier取得
	 * @return 認証Verifier値
	 */
	public static String getTwitterVerifier()
	{
		return m_sTwitterVerifier;
	}
	
	//-------------------------------------
	// ATOM
	
	/**
	 * ATOM CID 設定
	 */
	public static void setAtomCID(String cid)
	{
		m_sAtomCID = cid;
	}
	
	/**
	 * ATOM CID 取得 (取得後クリア)
	 */
	public static String getAtomCID()
	{
		// Read-and-clear: a second call returns "" until IntentReceiver stores a new cid.
		String tmp = m_sAtomCID;
		m_sAtomCID = "";
		return tmp;
	}
	
	/**
	 * ATOM Serial 設定
	 */
	public static void setAtomSerial(String serial)
	{
		m_sAtomSerial = serial;
	}
	
	/**
	 * ATOM Serial 取得 (取得後クリア)
	 */
	public static String getAtomSerial()
	{
		// Same read-and-clear rule as getAtomCID.
		String tmp   = m_sAtomSerial;
		m_sAtomSerial = "";
		return tmp;
	}

	
	//-------------------------------------
	// Notification
	
	/**
	 * ローカルPush登録
	 */
	public static void setLocalNotification(Activity activity, int requestId, String message, long unixtime)
	{
		Context context  = activity.getApplicationContext();
		Intent intent    = new Intent(context, LocalNotificationReceiver.class);
		
		intent.putExtra("alert", message);
		// The badge goes as the string "0" because LocalNotificationReceiver parses it from a
		// string; zero leaves the count unset.
		intent.putExtra("badge", "0");
		// The request code identifies the alarm: scheduling again with the same requestId replaces
		// the earlier PendingIntent's extras, while different ids coexist.
		PendingIntent p = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager aM = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// unixtime is in seconds and converted to milliseconds, e.g. 60 becomes 60,000. RTC_WAKEUP
		// wakes the device when it fires.
		aM.set(AlarmManager.RTC_WAKEUP, unixtime * 1000, p);
	}
	
	/**
	 * ローカルPush解除
	 */
	public static void cancelLocalNotification(Activity activity, int requestId)
	{
		Context context  = activity.getApplicationContext();
		Intent intent    = new Intent(context, LocalNotificationReceiver.class);
		// Extras are ignored when PendingIntents are matched, so the same receiver and requestId
		// find the alarm made by setLocalNotification, which cancel then removes.
		PendingIntent p  = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager aM = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		aM.cancel(p);
	}
	
	//-------------------------------------
	// ユーザー情報保存周り
	
	/**
	 * ユーザーID保存のファイルパスを取得する
	 */
	public static String getFilePath()
	{
		// Goes through _getFile, so the directory is created if missing.
		return _getFile().getPath();
	}
	
	/**
	 * ファイルに書き込み
	 */
	public static boolean writeUserId(String record)
	{
		boolean bWriteSuccess = false;
		
		// 書き込み可能か？
		if(isExternalStorageWritable() == true)
		{
			// ファイルを取得
			File file = _getFile();
			// Opens without append, so each write replaces the whole file.
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				// 書き込み
				fos.write( record.getBytes() );
				// True only when the write completes; unwritable storage or an IOException yields
				// false.
				bWriteSuccess = true;
			}
			catch (IOException e)
			{
				bWriteSuccess = false;
			}
		}
		
		// リターン
		return bWriteSuccess;
	}
	
	/**
	 * ファイル読み込み
	 */
	public static String readUserId()
	{
		// Error texts are returned in place of an id when storage is unreadable, the file is
		// missing or reading fails, so callers must tell them apart from a real id. Only the first
		// line is read, and an empty file gives null.
		String resultValue = null;
		
		// 読み込み可能か？
		if(isExternalStorageReadable() == false)
		{
			resultValue = "ExternalStrage Unreadable";
		}
		else
		{
			// ファイルを取得
			File file = _getFile();
			if(file.exists() == false)
			{
				resultValue = "File not exists";
			}
			else
			{
				try (FileInputStream fis = new FileInputStream(file);
					BufferedReader br = new BufferedReader( new InputStreamReader(fis, "UTF-8"), 256 ))
				{
					// UserIDを返す
					resultValue = br.readLine();
				}
				catch (IOException e)
				{
					resultValue = "IO Exception";
				}
			}
		}
		
		// リターン
		return resultValue;
	}
	
	/**
	 * 外部ストレージ書き込み判定
	 */
	public static boolean isExternalStorageWritable()
	{
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * 外部ストレージ読み込み判定
	 */
	public static boolean isExternalStorageReadable()
	{
		String state = Environment.getExternalStorageState();
	    // A read-only mount also counts as readable.
	    return Environment.MEDIA_MOUNTED.equals(state)||
	    	   Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	
	//-------------------------------------
	// その他
	
	/**
	 * 現在のサウンド設定を取得する
	 * @param activity
	 * @return 0.0fから1.0f
	 */
	public static float getSoundVolume(Activity activity)
	{
		Context context = activity.getApplicationContext();
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Uses the music stream; e.g. level 7 of a maximum 15 gives about 0.47.
		float fVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float fVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// ゼロ除算回避
		if( fVolumeMax>0.0f )
		{
			fVolume = fVolume / fVolumeMax;
		}
		else
		{
			fVolume = 0.0f;
		}
		
		return fVolume;
	}
	
	//-------------------------------------
	// デバッグ用
	
	public static void debugNotification(Activity activity, String message, boolean sound)
	{
		Context context  = activity.getApplicationContext();
		String soundName = "";
		
		// "brg_push" passes the prefix test in generateNotification, so the sound plays; the empty
		// string plays none.
		if(sound == true)	{ soundName = "brg_push"; }
		MyGcmListenerService.generateNotification(context, message, 0, soundName);
	}
	
	// Private
	private static File _getFile()
	{
		File sega_dir = Environment.getExternalStorageDirectory();
		
		// Pathが存在しない場合作る
		File game_dir = new File(sega_dir.getPath() + "/sega/" + PACKAGE_NAME);
		if(game_dir.exists() == false)
		{
			// Creates any missing parent directories before the file path is built.
			game_dir.mkdirs();
		}
		
		// ファイルを取得
		return new File( game_dir.getPath() + "/" + m_sFileName );
	}
	
	private boolean _checkPlayServices(Activity activity)
	{
		// Request code passed to the resolution dialog, which the platform uses when starting the
		// resolving activity.
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		boolean result = false;
		
		Context context = activity.getApplicationContext();
	    GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
	    // result stays false unless the availability check returns SUCCESS.
	    if(gApi != null)
    	{
	    	int resultCode = gApi.isGooglePlayServicesAvailable(context);
	    	if(resultCode != ConnectionResult.SUCCESS)
			{
	    		Log.i("[BrgUtil]", "isGooglePlayServicesAvailable Failed.");
	    		
	    		// エラーダイアログを表示
	    		if(gApi.isUserResolvableError(resultCode))
				{
	    			gApi.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
	    		else
				{
					Log.i("[BrgUtil]", "This device is not supported.");
				}
			}
	    	else
			{
	    		result = true;
			}
    	}

	    // リターン
	    return result;
	}
	
	//-------------------------------------
	// Member
	
	// Push関連
	private static String m_sPnoteLaunch	= "";
	private static String m_sPnoteMid		= "";
	private static String m_sDeviceToken	= "";
	
	// Twitter関連
	private static int    m_nTwitterVerifierResult = 0;
	private static String m_sTwitterVerifier = "";
	
	// ATOM関連
	private static String m_sAtomCID    	 = "";
	private static String m_sAtomSerial      = "";
	
	/**
	 * Name of the user-id file that _getFile places in the game directory.
	 */
	private static String m_sFileName		 = "wee_uid.dat";
}
