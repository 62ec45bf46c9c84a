/*
 * Shows a gallery of snapshots and recorded videos read from two directory paths passed in the
 * launching intent, using two four-column grids of which only one is visible at a time. onCreate
 * wires the title-bar controls and both adapters, then initData walks each directory tree,
 * decoding images or pulling a duration and frame from each video into MediaFile entries. The
 * mMode field picks which list the grid, the bulk delete and the viewer launch act on, and
 * notifyAdapter keeps grid visibility and the empty placeholder in step with it. In edit mode,
 * taps toggle selection instead of opening PhotoViewerActivity or LocalPlaybackActivity, and the
 * bottom bar deletes the selected files.
 */
package com.lormeto.SmartHome.activity.photo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridViewGalleryActivity extends FragmentActivity {

	private final String TAG = "GridViewGalleryActivity";
	RelativeLayout btn_change_mode;
	Button btnPhoto, btnVideo;
	private TextView txtNull;
	private Button btnEdit;
	private RelativeLayout bottomBar;
	/**
	 * True while the bottom delete bar is shown; the adapter reads it at tap time to choose
	 * between selecting an item and opening the viewer.
	 */
	private boolean mIsEdit = false;
	private String imagesPath, videosPath;
	private RecyclerView imageRecyclerView, videoRecyclerView;
	/**
	 * The adapters keep references to these same lists, so any clear, add or remove here changes
	 * what the grids show once they are notified.
	 */
	private final ArrayList<MediaFile> imageList = new ArrayList<>(), videoList = new ArrayList<>();
	private MediaAdapter imageAdapter, videoAdapter;
	/**
	 * Replaced for each video scanned and released in initVideoList's finally block; onPause
	 * releases the last one again.
	 */
	private MediaMetadataRetriever retriever;

	private RelativeLayout layoutNull;
	private ImageView imgNull;

	private enum MyMode {
		PHOTO, VIDEO
	}

	/**
	 * Starts as PHOTO, which matches the photo tab that onCreate highlights.
	 */
	private MyMode mMode = MyMode.PHOTO;
	/**
	 * Video durations are formatted directly from milliseconds, not through this Time instance.
	 */
	private final Time time = new Time();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridviewgalleryactivity);
		// Both keys feed initData, which passes each value to new File, so the intent is expected
		// to carry both paths.
		Bundle bundle = getIntent().getExtras();
		imagesPath = bundle.getString("images_path");
		videosPath = bundle.getString("videos_path");

		Log.i(TAG, "onCreate: imagesPath = " + imagesPath);
		Log.i(TAG, "onCreate: videosPath = " + videosPath);

		ActionBar actionBar = getActionBar();
		// Only the custom view is displayed, so the titlebar layout set next supplies every
		// title-bar control looked up below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);

		TextView txt_titlebar = findViewById(R.id.bar_text);
		btnEdit = findViewById(R.id.bar_right_btn);
		btnEdit.setOnClickListener(btnEditClick);

		btn_change_mode = findViewById(R.id.bar_gallery);
		btnPhoto = findViewById(R.id.bar_btn_photo);
		btnPhoto.setOnClickListener(mode_change);
		btnVideo = findViewById(R.id.bar_btn_video);
		btnVideo.setOnClickListener(mode_change);

		ImageButton btn_left_btn = findViewById(R.id.bar_left_btn);
		btn_left_btn.setVisibility(View.VISIBLE);
		btn_left_btn.setBackgroundResource(R.drawable.btn_back_n);
		btn_left_btn.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		});

		txt_titlebar.setVisibility(View.GONE);
		btnEdit.setText(R.string.txt_edit);
		btnEdit.setTextSize(14);
		btnEdit.setTextColor(Color.WHITE);
		btnEdit.setVisibility(View.VISIBLE);
		btn_change_mode.setVisibility(View.VISIBLE);
		btnPhoto.setBackgroundResource(R.drawable.btn_tabl_h);
		btnPhoto.setTextColor(Color.BLACK);

		bottomBar = findViewById(R.id.gridview_bottom);

		layoutNull = findViewById(R.id.layoutNull);
		imgNull = findViewById(R.id.imgNull);
		txtNull = findViewById(R.id.txtNull);

		ImageButton btnDel = findViewById(R.id.gridview_btn_delete);
		btnDel.setOnClickListener(btnDelClick);

		imageAdapter = new MediaAdapter(this, imageList);
		imageRecyclerView = findViewById(R.id.imageRecyclerView);
		// Four spans match onCreateViewHolder, which sizes each cell to a quarter of the display
		// width.
		imageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
		imageRecyclerView.setAdapter(imageAdapter);

		videoAdapter = new MediaAdapter(this, videoList);
		videoRecyclerView = findViewById(R.id.videoRecyclerView);
		videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
		videoRecyclerView.setAdapter(videoAdapter);

		initData();
	}

	/**
	 * Sets the mode first, because mode_change reads mMode to restyle the tabs and pick the grid
	 * to show.
	 */
	private final View.OnClickListener mode_change = view -> {
		switch (view.getId()) {
		case R.id.bar_btn_photo:
			mMode = MyMode.PHOTO;
			mode_change();
			break;
		case R.id.bar_btn_video:
			mMode = MyMode.VIDEO;
			mode_change();
			break;
		}
	};

	/**
	 * Leaving edit mode clears isSelect in both lists, so no selection carries over into the next
	 * edit session or the other tab; mIsEdit is flipped only after the branch that reads it.
	 */
	private final View.OnClickListener btnEditClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mIsEdit) {
				bottomBar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_show));
				bottomBar.setVisibility(View.VISIBLE);
				btnEdit.setText(getString(R.string.cancel));
			} else {
				bottomBar.startAnimation(AnimationUtils.loadAnimation(GridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
				bottomBar.setVisibility(View.GONE);
				btnEdit.setText(R.string.txt_edit);
				for (MediaFile f : imageList)
					f.isSelect = false;
				for (MediaFile f : videoList)
					f.isSelect = false;
				notifyAdapter();
			}
			mIsEdit = !mIsEdit;
		}
	};

	/**
	 * After confirmation, deletes the selected files of the list for the current mode only.
	 */
	private final View.OnClickListener btnDelClick = v -> {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dlgAreYouSureToDeleteThisSnapshot));
		builder.setNegativeButton(getText(R.string.cancel), (dialog, which) -> dialog.dismiss());
		builder.setPositiveButton(getText(R.string.ok), (dialog, which) -> {
			ArrayList<MediaFile> FILES;
			if (mMode == MyMode.PHOTO)
				FILES = imageList;
			else
				FILES = videoList;

			// After a removal, i-- makes the loop recheck the same index, which now holds the next
			// item: with [a*, b*, c], a is removed at 0, then b is found at 0 and removed, and c
			// is kept.
			for (int i = 0; i < FILES.size(); i++) {
				MediaFile ff = FILES.get(i);
				if (ff.isSelect) {
					File f = new File(ff.path);
					// The result of delete is not checked, so the entry leaves the list even if
					// the file stays on disk.
					f.delete();
					FILES.remove(i);
					i--;
				}
			}
			notifyAdapter();
		}).show();
	};

	/**
	 * Clearing before the scan means calling this again does not duplicate entries.
	 */
	private void initData() {
		imageList.clear();
		initImageList(imagesPath);

		videoList.clear();
		initVideoList(videosPath);

		notifyAdapter();
	}

	/**
	 * Recurses into subdirectories and adds every plain file regardless of extension; decodeFile
	 * returns null for data it cannot decode, and the adapter then shows the placeholder
	 * background.
	 */
	private void initImageList(String path) {
		File file = new File(path);
		if (!file.isDirectory())
			return;
		File[] files = file.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				initImageList(f.getPath());
			} else {
				MediaFile mf = new MediaFile();
				mf.path = f.getPath();
				mf.name = f.getName();
				mf.bitmap = BitmapFactory.decodeFile(f.getPath());
				imageList.add(mf);
			}
		}
	}

	/**
	 * A failure while reading metadata is caught, and the entry is still added with null bitmap
	 * and duration, so its tile shows the placeholder colour and no time.
	 */
	private void initVideoList(String path) {
		File file = new File(path);
		if (!file.isDirectory())
			return;
		File[] files = file.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				initVideoList(f.getPath());
			} else {
				MediaFile vf = new MediaFile();
				vf.path = f.getPath();
				vf.name = f.getName();
				retriever = new MediaMetadataRetriever();
				ParcelFileDescriptor pfd = null;
				try {
					pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
					retriever.setDataSource(pfd.getFileDescriptor());
					// The duration metadata is in milliseconds.
					long duratioin = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					// Minutes, then seconds within the minute: 125000 ms gives 125000/60000 = 2
					// and (125000/1000)%60 = 5, so "02:05".
					vf.duration = String.format("%02d:%02d", duratioin / 60000, (duratioin / 1000) % 60);
					vf.bitmap = retriever.getFrameAtTime();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try { retriever.release(); } catch (Exception e) { }
					if (pfd != null) {
						try { pfd.close(); } catch (Exception e) { }
					}
				}
				videoList.add(vf);
			}
		}
	}

	/**
	 * Shows only the active grid, refreshes its adapter, and shows the placeholder when the active
	 * list is empty.
	 */
	private void notifyAdapter() {
		boolean flag = false;
		if (mMode == MyMode.PHOTO) {
			imageRecyclerView.setVisibility(View.VISIBLE);
			imageAdapter.notifyDataSetChanged();
			videoRecyclerView.setVisibility(View.GONE);
			flag = imageList.size() > 0;
		} else {
			videoRecyclerView.setVisibility(View.VISIBLE);
			videoAdapter.notifyDataSetChanged();
			imageRecyclerView.setVisibility(View.GONE);
			flag = videoList.size() > 0;
		}

		if (flag) {
			layoutNull.setVisibility(View.GONE);
		} else {
			layoutNull.setVisibility(View.VISIBLE);
			imgNull.setBackgroundResource(R.drawable.ic_noimage);
			txtNull.setText(getText(R.string.txt_no_photos));
		}
	}

	/**
	 * Gives the selected tab the highlighted background with black text and resets the other tab
	 * to its normal drawable and colour list.
	 */
	private void mode_change() {
		if (mMode == MyMode.VIDEO) {
			btnPhoto.setBackgroundResource(R.drawable.btn_photo);
			try {
				btnPhoto.setTextColor(ColorStateList.createFromXml(this.getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnVideo.setBackgroundResource(R.drawable.btn_tabr_h);
			btnVideo.setTextColor(Color.BLACK);
		} else {
			btnVideo.setBackgroundResource(R.drawable.btn_video);
			try {
				btnVideo.setTextColor(ColorStateList.createFromXml(this.getResources(), getResources().getXml(R.drawable.txt_color_gallery)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnPhoto.setBackgroundResource(R.drawable.btn_tabl_h);
			btnPhoto.setTextColor(Color.BLACK);
		}

		// The edit listener ignores its View argument, so calling it with null leaves edit mode,
		// hides the bar and clears selections before the grid is switched.
		if (mIsEdit)
			btnEditClick.onClick(null);
		notifyAdapter();
	}

	/**
	 * Holds the activity's list by reference and reads mIsEdit and mMode from the activity when an
	 * item is clicked, so one class serves both grids.
	 */
	public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

		private final List<MediaFile> FILES;
		private final Context mContext;

		public MediaAdapter(Context context, List<MediaFile> media_ff) {
			mContext = context;
			FILES = media_ff;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.gridview_photo_item, parent, false);
			final ViewHolder mHolder = new ViewHolder(view);
			ViewGroup.LayoutParams layoutParams = mHolder.itemView.getLayoutParams();
			// Square cells of a quarter of the display width: a 1080-pixel-wide display gives 270
			// by 270.
			layoutParams.width = SystemUtils.getDefaultDisplayWidth(mContext) / 4;
			layoutParams.height = layoutParams.width;
			mHolder.itemView.setLayoutParams(layoutParams);
			return mHolder;
		}

		@Override
		public void onBindViewHolder(@NonNull MediaAdapter.ViewHolder holder, int position) {
			final MediaFile mf = FILES.get(position);

			if (mf.bitmap != null) {
				// Clears any placeholder colour left on a recycled holder before showing the
				// thumbnail.
				holder.thumb_img.setBackgroundResource(0);
				holder.thumb_img.setImageBitmap(mf.bitmap);
			} else {
				holder.thumb_img.setImageBitmap(null);
				holder.thumb_img.setBackgroundResource(R.color.video_bg);
			}

			// Images never get a duration, and neither does a video whose metadata failed, so
			// those tiles show an empty time.
			if (TextUtils.isEmpty(mf.duration))
				holder.tv_time.setText("");
			else
				holder.tv_time.setText(mf.duration);

			holder.thumb_img.setOnClickListener(v -> {
				if (!mIsEdit) {
					// The viewer receives every path in this grid plus the tapped index, so it can
					// page through the whole list.
					ArrayList<String> paths = new ArrayList<>();
					for (MediaFile mf2 : FILES)
						paths.add(mf2.path);

					Intent intent;
					if (mMode == MyMode.PHOTO)
						intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
					else
						intent = new Intent(GridViewGalleryActivity.this, LocalPlaybackActivity.class);
					int count = paths.size();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("files", paths);
					bundle.putInt("position", position);
					bundle.putInt("size", count);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					mf.isSelect = !mf.isSelect;
					notifyItemChanged(position);
				}
			});

			// Long press deletes a single file after confirmation, whether or not edit mode is on,
			// and returning true consumes the event.
			holder.thumb_img.setOnLongClickListener(v -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(GridViewGalleryActivity.this);
				builder.setMessage(getText(R.string.dlgAreYouSureToDeleteThisRecord));
				builder.setNegativeButton(getText(R.string.cancel), (dialog, which) -> dialog.dismiss());
				builder.setPositiveButton(getText(R.string.ok), (dialog, which) -> {
					File f = new File(mf.path);
					f.delete();
					FILES.remove(mf);

					// 通知适配器数据发生变化
					notifyItemRemoved(position);
					// Rebinds the items after the removed one so their click listeners capture
					// their new positions.
					notifyItemRangeChanged(position, FILES.size() - position);
				}).show();
				return true;
			});

			// Both branches set visibility because holders are recycled and may still show a
			// previous item's check mark.
			if (mf.isSelect) {
				holder.image_check.setVisibility(View.VISIBLE);
			} else {
				holder.image_check.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return FILES.size();
		}

		private final class ViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout image_check;
			public ImageView thumb_img;
			public TextView tv_time;

			public ViewHolder(View itemView) {
				super(itemView);
				image_check = itemView.findViewById(R.id.video_image_check);
				thumb_img = itemView.findViewById(R.id.video_image);
				tv_time = itemView.findViewById(R.id.tv_time);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes with the same slide-out animation as the title-bar back button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the retriever left from the last video scan.
		if (retriever != null) {
			try { retriever.release(); } catch (Exception e) { }
		}
	}
}
