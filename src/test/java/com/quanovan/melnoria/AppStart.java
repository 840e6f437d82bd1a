package com.quanovan.melnoria;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): plays Unity's part once and prints every message that reached
 * UnityPlayer.UnitySendMessage. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // MyApplication runs first, then UnityPlayerActivity makes the UnityPlayer and MELNORIA.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        MELNORIA.getInstance().RegPlugins();
        MELNORIA.getInstance().UnityMessage("{\"Name\":\"SendCommand\",\"Params\":{\"name\":\"ShowLoginUI\"}}");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            if (item.msg.startsWith("MELNORIA."))
                System.out.println(item.msg);
    }
}
