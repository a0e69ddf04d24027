/*
 * Handles the first page finish in a banner AdWebView: it writes a debug line through the
 * controller's logger when a controller exists, notifies the controller, and sets the view's
 * isLoaded flag.
 */
package com.cc.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.LogUtil;

final class AdWebViewClient extends WebViewClient {

		final AdWebView adWebView;
	
         public AdWebViewClient(AdWebView adwebview) {
		super(); 
			 adWebView=adwebview;
		}

		@Override
		public final void onPageFinished(WebView webview, String url) {
	        super.onPageFinished(webview, url);
	        LogUtil.addLog( " webvie onPageFinish");
	        // Once isLoaded is true, later finishes only log.
	        if(adWebView.isLoaded==false){
	           try{
	        	   if(adWebView.getController()!=null)
	        		   adWebView.getController().getLogger().writeDebug("==onPageFinished");
	        	   
		           // Only a finish in this client's own banner web view notifies the controller.
		           if(webview==adWebView && adWebView.getController()!=null)
		           adWebView.getController().onHtmlPageLoaded();
		           adWebView.isLoaded=true;
	           }
	           catch(Exception e)
	           {
	        	   // An exception before isLoaded is set leaves it false, so the next finish runs
	        	   // the whole step again.
	        	   e.printStackTrace();
	           }
	        }
	     }
		
	}
