/*
 * Computes a one-shot digest of a byte array through a fresh JDK MessageDigest.
 */
package com.lanbelor.security.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA digests of data: SHA-1 unless another SHA algorithm ("SHA-256", ...) is named.
 */
public class SHA {

	public byte[] encode(byte[] data, String algorithm) throws NoSuchAlgorithmException {
		// Null falls back to SHA-1; an unknown name throws.
		return MessageDigest.getInstance(algorithm == null ? "SHA-1" : algorithm).digest(data);
	}
}
