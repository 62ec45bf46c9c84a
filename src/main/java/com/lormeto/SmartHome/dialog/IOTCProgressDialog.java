/*
 * Wraps ProgressDialog with a main-thread timer. show(...) sets the texts and flags, shows the
 * dialog and schedules a timeout that cancels it. dismiss clears any pending timeout.
 */
package com.lormeto.SmartHome.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A progress dialog that cancels itself when its time is up, so the caller's cancel listener runs. */
public class IOTCProgressDialog extends ProgressDialog {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Uses cancel rather than dismiss so an OnCancelListener fires. The isShowing check makes a
	 * late timeout do nothing.
	 */
	private final Runnable mTimeout = () -> { if (isShowing()) cancel(); };

	public IOTCProgressDialog(Context context) {
		super(context);
	}

	public IOTCProgressDialog show(CharSequence title, CharSequence msg, boolean indeterminate, boolean cancelable, long timeoutMs) {
		setTitle(title);
		setMessage(msg);
		setIndeterminate(indeterminate);
		setCancelable(cancelable);
		show();
		// Drops an earlier pending timeout, so showing again restarts the timer. A timeout of 0 or
		// less means no timer.
		mHandler.removeCallbacks(mTimeout);
		if (timeoutMs > 0) mHandler.postDelayed(mTimeout, timeoutMs);
		return this;
	}

	@Override
	public void dismiss() {
		// Dialog.cancel also ends in dismiss, so the timeout path clears its own callback as well.
		mHandler.removeCallbacks(mTimeout);
		super.dismiss();
	}
}
