/*
 * Encrypts and decrypts whole byte arrays with AES under the key given to the constructor. On the
 * way out, plaintext enters DigestingEncryptOutputStream, which adds a header byte and a trailer
 * holding the byte count and an MD5 digest, and a CipherOutputStream encrypts its output. On the
 * way in, CipherInputStream decrypts and VerifyingDecryptInputStream strips and checks that
 * framing. Every stream reuses the two cipher fields, so encrypt, decrypt and both wrap methods
 * are synchronized on the instance.
 */
package au.com.ds.ma.secure;

import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherHelper {

  private static final Logger LOG = LoggerFactory.getLogger(AesCipherHelper.class);

  protected Cipher encryptCipher;
  private Cipher decryptCipher;

  protected AesCipherHelper(SecretKeySpec key) {
    try {
      // ECB with PKCS5 padding, so ciphertext is always whole 16-byte blocks; any setup failure,
      // such as an unusable key, surfaces as a RuntimeException.
      encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      encryptCipher.init(Cipher.ENCRYPT_MODE, key);
      decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  protected synchronized byte[] encrypt(byte[] content) {
    if (content == null || content.length == 0) return "".getBytes();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = new ByteArrayInputStream(content);
    try {
      OutputStream encryptStream = wrapEncryptStream(out);
      ByteStreams.copy(in, encryptStream);
      // Closing writes the trailer and makes the cipher emit its final padded block; without it
      // the output would be cut short.
      encryptStream.close();
    }
    catch (IOException e) {
      LOG.error("Encrypting error", e);
    }
    return out.toByteArray();
  }

  protected synchronized Optional<byte[]> decrypt(byte[] content) {
    if (content == null || content.length == 0) return Optional.of("".getBytes());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayInputStream in = new ByteArrayInputStream(content);
    try {
      InputStream decryptStream = wrapDecryptStream(in);
      ByteStreams.copy(decryptStream, out);
      return Optional.of(out.toByteArray());
    }
    catch (IOException e) {
    }
    // Reached on any IOException, including a trailer that fails its digest check.
    return Optional.absent();
  }

  protected synchronized OutputStream wrapEncryptStream(OutputStream source) {
    return new DigestingEncryptOutputStream(new CipherOutputStream(source, encryptCipher));
  }

  protected synchronized InputStream wrapDecryptStream(InputStream source) {
    return new VerifyingDecryptInputStream(new CipherInputStream(source, decryptCipher));
  }

}
