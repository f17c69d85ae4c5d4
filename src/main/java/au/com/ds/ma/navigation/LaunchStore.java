/*
 * Persists launch counters, the first launch time, a license-shown count and reminder timestamps
 * in a private SharedPreferences file, and keeps a once-a-day marker for the common stats run.
 * Every read falls back to 0 when its key is absent, and every write goes through apply, so the
 * file is written in the background. isCommonStatsDue and markCommonStatsRun work as a pair:
 * marking after a run makes later checks on the same day return false.
 */
package au.com.ds.ma.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.ds.app.LogFactory;

import com.github.salomonbrys.kodein.TKodein;

import java.util.Date;
import java.util.List;

/**
 * A persistent store for tracking launch behaviour.
 *
 */
public class LaunchStore {
	private static final org.slf4j.Logger log = LogFactory.getLogger();

	private final static String PARAM_STAT_LICENSE_SHOWN = "PARAM_STAT_LICENSE_SHOWN";
	private final static String PARAM_REVIEW_REMINDER_SHOWN = "PARAM_REVIEW_REMINDER_SHOWN";
	private final static String PARAM_REMINDER_SHOWN = "PARAM_REMINDER_SHOWN";
	private final static String PARAM_NEXT_COMMON_STATS_RUN = "PARAM_NEXT_COMMON_STATS_RUN";

	private Context context;
	protected DisplayFormatter dateFormatter;

	private SharedPreferences prefs;
	private List<Long> launchDates = null;

	public LaunchStore(TKodein injector) {
		this.context = injector.instance(Context.class);
		this.dateFormatter = injector.instance(DisplayFormatter.class);

		// Same preferences name as the hierarchy activity
		prefs = this.context.getSharedPreferences("activity.HierarchyActivity", Context.MODE_PRIVATE);
	}

	/**
	 * For once a day, checks if in the day when the common stats request is due.
     */
	public boolean isCommonStatsDue() {
		// Compares today's day of year with the stored one. The default 0 matches no day, so the
		// first check ever made is always due.
		return prefs.getInt(PARAM_NEXT_COMMON_STATS_RUN, 0) != DisplayFormatter.getDayOfYear(new Date());
	}

	public void markCommonStatsRun() {
		prefs.edit().putInt(PARAM_NEXT_COMMON_STATS_RUN, DisplayFormatter.getDayOfYear(new Date())).apply();
	}

	public long getLaunchCount() {
		return prefs.getLong("LAUNCH_COUNT", 0);
	}

	public void incrementLaunchCount() {
		// Reads the count and then writes it back plus one, so the first call stores 1.
		prefs.edit().putLong("LAUNCH_COUNT", getLaunchCount() + 1).apply();
	}

	public void recordFirstLaunchDate() {
		// Only the first call stores a time; later calls see a nonzero value and leave it as it
		// is.
		if (prefs.getLong("FIRST_LAUNCH_DATE", 0) == 0) {
			prefs.edit().putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis()).apply();
		}
	}

	public int getStatLicenseShown() {
		return prefs.getInt(PARAM_STAT_LICENSE_SHOWN, 0);
	}

	public void setStatLicenseShown(int count) {
		prefs.edit().putInt(PARAM_STAT_LICENSE_SHOWN, count).apply();
	}

	public long getReminderShown(int phase) {
		// Phases below 2 share one key. From phase 2 on, the phase number is appended to the key,
		// so phase 3 uses PARAM_REMINDER_SHOWN3; setReminderShown maps phases the same way.
		if (phase < 2) {
			return prefs.getLong(PARAM_REVIEW_REMINDER_SHOWN, 0);
		} else {
			return prefs.getLong(PARAM_REMINDER_SHOWN + phase, 0);
		}
	}

	public void setReminderShown(int phase, long date) {
		if (phase < 2) {
			prefs.edit().putLong(PARAM_REVIEW_REMINDER_SHOWN, date).apply();
		} else {
			prefs.edit().putLong(PARAM_REMINDER_SHOWN + phase, date).apply();
		}
	}

}
