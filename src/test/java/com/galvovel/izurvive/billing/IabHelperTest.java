/*
 * Verifies that IabHelper accepts a purchase only when its data was signed by the private half of
 * the key it was built with. A fresh RSA key pair is generated and the data is signed with
 * SHA1withRSA. The signature and public key are Base64-encoded without line wraps, the form
 * verifyPurchase is given. Changed data, a missing signature and the app's own key are all
 * rejected.
 */
package com.galvovel.izurvive.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.activity.App;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class IabHelperTest {

    @Test
    public void aPurchaseCountsOnlyWhenItsSignatureVerifiesAgainstTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair testKeys = generator.generateKeyPair();
        String data = "{\"productId\":\"sku.pack.tactical\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(testKeys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        // The helper takes the public key as Base64 text of its X.509 encoding, which is what
        // getEncoded returns for an RSA public key.
        IabHelper withTestKey = new IabHelper(App.getAppContext(),
                Base64.encodeToString(testKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(withTestKey.verifyPurchase(data, signature));
        // Changing one word of the signed data makes the same signature fail.
        assertFalse("changed data", withTestKey.verifyPurchase(data.replace("tactical", "premium"), signature));
        assertFalse("no signature", withTestKey.verifyPurchase(data, null));
        // The app's built-in key did not sign this data, so the same signature fails against it.
        assertFalse("the app's own key", new IabHelper(App.getAppContext(), App.billingKey).verifyPurchase(data, signature));
    }
}
