/*
 * Shows a grid of magazine frame thumbnails taken from the magazine_thumbs asset folder and
 * returns the picked frame to the caller. onCreate finds the views, builds frameList from the
 * number of asset files, sets up Universal Image Loader, then hands both to MagazineFrameAdapter.
 * itemClickOnGrid puts the chosen index or directory into the result with RESULT_OK and finishes.
 * An interstitial ad is requested when the device is online, and its listener is removed on pause
 * or back.
 */
package com.pelverio.pipmagazine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.pelverio.pipmagazine.adapter.MagazineFrameAdapter;
import com.pelverio.pipmagazine.model.FrameModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MagazineGridAcivity extends Activity{

	/**
	 * A list index is both the thumbnail number and the frame index sent back to the editor.
	 */
	ArrayList<FrameModel> frameList = new ArrayList<FrameModel>();
	MagazineFrameAdapter adapter;
	GridView pipgridview;
	ImageLoader imgLoader;
	Button btnBack, btnClose;
	String[] assetData;
	int pos = 0;
	AdRequest adRequest1;

	private InterstitialAd iad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_img_grid);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (AppStatus.getInstance(MagazineGridAcivity.this).isOnline(
				MagazineGridAcivity.this)) {
			adRequest1 = new AdRequest.Builder().build();

			iad = new InterstitialAd(MagazineGridAcivity.this);
			iad.setAdUnitId(getString(R.string.full));
			iad.loadAd(adRequest1);
			iad.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					if (iad.isLoaded())
						iad.show();
				}

			});
		}

		findById();
		getAssetPIPName();
		initImageLoader();

		adapter = new MagazineFrameAdapter(MagazineGridAcivity.this, frameList, imgLoader);
		pipgridview.setAdapter(adapter);

	}

	/**
	 * Only the count of listed asset files is used; names are rebuilt as
	 * "magazine_thumbs/<i>.png", so three files give 0.png, 1.png and 2.png, and thumbnails must
	 * be numbered from 0 without gaps.
	 */
	void getAssetPIPName() {
		try {
			assetData = getAssets().list("magazine_thumbs");
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < assetData.length; i++) {
			assetData[i] = "magazine_thumbs/" + i + ".png";
			frameList.add(new FrameModel("assets://" + assetData[i], true));
		}
	}

	/**
	 * Initializes image loader
	 */
	private void initImageLoader() {
		// Thumbnails are cached in memory and on disc, decoded as RGB_565 (two bytes per pixel
		// instead of four) and faded in over 400 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();
		// The loader is a shared singleton; onDestroy clears both of its caches.
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 *
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent Pixels equivalent to dp according to
	 *         device
	 */
	public int dpToPx(int dp) {
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// For example, 48 dp is 96 px at density 2.0 and 72 px at density 1.5.
		return Math.round((float) dp * density);
	}

	void findById() {
		pipgridview = (GridView) findViewById(R.id.PipGrid);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Close finishes without setting a result, so the editor receives a cancelled
				// result and keeps its frame.
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		if (iad != null)
			iad.setAdListener(null);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (iad != null)
			iad.setAdListener(null);
		// Back also finishes without a result.
		finish();
		System.gc();

	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		System.gc();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (imgLoader != null) {
			imgLoader.clearDiscCache();
			imgLoader.clearMemoryCache();
		}
		super.onDestroy();
	}

	public void itemClickOnGrid(int position) {
		File f;

		FrameModel item = frameList.get(position);
		f = new File(item.FramePath);

		// Unavailable items do nothing. Positions inside the asset count return fromAsset and the
		// index; any later position returns only the parent directory of its frame path.
		if (item.IsAvailable) {
			Intent it = new Intent();
			if (position < assetData.length) {
				it.putExtra("fromAsset", true);
				it.putExtra("position", position);
			} else
				it.putExtra("dirPath", f.getParentFile().getAbsolutePath());

			setResult(RESULT_OK, it);
			finish();
		}
	}

}
