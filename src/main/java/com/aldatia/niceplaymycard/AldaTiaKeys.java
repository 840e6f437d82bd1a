package com.aldatia.niceplaymycard;

/**
 * Extra names of the intent that starts AldaTiaMyCardActivity. The server, role and order are the
 * names that MainActivity writes.
 */
public enum AldaTiaKeys {
    ApiKey("ApiKey"),
    AppID("AppID"),
    Country("Country"),
    Serverid("tserver"),
    Roleid("trol"),
    Orderid("order");

    private final String key;

    AldaTiaKeys(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
