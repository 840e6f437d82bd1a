// Stand-in for Google Play billing's helper purchase (com.aldatia.util.Purchase): its order id,
// JSON and signature are made from the purchase itself. The real signature is the store's RSA
// signature; this one is the base64 SHA-256 of the JSON.
package com.aldatia.util;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String packageName, String sku, String developerPayload) {
        mOrderId = "GPA." + UUID.randomUUID();
        mSku = sku;
        mDeveloperPayload = developerPayload;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", mOrderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            mOriginalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes("UTF-8"));
            mSignature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
