package com.cc.views;

final class TimerStarter implements CountdownStarter {
       final FullScreenWebViewClient client;
	TimerStarter(FullScreenWebViewClient fullscreenwebviewclient) {
		super();
		client=fullscreenwebviewclient;
	}

	@Override
	public final void start() {
		// First tick after one second, then one tick every second.
		client.activity.mTimer.schedule(new CountdownTask(this), 1000L, 1000L);
	}
}
