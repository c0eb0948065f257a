// Stand-in for the ad service's banner sizes (com.google.ads.AdSize): only the size the app uses.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no dimensions, unlike the SDK's 320 by 50 banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
