/*
 * Start screen with four ways in: pick an image through a chooser, capture one with the camera,
 * open the collage screen, or pick an image for the picture-in-picture screen. A picked or
 * captured image is handed over by storing its Uri and a camera flag on the application object,
 * then starting Edit (or Main for the picture-in-picture pick). On every start a background thread
 * reads the last two media-store rows and shows their downsampled bitmaps on two hidden image
 * buttons. Their paths are kept in an Item, so tapping a thumbnail opens that image in Edit. The
 * camera Uri survives recreation through saved state, and the back key shows a rating prompt
 * unless a stored preference says to skip it.
 */
package com.brironix.enjoyphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class Welcome extends Activity implements View.OnClickListener{
	private ImageButton btn1;
	private ImageButton btn2;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * value must stay distinct.
	 */
	private static final int GALLERY_PIC_REQUEST = 1001;
	private final static int PICK_FROM_CAMERA = 1002;
	private static final int GALLERY_PIP_REQUEST = 1003;
	/**
	 * Output file chosen before a camera capture; it is kept in saved state because the camera
	 * result is read from here and not from the result Intent.
	 */
	private Uri mUri;
	
	private TheLikepics app;
	/**
	 * Holds the paths behind the two thumbnails; the background thread in doLongerTask writes it
	 * and a thumbnail tap reads it.
	 */
	private Item imageItem = new Item();
	
	/**
	 * Target thumbnail size in pixels for buildThumbnails; onCreate replaces it with the image
	 * buttons' layout size when a button exists.
	 */
	private int thumbnailWidth = 120;
	private int thumbnailHeight = 90;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup shows a toast and closes the screen through skipChanges.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.welcome);
			int screenSize = Shared.getScreenSize(Welcome.this);
	    	// Extra-large screens are locked to landscape.
	    	if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	}
			Utils.freeMemory();
			
			app=(TheLikepics) getApplication();
			((Button) findViewById(R.id.gallery_button)).setOnClickListener(this);
			
			((Button) findViewById(R.id.camera_button)).setOnClickListener(this);
			
			((Button) findViewById(R.id.collage_welcom_button)).setOnClickListener(this);
			
			((Button) findViewById(R.id.pip_button)).setOnClickListener(this);
			
			// When both buttons exist, params ends up taken from btn2, so btn2's size sets the
			// thumbnail target.
			LinearLayout.LayoutParams params = null;
			btn1 = (ImageButton)findViewById(R.id.imgBtn1);
			if(btn1 != null){
				btn1.setOnClickListener(this);
				// Stays hidden until doLongerTask has decoded a bitmap for it.
				btn1.setVisibility(View.GONE);
				params = (LinearLayout.LayoutParams)btn1.getLayoutParams();
			}
			btn2 = (ImageButton)findViewById(R.id.imgBtn2);
			if(btn2 != null){
				btn2.setOnClickListener(this);
				btn2.setVisibility(View.GONE);
				params = (LinearLayout.LayoutParams)btn2.getLayoutParams();
			}
			if(params != null){
				thumbnailWidth = params.width;
				thumbnailHeight = params.height;
			}
			
			Shared.text = this.getString(R.string.preview_text);
			
			// Asks the application object to recycle its bitmap each time this screen is created.
			if(app != null){
				app.recycleBitmap();
			}
			
			Shared.showAds(Welcome.this);
		} catch (Exception e) {
			Toast.makeText(Welcome.this, ""
				+ getString(R.string.exception_occurred),Toast.LENGTH_SHORT)
				.show();
			skipChanges();
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The camera Uri is restored only when one was saved; otherwise mUri keeps its current
		// value.
		if(savedInstanceState.containsKey("cameraUri"))
		mUri = Uri.parse(savedInstanceState.getString("cameraUri"));
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mUri != null)
		outState.putString("cameraUri", mUri.toString());
	}
	/**
	 * Finishes this screen after starting the collage screen, so Back from there does not return
	 * here.
	 */
	private void startCollage() {	
		Intent intentstartcollage = new Intent(this,
				StartCollage.class);
		startActivity(intentstartcollage);
		finish();
	}
	/**
	 * Opens a chooser for any image content; the request code decides in onActivityResult whether
	 * the pick goes to Edit or Main, and a toast replaces the chooser when no app can handle it.
	 */
	private void Gallery(int requestCode) {
		try {
			Intent intentPic = new Intent();
			intentPic.setType("image/*");
			intentPic.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intentPic,
					getString(R.string.file_chooser)), requestCode);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
					getString(R.string.not_found_gallery_app),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Creates the EnjoyPhoto folder on external storage and a time-stamped name such as
	 * IMG_<millis>.jpg, then asks the capture app to write the photo to that file.
	 */
	private void Camera() {
		Intent intentPic = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Environment.getExternalStorageDirectory() +  "/EnjoyPhoto");
		dir.mkdirs();
        mUri = Uri.fromFile(new File(dir,
                "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intentPic.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		try {
			intentPic.putExtra("return-data", true);
			startActivityForResult(intentPic, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so nothing is handed to the application object.
		if (resultCode != Activity.RESULT_OK) return;
        try {
                final Intent intent = new Intent(this, Edit.class);
                switch(requestCode){
                case GALLERY_PIC_REQUEST:
                        // Picked images come back as the result Intent's data; the flag is false
                        // for picks and true for camera captures.
                        mUri = data.getData();
                        app.setMyUri(mUri);
                        app.setFlag(false);
                        startActivity(intent);
                        break;
                case PICK_FROM_CAMERA:
                        // The capture app wrote to the file chosen in Camera, so mUri (possibly
                        // restored from saved state) is used instead of the result Intent.
                        app.setMyUri(mUri);
    					app.setFlag(true);
                        startActivity(intent);
                        break;
                case GALLERY_PIP_REQUEST:
                	mUri = data.getData();
                    app.setMyUri(mUri);
                    app.setFlag(false);
                    final Intent PiP = new Intent(this, Main.class);
                    startActivity(PiP);
            		break;    
                }
        } catch (Exception e) {
                // A null data Intent or any other failure ends here with a toast, and no screen is
                // started.
                Toast.makeText(Welcome.this, ""
					+ getString(R.string.could_not_load),Toast.LENGTH_SHORT)
					.show();
        }
	}
	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		 	case R.id.gallery_button:
                Gallery(GALLERY_PIC_REQUEST);
                break;
		 	case R.id.imgBtn1:
                setUriForProccessing(1);
                break;
		 	case R.id.imgBtn2:
                setUriForProccessing(2);
                break;
		 	case R.id.pip_button:
                Gallery(GALLERY_PIP_REQUEST);
                break;
		 	case R.id.collage_welcom_button:
                startCollage();
                break;
		 	case R.id.camera_button:
				Camera();
				break;
		 }
	}
	/**
	 * Opens the image behind thumbnail 1 or 2 in Edit and closes this screen; a null Uri does
	 * nothing and exceptions are swallowed.
	 */
	public void setUriForProccessing(int imageBtnID){
        try{
        	Uri tempUri = getRealUri(imageBtnID);
        	if(tempUri != null){
        		app.setMyUri(tempUri);
        		app.setFlag(false);
        		Intent intent1 = new Intent(this, Edit.class);
    			startActivity(intent1);
                finish();
        	}
        }catch(Exception e){
        }
	}
	/**
	 * Parses the stored path for button 1 or 2, and ids other than 1 and 2 leave temp_id empty. A
	 * path that was never set is null, Uri.parse throws, and the catch returns null.
	 */
	public Uri getRealUri(int imageBtnID){
		Uri uri = null;
		try{
			String temp_id = "";
			switch(imageBtnID){
			case 1:
				temp_id = imageItem.item1;
				break;
			case 2:
				temp_id = imageItem.item2;
				break;
			}
			uri = Uri.parse(temp_id);
		}catch(Exception e){
		}
		return uri;
	}
	@Override
	protected void onStart() {
        super.onStart();
        // Runs on every start, so the thumbnails are refreshed after returning from another
        // screen.
        doLongerTask();
	}
	private void doLongerTask(){
		// Querying and decoding run on a separate thread; only the view updates are posted back
		// through runOnUiThread.
		new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(
                    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                    if (cursor != null) {
                        // getColumnIndexOrThrow throws when the DATA column is missing; the catch
                        // below absorbs it and finally closes the cursor.
                        int indexFirst = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (indexFirst > 0) {
                            int imageCount = cursor.getCount();
                            if(imageCount == 0){
                                cursor.close();
                            }else{
                                // Thumbnails of the two most recent images
                                for(int i = imageCount - 1; (i >= imageCount - 2 && i >= 0); i--){
                                	// With 5 rows the loop visits positions 4 then 3; with 1 row
                                	// it visits only position 0, so btn2 stays hidden.
                                	cursor.moveToPosition(i);
                                	final String path = cursor.getString(indexFirst);
                                	final Bitmap bitmap = buildThumbnails(path);
                                	if(bitmap != null){
                                		// The last row fills btn1 and the row before it fills
                                		// btn2; a failed decode leaves that button hidden and its
                                		// path unset.
                                		if(i == imageCount - 1){
                                			if(btn1 != null){
                                				// The path is stored before the UI update is posted,
                                				// so by the time the button appears a tap finds it.
                                				imageItem.item1 = path; 
                                				runOnUiThread(new Runnable() {
						                            @Override
						                            public void run() {
						                            	btn1.setVisibility(View.VISIBLE);
						                            	btn1.setImageBitmap(bitmap);
						                            }
						                        });
                                			}
                                		}else if(i == imageCount - 2){
                                			if(btn2 != null){
                                				imageItem.item2 = path; 
                                				runOnUiThread(new Runnable() {
						                            @Override
						                            public void run() {
						                            	btn2.setVisibility(View.VISIBLE);
						                            	btn2.setImageBitmap(bitmap);
						                            }
						                        });
                                			}
                                		}
                                	}
                                }
                                cursor.close();
                                sleep(50);
                            }
                        }else{
                            cursor.close();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }catch(Exception e){
                }catch(OutOfMemoryError e){
                }finally{
                    // Closes the cursor on every path, including after decoding errors.
                    if (cursor != null) cursor.close();
                }
            }
        }.start();
	}
	/**
	 * Two-pass decode: first only the bounds are read, then a power-of-two inSampleSize is chosen
	 * and the image is decoded at that reduced size. Returns null on failure.
	 */
	private Bitmap buildThumbnails(String filePath){
        Bitmap bitmap = null;
        try{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int sampleSize = 1;
            // Doubles while halving again would still reach the target. For a 4000x3000 image and
            // a 120x90 target, sampleSize goes 2, 4, 8, 16, 32 and stops at 32 because
            // 4000/32/2=62 and 3000/32/2=46, which gives about 125x93 pixels.
            while(opts.outWidth / sampleSize / 2 >= thumbnailWidth || opts.outHeight / sampleSize / 2 >= thumbnailHeight)
                sampleSize *= 2;
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            // Requests a garbage collection before the full-size allocation of the decoded bitmap.
            System.gc();
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        }catch (Exception e) {
        }
        return bitmap;
    }
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
	}
	/**
	 * Drops the application reference and finishes; the catch also finishes, so the screen closes
	 * either way.
	 */
	private void skipChanges(){
		try {
			if (app != null) {
				app = null;
			}
			finish();
		} catch (Exception e) {
			finish();
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, a rating prompt with a do-not-show-again checkbox appears unless skipMessage is
		// stored as "true", in which case the screen simply closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater adbInflater = LayoutInflater.from(this);
		View eulaLayout = adbInflater.inflate(R.layout.checkbox, null);
		final CheckBox dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
		adb.setView(eulaLayout);
		adb.setTitle(R.string.app_name);
		adb.setMessage(Html.fromHtml(getString(R.string.alert_to_rate_app)));
		adb.setPositiveButton(R.string.yeah, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons store the checkbox state as the string "true" or "false" under
				// skipMessage; commit writes it synchronously.
				String checkBoxResult = "false";
					if (dontShowAgain.isChecked()) {
						checkBoxResult = "true";
					}
					SharedPreferences settings = getSharedPreferences("dhqsolutionsenjoyphoto", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage", checkBoxResult);
					editor.commit();
					try {
						// Opens the store listing for this package; the dialog is dismissed only
						// when an app handles the link.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ getPackageName()));
						startActivity(intent);
						dialog.dismiss();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(Welcome.this, ""+ getString(R.string.not_found_google_play),
								Toast.LENGTH_SHORT).show();
							}
						}
					});

		adb.setNegativeButton(R.string.no_exit,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				String checkBoxResult = "false";
				if (dontShowAgain.isChecked()) {
					checkBoxResult = "true";
				}
				SharedPreferences settings = getSharedPreferences("dhqsolutionsenjoyphoto", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("skipMessage", checkBoxResult);
				editor.commit();
				dialog.cancel();
				// Declining also closes the screen, after the checkbox choice is saved.
				skipChanges();
			}
		});
		// Show the Alert Dialog box
		SharedPreferences getPrefs = getSharedPreferences("dhqsolutionsenjoyphoto", MODE_PRIVATE);
		// The default is "false", so the prompt shows until the user ticks the checkbox.
		String skipMessage = getPrefs.getString("skipMessage","false");
		if (!skipMessage.equals("true")) {
			adb.show();
			}else skipChanges();
		}
        // The key event is always passed to the superclass too, for Back as well as any other key.
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * Plain holder for the two thumbnail paths; both stay null until the background thread decodes
	 * a bitmap for them.
	 */
	private class Item{
		/**
		 * Object que guarda el uri de las imagenes.
		 * */
		String item1;
		String item2;
	}
}
