package com.dalrotro;

/**
 * Encrypts and decrypts 64-bit blocks of data.
 */
public class BlockCipher {

    /**
     * Encrypts/Decrypts one block of data.
     *
     * @param block Block to encrypt or decrypt
     * @param P     Sub-keys to use
     * @param E     True if encrypting data, false if decrypting
     * @return yL, X16
     */
    public static int[] processBlock(char[] block, int[] P, boolean E) {
        // Each char holds 16 bits, so two chars make one 32-bit half; e.g. 0x0001, 0x0002 gives
        // 0x00010002. The block needs four chars and P eighteen sub-keys.
        int x0 = (block[0] << 16) + block[1],
                x1 = (block[2] << 16) + block[3];

        if (!E) {
            // Decryption runs the same rounds with the sub-keys in reverse order. P is reversed
            // back before returning.
            reverseInPlace(P);
        }
        for (int i = 0; i < 16; ) {
            final int root = x0 ^ P[i++];
            // By Java precedence this is ((S0 + S1) ^ S2) + S3, then XOR x1.
            int l = (CipherTables.INSTANCE.sBoxes[0][root >>> 24]
                    + CipherTables.INSTANCE.sBoxes[1][root >>> 16 & 0xff]
                    ^ CipherTables.INSTANCE.sBoxes[2][root >>> 8 & 0xff])
                    + CipherTables.INSTANCE.sBoxes[3][root & 0xff] ^ x1;
            // The halves swap every round.
            x1 = root;
            x0 = l;
        }
        int x16 = x0 ^ P[16];
        int yL = x1 ^ P[17];

        int[] res = {yL, x16};
        block[0] = (char) (yL >>> 16);
        block[1] = (char) yL;
        block[2] = (char) (x16 >>> 16);
        block[3] = (char) x16;

        if (!E) {
            reverseInPlace(P);
        }
        return res;
    }

    /**
     * Reverse an array of integers. This will directly modify the passed array.
     *
     * @param keys The array to reverse
     */
    private static void reverseInPlace(int[] keys) {
        int temp;
        for (int i = 0; i < keys.length / 2; i++) {
            temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
