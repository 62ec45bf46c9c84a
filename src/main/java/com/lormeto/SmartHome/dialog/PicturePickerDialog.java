package com.lormeto.SmartHome.dialog;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/** Picture helpers for the group pictures. */
public class PicturePickerDialog {
	/** Decodes the file scaled down to about the view's size and shows it. */
	public static void setPicIntoImageView(ImageView view, File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		int w = view.getWidth(), h = view.getHeight();
		o.inSampleSize = 1;
		while (w > 0 && h > 0 && o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		view.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), o));
	}
}
