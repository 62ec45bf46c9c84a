/*
 * A password prompt on the shared custom_dialog layout with its hidden text field shown. OK
 * dismisses the dialog, hands the typed text to the static listener and then empties the field.
 * Cancel only dismisses.
 */
package com.lormeto.SmartHome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

/** Asks for a device password; OK hands it to the listener registered last. */
public class Custom_Pwd_Dialog extends Dialog {
	public interface PwdDialogListener {
		void onPassword(String password);
	}

	private static PwdDialogListener sListener;

	public static void SetDialogListener(PwdDialogListener l) {
		sListener = l;
	}

	public Custom_Pwd_Dialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		((TextView) findViewById(R.id.dlg_msg)).setText(message);
		EditText pwd = findViewById(R.id.dlg_pwd);
		pwd.setVisibility(View.VISIBLE);
		findViewById(R.id.dlg_ok).setOnClickListener(v -> {
			dismiss();
			if (sListener != null) sListener.onPassword(pwd.getText().toString());
			// Cleared after the callback, so the listener must use the string passed in; the field
			// is empty the next time the dialog is shown.
			pwd.setText("");
		});
		// Cancel reports nothing to the listener.
		findViewById(R.id.dlg_cancel).setOnClickListener(v -> dismiss());
	}
}
