/*
 * Hosts Unity inside a plain Activity. onCreate makes the UnityPlayer the content view before
 * anything touches MELNORIA, so the shared SDK object captures a live activity when it is built.
 * Lifecycle calls run in a fixed order. onStart, onStop, onRestart, onNewIntent and
 * onActivityResult tell the plugins before super runs. onPause, onResume and onWindowFocusChanged
 * run super and the player first, then the plugins. The back key is the one input that can skip
 * Unity: when the config reports exit support, it goes to the plugins' exit handling instead.
 */
package com.quanovan.melnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player and forwards activity callbacks and input events to MELNORIA and
 * UnityPlayer.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Sets the window's pixel format before the player view is created and attached.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Gives the player view input focus, so key events reach it.
        mUnityPlayer.requestFocus();
        // Copies the activity Unity recorded into this class's own static field, for code that
        // reads it from here.
        UnityPlayerActivity.currentActivity = UnityPlayer.currentActivity;

        // First MELNORIA.getInstance call, made only after the UnityPlayer exists, so the singleton
        // captures a non-empty activity.
        MELNORIA.getInstance().onCreate(savedInstanceState);
    }

    public static Activity currentActivity;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MELNORIA.getInstance().onActivityResult(requestCode, resultCode, data);
        // Plugins get the result before the framework's default handling runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        MELNORIA.getInstance().onStart();
        super.onStart();
    }

    // Pause Unity
    @Override
    public void onPause() {
        super.onPause();
        // The player pauses before the plugins hear about the pause; onResume resumes the player
        // before the plugins in the same way.
        mUnityPlayer.pause();
        MELNORIA.getInstance().onPause();
    }

    // Resume Unity
    @Override
    public void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        MELNORIA.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MELNORIA.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        MELNORIA.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unity shuts down before the plugins get onDestroy.
        mUnityPlayer.quit();
        MELNORIA.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        MELNORIA.getInstance().onRestart();
        super.onRestart();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events, back included, always go to Unity, and the player's result decides
        // whether the event was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only "YES" enables this. With the shipped config's default of false for exit support,
        // back is passed to Unity like any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK && ("YES".equals(MELNORIA.getInstance().GetPluginParam("SupportExit")))) {
            MELNORIA.getInstance().OnApplicationExit();
            // Returning true consumes the key, so Unity never sees this back press.
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Unlike the other callbacks, super runs here before the plugins.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MELNORIA.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Multiple-key events go straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events are injected straight into Unity. Every other key event goes through
        // normal dispatch, which still reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Plugins learn of the focus change after both the framework and the player have handled
        // it.
        MELNORIA.getInstance().onWindowFocusChanged(hasFocus);
    }
}
