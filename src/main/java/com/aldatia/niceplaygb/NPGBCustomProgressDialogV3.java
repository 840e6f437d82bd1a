/*
 * Progress dialog that puts a spinner above the message of the shared frame. frame builds a
 * centred white column holding one black TextView and is also used by NPGBCustomDialogV3.
 * createDialog and the chaining setMessage allow the dialog to be built and filled in one
 * expression.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog built in code: a spinner above a message.
 */
public class NPGBCustomProgressDialogV3 extends Dialog {
	private TextView messageView;

	public NPGBCustomProgressDialogV3(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = frame(context);
		// Inserting at index 0 moves the message from index 0 to index 1, which is why the next
		// line reads child 1. Appending the spinner instead would make that cast fail.
		layout.addView(new ProgressBar(context), 0);
		messageView = (TextView) layout.getChildAt(1);
		setContentView(layout);
	}

	/** The package's dialog frame: a white column holding a black message. */
	static LinearLayout frame(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// setPadding takes pixels, so the 30 is not scaled by screen density.
		layout.setPadding(30, 30, 30, 30);
		layout.setBackgroundColor(Color.WHITE);
		TextView message = new TextView(context);
		message.setTextColor(Color.BLACK);
		layout.addView(message);
		return layout;
	}

	public static NPGBCustomProgressDialogV3 createDialog(Context context)
	{
		return new NPGBCustomProgressDialogV3(context);
	}

	public NPGBCustomProgressDialogV3 setMessage(String message)
	{
		messageView.setText(message);
		return this;
	}
}
