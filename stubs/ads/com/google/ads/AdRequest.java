// Stand-in for the ad service's request (com.google.ads.AdRequest): it carries nothing.
package com.google.ads;

public class AdRequest {
	/**
	 * The flag is ignored here, whereas the ad SDK's request records test mode.
	 */
	public void setTesting(boolean testing) {
	}
}
