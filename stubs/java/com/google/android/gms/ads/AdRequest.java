/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder, which no registry here serves: a
 * request carries nothing, as the ads stand-in loads no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
