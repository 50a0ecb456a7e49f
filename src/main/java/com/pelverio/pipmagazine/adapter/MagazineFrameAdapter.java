/*
 * Backs the frame grid of MagazineGridAcivity with one ImageView cell per FrameModel, at full
 * width and a fixed 100dp height. The ImageLoader fills each cell from the frame's FramePath. A
 * tap passes the cell's position to the grid activity's itemClickOnGrid. The context must be that
 * activity, because getView casts it twice.
 */
package com.pelverio.pipmagazine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelverio.pipmagazine.MagazineGridAcivity;
import com.pelverio.pipmagazine.model.FrameModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One thumbnail cell per frame; tapping a cell hands its position to the grid.
 */
public class MagazineFrameAdapter extends BaseAdapter {

	Context context;
	ArrayList<FrameModel> frameList;
	ImageLoader imgLoader;

	public MagazineFrameAdapter(Context context, ArrayList<FrameModel> frameList,
			ImageLoader imgLoader) {
		this.context = context;
		this.frameList = frameList;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		return frameList.size();
	}

	@Override
	public Object getItem(int position) {
		return frameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its layout params, so only a new cell gets them. The image
		// and click listener are set on every call because a recycled view last showed another
		// position.
		ImageView thumb = (ImageView) convertView;
		if (thumb == null) {
			thumb = new ImageView(context);
			thumb.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
					((MagazineGridAcivity) context).dpToPx(100)));
		}
		imgLoader.displayImage(frameList.get(position).FramePath, thumb);
		thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MagazineGridAcivity) context).itemClickOnGrid(position);
			}
		});
		return thumb;
	}
}
