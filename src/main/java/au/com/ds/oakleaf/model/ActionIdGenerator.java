package au.com.ds.oakleaf.model;

import java.util.Date;
import java.util.Random;

/**
 * Generate ids for actions and notes.
 * An id is a hex string of the time offset in ms since 2010 (10 digits), a skew (2),
 * the scope (2), the sequence (8) and a random salt (2).
 */
public class ActionIdGenerator {

    private Integer salt = null;
    private Long timeOffset = null;
    private long sequence;

    public static enum IdScope {
        ACTIONS,
        NOTES
    }

    public ActionIdGenerator(long sequence) {
        this.sequence = sequence;
    }

    /**
     * The salt is drawn once on first use and then kept. nextInt(255) gives 0 to 254.
     */
    public int getSalt() {
        if (salt == null) {
            randomizeSalt();
        }
        return salt & 0xff;
    }

    public ActionIdGenerator randomizeSalt() {
        // The seed is the clock, so generators created in the same millisecond draw the same salt.
        Random r = new Random(System.currentTimeMillis());
        salt = r.nextInt(255);
        return this;
    }

    public long getSequence() {
        // Keeps the low 32 bits, which fit eight hex digits.
        return sequence & 0xffffffffl;
    }

    public long getTimeOffset() {
        if (timeOffset == null) {
            stampNow();
        }
        // Keeps the low 40 bits, the ten hex digits that parseDate reads back.
        return timeOffset & 0xffffffffffl;
    }

    public ActionIdGenerator setTime(Long time) {
        this.timeOffset = time - 1262264400000l; // 2010
        return this;
    }

    public ActionIdGenerator stampNow() {
        setTime(System.currentTimeMillis());
        return this;
    }

    public String formatKey(IdScope scope) {
        return formatId(scope, 0);
    }

    /**
     * Example: offset 0x1, skew 3, NOTES, sequence 5 and salt 7 give "000000000103010000000507",
     * 24 characters.
     */
    public String formatId(IdScope scope, int skew) {
        // time[10] skew[02] scope[02] sequence[08] salt[02]; a skew past 0xff carries into the time
        return String.format("%010x%02x%02x%08x%02x",
                getTimeOffset() + (skew >>> 8),
                (skew & 0xff),
                (scope.ordinal() & 0xff),
                getSequence(),
                getSalt());
    }

    /**
     * Needs at least ten leading hex characters. Shorter or non-hex input throws.
     */
    public static Date parseDate(String actionId) {
        String time = actionId.substring(0, 10);
        long offset = Long.parseLong(time, 16);
        return new Date(offset + 1262264400000l);
    }
}
