package com.norvero.SurfingGame;

import android.content.Context;
import android.view.Gravity;

public class Var
{
	// The bonus day follows the server time, in local seconds.
	public static boolean isUsingServerTime = true;
	
	// Where the platform shows the feature view.
	public static final int FEATURE_VIEW_RECT_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	
	// coinSkus and coinCount pair up by index, so they must have the same length.
	public static void CheckIds(Context context)
	{
		if (MainActivity.coinSkus.length != MainActivity.coinCount.length)
			LogUtils.purchase("coinSkus has " + MainActivity.coinSkus.length + " ids but coinCount has "
					+ MainActivity.coinCount.length + " counts");
	}
}
