/*
 * Contract for plugins: registration, initialization with an Activity, and lookup of a string
 * parameter by name. It also has callbacks for Activity lifecycle, permission, activity-result and
 * focus events, plus an application-exit hook.
 */
package com.melnoria.obj;

import android.app.Activity;
import android.content.Intent;

public interface IPlugin {
    void RegPlugins();
    void InitPlugin(Activity act);
    String GetPluginParam(String name);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void OnApplicationExit();

    void onWindowFocusChanged(boolean hasFocus);

    void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void  onActivityResult(int requestCode, int resultCode, Intent data);
}
