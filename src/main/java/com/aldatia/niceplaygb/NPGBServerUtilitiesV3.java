package com.aldatia.niceplaygb;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Calls to the channel's trade server. The URLs are settings: SetDomain in AldaTiaGBillingV3
 * rewrites the first two, and a test points all three at its own server.
 */
public class NPGBServerUtilitiesV3 {
	public static String TradeInfoUrl = "https://trade.example/IAP/MobileCreate";
	public static String VerifyReceiptUrl = "https://trade.example/IAP/MobileReceipt";
	public static String DebugLogUrl = "https://trade.example/IAP/DebugLog";

	private static final int TIMEOUT = 15000;

	/**
	 * Sends the bundle as the URL-encoded query of a GET request.
	 *
	 * @return the server's JSON answer, or null on any failure
	 */
	public static JSONObject getTradeInfoWithGet(Context context, Bundle b, String url)
	{
		try {
			StringBuilder query = new StringBuilder();
			for (String key : b.keySet()) {
				if (query.length() > 0)
					query.append("&");
				query.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(b.get(key)), "UTF-8"));
			}
			return new JSONObject(get(url + "?" + query));
		} catch (Exception e) {
			NPGBLog.e("getTradeInfoWithGet " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Reports one line of the billing flow to the server; failures are dropped.
	 */
	public static void sendDebugLog(String functionname, String key1, String status, String message)
	{
		Bundle b = new Bundle();
		b.putString("FunctionName", functionname);
		b.putString("Key1", key1);
		b.putString("Status", status);
		b.putString("Message", message);
		getTradeInfoWithGet(null, b, DebugLogUrl);
	}

	private static String get(String url) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
