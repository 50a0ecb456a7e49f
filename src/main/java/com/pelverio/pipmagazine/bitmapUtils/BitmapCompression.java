package com.pelverio.pipmagazine.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the editor's photo, turns it upright and crops it to a size.
 */
public class BitmapCompression {

	/**
	 * Decodes the file, halving it while it stays at least the given size; null when it is
	 * missing or can't be read.
	 */
	public static Bitmap decodeFile(File f, int requiredHeight, int requiredWidth) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);

		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= requiredWidth
				&& o.outHeight / (o.inSampleSize * 2) >= requiredHeight)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	/** Rotates the bitmap by the file's EXIF orientation; unchanged when the file has none. */
	public static Bitmap adjustImageOrientation(File f, Bitmap image) {
		try {
			return rotate(image, new ExifInterface(f.getPath()));
		} catch (IOException e) {
			return image;
		}
	}

	/** Rotates the bitmap by the EXIF orientation of the photo behind a content Uri. */
	public static Bitmap adjustImageOrientationUri(Context context, Uri uri, Bitmap image) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return rotate(image, new ExifInterface(in));
		} catch (IOException e) {
			return image;
		}
	}

	private static Bitmap rotate(Bitmap image, ExifInterface exif) {
		int degrees;
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			return image;
		}
		if (image == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
	}

	/** Scales the bitmap to cover newWidth x newHeight and crops the centre to that size. */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		float scale = Math.max((float) newWidth / source.getWidth(),
				(float) newHeight / source.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(source,
				Math.round(scale * source.getWidth()), Math.round(scale * source.getHeight()), true);
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - newWidth) / 2,
				(scaled.getHeight() - newHeight) / 2, newWidth, newHeight);
	}
}
