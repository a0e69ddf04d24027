/*
 * Picks a handler for a link. A registered scheme gets a new instance of its class through
 * reflection. Otherwise resolveHandler looks at the host for Google Maps, YouTube or Facebook and
 * at the scheme for http or https. A resulting WebAndMapHandler is replaced by GeneralHandler
 * unless sourceClass is AdDisplayWebChromeClient.class. handlerMap is filled once in the static
 * block and only read afterwards.
 */
package com.nn.webClientHandler;

import android.net.Uri;

import com.nn.AdDisplayWebChromeClient;

import java.util.HashMap;
import java.util.Map;

public abstract class WebClientHandlerFactory {
	
	/**
	 * Keys are matched exactly against uri.getScheme(), so the case must agree, e.g. MAILTO finds
	 * no entry.
	 */
	private final static Map<String, Class<? extends WebClientHandler>> handlerMap= 
		new HashMap<String, Class<? extends WebClientHandler>>();
	
	static {
		handlerMap.put("vponappdl", AndroidMarketHandler.class);
		handlerMap.put("vponcadstart", CrazyAdHandler.class);
		handlerMap.put("vponcad",CrazyAdHandler.class);
		handlerMap.put("vponcadstop", CrazyAdHandler.class);
		handlerMap.put("mailto", MailHandler.class);
		handlerMap.put("vponqrcode", QRHandler.class);
		handlerMap.put("redir", RedirectHandler.class);
		handlerMap.put("vponpictake", ShootHandler.class);
		handlerMap.put("sms", SmsHandler.class);
		handlerMap.put("tel", TelHandler.class);
	}
	
	public final static WebClientHandler createWebClientHandler(Uri uri, Class<?> sourceClass)
		throws IllegalAccessException, InstantiationException {
		String scheme = uri.getScheme();
		Class<? extends WebClientHandler> clazz = handlerMap.get(scheme);
		WebClientHandler result;
		if (clazz != null){
			// Needs an accessible no-argument constructor; otherwise the declared reflection
			// exceptions reach the caller.
			result = clazz.newInstance();
		} else {
			result = resolveHandler(uri);
			if (result.getClass() == WebAndMapHandler.class && sourceClass != AdDisplayWebChromeClient.class)
				result = new GeneralHandler();
		}
		return result;
	}

	// picks a handler from the host and scheme when the scheme has no registered handler
	private final static WebClientHandler resolveHandler(Uri uri) {
		// A link such as geo:25,121 has no host.
		String host = uri.getHost() == null ? "" : uri.getHost();
		if (host.contains("maps.google")  || host.contains("ditu.google")){
			return new GoogleMapHandler();
		} else if (host.contains("www.youtube.com") ) {
			return new YoutubeHandler(); 
		} else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")){
			return new WebAndMapHandler();
		} else if (host.contains("facebook.com")) {
			return new FacebookHandler();
		} else {
			return new GeneralHandler();
		}
		
	}

}
