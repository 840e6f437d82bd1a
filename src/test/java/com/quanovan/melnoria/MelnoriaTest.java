/*
 * Tests the MELNORIA bridge between Unity and the plugins, after start() has brought up
 * UnityPlayerActivity. They check config loading and plugin init, and the ListenCommand messages
 * that RegPlugins sends. They also check GetPluginParam's answers and GetSign, the forwarding of
 * activity callbacks and input to the plugins and UnityPlayer, and the dispatch of UnityMessage by
 * command name. The results are read from logs by tag, from the messages sent to Unity and from
 * listeners registered on QKCommand.
 */
package com.quanovan.melnoria;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.melnoria.obj.QKCommand;
import com.melnoria.obj.QKCommandListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quanovan.melnoria.UnitySide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bridge: start, RegPlugins, GetPluginParam, GetSign, activity callbacks and UnityMessage. */
@RunWith(RobolectricTestRunner.class)
public class MelnoriaTest {

    @Test
    public void startLoadsTheConfigAndInitsThePlugin() throws Exception {
        UnityPlayerActivity activity = start();
        // The first line logged by AldaTiaEvent is the AppsFlyer init, so that init runs during
        // start.
        assertTrue(logs(AldaTiaEvent.TAG).get(0).startsWith("initAppsFlyerSDK"));
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(MELNORIA.getInstance().getConfigFile() instanceof SDKConfigFile);
        // the plugin took part: its sign-in listener marked the guest
        assertEquals("1", MELNORIA.getInstance().GetPluginParam("Is9SPalyGuest"));
    }

    @Test
    public void regPluginsAnnouncesEachCommand() throws Exception {
        start();
        MELNORIA.getInstance().RegPlugins();
        // Exactly five commands in this order, so listening to another command changes this list.
        assertEquals(Arrays.asList(
                "{\"Name\":\"ListenCommand\",\"Params\":{\"name\":\"ShowLoginUI\"}}",
                "{\"Name\":\"ListenCommand\",\"Params\":{\"name\":\"SDKLoginFinish\"}}",
                "{\"Name\":\"ListenCommand\",\"Params\":{\"name\":\"CreatePayOrderSuccess\"}}",
                "{\"Name\":\"ListenCommand\",\"Params\":{\"name\":\"GameDataChangeEvent\"}}",
                "{\"Name\":\"ListenCommand\",\"Params\":{\"name\":\"RequestLoginOut\"}}"), messages());
    }

    @Test
    public void getPluginParamAnswersBuiltInAndPluginKeys() throws Exception {
        UnityPlayerActivity activity = start();
        // A fixed signature is set on the package so that ClientSign has a known input.
        Signature signature = new Signature("3082010a0282010100c0ffee");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{signature};
        MELNORIA bridge = MELNORIA.getInstance();

        assertEquals("And9SPlay", bridge.GetPluginParam("ChannelName"));
        assertEquals("1.0.0", bridge.GetPluginParam("Version"));
        assertEquals(new SDKConfigFile().getServerListUrl(), bridge.GetPluginParam("ServerListUrl"));
        assertEquals("NO", bridge.GetPluginParam("SupportExit"));
        assertEquals("NO", bridge.GetPluginParam("SupportAccountCenter"));
        assertEquals("YES", bridge.GetPluginParam("SupportLogout"));
        assertEquals("YES", bridge.GetPluginParam("SupportLoginUI"));
        assertEquals("YES", bridge.GetPluginParam("NeedAutoCreatePayOrder"));
        assertEquals("{\"AdTag\":\"\",\"IdType\":\"None\",\"SpreedForm\":\"\",\"ChannelName\":\"And9SPlay\"}",
                bridge.GetPluginParam("AdInfo"));
        assertEquals("com.quanovan.melnoria", bridge.GetPluginParam("ClientName"));
        // ClientMd5 is the MD5 of the asset's bytes, which are read by a path relative to the
        // module root, so the test must run from there.
        byte[] dll = Files.readAllBytes(Paths.get("src/main/assets/bin/Data/Managed/Assembly-CSharp.dll"));
        assertEquals(MELNORIA.getMD5(dll), bridge.GetPluginParam("ClientMd5"));
        // ClientSign is the MD5 of the signature's character form.
        assertEquals(MELNORIA.getMD5(signature.toCharsString()), bridge.GetPluginParam("ClientSign"));

        assertEquals("true", bridge.GetPluginParam("Is9SPalyMax"));
        assertEquals("", bridge.GetPluginParam("TW9SPlayAccount"));
        assertEquals("", bridge.GetPluginParam("NoSuchKey"));
    }

    @Test
    public void getSignIsTheNativeLibrarysMd5() throws Exception {
        start();
        // The expected value is the well-known MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MELNORIA.getInstance().GetSign("abc"));
    }

    @Test
    public void activityCallbacksAndInputReachPluginsAndUnity() throws Exception {
        UnityPlayerActivity activity = start();
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        activity.onActivityResult(3, 0, new Intent());
        assertTrue(logs("NPPlayGameSDK").contains("onActivityResult 3 0"));
        // Permission and activity results reach the plugin with their arguments, as these log
        // lines show.
        assertTrue(logs("NPPlayGameSDK").stream().anyMatch(l -> l.startsWith("onRequestPermissionResult 7 [android.permission.CAMERA]")));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        activity.onWindowFocusChanged(false);
        // Without SupportExit, the back key (key code 4) and the touch both reach Unity as
        // injected events.
        assertTrue(logs(UnityPlayer.TAG).containsAll(Arrays.asList(
                "resume", "injectEvent key 4", "injectEvent motion 0", "windowFocusChanged false")));

        // with SupportExit the back key is the plugins' exit and never reaches Unity
        MELNORIA.getInstance().getConfigFile().setSupportExit(true);
        // Counting the log lines before and after shows that the second back press adds none.
        int before = logs(UnityPlayer.TAG).size();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(before, logs(UnityPlayer.TAG).size());
    }

    @Test
    public void unityMessageReachesListenersOfItsName() throws Exception {
        start();
        List<QKCommand> heard = new ArrayList<>();
        QKCommand.RegListener("Probe", heard::add);

        send("Probe", "Key", "Value");
        send("Other");
        assertEquals(1, heard.size());
        assertEquals("Value", heard.get(0).getParam("Key"));
        // a command from Unity is not echoed back to it
        assertTrue(sent("Probe").isEmpty());

        // A message whose Name is not a command reaches no listener even though its name is Probe,
        // and text that is not JSON only logs the parse error checked below.
        MELNORIA.getInstance().UnityMessage("{\"Name\":\"Unknown\",\"Params\":{\"name\":\"Probe\"}}");
        MELNORIA.getInstance().UnityMessage("not json");
        assertEquals(1, heard.size());
        assertTrue(logs("MELNORIA").contains("解析命令失败:not json"));
    }

    @Test
    public void aListenerThatThrowsOrLeavesSparesTheOthers() throws Exception {
        start();
        List<String> heard = new ArrayList<>();
        QKCommand.RegListener("Probe", new QKCommandListener() {
            @Override
            public void OnCommand(QKCommand command) {
                // This listener removes itself while the listeners are running, which must not
                // make dispatch skip the next one.
                QKCommand.UnRegListener("Probe", this);
                heard.add("once");
            }
        });
        QKCommand.RegListener("Probe", command -> {
            throw new NullPointerException();
        });
        QKCommand.RegListener("Probe", command -> heard.add("last"));
        send("Probe");
        send("Probe");
        // The self-removed listener runs once, the throwing one stops no one, and "last" hears
        // both sends.
        assertEquals(Arrays.asList("once", "last", "last"), heard);
    }
}
