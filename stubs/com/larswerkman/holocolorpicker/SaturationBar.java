// Stands in for the modified HoloColorPicker SaturationBar: only the members HSVMediator calls.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SaturationBar extends View {
	public interface OnSaturationChangedListener { void onSaturationPointer(int saturation, int fromPublicTool); }

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float saturation;
	private int uiColor = Color.RED;
	private OnSaturationChangedListener listener;

	public SaturationBar(Context c, AttributeSet a) { super(c, a); }

	public void setSaturation(float s) { saturation = s; invalidate(); }
	public void setUiColor(int color) { uiColor = color; invalidate(); }
	public void setOnSaturationChangedListener(OnSaturationChangedListener l) { listener = l; }

	/** A touch moves the pointer along the bar; lifting the finger reports the saturation in percent. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		saturation = Math.max(0, Math.min(1, e.getX() / Math.max(1, getWidth())));
		invalidate();
		if (e.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onSaturationPointer(Math.round(saturation * 100), 0);
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		int w = getWidth(), h = getHeight();
		paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, uiColor, Shader.TileMode.CLAMP));
		c.drawRect(0, h / 3f, w, h * 2 / 3f, paint);
		paint.setShader(null);
		paint.setColor(Color.DKGRAY);
		c.drawCircle(saturation * w, h / 2f, h / 2f, paint);
	}
}
