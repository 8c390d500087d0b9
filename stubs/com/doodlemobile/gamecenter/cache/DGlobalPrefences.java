package com.doodlemobile.gamecenter.cache;

import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * Replacement for the platform's saved daily-bonus state, kept in the SharedPreferences that
 * Platform.onCreate hands it. Days are time / 86400 of the seconds given.
 */
public class DGlobalPrefences
{
	public static long serverTime;
	private static SharedPreferences prefs;

	public static void setPreferences(SharedPreferences preferences)
	{
		prefs = preferences;
	}

	public static int GetTimeZoneOffsetSecond()
	{
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	public static void SetBonusDay(long time)
	{
		long day = time / 86400;
		long last = prefs.getLong("bonusDay", Long.MIN_VALUE);
		if (last == day)
			return;
		int count = last == day - 1 ? GetBonusAlreadyGet() + 1 : 1;
		prefs.edit().putLong("bonusDay", day).putInt("bonusCount", count).commit();
	}

	public static int GetBonusDayCount(long time)
	{
		long day = time / 86400;
		return (int) (day - prefs.getLong("bonusDay", day - 2));
	}

	public static int GetBonusAlreadyGet()
	{
		return prefs.getInt("bonusCount", 0);
	}
}
