package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine's side of the messages: it logs what the game's scripts would be told. */
public class UnityPlayer
{
	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}
}
