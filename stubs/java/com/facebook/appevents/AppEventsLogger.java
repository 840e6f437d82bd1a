// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): the real SDK
// needs an app registered with the ad service. It logs the activation.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
