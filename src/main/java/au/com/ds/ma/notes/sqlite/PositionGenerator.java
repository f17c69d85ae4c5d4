package au.com.ds.ma.notes.sqlite;

public class PositionGenerator {
    /**
     * Positions hold a bucket number in the upper 32 bits: (5 << 32) + 7 gives 6 << 32.
     */
    public long nextBucket(long currentPos) {
        if (currentPos < 0) {
            throw new IllegalArgumentException("'currentPos' must be positive. " + currentPos + " given");
        }
        long bucketNum = currentPos >> 32; // integer part
        return (bucketNum + 1) << 32; // next starting pos
    }

    /**
     * Returns 0 when no single bit set on nextPos yields a value below prevPos and above nextPos.
     */
    public long positionBetween(long prevPos, long nextPos) {
        if (prevPos < 0) {
            throw new IllegalArgumentException("'prevPos' must be positive. " + prevPos + " given");
        }
        if (nextPos < 0) {
            throw new IllegalArgumentException("'nextPos' must be positive. " + nextPos + " given");
        }
        long bit = 1L << 32;
        long mid = 0;
        for (int i = 0; i < 32; i++) {
            bit = bit >> 1;
            mid = nextPos | bit;
            if (mid < prevPos && mid > nextPos) {
                break;
            }
            mid = 0;
        }
        return mid;
    }
}
