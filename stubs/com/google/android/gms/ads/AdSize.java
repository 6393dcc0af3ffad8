// Stand-in for the ad SDK's banner sizes (an ad service, not rebuilt).
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no dimensions, unlike the real AdSize, which reports width and height.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
