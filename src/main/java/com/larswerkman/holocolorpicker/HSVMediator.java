/*
 * Keeps a hue ring, a saturation bar and a 0–100 brightness seek bar in step with one shared hsv
 * array and with an Accessory device. The constructor and setColor push a packed color into all
 * three widgets, while setColorUI reads hue, saturation and brightness from the accessory instead.
 * The widget callbacks write back into the array, refresh the ring's result color and send the
 * change to the accessory: hue on each picker command, saturation on each pointer event, and
 * brightness only when the seek bar is released.
 */
package com.larswerkman.holocolorpicker;

import android.graphics.Color;
import android.widget.SeekBar;

import com.tutk.SmartHome.dev.Accessory.Accessory;

public class HSVMediator implements ColorPicker.OnColorChangedListener,
		SeekBar.OnSeekBarChangeListener,
		SaturationBar.OnSaturationChangedListener {

	private ColorPicker hue;
	private SaturationBar saturation;
	private SeekBar value;
	/**
	 * Shared HSV state: index 0 is hue in degrees, 1 is saturation and 2 is value, both as
	 * fractions of 1.
	 */
	private float hsv[] = new float[3];

	private Accessory accessory;

	public HSVMediator(ColorPicker hue, SaturationBar saturation,
			SeekBar value, int color, Accessory accessory) {
		Color.colorToHSV(color, hsv);

		this.hue = hue;
		this.hue.setHue(hsv[0]);
		this.hue.setResultColor(color);

		this.saturation = saturation;
		this.saturation.setSaturation(hsv[1]);
		// The bar is tinted with the current hue at full saturation and value, the range its
		// pointer picks from.
		this.saturation.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
		
		this.value = value;
		// The seek bar works in whole percent, so a value of 0.734 becomes progress 73.
		this.value.setProgress(Math.round(hsv[2] * 100));

		this.accessory = accessory;

		// Listeners are attached only after every widget already holds the starting color.
		this.hue.setOnColorChangedListener(this);
		this.saturation.setOnSaturationChangedListener(this);
		this.value.setOnSeekBarChangeListener(this);
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);

		if(hue != null){
			hue.setHue(hsv[0]);
			hue.setResultColor(color);				
		}

		if(saturation != null){
			this.saturation.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
			this.saturation.setSaturation(hsv[1]);
		}

		if(value != null){
			this.value.setProgress(Math.round(hsv[2] * 100));
		}
	}
 
	public void setColorUI(Accessory accessory) throws NoSuchMethodException{
		if(hue != null){
			hsv[0] = accessory.getHueAngle();
			hue.setHue(hsv[0]);
			hue.setResultColor(Color.HSVToColor(hsv));
		}

		if(saturation != null){
			// The accessory reports saturation and brightness in percent, and dividing by 100f
			// gives the 0–1 range of the hsv array, so 40 becomes 0.4.
			hsv[1] = accessory.getSaturation()/100f;
			this.saturation.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
			this.saturation.setSaturation(hsv[1]);
		}

		int cent = accessory.getBrightness();
		if(value != null){
			hsv[2] = accessory.getBrightness()/100f;
			this.value.setProgress(cent);
		}
	}

	public void setCircleColor(int color) {
		hue.setCircleColor(color);
	}

	// Value listener
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress equal to the stored value after rounding, such as the 73 that setColor set from
		// 0.734, is skipped, so the exact stored fraction is not replaced by its rounded form.
		if (progress != Math.round(hsv[2] * 100)) {
			hsv[2] = progress / 100f;

			if(hue != null){
				hue.setResultColor(Color.HSVToColor(hsv));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			if(accessory != null){
				accessory.sendChangeBrightness(seekBar.getProgress());				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Hue listener
	@Override
	public void onColorSendCmd(int color) {
		float[] picked = new float[3];
		Color.colorToHSV(color, picked);
		hsv[0] = picked[0];
		if(saturation != null){
			this.saturation.setUiColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
		}
		try {
			if(accessory != null){
				accessory.setColor(color);
				// The hue angle is scaled to 0–100 before sending, so 180 degrees becomes 50.
				accessory.sendEditColorHue(accessory.getHueAngle() * 100 / 360);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// Saturation listener
	@Override
	public void onSaturationPointer(int saturation, int fromPublicTool) {
		try {
			if (saturation != Math.round(hsv[1] * 100)) {
				hsv[1] = saturation / 100f;

				if(hue != null){
					hue.setResultColor(Color.HSVToColor(hsv));
				}
			}

			if(accessory != null){
				accessory.sendChangeColorSaturation(saturation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
