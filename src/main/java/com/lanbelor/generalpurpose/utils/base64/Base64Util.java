/*
 * Converts bytes to text with the basic Base64 encoder, which uses the characters + and / and pads
 * with =.
 */
package com.lanbelor.generalpurpose.utils.base64;

import java.util.Base64;

/**
 * Base64 helpers.
 */
public class Base64Util {
    /**
     * Encodes bytes as Base64 text without line breaks.
     */
    public static String encodeB64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
