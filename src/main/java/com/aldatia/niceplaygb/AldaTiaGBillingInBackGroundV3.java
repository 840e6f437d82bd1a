/*
 * Keeps the receipts that still await the trade server as one JSON array in SharedPreferences,
 * rewritten whole on every change. saveData loads the array, appends {"url", "jobj"} and stores it
 * again. deleteVerifyFinishData rebuilds the array without the entries whose jobj.tradeid matches.
 * load turns a missing or empty value, and also unreadable text, into an empty array. BundletoJson
 * copies each Bundle key and value into a JSONObject.
 */
package com.aldatia.niceplaygb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the receipts that still have to reach the trade server, in SharedPreferences
 * "GoogleBilling" under "niceplaykeyjson": a JSON array of {"url": …, "jobj": {"tradeid": …, …}}.
 */
public class AldaTiaGBillingInBackGroundV3 {
	private static final String PREFS = "GoogleBilling";
	private static final String KEY = "niceplaykeyjson";

	public static JSONObject BundletoJson(Bundle b) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (String key : b.keySet())
			json.put(key, b.get(key));
		return json;
	}

	public static void saveData(Context context, String url, JSONObject jobj) throws JSONException
	{
		JSONArray saved = load(context);
		JSONObject entry = new JSONObject();
		entry.put("url", url);
		entry.put("jobj", jobj);
		saved.put(entry);
		store(context, saved);
	}

	/**
	 * Removes every kept receipt of that trade.
	 */
	public static void deleteVerifyFinishData(Context context, String tradeid)
	{
		JSONArray saved = load(context);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < saved.length(); i++) {
			JSONObject entry = saved.optJSONObject(i);
			// Non-object elements are dropped along with the matches; with [T1, T2, T1] and
			// tradeid T1 only [T2] is stored.
			if (entry != null && !entry.optJSONObject("jobj").optString("tradeid").equals(tradeid))
				kept.put(entry);
		}
		store(context, kept);
	}

	private static JSONArray load(Context context)
	{
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
		try {
			return json.isEmpty() ? new JSONArray() : new JSONArray(json);
		} catch (JSONException e) {
			// The next saveData or delete then overwrites the unreadable text, so the receipts it
			// held are lost.
			NPGBLog.e("stored receipts unreadable: " + e);
			return new JSONArray();
		}
	}

	private static void store(Context context, JSONArray saved)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY, saved.toString());
		// commit writes before returning, so a load straight after sees this array.
		editor.commit();
	}
}
