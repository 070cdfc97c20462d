/*
 * Decodes the picture at the application's Uri, stores the Bitmap on the application and shows it
 * as the whole screen. If nothing decodes, it shows a toast and finishes instead.
 */
package com.brironix.enjoyphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The editing screen: opens on the picture the app holds (a content:// or file:// Uri, or a bare file path).
 */
public class Edit extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheLikepics app = (TheLikepics) getApplication();
		Bitmap bitmap = null;
		try {
			Uri uri = app.getMyUri();
			InputStream in = uri.getScheme() == null ? new FileInputStream(uri.getPath())
					: getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		// Reached by a null decode or by any caught exception, such as a missing file or a null
		// Uri.
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.could_not_load), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		app.setBitmap(bitmap);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		setContentView(image);
	}
}
