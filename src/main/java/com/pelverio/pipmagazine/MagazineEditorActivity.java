/*
 * Composes a magazine-style picture in a square editor as wide as the screen. The user's photo
 * appears twice: center-cropped and blurred as the background, and unblurred inside a frame mask,
 * with the frame's overlay image in a third view. onCreate loads the first photo from
 * Utils.selectedImageUri or from temp.jpg. magazineMasking then loads the chosen frame's assets
 * off the UI thread and binds all views. Camera, gallery and frame-grid results come back through
 * onActivityResult and repeat the same decode, copy, crop and masking steps; saving turns the
 * editor's drawing cache into a JPEG, and sharing saves first.
 */
package com.pelverio.pipmagazine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelverio.pipmagazine.bitmapUtils.BitmapCompression;
import com.pelverio.pipmagazine.bitmapUtils.BlurPIPUtils;
import com.pelverio.pipmagazine.bitmapUtils.Utils;
import com.pelverio.pipmagazine.customView.PanZoomView;
import com.pelverio.pipmagazine.customView.PanZoomViewDraw;
import com.pelverio.pipmagazine.dimensions.MagazineFrameDimensions;
import com.pelverio.pipmagazine.model.MagazineModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MagazineEditorActivity extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide
	 * whether a new photo comes from the camera, the gallery, or a new frame comes from the grid.
	 */
	public static final int RESULT_FROM_PIP_CAMERA = 1;
	public static final int RESULT_FROM_PIP_GALLERY = 2;
	public static final int RESULT_FROM_BACK_GRID = 3;

	/**
	 * Filled from the folder_name string resource in onCreate before createFolders runs, because
	 * createFolders names the gallery directory with it.
	 */
	private static String FOLDER_NAME = "";
	Uri selectedImageUri, mImageUri, screenshotUri;
	/**
	 * Target the camera writes to and fallback source of the first photo; it is deleted after
	 * every successful save.
	 */
	private File fileTemp;
	private File mGalleryFolder;
	PanZoomView ivBackImage;
	PanZoomViewDraw ivMaskImage;
	ImageView iv_mobyImage, ivShare, ivSave, ivgallery, ivPIP;
	MagazineModel model;
	/**
	 * moby is the frame overlay scaled to the editor square, cropImage the mutable decoded photo,
	 * croppBlur the source for the blur, blured_bg the cached blur, mask the scaled frame mask.
	 */
	Bitmap moby, cropImage, croppBlur, blured_bg, mask;
	BlurPIPUtils u;
	Button btnBack;
	FrameLayout.LayoutParams params;
	Display display;
	/**
	 * Screen size in pixels; the editor square (fl_width, fl_height) takes its side from w only.
	 */
	int w, h;
	int fl_width, fl_height;
	FrameLayout fl_Editor;
	Boolean isImageEffectable = false;
	private InterstitialAd iad;
	int color;
	ProgressDialog pd;
	DisplayMetrics om;
	/* Array list init here */
	ArrayList<ImageView> ivPipPhotoFrame = new ArrayList<ImageView>();
	PanZoomView iv_zoom;

	/**
	 * Frame index, used both for the asset folder "magazine/frame<selected>" and as the index into
	 * MagazineFrameDimensions.models; it changes only through a grid result.
	 */
	int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_editor);
		// Cleared again in onStop and onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Ads are requested only when AppStatus reports a connection; otherwise iad stays null,
		// which onPause and onBackPressed check for.
		if (AppStatus.getInstance(MagazineEditorActivity.this)
				.isOnline(MagazineEditorActivity.this)) {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			iad = new InterstitialAd(MagazineEditorActivity.this);
			iad.setAdUnitId(getString(R.string.full));
			iad.loadAd(adRequest);
			iad.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// The interstitial is shown as soon as it finishes loading.
					if (iad.isLoaded())
						iad.show();
				}

			});
		}

		om = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(om);
		h = om.heightPixels;
		w = om.widthPixels;

		// For example, a 1080x1920 screen gives a 1080x1080 editor.
		fl_height = fl_width = w;

		FOLDER_NAME = "" + getResources().getString(R.string.folder_name);
		mGalleryFolder = createFolders();

		// temp.jpg goes on external storage when it is mounted, otherwise in the app's internal
		// files directory.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			fileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else {
			fileTemp = new File(getFilesDir(), "temp.jpg");
		}

		// Views must be looked up before any photo is loaded, because the completion step of
		// magazineMasking writes to them.
		findviewByID();

		// A Uri left in Utils.selectedImageUri is the starting photo; without one, the photo is
		// read from fileTemp.
		if (Utils.selectedImageUri != null) {

			selectedImageUri = Utils.selectedImageUri;
			try {
				String imagePath = getPath(selectedImageUri);
				cropImage = BitmapCompression.decodeFile(new File(imagePath), fl_height, fl_width);
				cropImage = BitmapCompression.adjustImageOrientationUri(
						getApplicationContext(), selectedImageUri, cropImage);
				
				if (cropImage != null) {
					// The copy gives a mutable ARGB_8888 bitmap for the mask view.
					cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
					// Here the blur source is built from the screen size, while onActivityResult
					// passes the editor square size.
					croppBlur = BitmapCompression.scaleCenterCrop(cropImage, h,
							w);
					magazineMasking();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
				
			cropImage = BitmapCompression.decodeFile(fileTemp, fl_height, fl_width);		
			cropImage = BitmapCompression.adjustImageOrientation(fileTemp,
					cropImage);
			if (cropImage != null) {
				cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
				croppBlur = BitmapCompression.scaleCenterCrop(cropImage, h, w);
				magazineMasking();
			}
		}

	}

	/* blur background image */
	public Bitmap blurBG() {
		// The blur is computed once with radius 12 and cached; callers set blured_bg to null to
		// force a new blur after croppBlur changes.
		if (blured_bg == null) {

			u = new BlurPIPUtils(this);
			blured_bg = u.fastblur(croppBlur, 12);
		}
		return blured_bg;
	}

	/* loads the selected frame and masks the photo into it */

	private void magazineMasking() {
		
		// Asset decoding runs in doInBackground and every view update waits for onPostExecute on
		// the UI thread; the non-cancelable dialog blocks input until both finish.
		new AsyncTask<Void, Void, Void>() {
			Bitmap bmp = null;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(MagazineEditorActivity.this);
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					moby = BitmapFactory.decodeStream(getAssets()
							.open("magazine/frame" + selected + "/moby.png"));
					moby = Bitmap.createScaledBitmap(moby, fl_width, fl_height,
							false);

					new MagazineFrameDimensions();
					// models is indexed by the same value as the asset folder, so the list order
					// must match the frame folder numbers.
					model = MagazineFrameDimensions.models.get(selected);

					mask = BitmapFactory.decodeStream(getAssets().open("magazine/frame"+selected+"/mask.png"));
					// Mask assets are sized for a 720-pixel editor and scaled in proportion; a
					// 400-pixel-wide mask on a 1080 editor becomes 1080*400/720 = 600. Multiplying
					// before dividing keeps integer precision.
					mask = Bitmap.createScaledBitmap(
							mask,
							(fl_width * mask.getWidth()) / 720,
							(fl_height * mask.getHeight()) / 720, false);

				} catch (IOException e) {
					e.printStackTrace();

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				// Dropping the cache makes blurBG blur the current croppBlur instead of returning
				// the previous photo's blur.
				blured_bg = null;
				ivBackImage.setImageBitmap(blurBG());

				ivMaskImage.setMask(mask);

				// The mask view is sized to the scaled mask and placed with the model's 720-based
				// offsets; mask_x 100 on a 1080 editor gives a left margin of 150.
				params = new android.widget.FrameLayout.LayoutParams(
						mask.getWidth(), mask.getHeight());

				params.leftMargin = (fl_width * model.mask_x) / 720;
				params.topMargin = (fl_height * model.mask_y) / 720;

				ivMaskImage.setLayoutParams(params);
				// The photo is set only after the mask and layout are in place; invalidate then
				// redraws it through the new mask.
				ivMaskImage.setImageBitmap(cropImage);
				ivMaskImage.invalidate();
				iv_mobyImage.setImageBitmap(moby);

				pd.dismiss();
			}
		}.execute();

	}

	private void findviewByID() {

		fl_Editor = (FrameLayout) findViewById(R.id.fl_Editor);

		// The editor FrameLayout is forced to the fl_width square; the LayoutParams type has to
		// match its parent layout.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(fl_width, fl_height);

		fl_Editor.setLayoutParams(param);

		iv_mobyImage = (ImageView) findViewById(R.id.iv_mobyImage);
		ivMaskImage = (PanZoomViewDraw) findViewById(R.id.ivMaskImage);
		ivBackImage = (PanZoomView) findViewById(R.id.ivBackImage);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ivgallery = (ImageView) findViewById(R.id.btngallery);
		ivSave = (ImageView) findViewById(R.id.btnSave);
		ivShare = (ImageView) findViewById(R.id.btnShare);
		ivPIP = (ImageView) findViewById(R.id.btnPip);

		ivgallery.setOnClickListener(onclickGallery);
		ivSave.setOnClickListener(onclickSave);
		ivShare.setOnClickListener(onclickShare);
		ivPIP.setOnClickListener(onclickPIP);
		findViewById(R.id.btnMore).setOnClickListener(onclickMore);
	}

	View.OnClickListener onclickSave = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// saveMagazineImage reports success as a boolean, and the toast tells the user which
			// way it went.
			if (saveMagazineImage())
				Toast.makeText(
						getApplicationContext(),
						"Image Saved in " + FOLDER_NAME,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Error in Image Saved ",
						Toast.LENGTH_SHORT).show();

		}
	};

	View.OnClickListener onclickShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Share saves first, then shares the file that save recorded in
			// mImageUri.
			new shareTask().execute();
		}
	};

	View.OnClickListener onclickGallery = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the camera-or-gallery chooser for a new photo.
			selectPipPhoto();
		}
	};

	View.OnClickListener onclickPIP = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the frame grid; its choice comes back under RESULT_FROM_BACK_GRID.
			Intent in = new Intent(getApplicationContext(),
					MagazineGridAcivity.class);
			startActivityForResult(in, RESULT_FROM_BACK_GRID);
		}
	};

	View.OnClickListener onclickMore = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hands a store page to whatever app handles the view intent.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
		}
	};

	private void selectPipPhoto() {
		final CharSequence[] options = { "Take Photo", "Choose from Gallery",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Image From...!");
		builder.setIcon(R.drawable.ic_launcher);

		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Choices are matched by their label text, so the options array and these
				// comparisons must change together.
				if (options[item].equals("Take Photo")) {
					Intent it_cam = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its image into fileTemp, which the RESULT_FROM_PIP_CAMERA
					// branch then decodes.
					it_cam.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(fileTemp));
					startActivityForResult(it_cam, RESULT_FROM_PIP_CAMERA);
				} else if (options[item].equals("Choose from Gallery")) {
					Intent it_gallary = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(it_gallary, RESULT_FROM_PIP_GALLERY);
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Returns each line of the file as one list entry; if the file cannot be opened the list is
	 * empty, and a read error keeps the lines read so far.
	 */
	ArrayList<String> ReadTextFile(String Url) {
		ArrayList<String> ss = new ArrayList<String>();
		try {
			FileReader in = new FileReader(Url);
			BufferedReader br = new BufferedReader(in);
			String line;
			StringBuilder total = new StringBuilder();

			while ((line = br.readLine()) != null) {
				total.append(line + "\n");
				ss.add(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ss;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled pickers and a closed grid change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case RESULT_FROM_PIP_CAMERA:
				// The camera branch decodes the same fileTemp that the capture intent wrote to.
				cropImage = BitmapCompression.decodeFile(fileTemp,fl_width,fl_height);
				cropImage = BitmapCompression.adjustImageOrientation(fileTemp,
						cropImage);
				if (cropImage != null) {
					cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
					croppBlur = BitmapCompression.scaleCenterCrop(cropImage,
							fl_height, fl_width);
					magazineMasking();

				}
				break;

			case RESULT_FROM_PIP_GALLERY:
				// The gallery branch resolves the picked Uri to a file path through getPath before
				// decoding it.
				selectedImageUri = data.getData();
				try {
					String imagePath = getPath(selectedImageUri);
					cropImage = BitmapCompression.decodeFile(new File(imagePath), fl_height,
							fl_width);
					cropImage = BitmapCompression.adjustImageOrientationUri(
							getApplicationContext(), selectedImageUri,
							cropImage);

					if (cropImage != null) {
						cropImage = cropImage.copy(Bitmap.Config.ARGB_8888, true);
						croppBlur = BitmapCompression.scaleCenterCrop(
								cropImage, fl_height, fl_width);
						magazineMasking();
					}

				} catch (Exception e) {
					// Any failure leaves the previous photo and frame on screen.
					e.printStackTrace();
				}

				break;
			case RESULT_FROM_BACK_GRID:
				// Only frames from assets are applied: selected is updated and masking reruns on
				// the current photo, so a result carrying dirPath changes nothing here.
				if (data != null) {
					boolean isFromAsset = data.getBooleanExtra("fromAsset",
							false);
					if (isFromAsset) {

						selected = data.getIntExtra("position", 0);
						magazineMasking();

					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the MediaStore DATA column of the Uri's first row as a file path; the cursor is closed
	 * in finally even when the column lookup throws.
	 */
	public String getPath(Uri uri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);

		String filePath;
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		} finally {
			cursor.close();
		}

		return filePath;
	}

	/**
	 * doInBackground does nothing, so the save runs before it and the share after it, both on the
	 * UI thread.
	 */
	private class shareTask extends AsyncTask<Void, Void, Bitmap> {
		Boolean saved;

		@Override
		protected void onPreExecute() {
			// Saving draws the editor's views, so it runs here on the UI thread.
			saved = saveMagazineImage();
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed save stops the share, because mImageUri would not point to the new file.
			if (!saved) {
				Toast.makeText(getApplicationContext(), "Error in Image Saved ",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// mImageUri is only set by saveMagazineImage, which onPreExecute ran first.
			screenshotUri = Uri.fromFile(new File(mImageUri.getPath()));

			sharingIntent.setType("image/jpg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			startActivity(Intent.createChooser(sharingIntent, "Share Image"));

		}
	}

	/**
	 * Writes a snapshot of the editor as pipeff_<milliseconds>.jpg at JPEG quality 70 and records
	 * its Uri in mImageUri for sharing. Any exception returns false.
	 */
	private Boolean saveMagazineImage() {
		File file = null;

		if (mGalleryFolder != null && mGalleryFolder.exists()) {
			file = new File(mGalleryFolder, "pipeff_"
					+ System.currentTimeMillis() + ".jpg");
		}

		try {

			Bitmap selectedImage;

			selectedImage = getFrameBitmap();
			mImageUri = Uri.parse("file://" + file.getPath());
			isImageEffectable = true;

			FileOutputStream fos = new FileOutputStream(file);
			try {
				selectedImage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			// The media scan makes the new file visible to gallery apps.
			MediaScannerConnection.scanFile(this,
					new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);

			// The camera temp file is removed once the composite has been written.
			if (fileTemp.exists()) {
				fileTemp.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The drawing cache is built, copied into a new bitmap and then destroyed, in that order.
	 */
	public Bitmap getFrameBitmap() {

		fl_Editor.postInvalidate();
		fl_Editor.setDrawingCacheEnabled(true);
		fl_Editor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(fl_Editor.getDrawingCache());
		fl_Editor.destroyDrawingCache();
		return bm;
	}

	/**
	 * Returns the FOLDER_NAME directory under external storage, creating it when it is absent; if
	 * the directory cannot be made, it falls back to the storage root.
	 */
	private File createFolders() {
		File baseDir;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment.getExternalStorageDirectory();
		}

		if (baseDir == null)
			return Environment.getExternalStorageDirectory();

		File aviaryFolder = new File(baseDir, FOLDER_NAME);

		if (aviaryFolder.exists())
			return aviaryFolder;
		if (aviaryFolder.mkdirs())
			return aviaryFolder;

		return Environment.getExternalStorageDirectory();
	}

	@Override
	protected void onPause() {
		// Detaching the listener keeps an interstitial that loads late from showing after the user
		// leaves.
		if (iad != null)
			iad.setAdListener(null);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		
		if (iad != null)
			iad.setAdListener(null);

		finish();
		// Back goes to StartMagazine in a new, cleared task rather than to the previous screen.
		Intent newIntent = new Intent(this, StartMagazine.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(newIntent);

	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// When the activity is destroyed without finishing, as on recreation, a dialog that is
		// still showing is dismissed.
		if (!isFinishing()) {
			if (pd != null)
				if (pd.isShowing())
					pd.dismiss();
		}

		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onDestroy();
	}
}
