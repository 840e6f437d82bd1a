/*
 * Exposes native GetSign and Init, which are bound when this class loads the "melnoria" library.
 */
package com.melnoria.lib;

import android.content.Context;

public class JNIHelper {
    public static native String GetSign(String data);
    public static native void Init(Context context);
    static {
        System.loadLibrary("melnoria");
    }
}
