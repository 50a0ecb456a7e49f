/*
 * Covers StartMagazine's three outcomes. A camera result opens the editor and clears
 * Utils.selectedImageUri. A cancelled pick opens nothing. An accepted pick opens the editor with
 * the picked Uri stored.
 */
package com.pelverio.pipmagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelverio.pipmagazine.bitmapUtils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartMagazineTest {

	@Test
	public void eachChoiceOpensTheEditorWithItsPhotoAndACancelOpensNothing() {
		StartMagazine start = Robolectric.buildActivity(StartMagazine.class).setup().get();
		ShadowActivity shadow = shadowOf(start);

		start.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Storage is not mounted here, so temp.jpg goes to the files dir, where the editor reads it.
		assertEquals(Uri.fromFile(new File(start.getFilesDir(), "temp.jpg")),
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Seeds a stale Uri so the camera result is seen to clear it, not merely to leave it null.
		Utils.selectedImageUri = Uri.parse("content://old");
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(MagazineEditorActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		assertNull(Utils.selectedImageUri);

		start.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancel starts nothing, so getNextStartedActivity returns null.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());

		// This Uri is only compared, never opened, so no gallery row has to exist.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(MagazineEditorActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(photo, Utils.selectedImageUri);
	}
}
