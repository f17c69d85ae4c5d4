package au.com.ds.ma.secure;

import com.google.common.base.j;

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

  private static final org.b.b_2 LOG = org.b.c.a(AesCipherHelper.class);

  protected Cipher encryptCipher;
  private Cipher decryptCipher;

  protected AesCipherHelper(SecretKeySpec key) {
    try {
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
      com.google.common.d.d.a(in, encryptStream);
      encryptStream.close();
    }
    catch (IOException e) {
      LOG.a("Encrypting error", e);
    }
    return out.toByteArray();
  }

  protected synchronized j<byte[]> encryptOptional(byte[] content) {
    if (content == null || content.length == 0) return j.b("".getBytes());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayInputStream in = new ByteArrayInputStream(content);
    try {
      InputStream decryptStream = wrapDecryptStream(in);
      com.google.common.d.d.a(decryptStream, out);
      return j.b(out.toByteArray());
    }
    catch (IOException e) {
    }
    return j.e();
  }

  protected synchronized OutputStream wrapEncryptStream(OutputStream source) {
    return new DigestingEncryptOutputStream(new CipherOutputStream(source, encryptCipher));
  }

  protected synchronized InputStream wrapDecryptStream(InputStream source) {
    return new VerifyingDecryptInputStream(new CipherInputStream(source, decryptCipher));
  }

}
