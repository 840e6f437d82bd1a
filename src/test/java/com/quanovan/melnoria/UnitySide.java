package com.quanovan.melnoria;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldatia.niceplayevent.AldaTiaEvent;
import com.google.gson.Gson;
import com.melnoria.obj.InternalMsg;
import com.melnoria.obj.QKCommand;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays Unity's part and reads what reached the game and the event SDK. */
final class UnitySide {
    private UnitySide() {
    }

    /** Clears the app's statics, which outlive a test in the shared sandbox, then starts the activity. */
    static UnityPlayerActivity start() throws Exception {
        setStatic(MELNORIA.class, "mSingle", null);
        for (String name : new String[]{"mListener", "mReturnListener"}) {
            Field field = QKCommand.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Unity's SendCommand with the given params, as the game sends it. */
    static void send(String name, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        InternalMsg msg = new InternalMsg();
        msg.Name = "SendCommand";
        msg.Params.put("name", name);
        msg.Params.put("Params", new Gson().toJson(params));
        MELNORIA.getInstance().UnityMessage(msg.toString());
    }

    /** Every message that reached UnityPlayer.UnitySendMessage("MELNORIA", "PluginMessage", …). */
    static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            if (item.msg.startsWith("MELNORIA.PluginMessage: "))
                out.add(item.msg.substring("MELNORIA.PluginMessage: ".length()));
        return out;
    }

    /** The params of each SendCommand of that name that reached the game. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> sent(String command) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String message : messages()) {
            InternalMsg msg = InternalMsg.Parse(message);
            if ("SendCommand".equals(msg.Name) && command.equals(msg.Params.get("name")))
                out.add(new Gson().fromJson(msg.Params.get("Params"), Map.class));
        }
        return out;
    }

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            out.add(item.msg);
        return out;
    }

    static List<String> events() {
        return logs(AldaTiaEvent.TAG);
    }

    /** Clicks the button of the dialog that shows this text. */
    static void click(Dialog dialog, String text) {
        for (Button button : find(dialog.getWindow().getDecorView(), Button.class))
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** The texts that the dialog shows. */
    static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class))
            out.add(view.getText().toString());
        return out;
    }

    /** The views of that type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root))
            out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
