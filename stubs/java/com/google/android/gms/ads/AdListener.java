/*
 * Stand-in for Google Mobile Ads' AdListener, which is not served here: the one callback MainActivity uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
