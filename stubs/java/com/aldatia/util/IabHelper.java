// Stand-in for the Google Play in-app billing helper (com.aldatia.util.IabHelper). There is no
// store here: it answers unpaid, so a purchase flow fails unless a test's own call has set it paid;
// then it buys the sku, which stays owned (on this device, across helpers) until consumed. As the
// real helper does, it calls its listeners on the main thread.
package com.aldatia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Map<String, Purchase> sOwned = new HashMap<>();
    private static boolean sPaid = false;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private String mAsyncOperation = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For tests only: whether the next purchase flows are paid. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * The public key is ignored here, so no purchase signature is ever checked, while the real
     * helper uses this key to verify each purchase.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory(sOwned);
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        final Purchase purchase = sPaid ? new Purchase(mContext.getPackageName(), sku, extraData) : null;
        if (purchase != null)
            sOwned.put(sku, purchase);
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                if (purchase == null)
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid."), null);
                else
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final boolean owned = sOwned.remove(purchase.getSku()) != null;
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                if (owned)
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                else
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    /** The purchase flow starts no activity here, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * This only sets a flag that drops pending callbacks. The real helper also unbinds from the
     * billing service, and later calls on it throw IllegalStateException, whereas here they still
     * run.
     */
    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
    }

    /**
     * Setup need not have finished first in this stub, while the real helper throws
     * IllegalStateException when an operation starts before setup.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        if (mDebugLog)
            Log.d("IabHelper", "Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }

    private void post(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed)
                    runnable.run();
            }
        });
    }
}
