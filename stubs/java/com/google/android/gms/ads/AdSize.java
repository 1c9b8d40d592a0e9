/*
 * Stand-in for Google Mobile Ads' AdSize, which is not served here: only the size MainActivity asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
