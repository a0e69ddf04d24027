/*
 * On the first page finish in the full-screen ad activity, it tells the controller from
 * FullScreenAdController.getInstance() that the HTML is loaded, starts a
 * FullScreenCountdownStarter for the activity, and marks both the activity and the web view as
 * loaded.
 */
package com.cc.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.LogUtil;
import com.ixrilix.controllers.FullScreenAdController;

final class FullScreenWebViewClient extends WebViewClient {
	final FullScreenAdActivity activity;
	FullScreenWebViewClient(FullScreenAdActivity fullscreenadactivity) {
		super();
		activity=fullscreenadactivity;
	}

	@Override
	public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        LogUtil.addLog( " webvie onPageFinish");
        if(activity.isLoaded==false){
           try{
        	   FullScreenAdController.getInstance().onHtmlPageLoaded();
               new FullScreenCountdownStarter(activity).start();
               activity.isLoaded=true;
               ((AdWebView) webview).setLoaded(true);
           }
           catch(Exception e)
           {
        	   // An exception before activity.isLoaded is set leaves it false, so a later finish
        	   // repeats the sequence.
        	   e.printStackTrace();
           }
        }
     }
	
}
