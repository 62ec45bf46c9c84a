/*
 * A two-button question dialog. Its listener is a static field, so every open instance reports to
 * whichever listener was set last. Each button dismisses the dialog before calling back.
 */
package com.lormeto.SmartHome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

/** A question with OK and Cancel, reported to the listener registered last. */
public class Custom_OkCancle_Dialog extends Dialog {
	public interface OkCancelDialogListener {
		void ok();
		void cancel();
	}

	/**
	 * Shared by all instances and held until replaced. With none set, both buttons just close the
	 * dialog.
	 */
	private static OkCancelDialogListener sListener;

	public static void SetDialogListener(OkCancelDialogListener l) {
		sListener = l;
	}

	public Custom_OkCancle_Dialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView) findViewById(R.id.dlg_msg)).setText(msg);
		findViewById(R.id.dlg_ok).setOnClickListener(v -> { dismiss(); if (sListener != null) sListener.ok(); });
		// Closing with the back key calls neither ok nor cancel.
		findViewById(R.id.dlg_cancel).setOnClickListener(v -> { dismiss(); if (sListener != null) sListener.cancel(); });
	}
}
