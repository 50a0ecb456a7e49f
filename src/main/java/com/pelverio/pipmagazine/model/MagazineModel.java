package com.pelverio.pipmagazine.model;

/** Where a frame's mask window sits, on the 720 base. */
public class MagazineModel {

	public int mask_x, mask_y;

	public MagazineModel(int mask_x, int mask_y) {
		this.mask_x = mask_x;
		this.mask_y = mask_y;
	}
}
