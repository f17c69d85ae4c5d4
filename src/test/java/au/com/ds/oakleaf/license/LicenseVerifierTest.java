/*
 * Signs a license-style string with a freshly generated 2048-bit RSA key that LicenseVerifier does
 * not hold, and expects both verify and verifySigned to reject it. verify also rejects a signature
 * that is not base64 or is empty, and verifySigned rejects null text.
 */
package au.com.ds.oakleaf.license;

import static org.junit.Assert.assertFalse;

import com.google.common.io.BaseEncoding;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class LicenseVerifierTest {

    @Test
    public void onlyASignatureOfTheEmbeddedKeysCouldPass() throws Exception {
        String text = "device|token|trial_pass";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair other = generator.generateKeyPair();
        // Uses SHA1withRSA so that only the key differs, not the algorithm.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(text.getBytes());
        String foreign = BaseEncoding.base64().encode(signer.sign());

        assertFalse(LicenseVerifier.verify(text, foreign));
        assertFalse(LicenseVerifier.verifySigned(text, foreign));
        assertFalse(LicenseVerifier.verify(text, "not base64 !"));
        assertFalse(LicenseVerifier.verify(text, ""));
        assertFalse(LicenseVerifier.verifySigned(null, foreign));
    }
}
