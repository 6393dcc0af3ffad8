// Stand-in for the ad SDK's banner view (an ad service, not rebuilt): an empty view that shows no
// ad and asks nothing of any network. It only notes the calls it gets, for the tests to read.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private final StringBuilder calls = new StringBuilder();

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignores the id, while the real AdView keeps it and requires it, with a size, before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest adRequest) {
		calls.append("loadAd ");
	}

	public void pause() {
		calls.append("pause ");
	}

	public void resume() {
		calls.append("resume ");
	}

	public void destroy() {
		calls.append("destroy ");
	}

	/**
	 * Not part of the real AdView. Gives the recorded call names in order, separated by spaces.
	 */
	public String getCalls() {
		return calls.toString().trim();
	}
}
