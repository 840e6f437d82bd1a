// Stand-in for the channel sign-in SDK's VIP dialog constants and listener (com.aldatia.vip_three).
package com.aldatia.vip_three;

public class NPVIPDialog {
    public static final int NP_LANDSCAPE_ORIENTATION = 0;

    public interface OnVIPBindingListener {
        void onEvent(int result, String message);
    }
}
