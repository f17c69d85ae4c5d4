package au.com.ds.ma.notes.sqlite;

public class PositionGenerator {
    /**
     * Positions hold a bucket number in the upper 32 bits: (5 << 32) + 7 gives 6 << 32.
     */
    public long nextBucket(long pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("'currentPos' must be positive. " + pos + " given");
        }
        long bucketNum = pos >> 32; // integer part
        return (bucketNum + 1) << 32; // next starting pos
    }

    /**
     * Returns 0 when no single bit set on maxPos yields a value below minPos and above maxPos.
     */
    public long positionBetween(long minPos, long maxPos) {
        if (minPos < 0) {
            throw new IllegalArgumentException("'prevPos' must be positive. " + minPos + " given");
        }
        if (maxPos < 0) {
            throw new IllegalArgumentException("'nextPos' must be positive. " + maxPos + " given");
        }
        long bit = 1L << 32;
        long mid = 0;
        for (int i = 0; i < 32; i++) {
            bit = bit >> 1;
            mid = maxPos | bit;
            if (mid < minPos && mid > maxPos) {
                break;
            }
            mid = 0;
        }
        return mid;
    }
}
