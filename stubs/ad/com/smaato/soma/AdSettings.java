/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma;

public class AdSettings {
	private long publisherId;
	private long adspaceId;

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	public void setAdspaceId(long adspaceId) {
		this.adspaceId = adspaceId;
	}
}
