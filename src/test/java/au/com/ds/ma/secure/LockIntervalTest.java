/*
 * Checks when LockInterval.toDate ends each interval: five minutes and three hours from now,
 * allowing under one second of slack, and the next local midnight for FOR_TODAY.
 */
package au.com.ds.ma.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.ds.ma.secure.SecurityController.LockInterval;

import java.util.Calendar;

import org.junit.Test;

public class LockIntervalTest {

  @Test
  public void eachIntervalEndsAtItsTime() {
    // Taken before toDate is called, so each difference is at least the full interval: 300000 ms
    // is five minutes and 10800000 ms is three hours.
    long before = System.currentTimeMillis();
    long fiveMinutes = LockInterval.FOR_5_MINUTES.toDate().getTime() - before;
    long threeHours = LockInterval.FOR_3_HOURS.toDate().getTime() - before;
    assertTrue(fiveMinutes >= 300000 && fiveMinutes < 301000);
    assertTrue(threeHours >= 10800000 && threeHours < 10801000);

    Calendar midnight = Calendar.getInstance();
    midnight.setTime(LockInterval.FOR_TODAY.toDate());
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // Matching tomorrow's day of year also holds across a year end, where both sides are day 1.
    assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), midnight.get(Calendar.DAY_OF_YEAR));
    // The sum is 0 only when hour, minute and second are all 0.
    assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE) + midnight.get(Calendar.SECOND));
  }
}
