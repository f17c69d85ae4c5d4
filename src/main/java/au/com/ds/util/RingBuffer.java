package au.com.ds.util;

/**
 * Fixed-capacity first-in first-out buffer of bytes. Once full, each push evicts the oldest byte
 * and returns it.
 */
public class RingBuffer {

  private final byte[] data;
  private int start = 0;
  private int count = 0;

  public RingBuffer(int capacity) {
    data = new byte[capacity];
  }

  public boolean isFull() {
    return count == data.length;
  }

  /** Adds b; returns the evicted oldest byte (0-255) when the buffer was full, else -1. */
  public int push(int b) {
    if (!isFull()) {
      data[(start + count++) % data.length] = (byte) b;
      return -1;
    }
    int evicted = data[start] & 0xff;
    data[start] = (byte) b;
    start = (start + 1) % data.length;
    return evicted;
  }

  /** The bytes held, oldest first. */
  public byte[] toArray() {
    byte[] out = new byte[count];
    for (int i = 0; i < count; i++) {
      out[i] = data[(start + i) % data.length];
    }
    return out;
  }
}
