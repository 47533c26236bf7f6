package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the game engine, not rebuilt here): only the member that
 * com.ads.util calls. A message to a game object is logged, as "object.method(message)".
 */
public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
