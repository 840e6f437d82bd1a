// Stand-in for the channel sign-in SDK's callback ids (com.aldatia.authclient_three.NPCallBackKeys).
package com.aldatia.authclient_three;

public enum NPCallBackKeys {
    NPSignInSuccess(1),
    GooglePlaySignInSuccess(2),
    AccountTransferSuccess(3),
    SwitchAccountSuccess(4),
    BindindSuccess(5),
    InformalLoginSuccess(6);

    private final int id;

    NPCallBackKeys(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** @return the callback of that id, or null for an unknown id */
    public static NPCallBackKeys valueOf(int id) {
        for (NPCallBackKeys key : values())
            if (key.id == id)
                return key;
        return null;
    }
}
