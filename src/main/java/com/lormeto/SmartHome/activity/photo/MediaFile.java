package com.lormeto.SmartHome.activity.photo;

import android.graphics.Bitmap;

/** One photo or video of the gallery. */
class MediaFile {
	String path, name, duration;
	Bitmap bitmap;
	boolean isSelect;
}
