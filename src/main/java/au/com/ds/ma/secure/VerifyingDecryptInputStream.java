/*
 * Reverses DigestingEncryptOutputStream's framing while reading. It skips the header byte and
 * passes data through while holding back the last 84 bytes. At the end of the source it checks the
 * MD5 digest, then releases the held-back data up to the recorded count. A failed check marks the
 * stream invalid, so every later read throws.
 */
package au.com.ds.ma.secure;

import au.com.ds.util.RingBuffer;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VerifyingDecryptInputStream extends InputStream {

  private InputStream source;
  private Hasher digest;
  // holds back the last 84 bytes: final data block, byte count and digest
  private RingBuffer trailerBuffer = new RingBuffer(84);
  private int currentByte = 0;
  /**
   * Counts the data bytes returned so far; it is compared with the trailer's count so zero padding
   * in the held-back block is never returned.
   */
  private int bytePosition = 0;
  private int payloadLength;
  private byte[] payload;
  private boolean trailerVerified = false;
  private boolean headerSkipped = false;
  private boolean streamValid = true;
  private int payloadIndex = 0;

  public VerifyingDecryptInputStream(InputStream source) {
    this.source = source;
    digest = Hashing.md5().newHasher();
  }

  @Override
  public int read() throws IOException {
    if (!streamValid)
      throw new IOException();

    if (currentByte != -1) {

      if (!headerSkipped) {
        source.read();
        headerSkipped = true;
      }

      currentByte = source.read();
      while (!trailerBuffer.isFull() && (currentByte > -1)) {
        trailerBuffer.push(currentByte);
        currentByte = source.read();
      }
    }

    if (currentByte == -1) {

      if (!trailerVerified) {
        byte[] trailer = trailerBuffer.toArray();
        // The source was too short to hold a full 64-byte block, the count and the digest.
        if (trailer.length != 84)
          throw new IOException();

        // Worked case with 10 data bytes: one byte leaves the buffer before the source ends, and
        // these 64 bytes hold the other 9 data bytes plus 55 zeros.
        payload = Arrays.copyOfRange(trailer, 0, trailer.length - 20);

        payloadLength = ByteBuffer.wrap(Arrays.copyOfRange(trailer, payload.length, payload.length + 4)).getInt();

        byte[] expectedDigest = Arrays.copyOfRange(trailer, payload.length + 4, 84);

        digest.putBytes(payload);
        if (!Arrays.equals(expectedDigest, digest.hash().asBytes())) {
          streamValid = false;
          throw new IOException();
        }

        trailerVerified = true;
      }

      if (bytePosition++ < payloadLength) {
        if (payloadIndex < payload.length)
          return payload[payloadIndex++] & 0xff;
        else
          throw new IOException();
      }
      else
        return -1;
    }
    else {
      // The byte that push gives back is the one leaving the 84-byte window; it is digested and
      // returned.
      int b = trailerBuffer.push(currentByte) & 0xff;
      digest.putByte((byte)b);
      bytePosition++;
      return b;
    }
  }

  @Override
  public void close() throws IOException {
    source.close();
  }

}
