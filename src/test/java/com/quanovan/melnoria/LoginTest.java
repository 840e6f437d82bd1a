/*
 * Drives sign-in and game data the way Unity does: each test starts the Unity side and registers
 * the plugins. It then sends commands and reads what went back to Unity with sent(), the logged
 * events with events() and the newest dialog. loginAs wraps a user in an OK MELNORIAReturn for
 * SDKLoginFinish, and gameData sends GameDataChangeEvent for server S1 at level 12. The tests
 * cover the guest login fields, new tokens after a failed finish and the events logged for each
 * type. They also cover the prompts that repeat until acted on, binding, switching account and the
 * transfer dialog.
 */
package com.quanovan.melnoria;

import android.app.Dialog;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.melnoria.obj.MELNORIAGameData;
import com.melnoria.obj.MELNORIAReturn;
import com.melnoria.obj.MELNORIAUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.quanovan.melnoria.UnitySide.*;
import static org.junit.Assert.*;

/** Sign-in, SDKLoginFinish, game data events and the channel's account dialogs, as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MELNORIA bridge;

    @Before
    public void setUp() throws Exception {
        start();
        bridge = MELNORIA.getInstance();
        bridge.RegPlugins();
    }

    private static void loginAs(MELNORIAUser user) {
        send("SDKLoginFinish", "Result", MELNORIAReturn.NewOK(user.toString()).toString());
    }

    private static void gameData(String type, String... more) {
        MELNORIAGameData data = new MELNORIAGameData();
        data.ServerId = "S1";
        data.Level = 12;
        // The layout is "Type", type, "Data", JSON, then the extra pairs; gameData("9",
        // "valueToSum", "150", "Amount", "150") gives 8 entries.
        String[] params = new String[4 + more.length];
        params[0] = "Type";
        params[1] = type;
        params[2] = "Data";
        params[3] = data.toString();
        System.arraycopy(more, 0, params, 4, more.length);
        send("GameDataChangeEvent", params);
    }

    @Test
    public void showLoginUiSendsTheGuestsLogin() {
        send("ShowLoginUI");
        // A guest login uses the SDK's UID as account, password and GameUID.
        Map<String, String> login = sent("RequestAutoRegistLogin").get(0);
        String uid = NPPlayGameSDK.getInstance().getUid();
        assertEquals(uid, login.get("Account"));
        assertEquals(uid, login.get("Password"));
        assertEquals(uid, login.get("GameUID"));
        assertEquals("TW9SPlay", login.get("FromType"));
        assertFalse(login.get("Token").isEmpty());
        assertEquals("1", bridge.GetPluginParam("Is9SPalyGuest"));
    }

    @Test
    public void sdkLoginFinishStoresTheUserOrRefreshesTheToken() {
        send("ShowLoginUI");
        send("SDKLoginFinish", "Result", MELNORIAReturn.NewError(5).toString());
        send("ShowLoginUI");
        // an empty result is a failed one too
        send("SDKLoginFinish", "Result", "");
        send("ShowLoginUI");
        List<Map<String, String>> logins = sent("RequestAutoRegistLogin");
        // After each failed finish, first error 5 and then an empty result, the next ShowLoginUI
        // sends a new token.
        assertNotEquals(logins.get(0).get("Token"), logins.get(1).get("Token"));
        assertNotEquals(logins.get(1).get("Token"), logins.get(2).get("Token"));
        // no user is stored yet, so game data has nothing to go on
        gameData("10");
        // Before any SDKLoginFinish stores a user, type 10 logs no EventDailyCheck.
        assertTrue(events().stream().noneMatch(e -> e.startsWith("EventDailyCheck")));

        loginAs(new MELNORIAUser());
        gameData("10");
        assertTrue(events().contains("EventDailyCheck {Amount=1}"));
    }

    @Test
    public void gameDataEventsAreLoggedAndPromptsShowUntilDone() {
        loginAs(new MELNORIAUser());
        gameData("0");
        // Type 0 also opens the VIP dialog, which comes back until "前往綁定" is clicked.
        assertTrue(events().contains("EventGameStart {ServerID=S1}"));
        Dialog vip = ShadowDialog.getLatestDialog();
        click(vip, "前往綁定");
        gameData("0");
        // The newest dialog is still the old one, so the second type 0 opened no new prompt.
        assertSame(vip, ShadowDialog.getLatestDialog());

        // the first role logs a second EventRoleCreate
        gameData("1");
        // A user with no game data gets two EventRoleCreate events from type 1, while a user with
        // one GameData entry gets only one more.
        assertEquals(2, events().stream().filter(e -> e.startsWith("EventRoleCreate")).count());
        MELNORIAUser veteran = new MELNORIAUser();
        veteran.GameData.add(new MELNORIAGameData());
        loginAs(veteran);
        gameData("1");
        assertEquals(3, events().stream().filter(e -> e.startsWith("EventRoleCreate")).count());

        gameData("2");
        gameData("9", "valueToSum", "150", "Amount", "150");
        gameData("10");
        gameData("16");
        // The events are checked as a set, not by which type logged each one, for example
        // EventGetLevel carrying level 12 and EventGetStoreCoin carrying 150 TWD.
        assertTrue(events().containsAll(List.of("EventRoleCreate {Type=1}", "EventRoleCreate {Type=2}",
                "EventGetLevel {Amount=12, Type=0}", "EventGetStoreCoin 150 {Amount=150, Currency=TWD, Type=1}",
                "EventDailyCheck {Amount=1}", "EventMission {MID=0, Status=0, Type=0}")));

        // the rate prompt comes back until the player rates
        gameData("11", "valueToSum", "300", "Amount", "300");
        assertTrue(events().contains("EventFirstPay 300 {Amount=300, Currency=TWD}"));
        click(ShadowDialog.getLatestDialog(), "Later");
        // After "Later", type 13 logs a finished mission and shows the rate prompt again.
        gameData("13");
        assertTrue(events().contains("EventMission {MID=0, Status=1, Type=0}"));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        click(rate, "Rate");
        gameData("15");
        // After "Rate", type 15 shows no new dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bindSendsTheLoginAndGivesTheAccountPassword() {
        assertEquals("OK", bridge.GetPluginParam("ShowTWAccountPassUI"));
        // Before binding, the account is empty even though the dialog request answers "OK".
        assertEquals("", bridge.GetPluginParam("TW9SPlayAccount"));

        assertEquals("OK", bridge.GetPluginParam("ShowSwitchAndBindUI"));
        click(ShadowDialog.getLatestDialog(), "Bind Google Play");
        NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
        assertEquals(sdk.getUid(), sent("RequestAutoRegistLogin").get(0).get("GameUID"));
        // Binding sends the SDK's UID as GameUID and clears the guest flag to "0".
        assertEquals("0", bridge.GetPluginParam("Is9SPalyGuest"));

        bridge.GetPluginParam("ShowTWAccountPassUI");
        // Asking for the dialog again after binding fills the account with the UID and the
        // password with the SDK's password.
        assertEquals(sdk.getUid(), bridge.GetPluginParam("TW9SPlayAccount"));
        assertEquals(sdk.getPassword(), bridge.GetPluginParam("TW9SPlayPassWord"));
    }

    @Test
    public void switchLogsOutAndLogsInAsANewGuest() {
        String oldUid = NPPlayGameSDK.getInstance().getUid();
        bridge.GetPluginParam("ShowSwitchAndBindUI");
        click(ShadowDialog.getLatestDialog(), "Switch account");
        // Switching sends one RequestLoginOut, and the next ShowLoginUI logs in with a new UID
        // that the SDK then holds.
        assertEquals(1, sent("RequestLoginOut").size());
        send("ShowLoginUI");
        String newUid = sent("RequestAutoRegistLogin").get(0).get("GameUID");
        assertNotEquals(oldUid, newUid);
        assertEquals(NPPlayGameSDK.getInstance().getUid(), newUid);
    }

    @Test
    public void transferDialogShowsUidAndLevel() {
        MELNORIAUser user = new MELNORIAUser();
        user.UserId = "u1";
        loginAs(user);
        // Type 10 sends level 12 first, which the transfer dialog shows as "Lv.12" next to the
        // user id.
        gameData("10");
        assertEquals("OK", bridge.GetPluginParam("ShowTransferCustomDialog"));
        List<String> texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.containsAll(List.of("u1", "Lv.12", "轉移碼有效時間：24小時")));
    }
}
