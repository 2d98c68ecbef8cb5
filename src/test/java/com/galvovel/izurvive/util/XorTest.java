/*
 * Checks that Xor.encrypt with a key changes the text, and that Xor.decrypt with the same key
 * restores it exactly.
 */
package com.galvovel.izurvive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class XorTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String text = "a short text to hide";
        String hidden = Xor.encrypt(text, "abcd");

        assertNotEquals(text, hidden);
        assertEquals(text, Xor.decrypt(hidden, "abcd"));
    }
}
