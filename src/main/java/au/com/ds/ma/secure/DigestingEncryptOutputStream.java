/*
 * Frames plaintext for encryption: a single byte of value 1 goes out before the first data byte,
 * and the first flush appends zero padding for short data, a 4-byte big-endian count and the MD5
 * digest. The digest covers the data and padding, but not the header or the count.
 */
package au.com.ds.ma.secure;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class DigestingEncryptOutputStream extends OutputStream {

  private OutputStream out;
  private Hasher digest;
  private int byteCount = 0;
  private boolean flushed = false;
  private boolean headerWritten = false;

  public DigestingEncryptOutputStream(OutputStream out) {
    this.out = out;
    this.digest = Hashing.md5().newHasher();
  }

  @Override
  public void write(int b) throws IOException {
    if (!headerWritten) {
      out.write(1);
      headerWritten = true;
    }
    writeByte((byte)b);
    byteCount++;
  }

  @Override
  public void flush() throws IOException {
    // close calls flush, so this flag keeps the trailer from being written twice.
    if (flushed) return;
    writeTrailer();
    out.flush();
    flushed = true;
  }

  @Override
  public void close() throws IOException {
    flush();
    out.close();
  }

  private void writeByte(byte b) throws IOException {
    out.write(b);
    digest.putByte(b);
  }

  // appended after the data:
  // zero padding (short data only)   actual_byte_count (4)   digest of data and padding
  private void writeTrailer() throws IOException {
    if (byteCount == 0) return;
    // Pads to 65 bytes in all: with 10 data bytes the loop writes 55 zeros, so the data plus
    // padding can fill the decoder's 84-byte hold-back of 64 bytes, 4 count bytes and 16 digest
    // bytes.
    if (byteCount < 64) {
      for (long i = byteCount; i <= 64; i++) {
        writeByte((byte)0);
      }
    }
    byte[] lengthBytes = ByteBuffer.allocate(4).putInt(byteCount).array();
    for (byte b : lengthBytes) {
      out.write(b);
    }
    byte[] digestBytes = digest.hash().asBytes();
    for (byte b : digestBytes) {
      out.write(b);
    }
  }

}
