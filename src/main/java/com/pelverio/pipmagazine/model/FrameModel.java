package com.pelverio.pipmagazine.model;

/** One cell of the frame grid: its thumbnail path and whether it can be picked. */
public class FrameModel {

	public String FramePath;
	public boolean IsAvailable;

	public FrameModel(String FramePath, boolean IsAvailable) {
		this.FramePath = FramePath;
		this.IsAvailable = IsAvailable;
	}
}
