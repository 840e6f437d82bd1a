/*
 * Drives a Google Play payment end to end. setUp starts a local TradeServer, points every trade
 * URL at it, clears the paid flag and starts the Unity activity. order() sends
 * CreatePayOrderSuccess and returns the intent started for billing, and pay() runs
 * AldaTiaGBillingV3 until it finishes, then hands its result to the Unity activity. The tests
 * check the result codes: 1 when paid, -1 when unpaid, -10 with no Play Store or no extras, -2 for
 * a refused trade and -3 for a refused receipt. They also check the receipts kept in the
 * "GoogleBilling" store.
 */
package com.quanovan.melnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaygb.NPGBServerUtilitiesV3;
import com.aldatia.tradeserver.TradeServer;
import com.aldatia.util.IabHelper;
import com.melnoria.obj.MELNORIAPayOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.quanovan.melnoria.UnitySide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Google Play pay: CreatePayOrderSuccess → AldaTiaGBillingV3 → its result back through MELNORIA. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private TradeServer server;
    private UnityPlayerActivity unity;

    @Before
    public void setUp() throws Exception {
        server = new TradeServer();
        // The URL fields are static and outlive a test, so all three are reset here, which undoes
        // overrides such as the one in refusedTradeShowsTheErrorThenEnds.
        NPGBServerUtilitiesV3.TradeInfoUrl = server.getUrl() + "/IAP/MobileCreate";
        NPGBServerUtilitiesV3.VerifyReceiptUrl = server.getUrl() + "/IAP/MobileReceipt";
        NPGBServerUtilitiesV3.DebugLogUrl = server.getUrl() + "/IAP/DebugLog";
        // Purchases count as unpaid unless a test sets the flag to true.
        IabHelper.setPaidForTest(false);
        unity = start();
        MELNORIA.getInstance().RegPlugins();
    }

    /** The Play Store app, as a device would have it. */
    private static void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        // Without this package billing ends with -10, as
        // missingExtrasOrPlayStoreEndWithParamsError shows.
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Unity's order, and the billing intent that UnityPlayerActivity started for it. */
    private Intent order() {
        MELNORIAPayOrder order = new MELNORIAPayOrder();
        order.ChannelProductId = "gem_100";
        order.Account = "u1";
        order.ServerId = "S1";
        order.RoleName = "Hero";
        order.OrderId = "O1";
        send("CreatePayOrderSuccess", "Order", order.toString());
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(AldaTiaGBillingV3.GBilling_REQUEST, started.requestCode);
        return started.intent;
    }

    /** Runs the billing activity to its end and hands its result back to UnityPlayerActivity. */
    private Intent pay(Intent intent) throws InterruptedException {
        Activity billing = Robolectric.buildActivity(AldaTiaGBillingV3.class, intent).setup().get();
        // Billing runs off the test thread, so the result is read only once the activity has
        // called finish.
        waitFor(billing::isFinishing);
        ShadowActivity shadow = shadowOf(billing);
        // Delivers the result to UnityPlayerActivity's onActivityResult, which is what the
        // "onActivityResult 101 …" log lines checked below come from.
        shadowOf(unity).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent();
    }

    private static int code(Intent result) {
        return result.getExtras().getInt(AldaTiaGBillingV3.code);
    }

    private static String keptReceipts() {
        // Reads AldaTiaGBillingInBackGroundV3's store directly, where "" means never written and
        // "[]" means written and then emptied.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", "");
    }

    @Test
    public void paidOrderIsVerifiedAndReachesThePlugin() throws Exception {
        installPlayStore();
        IabHelper.setPaidForTest(true);
        Intent result = pay(order());
        assertEquals(1, code(result));
        assertEquals("T1", result.getStringExtra(AldaTiaGBillingV3.Tradeid));
        Bundle data = result.getExtras().getBundle("Data");
        assertEquals("gem_100", data.getString(AldaTiaGBillingV3.ItemID));
        // "[]" rather than "" shows that the receipt was saved and then deleted once it was
        // verified.
        assertEquals("[]", keptReceipts());
        assertTrue(logs("NPPlayGameSDK").contains("onActivityResult 101 1"));
        assertTrue(events().stream().anyMatch(e -> e.startsWith("EventBillingSendParseInfo")));
        String uid = "UID=" + NPPlayGameSDK.getInstance().getUid();
        // Each EventBilling event must carry the sign-in SDK's UID.
        assertTrue(events().stream().filter(e -> e.startsWith("EventBilling")).allMatch(e -> e.contains(uid)));
    }

    @Test
    public void unpaidPurchaseEndsWithGoogleError() throws Exception {
        installPlayStore();
        assertEquals(-1, code(pay(order())));
        assertTrue(logs("NPPlayGameSDK").contains("onActivityResult 101 -1"));
    }

    @Test
    public void missingExtrasOrPlayStoreEndWithParamsError() throws Exception {
        Intent intent = order();
        // Even with the full order extras, a device without the Play Store ends with -10.
        assertEquals(-10, code(pay(intent)));

        installPlayStore();
        // The Play Store is now installed, and only DebugMode is put back, so the missing order
        // extras alone cause the -10.
        Intent bare = new Intent(intent).replaceExtras(new Bundle());
        bare.putExtra(AldaTiaGBillingV3.DebugMode, true);
        assertEquals(-10, code(pay(bare)));
    }

    @Test
    public void refusedTradeShowsTheErrorThenEnds() throws Exception {
        installPlayStore();
        NPGBServerUtilitiesV3.TradeInfoUrl = server.getUrl() + "/IAP/Refused";
        Activity billing = Robolectric.buildActivity(AldaTiaGBillingV3.class, order()).setup().get();
        // A refused trade shows this error and keeps the activity open until OK is clicked.
        waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("create trade id from server failed no message"));
        click(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(billing.isFinishing());
        assertEquals(-2, shadowOf(billing).getResultCode());
    }

    @Test
    public void refusedReceiptEndsWithVerifyErrorAndKeepsIt() throws Exception {
        installPlayStore();
        IabHelper.setPaidForTest(true);
        // Receipts go to a second server, not the one that created trade T1; verification then
        // fails with -3 and the receipt stays in the store.
        TradeServer other = new TradeServer();
        try {
            NPGBServerUtilitiesV3.VerifyReceiptUrl = other.getUrl() + "/IAP/MobileReceipt";
            assertEquals(-3, code(pay(order())));
            assertTrue(keptReceipts().contains("\"tradeid\":\"T1\""));
        } finally {
            other.stop();
        }
    }
}
