/*
 * A two-state slide switch. The knob rests at the start or at the end, and a drag may begin only
 * on a touch near its resting spot. On release it snaps to whichever half it is in. open or close
 * is called only when the side actually changes. init2start and init2end set the side silently for
 * syncing with outside state.
 */
package com.lormeto.SmartHome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A slider switch: dragging the knob to the far end calls open(), back to the start calls close(). */
public class SlideLockView extends View {
	public interface SliderSwitchListener {
		void open();
		void close();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SliderSwitchListener mListener;
	private boolean mAtEnd, mDragging;
	private float mKnobX;

	public SlideLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSliderListener(SliderSwitchListener l) { mListener = l; }

	/** Places the knob at the start without calling back. */
	public void init2start() { mAtEnd = false; mDragging = false; invalidate(); }

	/** Places the knob at the end without calling back. */
	public void init2end() { mAtEnd = true; mDragging = false; invalidate(); }

	/**
	 * The knob radius is half the height, so the knob's centre stays one radius inside each end.
	 */
	private float knobR() { return getHeight() / 2f; }

	private float restX() { return mAtEnd ? getWidth() - knobR() : knobR(); }

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch within 1.5 radii of the resting centre starts a drag: with a height of
				// 40 that is 30 px. Returning false makes the view receive no more events of that
				// gesture.
				mDragging = Math.abs(e.getX() - restX()) <= knobR() * 1.5f;
				mKnobX = restX();
				return mDragging;
			case MotionEvent.ACTION_MOVE:
				// The knob follows the finger, clamped so it never leaves the track.
				if (mDragging) { mKnobX = Math.max(knobR(), Math.min(getWidth() - knobR(), e.getX())); invalidate(); }
				return mDragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mDragging) return false;
				mDragging = false;
				// The middle decides: with a width of 200, a knob at 120 ends on the end side.
				boolean end = mKnobX > getWidth() / 2f;
				// Letting go on the same side it started from calls nothing.
				boolean changed = end != mAtEnd;
				mAtEnd = end;
				invalidate();
				if (changed && mListener != null) {
					if (end) mListener.open(); else mListener.close();
				}
				return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas c) {
		float r = knobR();
		mPaint.setColor(mAtEnd ? Color.rgb(200, 50, 50) : Color.LTGRAY);
		c.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// Drawn at the finger while dragging, otherwise at the resting spot of the current side.
		c.drawCircle(mDragging ? mKnobX : restX(), r, r * 0.85f, mPaint);
	}
}
