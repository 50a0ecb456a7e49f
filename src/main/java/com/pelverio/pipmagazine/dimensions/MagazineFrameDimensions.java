package com.pelverio.pipmagazine.dimensions;

import com.pelverio.pipmagazine.model.MagazineModel;

import java.util.ArrayList;

/**
 * Mask offsets of each frame, indexed like the magazine/frame<i> asset folders; they match the
 * windows left clear in each moby.png.
 */
public class MagazineFrameDimensions {

	public static ArrayList<MagazineModel> models = new ArrayList<MagazineModel>();

	public MagazineFrameDimensions() {
		models.clear();
		models.add(new MagazineModel(100, 100));
		models.add(new MagazineModel(160, 80));
		models.add(new MagazineModel(60, 220));
	}
}
