/*
 * Robolectric tests of Welcome and of the Edit and Main screens it starts. A fake media store
 * supplies the recent pictures, a temporary folder holds real PNG files, and the shared
 * TheLikepics application carries the chosen Uri and Bitmap between screens. Helpers click buttons
 * and answer activity results as Android would, then build the started screen to prove it shows a
 * picture; the back-key tests cover the rating dialog.
 */
package com.brironix.enjoyphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every activity in a test shares this object, so the Uri that Welcome sets is the one that
	 * Edit reads.
	 */
	private final TheLikepics app = (TheLikepics) RuntimeEnvironment.getApplication();
	private final ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class);
	/**
	 * Registered under MediaStore.AUTHORITY, so media-store queries in the test process reach this
	 * provider.
	 */
	private final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

	/** The device's media store: its images' paths, oldest first; a scanned file is added. */
	public static class MediaStoreProvider extends ContentProvider {
		final List<String> images = new CopyOnWriteArrayList<>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			// Projection, selection and sort order are ignored; each row's _ID is its position, so
			// with three paths the ids are 0, 1 and 2.
			for (String path : images) cursor.addRow(new Object[] {cursor.getCount(), path});
			return cursor;
		}
		public Bundle call(String method, String path, Bundle extras) {
			// Any call is taken as a scan: the path is appended, and the returned Uri ends in its
			// new index, the same _ID the query gives it, so a first scan gets id 0.
			images.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size() - 1));
			return out;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	private String picture(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A blank 40 by 30 PNG is enough for BitmapFactory to decode a real Bitmap.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private Welcome welcomeWithRecent(String... paths) throws Exception {
		media.images.addAll(List.of(paths));
		Welcome welcome = controller.setup().get();
		// Polls up to 100 times, 20 ms apart (about two seconds), until the second recent button
		// is visible; idling lets work posted to the main thread from elsewhere run.
		for (int i = 0; i < 100 && welcome.findViewById(R.id.imgBtn2).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		return welcome;
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Starts the screen that welcome opened last, as Android would: true when it shows the picture. */
	private boolean opensWithPicture(Welcome welcome, Class<? extends Activity> screen) {
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Edit finishes when it can't decode, so a running screen plus a Bitmap on the application
		// means the picture loaded.
		return !Robolectric.buildActivity(screen, intent).setup().get().isFinishing() && app.getBitmap() != null;
	}

	/** Clicks the button, checks that it opens the chooser for a picture, and returns that. */
	private Intent chooser(Welcome welcome, int button) {
		// The pick intent sits inside a chooser, as its EXTRA_INTENT.
		Intent pick = click(welcome, button).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Consumes the chooser that click only peeked, so the test can answer it with
		// receiveResult.
		return shadowOf(welcome).getNextStartedActivity();
	}

	private Intent galleryPicture() throws Exception {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picture(folder.newFile())));
		return new Intent().setData(uri);
	}

	@Test
	public void showsItsButtonsAndTheTwoNewestPictures() throws Exception {
		Welcome welcome = welcomeWithRecent("/old.png", picture(folder.newFile()), picture(folder.newFile()));
		for (int id : new int[] {R.id.gallery_button, R.id.camera_button, R.id.collage_welcom_button, R.id.pip_button, R.id.imgBtn1, R.id.imgBtn2}) {
			assertTrue(welcome.findViewById(id).isShown());
		}
	}

	@Test
	public void aRecentPictureOpensInEdit() throws Exception {
		String second = picture(folder.newFile()), newest = picture(folder.newFile());
		Welcome welcome = welcomeWithRecent("/old.png", second, newest);
		// imgBtn2 carries the second-newest picture and imgBtn1 the newest; the Uri's text is the
		// bare path, with no scheme.
		welcome.findViewById(R.id.imgBtn2).performClick();
		assertEquals(second, app.getMyUri().toString());
		// Drops the intent that imgBtn2 started, so opensWithPicture checks the one from imgBtn1.
		shadowOf(welcome).getNextStartedActivity();
		welcome.findViewById(R.id.imgBtn1).performClick();
		assertEquals(newest, app.getMyUri().toString());
		assertTrue(welcome.isFinishing());
		assertTrue(opensWithPicture(welcome, Edit.class));
	}

	@Test
	public void aGalleryPictureOpensInEdit() throws Exception {
		Welcome welcome = controller.setup().get();
		Intent picked = galleryPicture();
		shadowOf(welcome).receiveResult(chooser(welcome, R.id.gallery_button), Activity.RESULT_OK, picked);
		assertEquals(picked.getData(), app.getMyUri());
		assertTrue(opensWithPicture(welcome, Edit.class));
	}

	@Test
	public void aPictureInPictureOpensInMain() throws Exception {
		Welcome welcome = controller.setup().get();
		shadowOf(welcome).receiveResult(chooser(welcome, R.id.pip_button), Activity.RESULT_OK, galleryPicture());
		assertTrue(opensWithPicture(welcome, Main.class));
	}

	@Test
	public void aCancelledPickChangesNothing() {
		Welcome welcome = controller.setup().get();
		// A cancelled result comes with null data; nothing may start, and the Uri stays unset.
		shadowOf(welcome).receiveResult(chooser(welcome, R.id.gallery_button), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertNull(app.getMyUri());
	}

	@Test
	public void anUnreadablePictureIsReportedAndEditCloses() {
		app.setMyUri(Uri.fromFile(new File(folder.getRoot(), "gone.jpg")));
		Activity edit = Robolectric.buildActivity(Edit.class).setup().get();
		assertEquals(edit.getString(R.string.could_not_load), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aCameraPhotoOpensInEditAfterWelcomeIsRecreated() throws Exception {
		Welcome welcome = controller.setup().get();
		click(welcome, R.id.camera_button);
		IntentForResult capture = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Rebuilding Welcome while the camera runs checks that the photo's output path outlives
		// the old instance.
		welcome = controller.recreate().get();
		shadowOf(welcome).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		File photo = new File(app.getMyUri().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "EnjoyPhoto"), photo.getParentFile());
		assertTrue(photo.getName().matches("IMG_\\d+\\.jpg"));
		// The test writes the photo after the result, in place of the camera's write to
		// EXTRA_OUTPUT, so Edit has something to decode.
		picture(photo);
		assertTrue(opensWithPicture(welcome, Edit.class));
	}

	@Test
	public void collageOpensAndWelcomeFinishes() {
		Welcome welcome = controller.setup().get();
		assertEquals(StartCollage.class.getName(), click(welcome, R.id.collage_welcom_button).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	private static AlertDialog pressBack(Welcome welcome) {
		// Welcome decides in onKeyDown whether to show the dialog; null here means none has been
		// shown since the last reset.
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The dialog's button handler runs through a posted message, so the looper must idle
		// before its effects are checked.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void backAsksForARatingThatOpensTheStore() {
		Welcome welcome = controller.setup().get();
		answer(pressBack(welcome), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.dorrivan.enjoyphoto"), shadowOf(welcome).getNextStartedActivity().getData());
		// Saying yes stores skipMessage as the string false in Welcome's own preferences file.
		assertEquals("false", welcome.getSharedPreferences("dhqsolutionsenjoyphoto", Context.MODE_PRIVATE).getString("skipMessage", null));
		// From now on, an intent that no installed activity resolves fails to start, so the store
		// link fails and Welcome shows a toast instead.
		shadowOf(app).checkActivities(true);
		answer(pressBack(welcome), DialogInterface.BUTTON_POSITIVE);
		assertEquals(welcome.getString(R.string.not_found_google_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dontShowAgainThenBackClosesWithoutTheDialog() {
		Welcome welcome = controller.setup().get();
		AlertDialog dialog = pressBack(welcome);
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		// With the box ticked, the negative button saves the choice and closes Welcome.
		answer(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(welcome.isFinishing());
		// Forgets the first dialog, so a null from pressBack below proves that none was shown.
		ShadowAlertDialog.reset();
		// A new instance reads the saved choice and finishes at once on back.
		welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertNull(pressBack(welcome));
		assertTrue(welcome.isFinishing());
	}
}
