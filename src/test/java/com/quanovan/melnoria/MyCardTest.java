package com.quanovan.melnoria;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplaymycard.AldaTiaMyCardActivity;
import com.aldatia.niceplaymycard.AldaTiaMyCardModel;
import com.aldatia.niceplaymycard.AldaTiaMyCardView;
import com.aldatia.niceplaymycard.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quanovan.melnoria.UnitySide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MyCard: the sample's button starts AldaTiaMyCardActivity, whose WebView loads the signed page. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {
    private final MainActivity sample = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** The intent that the sample's button starts. */
    private Intent pressStart() {
        find(sample.findViewById(android.R.id.content), Button.class).get(0).performClick();
        return shadowOf(sample).getNextStartedActivity();
    }

    /** Binds the device's account to Google Play through the sign-in SDK's dialog. */
    private static void bindGooglePlay() {
        NPPlayGameSDK.getInstance().showSwitchAndBindDialog();
        click(ShadowDialog.getLatestDialog(), "Bind Google Play");
    }

    private static int code(Activity activity) {
        return shadowOf(activity).getResultIntent().getIntExtra(AldaTiaMyCardActivity.code, 0);
    }

    @Test
    public void boundAccountLoadsTheSignedPage() throws Exception {
        bindGooglePlay();
        Activity myCard = Robolectric.buildActivity(AldaTiaMyCardActivity.class, pressStart()).setup().get();
        waitFor(() -> !find(myCard.findViewById(android.R.id.content), AldaTiaMyCardView.class).isEmpty());
        AldaTiaMyCardView view = find(myCard.findViewById(android.R.id.content), AldaTiaMyCardView.class).get(0);
        Uri url = Uri.parse(shadowOf(view.webView).getLastLoadedUrl());

        assertTrue(url.toString().startsWith(AldaTiaMyCardModel.SerialNumberURL_tw + "?"));
        assertEquals("4006802", url.getQueryParameter("UID"));
        assertEquals("TestServer1", url.getQueryParameter("ServerID"));
        assertEquals("zergkkkk", url.getQueryParameter("RoleID"));
        assertEquals("order12345", url.getQueryParameter("GameOrder"));
        assertEquals("YOUR_APP_ID", url.getQueryParameter("AppID"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(myCard).getId(), url.getQueryParameter("DevID"));
        String ts = url.getQueryParameter("TS");
        assertEquals(MELNORIA.getMD5("YOUR_APP_ID4006802" + "3" + ts + "YOUR_API_KEY"), url.getQueryParameter("Sign"));
        assertFalse(myCard.isFinishing());
    }

    @Test
    public void errorsEndTheActivityWithTheirCode() throws Exception {
        Intent intent = pressStart();
        Activity notBound = Robolectric.buildActivity(AldaTiaMyCardActivity.class, intent).setup().get();
        assertTrue(notBound.isFinishing());
        assertEquals(-11, code(notBound));

        Intent noKeys = new Intent(intent).replaceExtras(intent.getExtras());
        noKeys.removeExtra("ApiKey");
        Activity keyless = Robolectric.buildActivity(AldaTiaMyCardActivity.class, noKeys).setup().get();
        assertEquals(-10, code(keyless));

        bindGooglePlay();
        Intent badType = new Intent(intent).putExtra("type", "type_gift");
        Activity wrong = Robolectric.buildActivity(AldaTiaMyCardActivity.class, badType).setup().get();
        waitFor(wrong::isFinishing);
        assertEquals(-10, code(wrong));
    }
}
