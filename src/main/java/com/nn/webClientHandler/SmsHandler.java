/*
 * Turns an sms link into a send-to intent addressed to the link's host, prefilling the body
 * parameter.
 */
package com.nn.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nn.entity.Ad;

/*
 * This handler will just handle sms links
 */
public class SmsHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView view) {
		String body = uri.getQueryParameter("body");
		Uri smsUri = Uri.parse("smsto:" + uri.getHost());
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
		return true;
	}

}
