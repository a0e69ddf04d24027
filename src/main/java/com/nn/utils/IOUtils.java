/*
 * Holds one shared instance with two jobs: posting JSON to the server, and turning the redirect
 * pack text into the value of a redirect's data= parameter. Posting uses a new DefaultHttpClient
 * on each call and returns the response with its entity unread, leaving reading it to the caller.
 * The data= value is sealed with CryptUtils.cipher, then Base64-encoded.
 */
package com.nn.utils;

import android.util.Base64;

import com.nn.exception.ServiceUnavailableException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The SDK's link to its server.
 */
public class IOUtils {
	/**
	 * CryptUtils.key turns this text into the AES key for every redirect pack. Changing it changes
	 * every data= value.
	 */
	private static final String REDIRECT_PACK_KEY = "REDIRECT_PACK_KEY_PLACEHOLDER";
	private static final IOUtils instance = new IOUtils();

	public static IOUtils instance() {
		return instance;
	}

	/**
	 * Posts the JSON to the URL with the SDK version in the header X-ADON-SDK_VERSION. A 503
	 * answer throws ServiceUnavailableException.
	 */
	public HttpResponse connectJSONServer(final String json, final String url, final String sdkVersion)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException,
			IOException, ServiceUnavailableException, URISyntaxException {
		// The URL is parsed first, so a malformed address throws URISyntaxException before any
		// connection is made.
		final HttpPost post = new HttpPost(new java.net.URI(url));
		post.setHeader("X-ADON-SDK_VERSION", sdkVersion);
		post.setEntity(new StringEntity(json, "application/json", "utf-8"));
		final HttpResponse response = new DefaultHttpClient().execute(post);
		// Only 503 is turned into an exception. Any other status, including other errors, comes
		// back to the caller as it is.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE)
			throw new ServiceUnavailableException(url + " is unavailable");
		return response;
	}

	/**
	 * The redirect pack sealed with AES and written in URL-safe Base64, for the data= parameter.
	 */
	public String getRedirectPackCryptoString(final String pack) throws java.security.GeneralSecurityException {
		final byte[] sealed = CryptUtils.cipher(REDIRECT_PACK_KEY, Cipher.ENCRYPT_MODE)
				.doFinal(pack.getBytes(StandardCharsets.UTF_8));
		// URL_SAFE uses - and _ in place of + and / so the text fits a query parameter, and
		// NO_WRAP keeps it on one line. The = padding is still added.
		return Base64.encodeToString(sealed, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
