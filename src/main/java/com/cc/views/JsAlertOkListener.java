/*
 * Button handler for the alert dialog: it confirms the JsResult it was built with, which lets the
 * page's JavaScript continue past its alert() call.
 */
package com.cc.views;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements android.content.DialogInterface.OnClickListener {
	final AdWebChromeClient chromeClient;

	private final JsResult result;
	JsAlertOkListener(AdWebChromeClient adwebchromeclient, JsResult jsresult) {
		super();
		chromeClient=adwebchromeclient;
		result=jsresult;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		result.confirm();
	}
}
