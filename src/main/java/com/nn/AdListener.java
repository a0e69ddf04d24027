/*
 * Callbacks reporting, per AdView, a failed or a received ad.
 */
package com.nn;

public interface AdListener
{
	public void onFailedToRecevieAd(AdView adView);
	public void onRecevieAd(AdView adView);
}
