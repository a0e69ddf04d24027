/*
 * Records each ad callback as a short label in a list the caller supplies, so a test can compare
 * the events and their order with what it expects. The text-message callback also records its
 * parameter and answers with a switch the test can set.
 */
package com.ixrilix;

import com.cc.views.AdView;

import java.util.List;

/** An app's listener that writes down what the SDK tells it. */
class RecordingListener implements AdListener {
	/**
	 * Shared with the caller, who reads it after the calls. Entries are appended in the order the
	 * callbacks arrive.
	 */
	private final List<String> events;
	/** What the app answers when an ad asks to send a text message. */
	boolean smsConsent = true;

	RecordingListener(List<String> events) {
		this.events = events;
	}

	/**
	 * Returns smsConsent as it stands at the moment of the call, so a test can flip it between
	 * requests.
	 */
	public boolean OnRecvSms(AdView adView, String parameter) {
		events.add("sms " + parameter);
		return smsConsent;
	}

	public void onDisplayFullScreenAd() {
		events.add("displayFullScreen");
	}

	public void onEndFullScreenLandpage() {
		events.add("endFullScreenLandpage");
	}

	public void onFailedToPlayVideoAd() {
		events.add("failedToPlayVideo");
	}

	public void onFailedToReceiveAd(AdView adView) {
		events.add("failedToReceive");
	}

	public void onFailedToReceiveFullScreenAd() {
		events.add("failedToReceiveFullScreen");
	}

	public void onFailedToReceiveVideoAd() {
		events.add("failedToReceiveVideo");
	}

	public void onFailedToRefreshAd(AdView adView) {
		events.add("failedToRefresh");
	}

	public void onPlayVideoAd() {
		events.add("playVideo");
	}

	public void onReceiveAd(AdView adView) {
		events.add("receive");
	}

	public void onReceiveFullScreenAd() {
		events.add("receiveFullScreen");
	}

	public void onReceiveVideoAd() {
		events.add("receiveVideo");
	}

	public void onRefreshAd(AdView adView) {
		events.add("refresh");
	}

	public void onStartFullScreenLandPage() {
		events.add("startFullScreenLandPage");
	}
}
