// Stands in for the modified HoloColorPicker ColorPicker (hue wheel): only the members HSVMediator calls.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
	public interface OnColorChangedListener { void onColorSendCmd(int color); }

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue;
	private int resultColor, circleColor;
	private OnColorChangedListener listener;

	public ColorPicker(Context c, AttributeSet a) { super(c, a); }

	public void setHue(float deg) { hue = deg; invalidate(); }
	public void setResultColor(int color) { resultColor = color; invalidate(); }
	public void setCircleColor(int color) { circleColor = color; invalidate(); }
	public void setOnColorChangedListener(OnColorChangedListener l) { listener = l; }

	/** A touch picks the hue at its angle around the centre; lifting the finger sends the colour. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		double a = Math.toDegrees(Math.atan2(getHeight() / 2f - e.getY(), e.getX() - getWidth() / 2f));
		hue = (float) (a < 0 ? a + 360 : a);
		resultColor = Color.HSVToColor(new float[] { hue, 1, 1 });
		invalidate();
		if (e.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onColorSendCmd(resultColor);
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		for (int d = 0; d < 360; d += 10) {
			paint.setColor(Color.HSVToColor(new float[] { d, 1, 1 }));
			c.drawArc(cx - r, cy - r, cx + r, cy + r, -d - 10, 10, true, paint);
		}
		paint.setColor(circleColor);
		c.drawCircle(cx, cy, r * .6f, paint);
		paint.setColor(resultColor);
		c.drawCircle(cx, cy, r * .4f, paint);
		double t = Math.toRadians(hue);
		paint.setColor(Color.WHITE);
		c.drawCircle(cx + (float) (r * .8 * Math.cos(t)), cy - (float) (r * .8 * Math.sin(t)), r * .1f, paint);
	}
}
