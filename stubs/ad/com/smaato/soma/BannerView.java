/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma;

import android.content.Context;

public class BannerView extends BaseView {
	public BannerView(Context context) {
		super(context);
	}
}
