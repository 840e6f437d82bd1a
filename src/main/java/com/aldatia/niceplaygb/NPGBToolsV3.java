package com.aldatia.niceplaygb;

import android.content.Context;

import com.aldatia.auth.util.NPUtil;

public class NPGBToolsV3 {
	/**
	 * @return the app's string of that name, or "" when it has none (the callers then use English)
	 */
	public static String getStringByName(Context context, String name)
	{
		return NPUtil.getStringFromXml(context, name);
	}
}
