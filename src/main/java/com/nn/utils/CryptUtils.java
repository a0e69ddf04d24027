/*
 * Seals and opens a RespClickList with javax.crypto.SealedObject, and builds the cipher that
 * IOUtils also uses for the redirect pack. Both directions derive the key in the same way, so the
 * same text is needed to open what was sealed.
 */
package com.nn.utils;

import com.nn.entity.RespClickList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals with AES under a key made from the given text.
 */
public class CryptUtils {
	static SecretKeySpec key(final String key) throws NoSuchAlgorithmException {
		// The key is the first 16 bytes of the SHA-256 of the text in UTF-8. This gives an AES-128
		// key from text of any length.
		final byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	static Cipher cipher(final String key, final int mode) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key(key));
		return cipher;
	}

	public static SealedObject clickListEnc(final String key, final RespClickList list) throws IOException {
		try {
			return new SealedObject(list, cipher(key, Cipher.ENCRYPT_MODE));
		} catch (GeneralSecurityException e) {
			// Errors in setting up the cipher become an IOException, so callers handle a single
			// error type for both crypto and I/O.
			throw new IOException(e);
		}
	}

	public static RespClickList clickListDnc(final String key, final SealedObject sealed)
			throws IOException, ClassNotFoundException {
		try {
			// A decryption error, such as one caused by a different key text, comes out as an
			// IOException wrapping it. A missing class comes through from getObject as
			// ClassNotFoundException.
			return (RespClickList) sealed.getObject(cipher(key, Cipher.DECRYPT_MODE));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
