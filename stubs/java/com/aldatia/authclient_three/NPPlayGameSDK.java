// Stand-in for the channel's sign-in SDK (com.aldatia.authclient_three.NPPlayGameSDK). The real
// SDK signs in against the channel's servers; this one keeps one account on the device: a guest
// with a new uid and token, which the switch and bind dialog can bind to Google Play or replace
// with a new guest. Its dialogs are the project's CustomDialog. Like the real SDK it keeps the
// signed-in uid in SharedPreferences "DATA" under "NPUID": AES/CBC/PKCS5Padding with key and IV the
// first 16 bytes of OPENID_KEY, in base64, the form AldaTiaGBillingV3.getNPUid reads.
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NPPlayGameSDK {
    private static final String TAG = "NPPlayGameSDK";
    private static final String OPENID_KEY = "OPENID_KEY_PLACEHOLDER";
    private static NPPlayGameSDK sInstance;
    private static boolean sSSL;

    private Application mApplication;
    private Activity mActivity;
    private String[] mPermissions = new String[0];
    private String mPermissionText = "";
    private onNPServiceListener mListener;
    private OnToollistVIPListener mToollistVIPListener;
    private String mToolListUserId;
    private String mToolListServerId;
    private final SecureRandom mRandom = new SecureRandom();
    private String mUid;
    private String mToken;
    private String mPassword;
    private boolean mGooglePlayBinding;

    public interface onNPServiceListener {
        void event(String packageName, int callbackId, String value, Bundle bundle);
    }

    public static NPPlayGameSDK getInstance() {
        if (sInstance == null)
            sInstance = new NPPlayGameSDK();
        return sInstance;
    }

    public static void setSSL(boolean ssl) {
        sSSL = ssl;
    }

    /** Keeps the application and follows the activity in front, which the dialogs are shown on. */
    public void initPlayGameServices(Context context, String appId, String apiKey, int mode) {
        Log.i(TAG, "initPlayGameServices appId=" + appId + " mode=" + mode + " ssl=" + sSSL);
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { mActivity = activity; }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { mActivity = activity; }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) {
                if (mActivity == activity) mActivity = null;
            }
        });
    }

    public void setGamePermission(String[] permissions, String text) {
        mPermissions = permissions;
        mPermissionText = text;
    }

    /** Keeps the listener and signs a guest in, reported as NPSignInSuccess. */
    public void setPlayGameServiceListener(onNPServiceListener listener) {
        mListener = listener;
        newGuest();
        report(NPCallBackKeys.NPSignInSuccess);
    }

    /** Gives the account a new token, reported as NPSignInSuccess. */
    public void refreshToken() {
        mToken = UUID.randomUUID().toString();
        report(NPCallBackKeys.NPSignInSuccess);
    }

    public void setToollistVIPListener(OnToollistVIPListener listener) {
        mToollistVIPListener = listener;
    }

    public void setToolListInfo(String userId, String serverId) {
        mToolListUserId = userId;
        mToolListServerId = serverId;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults) + " asked " + Arrays.toString(mPermissions));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Left button binds the account to Google Play, right button switches to a new guest. */
    public void showSwitchAndBindDialog() {
        final CustomDialog dialog = newDialog(mActivity, 2, "Account", "uid " + mUid);
        dialog.setLeftButtonTxt("Bind Google Play", 0).setRightButtonTxt("Switch account", 0);
        dialog.setLeftListener(new CustomDialog.onLeftListener() {
            public void onClick(View v) {
                dialog.dismiss();
                mGooglePlayBinding = true;
                mPassword = UUID.randomUUID().toString().substring(0, 8);
                mApplication.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                        .putString("npBindingChannel", "GooglePlay").commit();
                report(NPCallBackKeys.BindindSuccess);
            }
        });
        dialog.setRightListener(new CustomDialog.onRightListener() {
            public void onClick(View v) {
                dialog.dismiss();
                newGuest();
                report(NPCallBackKeys.SwitchAccountSuccess);
            }
        });
        dialog.show();
    }

    public void showTransferCustomDialog(String uid, String level) {
        CustomDialog dialog = newDialog(mActivity, 4, "Account transfer", "Transfer code");
        dialog.setTokenTxt(uid).setPsTxt("Lv." + level);
        dialog.show();
    }

    /** The button reports 1 to the listener and to the tool list's VIP listener. */
    public void showVIPDialog(Activity activity, int orientation, final NPVIPDialog.OnVIPBindingListener listener) {
        final CustomDialog dialog = newDialog(activity, 1, "VIP", "user " + mToolListUserId + " server " + mToolListServerId);
        dialog.setOrientation(orientation).setCenterListener(new CustomDialog.onCenterListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onEvent(1, "VIP");
                if (mToollistVIPListener != null)
                    mToollistVIPListener.onEvent(1, "VIP");
            }
        });
        dialog.show();
    }

    public boolean isGooglePlayBinding() {
        return mGooglePlayBinding;
    }

    public String getUid() {
        return mUid;
    }

    public String getPassword() {
        return mPassword;
    }

    private CustomDialog newDialog(Activity activity, int type, String title, String content) {
        final CustomDialog dialog = new CustomDialog(activity, 300, 200, 0);
        dialog.setDialogContentView(type).setTitle(title).setContent(content);
        dialog.setCancelListener(new CustomDialog.onCancelListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private void newGuest() {
        mUid = String.valueOf(10000000 + mRandom.nextInt(90000000));
        mToken = UUID.randomUUID().toString();
        mPassword = null;
        mGooglePlayBinding = false;
        if (mApplication != null)
            mApplication.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().remove("npBindingChannel")
                    .putString("NPUID", encryptedUid()).commit();
    }

    private String encryptedUid() {
        try {
            byte[] key = Arrays.copyOf(OPENID_KEY.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return Base64.encodeToString(cipher.doFinal(mUid.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(NPCallBackKeys key) {
        Bundle bundle = new Bundle();
        bundle.putString(NPPlayGameKeys.NPGameUid.toString(), mUid);
        bundle.putString(NPPlayGameKeys.TOKEN.toString(), mToken);
        bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), mGooglePlayBinding);
        if (mListener != null)
            mListener.event(mApplication == null ? "" : mApplication.getPackageName(), key.getId(), "", bundle);
    }
}
