/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
	BannerStatus getStatus();

	String getErrorCode();

	String getErrorMessage();
}
