/*
 * An endless, clock-seeded stream of pseudo-random values from 0 to 126; read never signals end of
 * stream.
 */
package au.com.ds.ma.secure;

import java.io.InputStream;
import java.util.Random;

public class RandomByteInputStream extends InputStream {

  private Random random;

  public RandomByteInputStream() {
    random = new Random(System.currentTimeMillis());
  }

  @Override
  public int read() {
    return random.nextInt(127);
  }

  public Random getRandom() {
    return random;
  }
}
