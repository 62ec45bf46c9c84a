/*
 * A popup list anchored to a view, configured through chained setters that each return this. The
 * items live in mItems, which backs the adapter directly. showAsDropDown refreshes the adapter,
 * applies the animation style if enabled, shows the popup and dims the activity window to 0.7. The
 * dismiss listener restores alpha 1 however the popup closes. A tap closes the popup and then
 * reports the item's position.
 */
package com.lormeto.SmartHome.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A drop-down list of MenuItems under a view; a tap reports the item's position. */
public class TopRightMenu {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position);
	}

	private final Activity mActivity;
	private PopupWindow mPopup;
	private final List<MenuItem> mItems = new ArrayList<>();
	private final ArrayAdapter<MenuItem> mAdapter;
	/**
	 * Icons, dimming and animation are all on until turned off. The animation style stays 0 unless
	 * set.
	 */
	private boolean mShowIcon = true, mDim = true, mAnim = true;
	private int mAnimStyle;
	private OnMenuItemClickListener mListener;

	public TopRightMenu(Activity activity) {
		mActivity = activity;
		// Backed by mItems itself, so list changes appear only after notifyDataSetChanged, called
		// by showAsDropDown and updateItem.
		mAdapter = new ArrayAdapter<MenuItem>(activity, android.R.layout.simple_list_item_1, mItems) {
			@Override
			public View getView(int pos, View convert, ViewGroup parent) {
				TextView tv = (TextView) super.getView(pos, convert, parent);
				MenuItem it = getItem(pos);
				tv.setText(it.text);
				tv.setTextColor(Color.WHITE);
				// An icon id of 0 draws no icon, so hiding icons and having none look the same.
				tv.setCompoundDrawablesWithIntrinsicBounds(mShowIcon ? it.icon : 0, 0, 0, 0);
				return tv;
			}
		};
		ListView list = new ListView(activity);
		list.setAdapter(mAdapter);
		list.setBackgroundColor(0xEE333333);
		// pos is the index into the current item list.
		list.setOnItemClickListener((p, v, pos, id) -> {
			mPopup.dismiss();
			if (mListener != null) mListener.onMenuItemClick(pos);
		});
		// Focusable, so the back key and outside taps close it. Its size wraps the list unless
		// setWidth or setHeight is called.
		mPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.setOnDismissListener(() -> setAlpha(1f));
	}

	public TopRightMenu setHeight(int h) { mPopup.setHeight(h); return this; }

	public TopRightMenu setWidth(int w) { mPopup.setWidth(w); return this; }

	public TopRightMenu showIcon(boolean show) { mShowIcon = show; return this; }

	public TopRightMenu dimBackground(boolean dim) { mDim = dim; return this; }

	public TopRightMenu needAnimationStyle(boolean need) { mAnim = need; return this; }

	public TopRightMenu setAnimationStyle(int style) { mAnimStyle = style; return this; }

	/** Shows these items in place of the earlier ones. */
	public TopRightMenu addMenuList(List<MenuItem> items) {
		mItems.clear();
		mItems.addAll(items);
		return this;
	}

	public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener l) { mListener = l; return this; }

	public TopRightMenu showAsDropDown(View anchor, int x, int y) {
		if (mAnim) mPopup.setAnimationStyle(mAnimStyle);
		mAdapter.notifyDataSetChanged();
		mPopup.showAsDropDown(anchor, x, y);
		// Dims only after showing; the dismiss listener undoes it.
		if (mDim) setAlpha(0.7f);
		return this;
	}

	public void updateItem() { mAdapter.notifyDataSetChanged(); }

	/**
	 * Changes the alpha of the whole activity window, not just the background behind the popup.
	 */
	private void setAlpha(float a) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = a;
		mActivity.getWindow().setAttributes(lp);
	}
}
