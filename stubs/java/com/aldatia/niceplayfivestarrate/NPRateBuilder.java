// Stand-in for the channel's five-star rate prompt (com.aldatia.niceplayfivestarrate.NPRateBuilder):
// a CustomDialog whose rate button reports 1 and whose later button reports 0. The real one opens
// the store page to rate the game.
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.view.View;

import com.aldatia.authclient_three.CustomDialog;

public class NPRateBuilder {
    private final Activity mActivity;
    private final int mConfigRate;
    private OnFiveStarDialogListener mListener;

    public interface OnFiveStarDialogListener {
        void onEvent(int result, int configRate, String message);
    }

    public NPRateBuilder(Activity activity, int configRate, String appId, String serverId, String userId) {
        mActivity = activity;
        mConfigRate = configRate;
    }

    public void setFiveStarDialogListener(OnFiveStarDialogListener listener) {
        mListener = listener;
    }

    public CustomDialog create() {
        final CustomDialog dialog = new CustomDialog(mActivity, 300, 200, 0);
        dialog.setDialogContentView(2).setTitle("Rate").setContent("Enjoying the game?");
        dialog.setLeftButtonTxt("Rate", 0).setRightButtonTxt("Later", 0);
        dialog.setLeftListener(new CustomDialog.onLeftListener() {
            public void onClick(View v) {
                dialog.dismiss();
                report(1, "rate");
            }
        });
        dialog.setRightListener(new CustomDialog.onRightListener() {
            public void onClick(View v) {
                dialog.dismiss();
                report(0, "later");
            }
        });
        return dialog;
    }

    private void report(int result, String message) {
        if (mListener != null)
            mListener.onEvent(result, mConfigRate, message);
    }
}
