/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {
	void onWillOpenLandingPage(BaseView view);

	void onWillCloseLandingPage(BaseView view) throws ClosingLandingPageFailed;
}
