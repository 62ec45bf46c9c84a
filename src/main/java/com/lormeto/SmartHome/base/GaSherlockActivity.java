/*
 * Fragment activity base that installs a custom action-bar layout in onCreate, looks up its title
 * and buttons, and hides the edit, add, done, save and cancel buttons, leaving back and refresh as
 * the layout sets them. Subclasses set mstrTitle before calling super.onCreate and reveal the add
 * button through showActionBarAddButton. The two transition helpers pair finishing or starting an
 * activity with slide animations.
 */
package com.lormeto.SmartHome.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormeto.SmartHome.R;

public class GaSherlockActivity extends FragmentActivity{
	protected TextView title;
	protected String mstrTitle;
	protected TextView mActionBarBtn_edit;
	protected TextView mActionBarBtn_done;
	protected TextView mActionBarBtn_save;
	protected TextView mActionBarBtn_cancel;
	protected ImageButton mActionBarBtn_Add;
	protected ImageButton mActionBarBtn_Back;
	protected ImageButton mActionBarBtn_Refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_title);
		// findViewById on the activity reaches the custom action-bar views only after
		// setCustomView has inflated them, so these lookups must stay after that call.
		title = (TextView) findViewById(R.id.actionbar_title_text);
		if (title != null) {
			title.setText(mstrTitle);
		}
		mActionBarBtn_Back = (ImageButton)findViewById(R.id.titlebar_back);
		mActionBarBtn_Refresh = (ImageButton)findViewById(R.id.titlebar_refresh);
		mActionBarBtn_Add = (ImageButton)findViewById(R.id.titlebar_add);
		mActionBarBtn_edit = (TextView)findViewById(R.id.titlebar_edit);
		mActionBarBtn_done = (TextView)findViewById(R.id.titlebar_done);
		mActionBarBtn_save = (TextView)findViewById(R.id.titlebar_save);
		mActionBarBtn_cancel = (TextView)findViewById(R.id.titlebar_cancel);
		mActionBarBtn_edit.setVisibility(View.INVISIBLE);
		mActionBarBtn_Add.setVisibility(View.INVISIBLE);
		mActionBarBtn_done.setVisibility(View.INVISIBLE);
		mActionBarBtn_save.setVisibility(View.INVISIBLE);
		mActionBarBtn_cancel.setVisibility(View.INVISIBLE);
	}

	protected void showActionBarAddButton(boolean isShow, View.OnClickListener listener) {
		if (mActionBarBtn_Add != null) {
			mActionBarBtn_Add.setVisibility(isShow ? View.VISIBLE
					: View.INVISIBLE);
			// A null listener only changes visibility and keeps any earlier click handler.
			if (listener != null) {
				mActionBarBtn_Add.setOnClickListener(listener);
			}
		}
	}
	
	protected void doTransitionBack() {
		finish();
		this.overridePendingTransition(R.anim.ani_slide_left_in,
				R.anim.ani_slide_right_out);
	}

	/**
	 * overridePendingTransition applies to the most recent start or finish, so call this right
	 * after startActivity.
	 */
	protected void doTransitionNext() {
		this.overridePendingTransition(R.anim.ani_slide_right_in,
				R.anim.ani_slide_left_out);
	}
}
