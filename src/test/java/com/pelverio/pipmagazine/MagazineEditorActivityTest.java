/*
 * Drives MagazineEditorActivity under Robolectric with native graphics, opening it the way
 * StartMagazine does: Utils.selectedImageUri is null for a camera photo in temp.jpg, or holds a
 * gallery content Uri. Each test checks one area: the composed layers, touch gestures, the photo
 * and frame pickers, saving, sharing, the back and more buttons, or ads. Helpers write
 * two-coloured JPEGs, fake a gallery row, build multi-pointer touches, and read or draw views;
 * BitmapCompressionTest reuses photo and assertNear. Every test relies on the editor that the
 * @Before step opens.
 */
package com.pelverio.pipmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelverio.pipmagazine.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The editor's jobs, each through the editor as StartMagazine opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineEditorActivityTest {

	/**
	 * Colours expected at pixel (10,10) of frame 0 and frame 1, compared with assertNear.
	 */
	static final int FRAME0 = 0xFFC62828, FRAME1 = 0xFF1565C0;

	/**
	 * The editor opened before each test, and its shadow, used to read started activities and feed
	 * results back.
	 */
	MagazineEditorActivity editor;
	ShadowActivity shadow;

	@Before
	public void openEditorOnACameraPhoto() throws IOException {
		// AsyncTasks run their background work at once; their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The Uri is static, so a value left by an earlier test would otherwise send this editor
		// down the gallery path.
		Utils.selectedImageUri = null;
		// A throwaway Activity supplies the app's files dir, the place StartMagazine writes
		// temp.jpg when storage is not mounted.
		photo(new File(Robolectric.setupActivity(Activity.class).getFilesDir(), "temp.jpg"),
				Color.RED, Color.BLUE, 0);
		editor = open();
		shadow = shadowOf(editor);
	}

	/**
	 * setup() takes the activity through create, start and resume to visible, so its loading has
	 * begun by the time this returns.
	 */
	static MagazineEditorActivity open() {
		return Robolectric.buildActivity(MagazineEditorActivity.class).setup().get();
	}

	/** Writes a 640x480 JPEG, left half one colour and right half the other, with an EXIF turn. */
	public static File photo(File file, int left, int right, int exifOrientation) throws IOException {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// Erasing to the right colour and then overwriting the first 320 columns gives the two
		// halves; quality 100 keeps JPEG smearing at the seam small.
		b.eraseColor(right);
		int[] half = new int[320 * 480];
		Arrays.fill(half, left);
		b.setPixels(half, 0, 320, 0, 0, 320, 480);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// Zero writes no tag. Otherwise the tag is added after saving, so the stored pixels stay
		// unturned and only the EXIF says how to turn them.
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifOrientation);
			exif.saveAttributes();
		}
		return file;
	}

	/** Puts the file in the gallery as MediaStore serves it: its DATA path and its bytes. */
	static Uri inGallery(File photo) throws IOException {
		// The authority only keys the shadow resolver. The cursor answers a query for the DATA
		// column, and the registered stream serves the bytes, so reading by path and opening the
		// Uri both reach the same file.
		Uri uri = Uri.parse("content://gallery/" + photo.getName());
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { photo.getPath() } });
		ShadowContentResolver gallery = shadowOf(RuntimeEnvironment.getApplication()
				.getContentResolver());
		gallery.setCursor(uri, row);
		gallery.registerInputStream(uri, new FileInputStream(photo));
		return uri;
	}

	/**
	 * Fails, with the actual colour in hex, unless the summed RGB differences stay below 40; alpha
	 * is ignored. For example, expected 0xFFFF0000 against actual 0xFFF00A05 gives 15 + 10 + 5 =
	 * 30, which passes.
	 */
	public static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	static Bitmap shown(ImageView view) {
		// Returns the held bitmap, untouched by the view's matrix or mask; a drawable other than
		// BitmapDrawable throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static Bitmap draw(View view) {
		// Renders the view as it appears on screen, with its matrix and any mask, at the view's
		// size. A zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		// Idling runs the results that background tasks posted back, so the test sees their
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cameraPhotoIsComposedInThreeLayers() {
		// The editor's "Loading..." dialog is already down, because its load ran at once and was
		// delivered during setup.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());

		// Behind: blurred, so blue reaches into the red half near the edge between them.
		Bitmap back = shown(editor.ivBackImage);
		// Six pixels left of the centre lies in the red half. Only a blur spreads blue that far; a
		// sharp copy would have blue near zero there.
		int nearEdge = back.getPixel(back.getWidth() / 2 - 6, back.getHeight() / 2);
		assertTrue(Integer.toHexString(nearEdge),
				Color.red(nearEdge) > 60 && Color.blue(nearEdge) > 40);

		// The photo only where frame0's elliptic mask is: clear in its corner.
		Bitmap masked = draw(editor.ivMaskImage);
		// The mask view's width is the width 520 on the 720 base scaled to 320: 320 * 520 / 720 =
		// 231 in integer arithmetic.
		assertEquals(320 * 520 / 720, masked.getWidth());
		assertEquals(0, Color.alpha(masked.getPixel(3, 3)));
		// A quarter and three quarters of the width, at mid-height, fall in the red and blue
		// halves, showing the photo untouched by any turn.
		assertNear(Color.RED, masked.getPixel(masked.getWidth() / 4, masked.getHeight() / 2));
		assertNear(Color.BLUE, masked.getPixel(masked.getWidth() * 3 / 4, masked.getHeight() / 2));

		// The frame over all.
		assertNear(FRAME0, editor.getFrameBitmap().getPixel(10, 10));

		// Destroyed while a frame loads, as when turned, the editor takes its dialog down.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		// With the executor dropping tasks, this second editor's load never finishes, so its
		// dialog is still up.
		ActivityController<MagazineEditorActivity> turned = Robolectric
				.buildActivity(MagazineEditorActivity.class).setup();
		loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Driven through pause, stop and destroy in the order the system uses.
		turned.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void galleryPhotoIsComposedUprightByItsExif() throws IOException {
		// ROTATE_90 means the stored pixels must be turned 90 degrees clockwise to stand upright.
		File file = photo(new File(editor.getCacheDir(), "g.jpg"), Color.RED, Color.BLUE,
				ExifInterface.ORIENTATION_ROTATE_90);
		Utils.selectedImageUri = inGallery(file);
		MagazineEditorActivity fromGallery = open();

		// Turned a quarter clockwise, the left half of the photo is now on top.
		Bitmap masked = draw(fromGallery.ivMaskImage);
		assertNear(Color.RED, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 4));
		assertNear(Color.BLUE, masked.getPixel(masked.getWidth() / 2, masked.getHeight() * 3 / 4));
		// The gallery path starts on frame 0 as well.
		assertNear(FRAME0, fromGallery.getFrameBitmap().getPixel(10, 10));
	}

	static boolean touch(View view, int action, float... xy) {
		// One pointer per x,y pair, with ids 0 to n-1, all in a single event dispatched from the
		// given view down to its children.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0, and both
		// precisions are 1; only the action and coordinates matter here.
		return view.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static float[] matrix(ImageView view) {
		// getValues copies, so the array is a snapshot that later gestures can't change.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void dragAndPinchInsideTheMaskMoveAndScaleThePhoto() {
		float[] start = matrix(editor.ivMaskImage), back = matrix(editor.ivBackImage);

		// The touches go to the editor's frame layout, at a point the test expects to fall inside
		// the mask; a drag of (+20, +10) must shift the translation by exactly that.
		touch(editor.fl_Editor, MotionEvent.ACTION_DOWN, 160, 160);
		touch(editor.fl_Editor, MotionEvent.ACTION_MOVE, 180, 170);
		touch(editor.fl_Editor, MotionEvent.ACTION_UP, 180, 170);
		float[] moved = matrix(editor.ivMaskImage);
		assertEquals(start[Matrix.MTRANS_X] + 20, moved[Matrix.MTRANS_X], 0.01);
		assertEquals(start[Matrix.MTRANS_Y] + 10, moved[Matrix.MTRANS_Y], 0.01);

		// The two pointers start 20 apart and spread to 40 apart, so a span-ratio zoom like
		// PanZoomView's scales by 40 / 20 = 2. Their midpoint stays at (160,160), so the pinch
		// adds no translation.
		touch(editor.fl_Editor, MotionEvent.ACTION_DOWN, 150, 160);
		// The index of the pointer going down is packed into the action's upper bits, as the
		// framework encodes it.
		touch(editor.fl_Editor, MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 160, 170, 160);
		touch(editor.fl_Editor, MotionEvent.ACTION_MOVE, 140, 160, 180, 160);
		assertEquals(moved[Matrix.MSCALE_X] * 2, matrix(editor.ivMaskImage)[Matrix.MSCALE_X], 0.01);

		// The blurred background, outside the mask, did not move.
		assertTrue(Arrays.equals(back, matrix(editor.ivBackImage)));
	}

	@Test
	public void galleryButtonTakesOrPicksANewPhotoAndRecomposes() throws IOException {
		click(R.id.btngallery);
		// Item 0 of the dialog leads to the camera and item 1 to the gallery, as the intents
		// checked after each show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the new photo where the camera intent asks, as a camera app would, before the
		// result is fed back.
		photo(new File(output.getPath()), Color.GREEN, Color.GREEN, 0);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the held bitmap, so the colour check ignores the view's matrix and mask.
		assertNear(Color.GREEN, shown(editor.ivMaskImage).getPixel(320, 240));

		click(R.id.btngallery);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = inGallery(photo(new File(editor.getCacheDir(), "g.jpg"), Color.YELLOW,
				Color.YELLOW, 0));
		// The pick result carries the Uri as its data, like a gallery app's reply.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		shadowOf(Looper.getMainLooper()).idle();
		assertNear(Color.YELLOW, shown(editor.ivMaskImage).getPixel(320, 240));
	}

	@Test
	public void pipButtonPicksAFrameAndCloseOrBackKeepsIt() {
		click(R.id.btnPip);
		Intent grid = shadow.getNextStartedActivity();
		// The grid is built from the intent the editor started, and its result is later handed
		// back to the editor by hand.
		MagazineGridAcivity frames = Robolectric.buildActivity(MagazineGridAcivity.class, grid)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView cells = frames.findViewById(R.id.PipGrid);
		// One cell per frame; three frames are listed in MagazineFrameDimensions.
		assertEquals(3, cells.getChildCount());
		// The tap goes through the adapter's listener to itemClickOnGrid, and the grid must finish
		// with OK, fromAsset true and position 1.
		cells.getChildAt(1).performClick();
		assertTrue(frames.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
		Intent picked = shadowOf(frames).getResultIntent();
		assertTrue(picked.getBooleanExtra("fromAsset", false));
		assertEquals(1, picked.getIntExtra("position", -1));

		shadow.receiveResult(grid, Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();
		assertNear(FRAME1, editor.getFrameBitmap().getPixel(10, 10));
		// Frame 1's width of 400 on the 720 base, scaled to 320: 320 * 400 / 720 = 177.
		assertEquals(320 * 400 / 720, editor.ivMaskImage.getLayoutParams().width);

		// Close and back must each cancel the grid, and a cancelled result must leave the selected
		// frame at 1.
		for (int button : new int[] { R.id.btnClose, R.id.btnBack }) {
			frames = Robolectric.buildActivity(MagazineGridAcivity.class, grid).setup().get();
			frames.findViewById(button).performClick();
			assertTrue(frames.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(frames).getResultCode());
			shadow.receiveResult(grid, Activity.RESULT_CANCELED, null);
			assertEquals(1, editor.selected);
		}
	}

	@Test
	public void saveWritesTheComposedPictureOrShowsTheError() {
		click(R.id.btnSave);
		assertEquals("Image Saved in PIP Magazine", ShadowToast.getTextOfLatestToast());
		// The picture is expected in a "PIP Magazine" folder at the root of external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), "PIP Magazine");
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(320, jpeg.getWidth());
		assertEquals(320, jpeg.getHeight());
		assertNear(FRAME0, jpeg.getPixel(10, 10));
		// Points left and right of the centre must show the red and blue halves through frame 0's
		// window.
		assertNear(Color.RED, jpeg.getPixel(120, 160));
		assertNear(Color.BLUE, jpeg.getPixel(200, 160));

		// With the folder removed, the next save is expected to fail and show the error toast.
		saved[0].delete();
		folder.delete();
		click(R.id.btnSave);
		assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesAndOffersTheFileOrShowsTheError() {
		// The editor is drawn and saved on the UI thread, before the background step.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		// The background step is held back, yet one file must already exist after the click.
		click(R.id.btnShare);
		File folder = new File(Environment.getExternalStorageDirectory(), "PIP Magazine");
		assertEquals(1, folder.listFiles().length);
		// Restores the immediate executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		click(R.id.btnShare);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent travels inside the chooser's EXTRA_INTENT, and its EXTRA_STREAM must
		// name a decodable file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(stream.getPath()));

		for (File saved : folder.listFiles())
			saved.delete();
		folder.delete();
		click(R.id.btnShare);
		// When saving fails, no chooser may be started.
		assertNull(shadow.getNextStartedActivity());
		assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToTheStartWithTheTaskCleared() {
		click(R.id.btnBack);
		assertTrue(editor.isFinishing());
		Intent start = shadow.getNextStartedActivity();
		assertEquals(StartMagazine.class.getName(), start.getComponent().getClassName());
		// The flags are compared exactly, so any extra or missing flag fails.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags());
	}

	@Test
	public void adsAreAskedForOnlyWhenOnline() throws ReflectiveOperationException {
		// The interstitial field is private and read by reflection, so renaming it breaks this
		// test.
		java.lang.reflect.Field interstitial = MagazineEditorActivity.class.getDeclaredField("iad");
		interstitial.setAccessible(true);
		assertNotNull(interstitial.get(editor));

		// AppStatus.isOnline returns false for a null active network, so an editor opened
		// afterwards must leave iad null.
		shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertNull(interstitial.get(open()));
	}

	@Test
	public void moreOpensTheStorePage() {
		click(R.id.btnMore);
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the host of the store link is checked.
		assertEquals("play.google.com", store.getData().getHost());
	}
}
