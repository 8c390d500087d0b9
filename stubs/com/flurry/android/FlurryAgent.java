package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the Flurry analytics service: it logs each event with its parameters, and each session's start and end. */
public class FlurryAgent
{
	private static final String TAG = "Flurry";

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}
}
