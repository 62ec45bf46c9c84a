/*
 * Fragment activity base with a custom action bar holding a title, plus a text button and an image
 * button on each side, all hidden at start and revealed through the show helpers. It also owns one
 * progress dialog, which is shown and hidden on the UI thread, with an optional Timer that hides
 * it after a delay. The timer is cancelled whenever the dialog is dismissed and in onDestroy. Two
 * alert helpers show either a one-button message or a device push message that replaces any
 * earlier one.
 */
package com.lormeto.SmartHome.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;

import java.util.Timer;
import java.util.TimerTask;

public class GiSherlockActivity extends FragmentActivity {
	protected TextView title;
	protected TextView txt_bar_left;
	protected TextView txt_bar_right;
	protected String mstrTitle;
	protected RelativeLayout bar_gallery;
	protected Button bar_btn_week;
	protected Button bar_btn_Date;
	protected ProgressDialog progressDialog;
	protected ImageButton imgbtn_bar_left;
	protected ImageButton imgbtn_bar_right;
	protected String tempString;
	protected Timer mTimer;
	public boolean isGoMain=false;
	/**
	 * Sentinel resource id: passing 5566 to the image-button helpers leaves the current background
	 * untouched.
	 */
	protected int NULLNUMBER=5566;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_gi_title);
		title = (TextView) findViewById(R.id.txt_bar_title);
		if (title != null) {
			title.setText(mstrTitle);
		}

		bar_gallery = (RelativeLayout) findViewById(R.id.bar_gallery);
		bar_btn_week = (Button) findViewById(R.id.bar_btn_week);
		bar_btn_Date = (Button) findViewById(R.id.bar_btn_Date);

		imgbtn_bar_left = (ImageButton) findViewById(R.id.imgbtn_bar_left);
		imgbtn_bar_left.setVisibility(View.INVISIBLE);

		imgbtn_bar_right = (ImageButton) findViewById(R.id.imgbtn_bar_right);
		imgbtn_bar_right.setVisibility(View.INVISIBLE);
		imgbtn_bar_right.setBackgroundResource(R.drawable.btn_title_ok_switch);
		

		txt_bar_left = (TextView)findViewById(R.id.txt_bar_left);
		txt_bar_left.setVisibility(View.INVISIBLE);

		txt_bar_right = (TextView)findViewById(R.id.txt_bar_right);
		txt_bar_right.setVisibility(View.INVISIBLE);

		// Created once with no message. showProgressDialogEx sets one, and it stays for later
		// shows of the same dialog.
		progressDialog=new ProgressDialog(this);

	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending auto-hide from firing after the activity is gone.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * With isShow true and time above zero, any pending timer is replaced and a hide is scheduled
	 * after time milliseconds. For example, (true, 3000) shows the dialog now and hides it three
	 * seconds later unless it is hidden first. Any other arguments only delegate.
	 */
	protected void showProgressDialog(boolean isShow,long time){
		if(isShow&&time>0){
			if(mTimer != null){
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread; the one-argument overload moves the dialog work
					// onto the UI thread.
					showProgressDialog(false);
				}
			}, time);
		}
		showProgressDialog(isShow);
	}
	protected void showProgressDialog(final boolean isShow){
		
		// Posting to the UI thread lets callers, including the timer, use this from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(progressDialog!=null){
					if(isShow){
						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
					}else{
						if(progressDialog.isShowing()){
							// The timer is cancelled only when a showing dialog is hidden, so an
							// early hide also drops the scheduled one.
							if(mTimer != null){
								mTimer.cancel();
								mTimer = null;
							}
							progressDialog.dismiss();
						}
					}
				}
			}
		});
		
	}

	protected void showProgressDialogEx(final boolean isShow){
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(progressDialog!=null){
					if(isShow){
						if(!progressDialog.isShowing()){
							progressDialog.setMessage(getString(R.string.progress_add_device_msg2));
							progressDialog.show();
						}
					}else{
						if(progressDialog.isShowing()){
							if(mTimer != null){
								mTimer.cancel();
								mTimer = null;
							}
							progressDialog.dismiss();
						}
					}
				}
			}
		});
		
	}

	protected void showLeftButton(boolean isShow, View.OnClickListener listener,String text) {
		if (txt_bar_left != null) {
			txt_bar_left.setVisibility(isShow ? View.VISIBLE
					: View.INVISIBLE);
			// Text and listener are set only when the listener is non-null. A null listener just
			// toggles visibility and keeps the old text.
			if (listener != null) {
				txt_bar_left.setText(text);
				txt_bar_left.setOnClickListener(listener);
			}
		}
	}

	protected void setRightTxtColor(final int color) {
		if (txt_bar_right != null) {
			// Posting to the view's queue applies the colour on the UI thread, so this can be
			// called from any thread.
			txt_bar_right.post(new Runnable() {
				
				@Override
				public void run() {
					txt_bar_right.setTextColor(color);
				}
			});
		}
	}
	
	protected void showRightButton(boolean isShow, View.OnClickListener listener,String text) {
		if (txt_bar_right != null) {
			txt_bar_right.setVisibility(isShow ? View.VISIBLE
					: View.INVISIBLE);
			if (listener != null) {
				txt_bar_right.setText(text);
				txt_bar_right.setOnClickListener(listener);
			}
		}
	}
	protected void showLeftImageButton(boolean isShow, View.OnClickListener listener,int resid) {
		if (imgbtn_bar_left != null) {
			imgbtn_bar_left.setVisibility(isShow ? View.VISIBLE
					: View.INVISIBLE);
			if (listener != null) {
				imgbtn_bar_left.setOnClickListener(listener);
			}
			// Any resid other than NULLNUMBER replaces the background.
			if(resid != NULLNUMBER){
				imgbtn_bar_left.setBackgroundResource(resid);
			}
		}
	}

	protected void showRightImageButton(boolean isShow, View.OnClickListener listener,int resid) {
		if (imgbtn_bar_right != null) {
			imgbtn_bar_right.setVisibility(isShow ? View.VISIBLE
					: View.INVISIBLE);
			if (listener != null) {
				imgbtn_bar_right.setOnClickListener(listener);
			}
			if(resid != NULLNUMBER){
				imgbtn_bar_right.setBackgroundResource(resid);
			}
		}
	}

	protected void doTransitionBack() {
		finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	protected void doTransitionNext() {
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	AlertDialog.Builder dlgBuilder = null;
	private AlertDialog pushDialog = null;
	/**
	 * Shows the dialog at once and returns its builder; calling show on that builder would open a
	 * second dialog. The empty listener relies on the dialog's default dismiss when a button is
	 * pressed.
	 */
	protected AlertDialog.Builder showDialog(final Context pContext,
			CharSequence pTitle, CharSequence pMsg,
			CharSequence pPositiveBtnText) {
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(pContext);
		dBuilder.setTitle(pTitle);
		dBuilder.setMessage(pMsg);

		dBuilder.setPositiveButton(pPositiveBtnText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alertDialog = dBuilder.show();
		// The message view exists only after show, which is why this lookup follows it.
		TextView messageText = (TextView) alertDialog
				.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		return dBuilder;
	}
	
	/** Shows a message pushed by a device; OK returns to the device list. */
	public void showDialogDevicePushToClient(final Context pContext, 
			CharSequence pTitle, CharSequence pMsg, CharSequence pPositiveBtnText) {
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		
			// Dismisses the earlier push dialog so at most one is on screen.
			if (dlgBuilder != null) {
				if (pushDialog != null) {
					pushDialog.dismiss();
				}
				dlgBuilder = null;
			}

			dlgBuilder = new AlertDialog.Builder(pContext);

			TextView txtMsg = new TextView(pContext);
			
			// Sets 10 dp left and right and 20 dp top and bottom, converted to pixels; at density
			// 2.0 that is 20 and 40 pixels.
			txtMsg.setPadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							10, pContext.getResources().getDisplayMetrics()), 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							20, pContext.getResources().getDisplayMetrics()), 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							10, pContext.getResources().getDisplayMetrics()), 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							20, pContext.getResources().getDisplayMetrics()));
			// The size is in sp, the default unit of setTextSize.
			txtMsg.setTextSize(20);
			txtMsg.setText(pMsg);
			
			dlgBuilder.setView(txtMsg);
			dlgBuilder.setTitle(pTitle);

			dlgBuilder.setPositiveButton(pContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					Intent i = new Intent(pContext ,ActivityDevicesMain_Gi.class);
	        		// With CLEAR_TOP and SINGLE_TOP, an existing device-list instance is brought
	        		// forward and the activities above it are closed, instead of a new one being
	        		// stacked.
	        		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		// pContext must be an Activity for the cast that follows this call.
	        		pContext.startActivity(i);
	        		((Activity)pContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			
			// A null listener means Cancel only closes the dialog.
			dlgBuilder.setNegativeButton(pContext.getString(R.string.cancel),null);
			
			// Kept so the next push can dismiss it.
			pushDialog = dlgBuilder.show();
			
			}
		});
	}

}
