/*
 * Writes warning-level log lines under a general tag or a purchase tag.
 */
package com.norvero.SurfingGame;

import android.util.Log;

public class LogUtils
{
	static public void out(String msg)
	{
		Log.w("doodle", msg);
	}
	//internal purchase
	static public void purchase(String msg)
	{
		Log.w("purchase", msg);
	}
}
