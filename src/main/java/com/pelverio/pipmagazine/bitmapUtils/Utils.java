package com.pelverio.pipmagazine.bitmapUtils;

import android.net.Uri;

public class Utils {

	/** The gallery photo handed from StartMagazine to the editor; null for a camera photo. */
	public static Uri selectedImageUri;
}
