package com.aldatia.niceplaygb;

import android.util.Log;

/**
 * Billing log. Debug and info lines are written only in debug mode; errors always.
 */
public class NPGBLog {
	private static final String TAG = "NicePlayGBillingV3";
	private static boolean debugMode = false;

	public static void SetDebugMode(boolean debug)
	{
		debugMode = debug;
	}

	public static void d(String msg)
	{
		if(debugMode)
			Log.d(TAG, msg);
	}

	public static void i(String msg)
	{
		if(debugMode)
			Log.i(TAG, msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
}
