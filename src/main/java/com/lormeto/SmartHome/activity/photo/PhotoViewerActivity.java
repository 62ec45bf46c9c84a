/*
 * Takes the path list and the start index from the intent. show ignores any index outside the
 * list, so prev on the first photo and next on the last do nothing rather than wrap. On a valid
 * index it updates mPosition, decodes the file into the image and sets the "n/total" text.
 */
package com.lormeto.SmartHome.activity.photo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeto.SmartHome.R;

import java.util.ArrayList;

/** Shows the photo "files"[position]; previous and next step through the list. */
public class PhotoViewerActivity extends Activity {
	private ArrayList<String> mFiles;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_viewer);
		mFiles = getIntent().getStringArrayListExtra("files");
		mPosition = getIntent().getIntExtra("position", 0);
		findViewById(R.id.btnPrev).setOnClickListener(v -> show(mPosition - 1));
		findViewById(R.id.btnNext).setOnClickListener(v -> show(mPosition + 1));
		show(mPosition);
	}

	private void show(int position) {
		if (position < 0 || position >= mFiles.size())
			return;
		// Example: index 2 of 5 files shows 3/5.
		mPosition = position;
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(mFiles.get(position)));
		((TextView) findViewById(R.id.txtIndex)).setText((position + 1) + "/" + mFiles.size());
	}
}
