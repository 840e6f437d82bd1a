// Stand-in for the channel's tool list (com.aldatia.niceplaytoollist.NPToolList): the web account
// of the account signed in through NPPlayGameSDK. A bound account reports 1 with its account and
// password; a guest has none and reports -11.
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.os.Bundle;

import com.aldatia.authclient_three.NPPlayGameSDK;

public class NPToolList {
    public interface onToolListListener {
        void onEvent(int result, String msg, Bundle data);
    }

    public void getWebAccountLogin(Activity activity, String appId, String appKey, onToolListListener listener) {
        NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
        Bundle data = new Bundle();
        if (!sdk.isGooglePlayBinding()) {
            listener.onEvent(-11, "guest account", data);
            return;
        }
        data.putString(AldaTiaToolKeys.Account.toString(), sdk.getUid());
        data.putString(AldaTiaToolKeys.Password.toString(), sdk.getPassword());
        listener.onEvent(1, "ok", data);
    }
}
