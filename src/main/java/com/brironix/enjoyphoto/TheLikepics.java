/*
 * Lives as long as the app process and carries the picture between screens: a screen sets the Uri,
 * and Edit decodes it and stores the Bitmap here.
 */
package com.brironix.enjoyphoto;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The application: holds the picture that the editing screens work on.
 */
public class TheLikepics extends Application {
	private Uri myUri;
	/** True when the picture came from the camera. */
	private boolean flag;
	private Bitmap bitmap;

	public Uri getMyUri() {
		return myUri;
	}
	public void setMyUri(Uri myUri) {
		this.myUri = myUri;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	/** Recycles and drops the picture that the editing screens decoded. */
	public void recycleBitmap() {
		// Dropping the recycled Bitmap makes a second call a no-op.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
