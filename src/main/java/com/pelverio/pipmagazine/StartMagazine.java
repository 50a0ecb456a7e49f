/*
 * Launches the editor from one of two photo sources. takePhoto has the camera write temp.jpg and
 * pickPhoto asks the gallery for a picture. onActivityResult then records the outcome in
 * Utils.selectedImageUri and starts MagazineEditorActivity.
 */
package com.pelverio.pipmagazine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.pelverio.pipmagazine.bitmapUtils.Utils;

import java.io.File;

/**
 * Launcher screen: take a photo or pick one from the gallery, then open the editor.
 */
public class StartMagazine extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_start);
	}

	public void takePhoto(View v) {
		// temp.jpg where the editor reads it: external storage when mounted, else the files dir.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : getFilesDir();
		Intent it_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it_cam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "temp.jpg")));
		// The request code tells onActivityResult that this came from the camera, so it clears the
		// shared Uri rather than reading intent data.
		startActivityForResult(it_cam, MagazineEditorActivity.RESULT_FROM_PIP_CAMERA);
	}

	public void pickPhoto(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				MagazineEditorActivity.RESULT_FROM_PIP_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Null marks a camera photo, and clearing it keeps an earlier gallery Uri from
			// reaching the editor. Any request code other than the gallery one counts as the
			// camera. A cancelled or failed result skips this block, so nothing opens.
			Utils.selectedImageUri = requestCode == MagazineEditorActivity.RESULT_FROM_PIP_GALLERY
					? data.getData() : null;
			startActivity(new Intent(this, MagazineEditorActivity.class));
		}
	}
}
