/*
 * Keeps the activity and a showing flag in static fields, set by onCreate, which also hands
 * DGlobalPrefences the default preferences. The handler logs every message, sets the flag on codes
 * 9 or 17, and clears it on 16, calling the close listener.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Stand-in for the ad and cross-promotion platform, which can't be had: its placeholder small
 * full screen is ready once onCreate has run, and its handler acts on the message codes that
 * MainActivity sends. The server time is this machine's clock.
 */
public class Platform
{
	private static final String TAG = "Platform";
	private static Activity activity;
	private static boolean fullScreenSmallShowing;
	private static Resources.FullScreenCloseListener closeListener;

	public static void setFull_Admob_ID(String id)
	{
		Log.i(TAG, "admob id " + id);
	}

	public static void onCreate(Activity act, boolean fullScreen, boolean featureView)
	{
		activity = act;
		fullScreenSmallShowing = false;
		DGlobalPrefences.setPreferences(PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext()));
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static boolean isFullScreenSmallIsReady()
	{
		return activity != null;
	}

	public static boolean isFullScreenSmallShowing()
	{
		return fullScreenSmallShowing;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener)
	{
		listener.onServerTimeRecived(System.currentTimeMillis() / 1000);
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener)
	{
		closeListener = listener;
	}

	public static Handler getHandler(Activity act)
	{
		return new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Log.i(TAG, "message " + msg.what + " " + msg.obj);
				if (msg.what == 9 || msg.what == 17)
					fullScreenSmallShowing = true;
				else if (msg.what == 16 && fullScreenSmallShowing)
				{
					fullScreenSmallShowing = false;
					if (closeListener != null)
						closeListener.onFullSCreenClosed();
				}
			}
		};
	}

	public static void onStart()
	{
		Log.i(TAG, "onStart");
	}

	public static void onStop()
	{
		Log.i(TAG, "onStop");
	}

	public static void onResume()
	{
		Log.i(TAG, "onResume");
	}

	public static void onPause()
	{
		Log.i(TAG, "onPause");
	}

	public static void onDestroy()
	{
		activity = null;
		fullScreenSmallShowing = false;
	}
}
