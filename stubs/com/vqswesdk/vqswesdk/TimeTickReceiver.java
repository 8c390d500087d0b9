package com.vqswesdk.vqswesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for the SDK's time-tick receiver that MainActivity registers: it logs each tick. */
public class TimeTickReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("TimeTick", intent.getAction());
	}
}
