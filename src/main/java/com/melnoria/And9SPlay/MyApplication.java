/*
 * Application subclass whose onCreate sets up SDKs once per process start. It enables AppsFlyer
 * debug logging and passes this application to AldaTiaEvent.initAppsFlyerSDK. It then turns on SSL
 * for NPPlayGameSDK before initializing it with appid and apikey, so the flag is set before that
 * call.
 */
package com.melnoria.And9SPlay;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;

public class MyApplication extends Application {

    private String appid = "YOUR_APP_ID";
    private String apikey = "YOUR_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // AppsFlyer SDK
        AppsFlyerLib.getInstance().setDebugLog(true);
        AldaTiaEvent.initAppsFlyerSDK(this);


        NPPlayGameSDK.setSSL(true);
        NPPlayGameSDK.getInstance().initPlayGameServices(this, appid, apikey, 1);

    }
}
