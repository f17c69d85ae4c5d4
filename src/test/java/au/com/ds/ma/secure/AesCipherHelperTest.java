/*
 * Round-trips byte arrays of several sizes through AesCipherHelper with a 32-byte key. It also
 * checks that decrypt returns an empty Optional for cipher text that was altered, shortened, or
 * sealed under another key.
 */
package au.com.ds.ma.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesCipherHelperTest {

  /**
   * Each byte of the 32-byte key equals the seed, so seeds 1 and 2 give different keys.
   */
  private static AesCipherHelper cipher(int seed) {
    byte[] key = new byte[32];
    Arrays.fill(key, (byte) seed);
    return new AesCipherHelper(new SecretKeySpec(key, "AES"));
  }

  private static byte[] bytes(int n) {
    byte[] data = new byte[n];
    // Values wrap modulo 256; for example i = 40 gives 280, stored as 24.
    for (int i = 0; i < n; i++) data[i] = (byte) (i * 7);
    return data;
  }

  @Test
  public void shortAndLongDataRoundTrip() {
    AesCipherHelper aes = cipher(1);
    // Lengths on either side of 64 and one well past it.
    for (int n : new int[] {1, 63, 64, 65, 300}) {
      assertArrayEquals(bytes(n), aes.decrypt(aes.encrypt(bytes(n))).get());
    }
  }

  @Test
  public void tamperedTruncatedOrForeignCipherTextIsRefused() {
    AesCipherHelper aes = cipher(1);
    byte[] sealed = aes.encrypt(bytes(200));
    byte[] tampered = sealed.clone();
    // Flips the lowest bit of byte 40 only.
    tampered[40] ^= 1;
    assertFalse(aes.decrypt(tampered).isPresent());
    assertFalse(aes.decrypt(Arrays.copyOf(sealed, sealed.length - 16)).isPresent());
    // Cutting 16 or 5 bytes from the end must both be refused.
    assertFalse(aes.decrypt(Arrays.copyOf(sealed, sealed.length - 5)).isPresent());
    // The same cipher text under the seed-2 key must be refused as well.
    assertFalse(cipher(2).decrypt(sealed).isPresent());
  }
}
