package com.aldatia.auth.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK's views need no generated R class.
 */
public class NPUtil {
    /**
     * @return the drawable's id, or 0 when the app has no drawable of that name
     */
    public static int getIDFromDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * @return the string's text, or "" when the app has no string of that name
     */
    public static String getStringFromXml(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
