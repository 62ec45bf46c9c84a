/* Stands in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a menu panel over the
   left of the activity's content that toggle() shows and hides; only the members the app calls. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, TOUCHMODE_NONE = 2, SLIDING_CONTENT = 1;
	private final FrameLayout mAbove;
	private final LinearLayout mBehind;
	private final View mShadow;
	private float mFade;
	private int mOffset;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(-1, -1));
		mBehind = new LinearLayout(context);
		mBehind.setVisibility(GONE);
		mShadow = new View(context);
		addView(mBehind, new LayoutParams(-1, -1, Gravity.LEFT));
	}

	public void setFadeDegree(float f) { mFade = f; }

	public void setShadowWidthRes(int res) {
		mShadow.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(res), -1));
	}

	public void setShadowDrawable(int res) { mShadow.setBackgroundResource(res); }

	public void setBehindOffsetRes(int res) { mOffset = getResources().getDimensionPixelSize(res); }

	/**
	 * Ignored in this stub, so the menu is always on the left; in the library this sets the side
	 * (left, right or both).
	 */
	public void setMode(int mode) {}

	/**
	 * Ignored: this stub has no swipe gestures, while the library's touch mode decides where a
	 * swipe may open the menu.
	 */
	public void setTouchModeAbove(int mode) {}

	public void setMenu(int layout) {
		mBehind.removeAllViews();
		View menu = LayoutInflater.from(getContext()).inflate(layout, mBehind, false);
		mBehind.addView(menu, new LinearLayout.LayoutParams(0, -1, 1));
		mBehind.addView(mShadow);
	}

	/** Moves the activity's content into this view, under the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View v = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(v);
		}
		content.addView(this, new ViewGroup.LayoutParams(-1, -1));
	}

	@Override
	protected void onMeasure(int w, int h) {
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mOffset;
		super.onMeasure(w, h);
	}

	public boolean isMenuShowing() { return mBehind.getVisibility() == VISIBLE; }

	public void toggle() { toggle(true); }

	/**
	 * animate is ignored and the menu shows or hides at once; the library slides it in and out.
	 */
	public void toggle(boolean animate) {
		boolean show = !isMenuShowing();
		mBehind.setVisibility(show ? VISIBLE : GONE);
		mAbove.setAlpha(show ? 1 - mFade : 1);
	}
}
