/*
 * The action menu for one camera row. The row position given at construction is passed back with
 * every button callback so the caller knows which camera was chosen. Each button dismisses the
 * dialog and then calls the listener, with the dialog itself as the DialogInterface. Only four of
 * the interface's callbacks are wired to buttons here.
 */
package com.lormeto.SmartHome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.lormeto.SmartHome.R;

/** The per-camera menu: events (only while the camera is online), photos, settings. */
public class Multi_Setting_custom_Dialog extends Dialog {
	public interface On_Dialog_button_click_Listener {
		void btn_event_click(DialogInterface dialog, int position);
		void btn_photo_click(DialogInterface dialog, int position);
		void btn_set_click(DialogInterface dialog, int position);
		void btn_changech_click(DialogInterface dialog, int position);
		void btn_delete_click(DialogInterface dialog, int position);
		void cancel_click(DialogInterface dialog);
	}

	/**
	 * Called without a null check by every button, so set_button_click_Listener must be called
	 * before the dialog can be tapped.
	 */
	private On_Dialog_button_click_Listener mListener;

	public Multi_Setting_custom_Dialog(Context context, int position, boolean online) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_setting_dialog);
		// Disabled, not hidden, so the layout is the same for online and offline cameras.
		findViewById(R.id.btn_event).setEnabled(online);
		findViewById(R.id.btn_event).setOnClickListener(v -> { dismiss(); mListener.btn_event_click(this, position); });
		findViewById(R.id.btn_photo).setOnClickListener(v -> { dismiss(); mListener.btn_photo_click(this, position); });
		findViewById(R.id.btn_setting).setOnClickListener(v -> { dismiss(); mListener.btn_set_click(this, position); });
		findViewById(R.id.btn_cancel).setOnClickListener(v -> { dismiss(); mListener.cancel_click(this); });
	}

	public void set_button_click_Listener(On_Dialog_button_click_Listener listener) {
		mListener = listener;
	}
}
