package au.com.ds.oakleaf.license;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods for RSA signature verification and AES ciphers.
 */
public class    LicenseVerifier {

    private static final Logger log = LoggerFactory.getLogger(LicenseVerifier.class);
    private static PublicKey primaryPublicKey;
    private static PublicKey secondaryPublicKey;
    private static SecretKeySpec aesKey;

    private static final String VERIFY_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoZB0bqfVhA1NMfQfEIIhFguih9zki06PKXKGPzu823nKgaRnlmQ0JA2K0YuV/2jDjXgYCzavNitpU7bBgBJXDMdkqkLdgabKAQCfPUj5R7w5jaGnfUCei50N3W7+KjM+VUDWF+jpq9k3yatw3OpcU5GrpgdZ9apwlT/+2Gn5I+CVyQDGCCY2XwEC3QUYceIPUuwik8HCPPUkRovfvxHkxXU1TSSMfgPXTkYegnL9UgDDf65m7GqOZvr0b9LZgnG84We9xEbMgt7mCdPGSibxf/yFnXZwxmydyCCY+QlJLxjKF5q9VUqzcTXMt/IPpvcycbIMQY7Nd6F78Fq2o9XFIwIDAQAB";
    private static final String FIRST_KEY = "AES_PASSWORD_PLACEHOLDER";
    private static final String SALT = "AES_SALT_PLACEHOLDER";

    /**
     * Verify that the signature for given data string matches the signer key.
     *
     * @param text The signed text.
     * @param sign The given signature that should match for the data.
     * @return <code>true</code> if the signature matches.
     */
    public static synchronized boolean verify(String text, String sign) {
        return checkSignature(getVerifyKey(), text, sign);
    }

    /**
     * Verify that the signature for given data string matches the signer key.
     *
     * @param text The signed text.
     * @param sign The given signature that should match for the data.
     * @return <code>true</code> if the text is not null and the signature is empty or matches.
     */
    public static synchronized boolean verifySigned(String text, String sign) {
        if (text == null) {
            log.error("data is null");
            return false;
        }
        if (!Strings.isNullOrEmpty(sign)) {
            if (!checkSignature(getSigningKey(), text, sign)) {
                log.warn("signature does not match data.");
                return false;
            }
        }
        return true;
    }

    /**
     * @return The cipher to encrypt text with the AES key.
     * @throws RuntimeException If there is a problem creating the cipher.
     */
    public static Cipher createEncryptCipher() {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, getAesKey());
            return aes;
        } catch (Exception e) {
            log.error("Error creating cypher", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * @return The cipher to decrypt text with the AES key.
     * @throws RuntimeException If there is a problem creating the cipher.
     */
    public static Cipher createDecryptCipher() {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, getAesKey());
            return aes;
        } catch (Exception e) {
            log.error("Error creating cypher", e);
            throw new RuntimeException(e);
        }
    }


    private static PublicKey getSigningKey() {
        if (primaryPublicKey == null) {
            try {
                byte[] key = BaseEncoding.base64().decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlT21dnZ2b++XBoiI7NdFQzdbpq/foXXj26lfdB2rYsoSe2qXSPVDmUgGEquR85VuJ4RllKkBT+Rs3m6Q80cYoaHuomblu/g04B7Z6AuZuJt0AFuL3h2uAMdKLAfk6qwGPLWLpFvak+ajYYKIQTwCt/rUp6InqfSMENBEiT9dIbVuXekIbn1ZmaLqs76+4VYVRZ9wJ4khLqosjVmYokiLAy0Hq/tqg5/lgJYO4WTsNMgJMxQCq3R49Keeaao2+Ep7ap8vJ6YT65VuJB4ldM+4DTEHT376NGbGp3bM2yo2lEMU64WEJJDKD5tbVpb+FJJCm046xVXVwRJGKLtss3MvpwIDAQAB");
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key);
                primaryPublicKey = keyFactory.generatePublic(pubKeySpec);
            } catch (NoSuchAlgorithmException impossible) {
                throw new RuntimeException(impossible);
            } catch (InvalidKeySpecException e) {
                log.error("Invalid key specification.");
                throw new IllegalArgumentException(e);
            }
        }
        return primaryPublicKey;
    }

    private static PublicKey getVerifyKey() {
        if (secondaryPublicKey == null) {
            try {
                byte[] key = BaseEncoding.base64().decode(VERIFY_KEY);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key);
                secondaryPublicKey = keyFactory.generatePublic(pubKeySpec);
            } catch (NoSuchAlgorithmException impossible) {
                throw new RuntimeException(impossible);
            } catch (InvalidKeySpecException e) {
                log.error("Invalid key specification.");
                throw new IllegalArgumentException(e);
            }
        }
        return secondaryPublicKey;
    }

    private static boolean checkSignature(PublicKey key, String text, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes());
            if (!signature.verify(BaseEncoding.base64().decode(sign))) {
                log.error("Signature verification failed.");
                return false;
            }
        } catch (Exception e) {
            log.error("Error during signature verification", e);
            return false;
        }
        return true;
    }

    private static SecretKeySpec getAesKey() throws NoSuchAlgorithmException, InvalidKeySpecException {

        if (aesKey == null) {
            char[] password = FIRST_KEY.toCharArray();
            byte[] salt = SALT.getBytes();
            int iterations = 3;
            int keyLength = 256;

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

            KeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength);
            SecretKey secretKey = factory.generateSecret(spec);

            aesKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
        }
        return aesKey;
    }

}
