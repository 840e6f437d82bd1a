// Stand-in for Google Play billing's helper inventory (com.aldatia.util.Inventory): the purchases
// owned when it was queried, by sku.
package com.aldatia.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = new HashMap<>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
