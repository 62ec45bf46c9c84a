/*
 * A 43-step slider whose progress, 0 to 42, indexes the static label tables. A touch maps the
 * finger's x position to a step and redraws. Moves report onProgressChanged, while a release
 * reports getProgressOnActionUp and then getProgressOnFinally. The float argument always carries
 * the same whole step. onDraw paints the grey track, the filled part up to the thumb and the label
 * of the current step.
 */
package com.lormeto.SmartHome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Radiator set-point slider: 43 steps, OFF, 8.0 to 28.0 by 0.5, ON; the thumb carries a bubble with its label. */
public class BubbleSeekBar extends View {
	public interface OnProgressChangedListener {
		void onProgressChanged(int progress, float progressFloat);
		void getProgressOnActionUp(int progress, float progressFloat);
		void getProgressOnFinally(int progress, float progressFloat);
	}

	public static String[] mNumber = new String[43];
	public static String[] mNumberWithUnit = new String[43];
	static {
		// Odd i gives whole degrees, even i gives halves. i=1 is 7+1 → "8.0", i=2 is 7+1 → "8.5",
		// and i=41 is 7+21 → "28.0".
		for (int i = 1; i < 42; i++) {
			mNumber[i] = (7 + (i + 1) / 2) + (i % 2 == 1 ? ".0" : ".5");
			mNumberWithUnit[i] = mNumber[i] + "\u2103";
		}
		// The two ends are set after the loop, which covers only 1 to 41.
		mNumber[0] = mNumberWithUnit[0] = "OFF";
		mNumber[42] = mNumberWithUnit[42] = "ON";
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;
	private OnProgressChangedListener listener;

	public BubbleSeekBar(Context c, AttributeSet a) { super(c, a); }

	/**
	 * Rounded but not clamped, so callers must pass 0 to 42, because onDraw indexes the labels
	 * with it.
	 */
	public void setProgress(float p) { progress = Math.round(p); invalidate(); }
	public void setOnProgressChangedListener(OnProgressChangedListener l) { listener = l; }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// With a width of 420, x=105 gives 105*42/420 = 10.5, which rounds to 11, label "13.0".
		// Max(1, width) avoids dividing by zero before layout.
		progress = Math.max(0, Math.min(42, Math.round(e.getX() * 42 / Math.max(1, getWidth()))));
		invalidate();
		if (listener == null) return true;
		// A release does not also call onProgressChanged.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			listener.getProgressOnActionUp(progress, progress);
			listener.getProgressOnFinally(progress, progress);
		} else listener.onProgressChanged(progress, progress);
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		float w = getWidth(), h = getHeight(), x = progress * w / 42;
		paint.setColor(Color.LTGRAY);
		c.drawRect(0, h * .7f, w, h * .8f, paint);
		paint.setColor(Color.rgb(233, 87, 22));
		c.drawRect(0, h * .7f, x, h * .8f, paint);
		c.drawCircle(x, h * .75f, h * .12f, paint);
		paint.setTextSize(h * .3f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The label's centre is kept between h and w-h so the text doesn't run off either edge.
		c.drawText(mNumberWithUnit[progress], Math.max(h, Math.min(w - h, x)), h * .4f, paint);
	}
}
