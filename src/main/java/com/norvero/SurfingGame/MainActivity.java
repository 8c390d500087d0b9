/*
 * Hosts the Unity game activity and exposes public methods for ads, billing, sharing, toasts,
 * ratings, reminder notifications, daily bonus counters and device info. Most requests that touch
 * the UI are posted as message codes to MyHandler. MyHandler runs them on the thread that built
 * the activity, and it forwards ad requests to the Platform handler only once Platform has an
 * activity. onCreate must run first: it loads the ads-free and notification flags from
 * preferences, sets up Platform listeners and server time, creates the PurchaseHelper and queues
 * billing creation. Lifecycle callbacks are passed on to Platform, Flurry and the purchase helper.
 */
package com.norvero.SurfingGame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vqswesdk.vqswesdk.TimeTickReceiver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Message codes handled by MyHandler; they share one switch with MSG_CALL_BILLING, so every
	 * code must stay distinct.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FAKE_LOADING_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	private final int HANDLER_BILLING_CREATE = 8;
	private final int HANDLER_SHOW_TOAST_LONG = 9;
	private final int HANDLER_SHOW_TOAST_SHORT = 10;
	
	/**
	 * Created during field initialisation, so the no-argument Handler binds to the looper of the
	 * thread constructing the activity, which is the main thread. Every queued request later runs
	 * there, whichever thread sent it.
	 */
	private MyHandler myHandler = new MyHandler();
	private PurchaseHelper purchaseHelper;
	/**
	 * Set to the current time in onCreate and never moved afterwards.
	 */
	private long endLoadingTime;
	/**
	 * Preferences file named adsFree, holding both the adsFree and notification keys; null until
	 * onCreate assigns it.
	 */
	private SharedPreferences prefs;
	/**
	 * Full-window overlay added in onCreate and hidden only by HANDLER_FAKE_LOADING_HIDE.
	 */
	private RelativeLayout fakeLoading;
	
	/**
	 * Replaced by Build.VERSION.SDK_INT in onCreate; 8 stays only if that read throws.
	 */
	private int API_LEVEL = 8;
	/**
	 * Available memory in megabytes, captured once in onCreate.
	 */
	private long phoneMemory = 0;
	
	/**
	 * Loaded from prefs in onCreate; gates the ad show and ready methods.
	 */
	private boolean adsFree;
	/**
	 * True until onCreate loads the stored flag; setNotificationAlarm reads it to decide whether
	 * to reschedule.
	 */
	private boolean isNotificationOn = true;
	private TimeTickReceiver mReceiver;
	
	/**
	 * ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, not in the
	 * manifest; onDestroy unregisters this same instance.
	 */
	private void registerReceiver()
	{
		mReceiver = new TimeTickReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(mReceiver, filter); 
	}
	
	//check Network
	public boolean CheckNetworkAccess()
	{
		// Returns false when there is no active network, when it is not connected, or when the
		// lookup throws.
		boolean flag = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (null != networkinfo)
			{
				flag = networkinfo.isConnected();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	// get Memory
	public long _GetPhoneMemory(Context cxt)
	{
		long memory = 0;
		try
		{
			ActivityManager am = (ActivityManager) cxt
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memInfo);
			// Shifting right by 20 divides by 1,048,576, giving whole megabytes: 1,610,612,736
			// bytes becomes 1536. Any failure leaves 0.
			memory = memInfo.availMem >> 20;// 2^20 = 1M
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return memory;
	}
	
	// API_LEVEL
	public int getAPILevel()
	{
		return API_LEVEL;
	}
	
	// get Memory
	public long getPhoneMemory()
	{
		return phoneMemory;
	}
	
	// get Phone Model
	public String getModel()
	{
		return android.os.Build.MODEL;
	}

	public void flurryLogEvent(String eventId)
	{
		FlurryAgent.logEvent(eventId);
	}
	
	/**
	 * Sends one event carrying a single key/value parameter wrapped in a fresh map.
	 */
	public void flurryLogEventMap(String eventId, String key, String value)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		FlurryAgent.logEvent(eventId, map);
	}
	
	/**
	 * Hands the static SKU list to purchaseHelper before queuing billing creation, so
	 * purchaseHelper must already exist; onCreate calls this right after constructing it.
	 */
	public void internalCreateBilling(){
		purchaseHelper.coinSkus = coinSkus;
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	
	public static final int MSG_CALL_BILLING = 100001;
	
	/**
	 * The id travels as the message object; MyHandler passes it to PurchaseHelper.callBilling on
	 * the handler thread.
	 */
	public void internalBilling(String id){
		myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, id));
	}
	/**
	 * coinSkus and coinCount both have 13 entries lined up by position: index 1 is coin_499 with
	 * 13000, and index 7 is gold_499 with 130.
	 */
	public static String[] coinSkus = {"coin_199", "coin_499", "coin_999",
		"coin_1999", "coin_4999", "coin_9999", "gold_199", 
		"gold_499", "gold_999", "gold_1999", "gold_4999", "gold_9999", "hotsail_499"};
	public static int[] coinCount = {5000, 13000, 30000, 65000, 170000, 350000, 50, 130, 300, 650, 1700, 3500, 0};	
	
	/**
	 * Hiding goes through the handler because views must be changed on the thread that created
	 * them.
	 */
	public void internalHideFakeLoading(){
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	/**
	 * Returns -1 once Platform reports the small full-screen ad ready. Otherwise it returns
	 * endLoadingTime minus now, which is zero or negative after onCreate: 2.5 seconds later it
	 * gives -2500.
	 */
	public long internalGetTimeLeft(){
		if(Platform.isFullScreenSmallIsReady() == true)
			return -1;
		return endLoadingTime - System.currentTimeMillis();
	}
	
	public void internalMoreGames(){
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	public void internalRating(){
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	
	public boolean internalIsAdsFree(){
		return adsFree;
	}
	/**
	 * Builds the share intent on the UI thread. A null or empty path, or one that is not an
	 * existing regular file, falls back to a text message with a store link; otherwise the file is
	 * sent as a PNG stream.
	 */
	public void shareImage(final String filePath, final String msg,final int bestScore){
		this.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						boolean isInternal = false;
						Intent share = new Intent(Intent.ACTION_SEND); 
						     
						if(filePath == null || filePath.equals(""))
							isInternal = true;
						
						File f = null;
						if(!isInternal)
						{
							f = new File(filePath);
							if(f == null || !f.exists() || !f.isFile())
								isInternal  = true;
						}
						
						if(isInternal)
						{
							share.setType("text/plain");
							 String app_name = getString(R.string.app_name);
							// The text combines the caller's msg, the quoted app name, bestScore
							// and a store URL built from this package's name.
							share.putExtra(Intent.EXTRA_TEXT,msg+"\""+app_name+"\" This game is so AWESOME！My best score is "+bestScore+",come and beat me now！Download from Google Play! "
									+ "https://play.google.com/store/apps/details?id=" +getPackageName()+"&referrer=utm_source%3Dshare");
						}
						else
						{
							share.setType("image/png");
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f)); 
						}

						 
						share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));  
						 
						// setFlags replaces any flags already on the intent rather than adding to
						// them.
						share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						 
						// The chooser makes the user pick the target app each time.
						MainActivity.this.startActivity(Intent.createChooser(share, "Share image using")); 
					}
				}
			);
	}
	/**
	 * Show requests are dropped while adsFree is true.
	 */
	public void internalShowFullScreenSmall(){
			Log.i("tag", " adsFree="+adsFree);
			if(adsFree == false)
				myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
	}
	
	public boolean isNotificationOn()
	{
		return this.isNotificationOn;
	}
	
	public void internalShowFullScreenExitSmall(){
		Log.e("tag", " adsFree="+adsFree);
			if(adsFree == false)
				myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}
	
	/**
	 * Not gated by adsFree, so an ad already on screen can still be hidden when adsFree is true.
	 */
	public void internalHideFullScreenSmall()
	{
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public boolean internalIsFullScreenSmallShowing(){
			return Platform.isFullScreenSmallShowing();
	}
	
	/**
	 * The toast is made on the handler thread; a null string is ignored there.
	 */
	public void showToastLong(String str){
		try{
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, str));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void showToastShort(String str){
		try{
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, str));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports false while adsFree is true, whatever Platform says.
	 */
	public boolean internalIsFulScreenSmallReady(){
		Log.i("tag", " adsFree="+adsFree);
		if(adsFree)
			return false;
		return Platform.isFullScreenSmallIsReady();
	}
	
	public void internalShowFeatureView(){
			Log.i("tag", " adsFree="+adsFree);
			if(adsFree == false)
				myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	
	public void internalHideFeatureView(){
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	/**
	 * Local device time in whole seconds, the same unit as serverTime.
	 */
	public long internalGetSystemTime(){
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Both bonus calls key off DGlobalPrefences.serverTime, which onCreate sets either from the
	 * server listener or from local seconds.
	 */
	public void internalSetBonusCount(){
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}
	public int internalGetBonusCount(){
		return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	}
	
	public int internalGetBonusAlreadyGet(){
		return DGlobalPrefences.GetBonusAlreadyGet();
	}
	
	
	/**
	 * Writes to prefs only when the value changes, and commit saves synchronously. If the write
	 * throws, it is logged, but the in-memory flag is already updated.
	 */
	public void setAdsFree(boolean flag){
		if(adsFree != flag){
			adsFree = flag;
			try{
				prefs.edit().putBoolean("adsFree", adsFree).commit(); 
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears existing reminders unconditionally, then reschedules only if notifications are on. It
	 * picks the bonus-pending texts when GetBonusAlreadyGet returns less than 7.
	 */
	public void setNotificationAlarm(){
		MyReceiver.cancelAll(this);
		if(isNotificationOn() == true)
			MyReceiver.add(this, DGlobalPrefences.GetBonusAlreadyGet() < 7);
	}
	
	/**
	 * Saves the flag but leaves scheduled alarms alone; setNotificationAlarm must be called
	 * afterwards for the change to take effect.
	 */
	public void setNotificationStatus(boolean flag){
		isNotificationOn = flag;
		try{
			prefs.edit().putBoolean("notification", isNotificationOn).commit(); 
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public long internalGetServerTime(){
		Log.i("tag", " get server time:"+DGlobalPrefences.serverTime);
		return DGlobalPrefences.serverTime;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		// The receiver, memory and API level are handled before super.onCreate. Later steps keep a
		// fixed order: purchaseHelper is built before internalCreateBilling, which reads it.
		registerReceiver();
		
		// get phone info
		try
		{
			phoneMemory = _GetPhoneMemory(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			API_LEVEL = android.os.Build.VERSION.SDK_INT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onCreate(savedInstanceState);
		//keep ON
		try
		{
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The overlay is added on top of the content set by super.onCreate and fills the whole
		// window.
		fakeLoading = (RelativeLayout) View.inflate(this, R.layout.fake_loading, null);
		addContentView(fakeLoading, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Var.CheckIds(this);
		
		prefs = getSharedPreferences("adsFree", Context.MODE_PRIVATE);
		
		adsFree = prefs.getBoolean("adsFree", false);
		isNotificationOn = prefs.getBoolean("notification", true);
		
		Platform.setFull_Admob_ID("YOUR_ADMOB_AD_UNIT_ID");
			Platform.onCreate(this, true, true);
		
		// With server time on, serverTime is filled in whenever the listener fires, shifted by the
		// local time-zone offset; otherwise it is set at once to local seconds.
		if(Var.isUsingServerTime){
			Platform.setGetServerTimeListener(new Resources.GetServerTimeListener(){

				@Override
				public void onServerTimeRecived(long time)
				{
					// The log prints serverTime as whole days and leftover seconds: 1,000,000
					// gives 11 and 49,600.
					DGlobalPrefences.serverTime = time+DGlobalPrefences.GetTimeZoneOffsetSecond();
					// 86400 seconds per day
					LogUtils.out("--servertime: "+DGlobalPrefences.serverTime/86400L+"  "+DGlobalPrefences.serverTime%86400L);
				}});
		}else{
			DGlobalPrefences.serverTime = System.currentTimeMillis()/1000;
		}
		
		// When Platform closes its full-screen ad, the Unity object named Platform gets
		// HideFullScreenSmallFromAndroid, keeping the game's state in step.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener(){

			@Override
			public void onFullSCreenClosed()
			{
				LogUtils.out("doodle platform full screen closed!");
				
				UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
			}});
		
		endLoadingTime = System.currentTimeMillis();
		
		//create billing
		purchaseHelper = new PurchaseHelper(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		internalCreateBilling();
	}
	
	/**
	 * Runs queued requests on the activity's thread. The ad cases forward a code to Platform's
	 * handler only when Platform.getActivity() is non-null, so requests made earlier are dropped,
	 * not delayed.
	 */
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg)
		{
			// the numeric codes below are message ids of the platform's handler
			try{
				// A single try around the switch logs any failing case, and the handler keeps
				// serving later messages.
				switch(msg.what)
				{
				case HANDLER_RATING:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// If nothing handles the market: URI, startActivity throws and a toast is
					// shown instead.
					intent.setData(Uri.parse("market://details?id="+getPackageName()));
					try{
						startActivity(intent);
					}
					catch (Exception e)
					{
						Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
					}
					break;
					
				case HANDLER_FEATURE_VIEW_SHOW:
					LogUtils.out("show feature view!");
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).
						sendMessage(Message.obtain(Platform.getHandler(MainActivity.this),
								5, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
					}
					break;
				
				case HANDLER_FEATURE_VIEW_HIDE:
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).
						sendEmptyMessage(6);
					}
					
					break;
					
				case HANDLER_FAKE_LOADING_HIDE:
					fakeLoading.setVisibility(View.GONE);
					break;
					
				case HANDLER_MOREGAMES:
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).
						sendEmptyMessage(2);
					}
					break;
					
				case HANDLER_FULL_SCREEN_SMALL_SHOW:
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).
						sendEmptyMessage(9);
					}
					break;
					
				case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
					LogUtils.out("show full screen small exit!");
					if(Platform.getActivity()!=null){
						// Unlike the other forwards, this one carries a Boolean true as the
						// message object.
						Message showExitSmallMsg = Platform.getHandler(MainActivity.this).obtainMessage(17, true);
						Platform.getHandler(MainActivity.this).sendMessage(showExitSmallMsg);
					}
					break;
					
				case HANDLER_FULL_SCREEN_SMALL_HIDE:
					LogUtils.out("hide full screen small");
					if(Platform.getActivity()!=null){
						Platform.getHandler(MainActivity.this).
						sendEmptyMessage(16);
					}
					break;
					
				case HANDLER_BILLING_CREATE:
					LogUtils.out("handler billing create");
					purchaseHelper.createBilling();
					break;
					
				case HANDLER_SHOW_TOAST_LONG:
					if(msg.obj != null)
						Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
					
				case HANDLER_SHOW_TOAST_SHORT:
					if(msg.obj != null)
						Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
					
				// obj is the id passed to internalBilling.
				case MSG_CALL_BILLING:
					// The cast relies on internalBilling having put a String here.
					purchaseHelper.callBilling((String)msg.obj);
					break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver created at the start of onCreate.
		unregisterReceiver(mReceiver);
		Platform.onDestroy();
		purchaseHelper.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop, so the two stay paired.
		Platform.onStart();
		//flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		//flurry
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PurchaseHelper sees every result first; only results it does not claim reach the
		// superclass.
		if (!purchaseHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed only while the small full-screen ad shows. The ad is hidden and Unity
		// is told, as the close listener does; otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && internalIsFullScreenSmallShowing()){
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
