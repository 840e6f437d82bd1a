// Stand-in for the channel's event SDK (com.aldatia.niceplayevent.AldaTiaEvent): each event is
// logged under the tag "AldaTiaEvent" with its value and its Bundle, where the real SDK sends it on.
package com.aldatia.niceplayevent;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class AldaTiaEvent {
    public static final String TAG = "AldaTiaEvent";

    public AldaTiaEvent(Context context) {
    }

    public static void initAppsFlyerSDK(Application application) {
        Log.i(TAG, "initAppsFlyerSDK " + application.getPackageName());
    }

    public void logEvent(String name, Bundle bundle) {
        Log.i(TAG, name + " " + toText(bundle));
    }

    public void logEvent(String name, long valueToSum, Bundle bundle) {
        Log.i(TAG, name + " " + valueToSum + " " + toText(bundle));
    }

    private static String toText(Bundle bundle) {
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : bundle.keySet())
            values.put(key, bundle.get(key));
        return values.toString();
    }
}
