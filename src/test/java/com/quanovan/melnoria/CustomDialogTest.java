/*
 * Builds the sign-in SDK's CustomDialog on a MainActivity for each buttonType, with every listener
 * appending a label to heard and the confirm listener appending its token. buttons() collects the
 * Button views from the decor view in layout order, so indexes such as 2 pick a fixed position.
 * The tests check the button count and width for each type, the confirm labels, the 12-character
 * limit of type 3 and which listener each button fires.
 */
package com.quanovan.melnoria;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldatia.authclient_three.CustomDialog;
import com.aldatia.niceplaymycard.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.quanovan.melnoria.UnitySide.find;
import static org.junit.Assert.*;

/** The sign-in SDK's dialog, built in code for each buttonType. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private CustomDialog show(int type) {
        CustomDialog dialog = new CustomDialog(activity, 300, 200, 0).setDialogContentView(type);
        dialog.setTitle("title").setContent("content");
        dialog.setBackListener(v -> heard.add("back")).setCancelListener(v -> heard.add("close"))
                .setLeftListener(v -> heard.add("left")).setRightListener(v -> heard.add("right"))
                .setCenterListener(v -> heard.add("center")).setConfirmListener((v, token) -> heard.add(token));
        dialog.show();
        return dialog;
    }

    private static List<Button> buttons(CustomDialog dialog) {
        return find(dialog.getWindow().getDecorView(), Button.class);
    }

    @Test
    public void everyButtonTypeBuilds() {
        int[] types = {-1, 0, 1, 2, 3, 4, 9, 10};
        // The counts pair with the types by index, for example type 2 with 4 buttons and type 4
        // with 2. Types -1, 9 and 10 lie outside 0 to 4 and still build.
        int[] buttonCounts = {3, 2, 3, 4, 3, 2, 3, 4};
        for (int i = 0; i < types.length; i++) {
            CustomDialog dialog = show(types[i]);
            assertTrue(dialog.isShowing());
            assertEquals("type " + types[i], buttonCounts[i], buttons(dialog).size());
            assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density),
                    dialog.getWindow().getAttributes().width);
        }
        // Index 2 is the confirm button, and its label differs by type.
        assertEquals("確定", buttons(show(-1)).get(2).getText().toString());
        assertEquals("前往綁定", buttons(show(1)).get(2).getText().toString());
    }

    @Test
    public void typeThreeConfirmsOnlyAtTwelveCharacters() {
        CustomDialog dialog = show(3);
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class).get(0);
        View confirm = buttons(dialog).get(2);
        // 11 characters are one short of 12, so confirm fires nothing.
        input.setText("12345678901");
        confirm.performClick();
        assertTrue(heard.isEmpty());
        input.setText("1234567890123");
        // Typing 13 characters leaves 12 in the field, so the input is capped, and confirm then
        // passes that text as the token.
        assertEquals("123456789012", input.getText().toString());
        confirm.performClick();
        assertEquals(List.of("123456789012"), heard);
    }

    @Test
    public void listenersFireAndTypesOneAndTenBlockBack() {
        for (Button button : buttons(show(2)))
            button.performClick();
        // Type 2's four buttons fire back, close, left and right, in that order.
        assertEquals(List.of("back", "close", "left", "right"), heard);

        heard.clear();
        for (Button button : buttons(show(1)))
            button.performClick();
        for (Button button : buttons(show(10)))
            button.performClick();
        // Type 1's three buttons fire only close and center, and type 10's four fire only close,
        // left and right, so neither type has a button that reaches back.
        assertEquals(List.of("close", "center", "close", "left", "right"), heard);

        heard.clear();
        buttons(show(9)).get(0).performClick();
        // By contrast, type 9's first button does reach the back listener.
        assertEquals(List.of("back"), heard);
    }
}
