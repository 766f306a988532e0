/*
 * Stand-in for the com.smaato.soma ad SDK, which cannot be had here: only the members How2Go
 * calls. It serves no ad.
 */
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
	ERROR
}
