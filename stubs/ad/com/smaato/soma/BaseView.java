/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.FrameLayout;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

/**
 * An empty ad view. A load reports a banner with status ERROR to every listener.
 */
public class BaseView extends FrameLayout {
	private final AdSettings adSettings = new AdSettings();
	private final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
	private BannerStateListener bannerStateListener;

	public BaseView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public void addAdListener(AdListenerInterface listener) {
		adListeners.add(listener);
	}

	public void setBannerStateListener(BannerStateListener listener) {
		bannerStateListener = listener;
	}

	/**
	 * Reports, on the main thread after the caller returns, that no ad could be had.
	 */
	public void asyncLoadNewBanner() {
		post(new Runnable() {
			public void run() {
				ReceivedBannerInterface banner = new ReceivedBannerInterface() {
					public BannerStatus getStatus() {
						return BannerStatus.ERROR;
					}

					public String getErrorCode() {
						return "NO_AD_AVAILABLE";
					}

					public String getErrorMessage() {
						return "No ad is served here";
					}
				};
				for (AdListenerInterface listener : adListeners)
					listener.onReceiveAd(null, banner);
			}
		});
	}
}
