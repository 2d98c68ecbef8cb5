package com.dalrotro;

/**
 * The substitution boxes that {@link BlockCipher} reads. Declared empty: no tables ship with the app.
 */
public class CipherTables {

    public static final CipherTables INSTANCE = new CipherTables();

    public final int[][] sBoxes = new int[4][256];
}
