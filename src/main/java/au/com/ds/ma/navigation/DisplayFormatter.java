/*
 * Turns dates, note titles and raw resources into display strings for the notes screens. The
 * constructor reads the localized fallback strings and builds the locale-dependent date formats
 * once, so an instance reflects the locale and resources of the Context it was given.
 * formatRelative also reads plural strings from that Context on each call. The static helpers for
 * day-of-year lookup, raw resource reading and taking selected text need no instance.
 */
package au.com.ds.ma.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.TextView;

import au.com.ds.app.R;

import au.com.ds.oakleaf.model.Note;

import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for managing formatting notes and titles.
 *
 */
public class DisplayFormatter
{
	private static final Logger log = LoggerFactory.getLogger(DisplayFormatter.class);

	private String untitledText;
	private String editHintText;
	private String justNowText;
	private String futureJustNowText;
	private Context context;

	/**
	 * The D pattern formats the day of the year as 1 to 366, which getDayOfYear parses back to an
	 * int.
	 */
	private static final SimpleDateFormat dayOfYearFormat = new SimpleDateFormat("D");
	private static final SimpleDateFormat weekFormat = new SimpleDateFormat("w");

	private DateFormat dateTimeShortFormat;
	private DateFormat dateTimeMediumFormat;
	private DateFormat timeFormat;
	private DateFormat dateFormat;
	private DateFormat shortDayMonthFormat;
	private DateFormat longDayMonthFormat;
	private DateFormat yearFormat;

	/**
	 * For the first of February this returns 32; LaunchStore stores and compares this number as
	 * its once-a-day marker.
	 */
	public static int getDayOfYear(Date date)
	{
		return Integer.parseInt(dayOfYearFormat.format(date));
	}

	public DisplayFormatter(Context context)
	{
		this.context = context;
		Resources resources =  context.getResources();
		justNowText = resources.getString(R.string.date_rel_sec);
		futureJustNowText = resources.getString(R.string.date_rel_fut_sec);
		editHintText = resources.getString(R.string.edit_note_text_hint);
		untitledText  = resources.getString(R.string.no_title);

		// LONG date with SHORT time backs formatDate, while MEDIUM date with SHORT time backs
		// formatDateTime and so the edit hint.
		dateTimeShortFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		dateTimeMediumFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormat = DateFormat.getDateInstance();
		shortDayMonthFormat = new SimpleDateFormat("d MMM");
		longDayMonthFormat = new SimpleDateFormat("d MMMM");
		yearFormat = new SimpleDateFormat("yyyy");
	}

	/**
	 * Get the date-time string for use as a suggested title
     */
	public String getEditHintWithTime()
	{
		return editHintText + " " + formatDateTime(new Date());
	}

	/**
	 * Get the title for the note, or a default title for display only if no content.
	 */
	public String getTitleOrDefault(Note note)
	{
		// A null title and an empty title both fall back to the untitled text, and the note itself
		// is left unchanged.
		return (Strings.isNullOrEmpty(note.getTitle())) ? untitledText : note.getTitle();
	}

	/**
	 * Return a relative date description for display.
	 * @param resumedAt the date to describe relative to now
	 */
	public String formatRelative(Date resumedAt)
	{
		// Gives the seconds between now and the date, truncated toward zero. A future date gives a
		// negative value, which sets isFuture before the sign is dropped. For example, a date 150
		// seconds ago gives 150, lands in the minutes branch and yields 2 minutes, while one 90000
		// seconds ahead gives 1 day in the future wording.
		long diff = (System.currentTimeMillis() - resumedAt.getTime()) / 1000;
		boolean isFuture = (diff < 0);

		if (diff < 0) {
			diff = (-diff);
		}

		// Anything under a minute shows the just-now text, so 59 seconds never reads as 0 minutes.
		if (diff < 60)
		{
			return (isFuture) ? futureJustNowText : justNowText;
		}
		else if (diff < 60*60)
		{
			int min = (int)(diff / 60);
			// The count is passed twice, once to pick the plural form and once as the format
			// argument.
			return context.getResources().getQuantityString(
					(isFuture) ? R.plurals.date_rel_fut_min : R.plurals.date_rel_min, min, min);
		}
		else if (diff < 86400)
		{
			int hour = (int)(diff / 3600);
			return context.getResources().getQuantityString(
					(isFuture) ? R.plurals.date_rel_fut_hour : R.plurals.date_rel_hour, hour, hour);
		}
		else
		{
			int day = (int)(diff / 86400);
			return context.getResources().getQuantityString(
					(isFuture) ? R.plurals.date_rel_fut_day : R.plurals.date_rel_day, day, day);
		}
	}

	public String formatDate(Date date)
	{
		// A null date gives an empty string rather than an exception.
		return (date == null) ? "" : dateTimeShortFormat.format(date);
	}

	public String formatDateTime(Date date)
	{
		return (date == null) ? "" : dateTimeMediumFormat.format(date);
	}

	/**
	 * Read a resource into a string
	 */
	public static String readRawResource(Context context, int resourceId)
	{
		// Copies the resource byte by byte and decodes it with the platform default charset in
		// toString. If reading fails, the error is logged and whatever was read so far is
		// returned.
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		int ctr;

		try
		{
			ctr = inputStream.read();
			while(ctr != -1)
			{
				byteArrayOutputStream.write(ctr);
				ctr = inputStream.read();
			}
			inputStream.close();
		}
		catch (IOException e)
		{
			log.info("Error", e);
		}

		return byteArrayOutputStream.toString();
	}

	/**
	 * Either take selected input or all of the input.
	 */
	public static String takeSelectedText(TextView editText, boolean remove)
	{
		// Without focus the whole text is taken; with focus the selection bounds replace these
		// defaults.
		int start = 0, end = editText.getText().length();
		String selection = null;

		// Carefully check for something selected
		if (editText.isFocused())
		{
			int selStart = editText.getSelectionStart();
			int selEnd = editText.getSelectionEnd();

			// Selection ends are reversed when text is selected backwards and are -1 when there is
			// none, so they are ordered and clamped. A selection from 7 back to 3 gives start 3
			// and end 7, and a focused view with only a cursor gives an empty string.
			start = Math.max(0, Math.min(selStart, selEnd));
			end = Math.max(0, Math.max(selStart, selEnd));
		}

		CharSequence fragment = editText.getText().subSequence(start, end);

		if (fragment != null)
		{
			selection = fragment.toString();

			if (remove)
			{
				// The fragment was already copied into selection, so the returned string still
				// holds the removed text.
				editText.getEditableText().replace(start, end, "");
			}
		}

		if (editText instanceof EditText) {
			// Clearing the focus drops the selection.
			((EditText) editText).clearFocus();
		} else {
			// Toggling selectability drops the selection.
			editText.setTextIsSelectable(false);
			editText.setTextIsSelectable(true);
		}

		return selection;
	}
}
