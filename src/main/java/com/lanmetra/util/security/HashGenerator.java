/*
 * Hashes every byte of a stream into a 32-digit lowercase hex MD5 string and closes the stream,
 * even when a read fails.
 */
package com.lanmetra.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {
	/**
	 * The hex MD5 of everything the stream holds; the stream is closed.
	 */
	public static String createMD5HashFromStream(InputStream stream) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = stream.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
		} finally {
			stream.close();
		}
		// BigInteger drops leading zero bytes, so %032x pads the digits back to 32; signum 1 keeps
		// the digest positive.
		return String.format("%032x", new BigInteger(1, digest.digest()));
	}
}
