/*
 * Message dialog that reuses the frame from NPGBCustomProgressDialogV3 and appends one OK button
 * under the message. The button closes the dialog, then calls the listener given to
 * setCustomDialogConfirmListener, if any.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog built in code: a message and one confirm button, which closes the dialog and
 * then calls the confirm listener.
 */
public class NPGBCustomDialogV3 extends Dialog {
	private TextView messageView;
	private View.OnClickListener confirmListener;

	public NPGBCustomDialogV3(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = NPGBCustomProgressDialogV3.frame(context);
		// frame puts the message at index 0, and the button is only added after it, so index 0
		// stays the message.
		messageView = (TextView) layout.getChildAt(0);
		Button confirm = new Button(context);
		confirm.setText("OK");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when no confirm listener was set.
				dismiss();
				if(confirmListener != null)
					confirmListener.onClick(v);
			}
		});
		layout.addView(confirm);
		setContentView(layout);
	}

	public void setMessage(String message)
	{
		messageView.setText(message);
	}

	public void setCustomDialogConfirmListener(View.OnClickListener listener)
	{
		confirmListener = listener;
	}
}
