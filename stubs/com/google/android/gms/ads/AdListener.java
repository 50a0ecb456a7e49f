// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it never fills an ad.
package com.google.android.gms.ads;

/** Told about ad events; the stand-in never loads an ad, so onAdLoaded is never called. */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
