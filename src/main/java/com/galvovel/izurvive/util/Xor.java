/*
 * XOR-masks the bytes of a string with the key's bytes, repeating the key cyclically, and
 * Base64-encodes the result without line breaks. decrypt Base64-decodes its input and applies the
 * same XOR. Because XOR is its own inverse, decrypting with the same key gives back the original
 * bytes. Both directions convert between strings and bytes with the platform default charset, so
 * they must run with matching charsets.
 */
package com.galvovel.izurvive.util;

import android.util.Base64;

/**
 * Xor class - XOR encrypt and decrypt string
 *
 */
public class Xor {

    public static String encrypt(String string, String key) {
        byte[] stringBytes = string.getBytes();
        int stringByteCount = stringBytes.length;

        byte[] keyBytes = key.getBytes();
        int keyByteCount = keyBytes.length - 1;

        byte[] constructedBytes = new byte[stringByteCount];

        // The output has the same byte length as the input.
        for (int i = 0; i < stringByteCount; ++i) {
            int keyIndex = i % keyByteCount;
            constructedBytes[i] = (byte)(stringBytes[i] ^ keyBytes[keyIndex]);
        }

        return new String(Base64.encode(constructedBytes, Base64.NO_WRAP));
    }

    public static String decrypt(String string, String key) {
        byte[] stringBytes = Base64.decode(string, Base64.NO_WRAP);
        int stringByteCount = stringBytes.length;

        byte[] keyBytes = key.getBytes();
        int keyByteCount = keyBytes.length - 1;

        byte[] deconstructedBytes = new byte[stringByteCount];

        for (int i = 0; i < stringByteCount; ++i) {
            int keyIndex = i % keyByteCount;
            deconstructedBytes[i] = (byte)(stringBytes[i] ^ keyBytes[keyIndex]);
        }

        return new String(deconstructedBytes);
    }
}
