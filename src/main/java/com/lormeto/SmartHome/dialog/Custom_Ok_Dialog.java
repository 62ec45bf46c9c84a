/*
 * A single-button message dialog on the shared custom_dialog layout. Because the listener is
 * static and shared, the integer tag passed at construction is the only way the listener can tell
 * which dialog was clicked. The click dismisses first and then reports.
 */
package com.lormeto.SmartHome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

/** A message with one button; the click reports the dialog's tag to the listener registered last. */
public class Custom_Ok_Dialog extends Dialog {
	public interface DialogListener {
		void click(int button);
	}

	private static DialogListener sListener;

	public static void registDialogListener(DialogListener l) {
		sListener = l;
	}

	public Custom_Ok_Dialog(Context context, String msg, String btnText) {
		// Callers that don't need to tell dialogs apart get tag 1.
		this(context, msg, btnText, 1);
	}

	public Custom_Ok_Dialog(Context context, String msg, String btnText, int tag) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView) findViewById(R.id.dlg_msg)).setText(msg);
		Button ok = findViewById(R.id.dlg_ok);
		ok.setText(btnText);
		ok.setOnClickListener(v -> {
			dismiss();
			if (sListener != null) sListener.click(tag);
		});
		// The layout is shared with the two-button dialog, so its cancel button is removed here.
		findViewById(R.id.dlg_cancel).setVisibility(View.GONE);
	}
}
