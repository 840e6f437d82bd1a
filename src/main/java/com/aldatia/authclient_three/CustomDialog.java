/*
 * Builds an Android dialog entirely in code. An integer button type picks the layout: a header row
 * with a back button, a title and a close button, then body text, then one of these: a
 * 12-character input with a confirm button, token and time lines, a single center button, or a
 * left and right pair. Callers construct the dialog and set the size, type and alignment. They
 * then call setDialogContentView, which builds the views once and sizes the window. The text
 * setters come only after that, because they write to views that dialogUI creates. Clicks go to
 * optional listener fields, each checked for null at click time, and drawables and strings are
 * looked up through NPUtil by resource name.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * Extends Dialog so that show, dismiss and cancel behaviour come from the platform; the class
 * itself only builds content and forwards button clicks.
 */
public class CustomDialog extends Dialog {
    private static int default_width = 300; // 默认宽度
    private static int default_height = 200;// 默认高度
    private Activity mAct;

    private TextView titleTextView;
    private TextView tv;
    private TextView psTv;
    private TextView tokenTv;
    private TextView timeTv;
    private EditText inputTokenEt;
    private Button leftImageButton, rightImageButton, centerImageButton, confirmBtn;
    private BitmapDrawable ob6, ob7;

    /**
     * Read only inside dialogUI, so changing it has no visible effect until setDialogContentView
     * runs again. A value none of the layout checks match, such as 5, still gets the header and
     * body text but no input, info lines or bottom row.
     */
    private int buttonType = 0; // 0：无按鈕 1：只有一个按鈕 2：两个按鈕 3：輸入帳號 4：顯示資訊

    /**
     * Ratio from dp to pixels, used for every dp size in the layout and for the window size; for
     * example, 30 dp at density 2.0 gives 60 px.
     */
    private float density;
    /**
     * Window size in dp, applied only when both values are above zero.
     */
    private int width;
    private int height;
    private int buttonWidth;
    private int buttonHeight;

    /**
     * Drawable names handed to NPUtil.getIDFromDrawable while the views are built. noneBackBg
     * replaces the back and close images for some types, and confirm1 and confirm2 alternate with
     * the input length.
     */
    private String dialogBg = "bg_horizontal";
    private String buttonBg = "btn_horizontal";
    private String cancelBg = "btn_close";
    private String backBg = "btn_back";
    private String noneBackBg = "none";
    private String editBg = "input";
    private String confirm1 = "btn_confirm";
    private String confirm2 = "btn_confirm2";
    private String tokenBg = "input";
    /**
     * True only while the input holds exactly 12 characters. It gates the confirm click so a
     * shorter entry never reaches the listener, and it is reset to false each time the input row
     * is built.
     */
    private boolean isConfirm = false;

    /** text align */
    private int align = -1;


    /**
     * Width and height are in dp. The no-title feature has to be requested before any content is
     * set, so it is requested here. Touching outside does not dismiss the dialog, but the back key
     * still can unless setDialogCancelable(false) is called.
     */
    public CustomDialog(Activity act, int width, int height, int theme) {
        super(act, theme);
        this.mAct = act;
        this.height = height;
        this.width = width;
        density = getDensity(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Set the screen content based on the assigned view
     *
     * @param buttonType
     *              0：no bottom button 1：one center button, back button not shown
     *              2：left and right buttons 3：text input with a confirm button
     *              4：token and time information
     *              9：one center button, back and close buttons not shown
     *              10：left and right buttons, back and close buttons not shown
     *              -1：one center button with a different label than type 1
     * @return this dialog
     */
    public CustomDialog setDialogContentView(int buttonType) {
        // Stored before dialogUI runs, since every branch of the layout reads it.
        this.buttonType = buttonType;
        // Replaces any earlier content, so calling this again rebuilds every view and drops text
        // set on the old ones.
        setContentView(dialogUI(mAct));

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With width 300, height 200 and density 2.0 the window becomes 600 by 400 px; a zero or
        // negative value in either leaves the window attributes' size unchanged.
        if (width > 0 && height > 0) {
            lp.width = (int)(width * density);
            lp.height = (int)(height * density);
        }
        // Centering is applied whether or not the size was changed.
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * set Orientation
     */
    private int npOrientation = 0;

    public CustomDialog setOrientation(int npOrientation) {
        this.npOrientation = npOrientation;
        return this;
    }

    public CustomDialog setDialogCancelable(boolean isCancelable) {
        this.setCancelable(isCancelable);
        return this;
    }

    /**
     * Only takes effect if called before setDialogContentView, which reads these values once.
     */
    public CustomDialog setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public CustomDialog setButtonWidthHeight(int width, int height) {
        this.buttonWidth = width;
        this.buttonHeight = height;
        return this;
    }

    /**
     * Takes a Gravity value for the body text and must be called before setDialogContentView; -1
     * keeps the default vertical centering.
     */
    public CustomDialog setContentAlign(int align) {
        this.align = align;
        return this;
    }

    private onLeftListener leftListener;

    /**
     * Each listener setter only stores the reference. The click handlers read the field at click
     * time, so registering after setDialogContentView works, and a null listener makes the click
     * do nothing.
     */
    public CustomDialog setLeftListener(onLeftListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    /**
     * Each button has its own single-method interface, so handlers cannot be mixed up; only the
     * confirm listener carries extra data.
     */
    public interface onLeftListener {
        void onClick(View v);
    }

    private onCenterListener centerListener;

    public CustomDialog setCenterListener(onCenterListener centerListener) {
        this.centerListener = centerListener;
        return this;
    }

    public interface onCenterListener {
        void onClick(View v);
    }

    private onRightListener rightListener;

    public CustomDialog setRightListener(onRightListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    public interface onRightListener {
        void onClick(View v);
    }

    private onBackListener backListener;

    /** back listener */
    public CustomDialog setBackListener(onBackListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public interface onBackListener {
        void onClick(View view);
    }

    private onCancelListener cancelListener;

    /** cancel listener */
    public CustomDialog setCancelListener(onCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public interface onCancelListener {
        void onClick(View view);
    }

    private onConfirmListener confirmListener;

    /** confirm listener */
    public CustomDialog setConfirmListener(onConfirmListener confirmListener) {
        // Invoked only when the input has exactly 12 characters; the token argument is the input's
        // full text.
        this.confirmListener = confirmListener;
        return this;
    }

    public interface onConfirmListener {
        void onClick(View view, String token);
    }

    /**
     * Reads the display metrics' density, for example 1.5 on a display where 1 dp is 1.5 px.
     */
    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * content
     **/
    public CustomDialog setTitle(String title) {
        // Every text setter writes to a view created in dialogUI. Calling one before
        // setDialogContentView throws a NullPointerException on the still-null field.
        titleTextView.setText(title);
        return this;
    }

    public CustomDialog setContent(String content) {
        tv.setText(content);
        return this;
    }

    /**
     * psTv exists only for types 3 and 4; for any other type this call throws on the null view.
     */
    public CustomDialog setPsTxt(String content) {
        psTv.setText(content);
        return this;
    }

    /**
     * tokenTv exists only for type 4.
     */
    public CustomDialog setTokenTxt(String content) {
        tokenTv.setText(content);
        return this;
    }

    /**
     * timeTv exists only for type 4; this replaces the default prompt text loaded from resources
     * when the view was built.
     */
    public CustomDialog setTimeTv(String content) {
        timeTv.setText(content);
        return this;
    }

    /**
     * Button Text
     **/
    public CustomDialog setLeftButtonTxt(String s, int size) {
        // Left and right buttons exist only for types 2 and 10. A size of 0 keeps the 10 sp set in
        // dialogUI; any other value is passed to setTextSize, which uses sp.
        leftImageButton.setText(s);
        if (size != 0) {
            leftImageButton.setTextSize(size);
        }
        return this;
    }

    public CustomDialog setRightButtonTxt(String s, int size) {
        rightImageButton.setText(s);
        if (size != 0) {
            rightImageButton.setTextSize(size);
        }
        return this;
    }

    /**
     * The center button exists only for types 1, -1 and 9. A size of 0 keeps the 11 sp set in
     * dialogUI, and the text here replaces the resource label that types 1 and -1 start with.
     */
    public CustomDialog setCenterButtonTxt(String s, int size) {
        centerImageButton.setText(s);
        if (size != 0) {
            centerImageButton.setTextSize(size);
        }
        return this;
    }

    /**
     * Dialog UI
     */
    private View dialogUI(Activity act) {
        // The root carries the dialog background. Everything else sits in one vertical
        // LinearLayout, stacked top to bottom in the order the views are added below.
        RelativeLayout relativeLayout = new RelativeLayout(act);//基層
        RelativeLayout.LayoutParams layoutP_rl = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);//基層
        relativeLayout.setLayoutParams(layoutP_rl);
        relativeLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
        relativeLayout.setMinimumHeight(100);

        LinearLayout lv = new LinearLayout(act);

        LinearLayout.LayoutParams layoutP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lv.setLayoutParams(layoutP1);
        lv.setOrientation(LinearLayout.VERTICAL);
        relativeLayout.addView(lv);

        /** dialog top **/
        LinearLayout topLv = new LinearLayout(act);  // -----header-----
        LinearLayout.LayoutParams layoutP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Header margins are 12 dp on the sides and 10 dp on top, so at density 2.0 the row is
        // inset 24 px and 20 px.
        layoutP2.setMargins((int)(12 * density), (int)(10 * density), (int)(12 * density), 0);
        topLv.setLayoutParams(layoutP2);
        topLv.setOrientation(LinearLayout.HORIZONTAL);
        lv.addView(topLv);

        Button backButton = new Button(act);
        LinearLayout.LayoutParams layoutP_layer_2 = new LinearLayout.LayoutParams((int)(30 * density), (int)(30 * density));
        layoutP_layer_2.rightMargin = 2;
        layoutP_layer_2.gravity = Gravity.CENTER_HORIZONTAL;

        // Types 1, 9 and 10 give the back button the none drawable. It still takes its 30 dp slot,
        // so the header keeps equal-sized buttons on both sides of the title.
        if(buttonType == 1 || buttonType == 10 || buttonType == 9){
            backButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
        }else{
            backButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, backBg));
        }

        backButton.setLayoutParams(layoutP_layer_2);
        topLv.addView(backButton);
        // Types 1 and 10 get no back click handler; type 9 swaps the back drawable but still
        // forwards clicks to backListener.
        if (buttonType == 1 || buttonType == 10) {
            // 封堵鍵
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (backListener != null)
                        backListener.onClick(view);
                }
            });
        }

        titleTextView = new TextView(act);
        LinearLayout.LayoutParams layoutP1_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the title take all the header width left between the two 30 dp buttons.
        layoutP1_3.weight = 1;
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(layoutP1_3);
        titleTextView.setTextColor(Color.BLACK);
        topLv.addView(titleTextView);

        Button closeButton = new Button(act);
        LinearLayout.LayoutParams layoutP3_3 = new LinearLayout.LayoutParams((int)(30 * density), (int)(30 * density));
        layoutP3_3.rightMargin = 2;
        layoutP3_3.gravity = Gravity.CENTER_HORIZONTAL;
        // Only types 9 and 10 swap the close drawable; its click handler is attached for every
        // type.
        if (buttonType == 10|| buttonType == 9) {
            closeButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
        } else {
            closeButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, cancelBg));
        }
        closeButton.setLayoutParams(layoutP3_3);
        topLv.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null)
                    cancelListener.onClick(view);
            }
        });

        /** dialog context **/
        tv = new TextView(act);
        // The body text gets weight 1, filling the space above the bottom row, for types below 3
        // (including -1) and for 9 and 10. Types 3, 4 and other values from 3 up keep the text's
        // natural height, so the rows after it sit directly below.
        LinearLayout.LayoutParams layoutP2_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //---types 3 and above (except 9 and 10) do not fill the frame
        if (buttonType >= 3 && buttonType != 10 && buttonType != 9) {
        } else {
            layoutP2_1.weight = 1;
        }
        // Type 0 has no bottom row, so a 25 dp bottom margin keeps the text off the edge; type 3
        // uses smaller 11 sp text with a 6 dp gap above the input row.
        if (buttonType == 0) {
            layoutP2_1.setMargins((int)(20 * density), 0, (int)(20 * density), (int)(25 * density));
        } else if (buttonType == 3) {
            tv.setTextSize(11);
            layoutP2_1.setMargins((int)(20 * density), 0, (int)(20 * density), (int)(6 * density));
        } else {
            layoutP2_1.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
        }

        // align is read here, which is why setContentAlign only matters before this method runs.
        if (align != -1) {
            //--text align
            tv.setGravity(align);
        } else {
            tv.setGravity(Gravity.LEFT);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }
        tv.setLayoutParams(layoutP2_1);
        tv.setTextColor(Color.BLACK);
        lv.addView(tv);

        /** If there is an input box, show the following content  **/
        if (buttonType == 3) {
            // Horizontal row holding the input at weight 1, with the confirm button on its right.
            LinearLayout lv2 = new LinearLayout(act);
            LinearLayout.LayoutParams layoutP1_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutP1_2.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
            lv2.setLayoutParams(layoutP1_2);
            lv2.setOrientation(LinearLayout.HORIZONTAL);
            lv.addView(lv2);

            /** (1)input box **/
            inputTokenEt = new EditText(act);
            inputTokenEt.setTextColor(Color.BLACK);
            inputTokenEt.setSingleLine();
            inputTokenEt.setInputType(InputType.TYPE_CLASS_TEXT);

            // A length filter caps the input at 12 characters, so typing or pasting beyond that is
            // cut off and exactly 12 is the only length that enables confirm.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(12);
            inputTokenEt.setFilters(FilterArray);

            LinearLayout.LayoutParams layoutP_2_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * density));
            layoutP_2_2.setMargins((int)(5 * density), 0, (int)(2 * density), 0);
            layoutP_2_2.weight = 1;
            inputTokenEt.setGravity(Gravity.LEFT);
            inputTokenEt.setGravity(Gravity.CENTER_VERTICAL);
            inputTokenEt.setLayoutParams(layoutP_2_2);
            inputTokenEt.setPadding((int)(10 * density), 0, 0, 0);
            inputTokenEt.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, editBg));
            lv2.addView(inputTokenEt);

            // The watcher fires on every edit. confirmBtn is assigned later in this method, but
            // edits only happen after the layout is built, so it is set by then. For example, 11
            // characters keep confirm2 with isConfirm false, the 12th switches to confirm1 and
            // true, and deleting one switches back.
            inputTokenEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if(inputTokenEt.getText().length() == 12){
                        confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm1));
                        isConfirm = true;
                    }else{
                        confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));
                        isConfirm = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            confirmBtn = new Button(act); // 確認鍵
            LinearLayout.LayoutParams layoutPConfirm_5_2 = new LinearLayout.LayoutParams((int)(30 * density), (int)(30 * density));
            // setMargins uses raw pixels here, and the next line replaces the 5 px left margin
            // with 2 px, giving 2 px left and 10 px right.
            layoutPConfirm_5_2.setMargins(5, 0, 10, 0);
            layoutPConfirm_5_2.leftMargin = 2;
            layoutPConfirm_5_2.gravity = Gravity.CENTER_VERTICAL;
            // Starts with confirm2 and unconfirmed, because the input is empty.
            confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));
            isConfirm = false;

            confirmBtn.setLayoutParams(layoutPConfirm_5_2);
            lv2.addView(confirmBtn);

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks made while fewer than 12 characters are entered are ignored without
                    // any feedback.
                    if (confirmListener != null && isConfirm)
                        confirmListener.onClick(view, inputTokenEt.getText().toString());
                }
            });

            /** (2)ps content **/
            psTv = new TextView(act);
            LinearLayout.LayoutParams layoutP4_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutP4_2.setMargins((int)(20 * density), (int)(6 * density), (int)(20 * density), 0);
            // Always true inside this branch, so the note text is 11 sp.
            if (buttonType == 3) {
                psTv.setTextSize(11);
            }
            psTv.setGravity(Gravity.LEFT);
            psTv.setGravity(Gravity.CENTER_VERTICAL);
            psTv.setLayoutParams(layoutP4_2);
            psTv.setTextColor(Color.BLACK);
            lv.addView(psTv);
        }

        /** Prompt information **/
        if (buttonType == 4) {
            // The token line uses the same drawable as the type 3 input, with a fixed 40 dp height
            // and 10 dp left padding, but it is plain text.
            tokenTv = new TextView(act);
            LinearLayout.LayoutParams layoutP2_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutP2_2.setMargins((int)(20 * density), (int)(5 * density), (int)(20 * density), 0);
            layoutP2_2.height = (int)(40 * density);
            tokenTv.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, tokenBg));
            tokenTv.setGravity(Gravity.LEFT);
            tokenTv.setGravity(Gravity.CENTER_VERTICAL);
            tokenTv.setLayoutParams(layoutP2_2);
            tokenTv.setTextColor(Color.BLACK);
            tokenTv.setPadding((int)(10 * density), 0, 0, 0);
            lv.addView(tokenTv);


            timeTv = new TextView(act);
            LinearLayout.LayoutParams layoutP3_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutP3_2.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
            timeTv.setGravity(Gravity.LEFT);
            // Default text comes from a string resource fetched by name through NPUtil; setTimeTv
            // overwrites it.
            timeTv.setText(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt13"));
            timeTv.setGravity(Gravity.CENTER_VERTICAL);
            timeTv.setLayoutParams(layoutP3_2);
            timeTv.setTextColor(Color.BLACK);
            lv.addView(timeTv);

            // psTv is also built for type 4, with no top margin and the default text size, so
            // setPsTxt works for this type too.
            psTv = new TextView(act);
            LinearLayout.LayoutParams layoutP4_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutP4_2.setMargins((int)(20 * density), 0, (int)(20 * density), 0);
            psTv.setGravity(Gravity.LEFT);
            psTv.setGravity(Gravity.CENTER_VERTICAL);
            psTv.setLayoutParams(layoutP4_2);
            psTv.setTextColor(Color.BLACK);
            lv.addView(psTv);

        }

        /** (1)single center button **/
        if (buttonType == 1 || buttonType == -1 || buttonType == 9) {
            // A vertical row, so the single button's horizontal-center gravity places it in the
            // middle.
            LinearLayout showRow = new LinearLayout(act);  // -----bottom-----
            LinearLayout.LayoutParams layoutP_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Type 9 gets an 8 dp gap above the row; types 1 and -1 sit directly under the body
            // text.
            if(buttonType == 9){
                layoutP_3.setMargins((int)(13 * density), (int)(8 * density), (int)(13 * density), (int)(13 * density));
            }else{
                layoutP_3.setMargins((int)(13 * density), 0 , (int)(13 * density), (int)(13 * density));
            }

            showRow.setOrientation(LinearLayout.VERTICAL);
            showRow.setLayoutParams(layoutP_3);
            lv.addView(showRow);

            centerImageButton = new Button(act);
            centerImageButton.setTextColor(Color.WHITE);
            // Type 9 gets no default label, so it needs setCenterButtonTxt.
            if(buttonType == 1){
                centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
            }else if(buttonType == -1){
                centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"));
            }
            centerImageButton.setTextSize(11);

            // Fixed at 130 by 35 dp, for example 260 by 70 px at density 2.0.
            LinearLayout.LayoutParams layoutP2_5 = new LinearLayout.LayoutParams((int)(130 * density), (int)(35 * density));
            layoutP2_5.gravity = Gravity.CENTER_HORIZONTAL;
            layoutP2_5.weight = 1;
            centerImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            centerImageButton.setLayoutParams(layoutP2_5);
            showRow.addView(centerImageButton);

            centerImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (centerListener != null)
                        centerListener.onClick(view);
                }
            });

        }

        /** (2)left and right buttons **/
        if (buttonType == 2 || buttonType == 10) {
            // Horizontal row where both buttons use wrap_content width with weight 1, so the
            // leftover width is split evenly between them.
            LinearLayout showRow = new LinearLayout(act);  // -----bottom-----
            LinearLayout.LayoutParams layoutP_3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Type 10 gets an 8 dp gap above the row; type 2 sits directly under the body text.
            if(buttonType == 10){
                layoutP_3.setMargins((int)(13 * density), (int)(8 * density), (int)(13 * density), (int)(13 * density));
            }else{
                layoutP_3.setMargins((int)(13 * density), 0 , (int)(13 * density), (int)(13 * density));
            }
            showRow.setOrientation(LinearLayout.HORIZONTAL);
            showRow.setLayoutParams(layoutP_3);
            lv.addView(showRow);

            leftImageButton = new Button(act);
            leftImageButton.setTextColor(Color.WHITE);
            leftImageButton.setTextSize(10);
            LinearLayout.LayoutParams layoutP2_5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(35 * density));
            // The 3 px margins on the inner sides of the two buttons are raw pixels, leaving a 6
            // px gap that does not scale with density.
            layoutP2_5.rightMargin = 3;
            layoutP2_5.gravity = Gravity.CENTER_HORIZONTAL;
            layoutP2_5.weight = 1;
            leftImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            leftImageButton.setLayoutParams(layoutP2_5);
            showRow.addView(leftImageButton);

            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (leftListener != null)
                        leftListener.onClick(view);
                }
            });

            rightImageButton = new Button(act);
            rightImageButton.setTextColor(Color.WHITE);
            rightImageButton.setTextSize(10);

            LinearLayout.LayoutParams layoutP3_5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(35 * density));
            layoutP3_5.leftMargin = 3;
            layoutP3_5.gravity = Gravity.CENTER_HORIZONTAL;
            layoutP3_5.weight = 1;
            rightImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            rightImageButton.setLayoutParams(layoutP3_5);
            showRow.addView(rightImageButton);

            rightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null)
                        rightListener.onClick(view);
                }
            });

        }

        // The root goes back to setDialogContentView, which installs it as content before sizing
        // the window.
        return relativeLayout;
    }

    /**
     * Decodes standard Base64 text into bytes, then the bytes into a Bitmap. Base64.decode throws
     * IllegalArgumentException on malformed input, and BitmapFactory returns null when the bytes
     * are not a decodable image.
     */
    private Bitmap decodeBase64(String input)
    {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
