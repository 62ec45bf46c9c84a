/*
 * Builds per-camera folder paths of the form base/kind/uid, where base is the app's external files
 * folder or, if that is unavailable, its internal files folder. Only path strings are built; no
 * folder is created. The application's onCreate must have run, since the base comes from its
 * static instance.
 */
package com.lormeto.SmartHome.utils;

import com.lormeto.SmartHome.base.KalayHomeApplication;

import java.io.File;

/** Per-camera folders for snapshots and recordings in the app's own storage. */
public class StoragePathUtils {
	private static String root(String kind, String uid) {
		KalayHomeApplication app = KalayHomeApplication.getInstance();
		File base = app.getExternalFilesDir(null);
		if (base == null) base = app.getFilesDir();
		// Example: kind "Snapshot" and uid "A1" give base/Snapshot/A1.
		return new File(new File(base, kind), uid).getPath();
	}

	public static String getPrivateSnapshotRootPath(String uid) {
		return root("Snapshot", uid);
	}

	public static String getPrivateRecordRootPath(String uid) {
		return root("Record", uid);
	}

	/** The last live-view picture of a channel. */
	public static String getPrivateLiveviewShowPath(String uid, int channel) {
		// Channel 0 gives base/LiveView/uid/CH0.jpg.
		return new File(root("LiveView", uid), "CH" + channel + ".jpg").getPath();
	}

	public static void deleteDirectory(String path) {
		File f = new File(path);
		File[] kids = f.listFiles();
		// Deletes children first, because File.delete cannot remove a non-empty folder. For a
		// missing path listFiles returns null and delete simply returns false.
		if (kids != null) for (File k : kids) deleteDirectory(k.getPath());
		f.delete();
	}
}
