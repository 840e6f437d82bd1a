package com.aldatia.niceplaygb;

import android.content.Context;

public class NPGBToolsV3 {
	/**
	 * @return the app's string of that name, or "" when it has none (the callers then use English)
	 */
	public static String getStringByName(Context context, String name)
	{
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if(id == 0)
			return "";
		return context.getString(id);
	}
}
