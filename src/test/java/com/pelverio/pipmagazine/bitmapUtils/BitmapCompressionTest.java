/*
 * Checks BitmapCompression on JPEGs that MagazineEditorActivityTest.photo writes into a temporary
 * folder. It covers power-of-two sampling and null for a missing file in decodeFile, rotation only
 * when the EXIF tag asks for it, and the kept middle of scaleCenterCrop.
 */
package com.pelverio.pipmagazine.bitmapUtils;

import static com.pelverio.pipmagazine.MagazineEditorActivityTest.assertNear;
import static com.pelverio.pipmagazine.MagazineEditorActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCompressionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodeHalvesWhileTheSizeStaysCoveredAndIsNullForAMissingFile()
			throws IOException {
		File file = photo(folder.newFile(), Color.RED, Color.BLUE, 0);
		// A 640x480 photo with 200x200 required: one halving gives 320x240, still at least 200
		// both ways; a second would give 160x120, too small, so the sample size stays 2.
		Bitmap sampled = BitmapCompression.decodeFile(file, 200, 200);
		assertEquals(320, sampled.getWidth());
		assertEquals(240, sampled.getHeight());
		// Asking for the full size keeps a sample size of 1, since 640 / 2 = 320 is below 640.
		assertEquals(640, BitmapCompression.decodeFile(file, 480, 640).getWidth());

		assertNull(BitmapCompression.decodeFile(new File(folder.getRoot(), "none.jpg"), 200, 200));
		// Null comes back whether reading the EXIF fails or finds no tag.
		assertNull(BitmapCompression.adjustImageOrientation(new File(folder.getRoot(), "none.jpg"),
				null));
	}

	@Test
	public void orientationTurnsByTheExifTagOnly() throws IOException {
		File turned = photo(folder.newFile(), Color.RED, Color.BLUE,
				ExifInterface.ORIENTATION_ROTATE_270);
		Bitmap upright = BitmapCompression.adjustImageOrientation(turned,
				BitmapCompression.decodeFile(turned, 480, 640));
		// ROTATE_270 turns the 640x480 decode into 480x640.
		assertEquals(480, upright.getWidth());
		assertEquals(640, upright.getHeight());
		// A quarter turn anticlockwise brings the right (blue) half to the top.
		assertNear(Color.BLUE, upright.getPixel(240, 100));

		File plain = photo(folder.newFile(), Color.RED, Color.BLUE, 0);
		Bitmap asIs = BitmapCompression.decodeFile(plain, 480, 640);
		// With no tag, the very same object returns, not a copy.
		assertSame(asIs, BitmapCompression.adjustImageOrientation(plain, asIs));
	}

	@Test
	public void centreCropCoversTheSizeAndKeepsTheMiddle() {
		Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.GREEN);
		// Transparent black strips cover the left and right quarters. Covering 50x50 from 100x50
		// takes scale max(0.5, 1) = 1, and the crop starts at x = (100 - 50) / 2 = 25, cutting off
		// both strips.
		source.setPixels(new int[25 * 50], 0, 25, 0, 0, 25, 50);
		source.setPixels(new int[25 * 50], 0, 25, 75, 0, 25, 50);

		Bitmap crop = BitmapCompression.scaleCenterCrop(source, 50, 50);
		assertEquals(50, crop.getWidth());
		assertEquals(50, crop.getHeight());
		// The crop's corners are source columns 25 and 74, the first and last green columns.
		assertNear(Color.GREEN, crop.getPixel(0, 0));
		assertNear(Color.GREEN, crop.getPixel(49, 49));
	}
}
