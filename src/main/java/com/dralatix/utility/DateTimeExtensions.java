package com.dralatix.utility;

import com.dralatix.core.tools.log.QL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text. The data holds dates as "yyyy-MM-dd", times as "H:mm:ss" and moments as
 * Unix seconds; all are read and shown in the device's time zone.
 */
public class DateTimeExtensions {

	private static final String TAG = DateTimeExtensions.class.getSimpleName();
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "H:mm:ss";
	private static final String DISPLAY_TIME_PATTERN = "h:mm a";
	/** Date forms that dates from the server or from feeds come in. */
	private static final String[] INPUT_DATE_PATTERNS = {
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", DATE_PATTERN, "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz"
	};

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * "14:30:00" gives "2:30 PM"; unreadable text comes back as given.
	 */
	public static String formatTime(String time) {
		try {
			return format(new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time), DISPLAY_TIME_PATTERN);
		} catch (Exception e) {
			return time == null ? "" : time;
		}
	}

	/**
	 * The clock time of the Unix seconds, such as "2:30 PM".
	 */
	public static String formatTime(long unixSeconds) {
		return formatTime(unixSeconds, DISPLAY_TIME_PATTERN);
	}

	public static String formatTime(long unixSeconds, String pattern) {
		return format(new Date(unixSeconds * 1000L), pattern);
	}

	/**
	 * Shows a date of the data in the pattern; unreadable text comes back as given.
	 */
	public static String formatDateString(String date, String pattern) {
		Date parsed = parseDate(date);
		return parsed == null ? (date == null ? "" : date) : format(parsed, pattern);
	}

	/**
	 * Today in the form of the data's dates, "yyyy-MM-dd".
	 */
	public static String getCurrentDateString() {
		return format(new Date(), DATE_PATTERN);
	}

	/**
	 * The Unix seconds of the time (in timePattern) on the date ("yyyy-MM-dd"); 0 when either
	 * cannot be read.
	 */
	public static long convertToUnixTimestamp(String time, String date, String timePattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN + " " + timePattern, Locale.US);
			return format.parse(date + " " + time).getTime() / 1000L;
		} catch (Exception e) {
			QL.tag(TAG).w("Cannot read date " + date + " and time " + time);
			return 0;
		}
	}

	/**
	 * How long ago the moment was: "Just now", "5 min ago", "3 hrs ago", "Yesterday", or past a
	 * week the date in datePattern.
	 */
	public static String showDelayedTimeFromDateTime(long unixSeconds, String datePattern) {
		long elapsed = now() - unixSeconds;
		if (elapsed < 0) {
			return formatTime(unixSeconds, datePattern);
		}
		if (elapsed < MINUTE) {
			return "Just now";
		}
		if (elapsed < HOUR) {
			return (elapsed / MINUTE) + " min ago";
		}
		if (elapsed < DAY) {
			long hours = elapsed / HOUR;
			return hours + (hours == 1 ? " hr ago" : " hrs ago");
		}
		if (elapsed < 2 * DAY) {
			return "Yesterday";
		}
		if (elapsed < 7 * DAY) {
			return (elapsed / DAY) + " days ago";
		}
		return formatTime(unixSeconds, datePattern);
	}

	/**
	 * As showDelayedTimeFromDateTime for moments past; a moment to come shows its date and time.
	 */
	public static String showDelayedTimeFromDateTimeForActivityFeed(long unixSeconds, String datePattern) {
		if (unixSeconds > now()) {
			return formatTime(unixSeconds, datePattern) + ", " + formatTime(unixSeconds);
		}
		return showDelayedTimeFromDateTime(unixSeconds, datePattern);
	}

	/**
	 * "Happening now" between start and end, "In 20 min" within the hour before, "Ended" after,
	 * otherwise the start's date and time.
	 */
	public static String showDelayedTimeFromDateTimeForPopularEvents(long startUnixSeconds, long endUnixSeconds, String datePattern) {
		long now = now();
		if (now >= startUnixSeconds && now < endUnixSeconds) {
			return "Happening now";
		}
		if (now >= endUnixSeconds && endUnixSeconds > 0) {
			return "Ended";
		}
		long untilStart = startUnixSeconds - now;
		if (untilStart > 0 && untilStart < HOUR) {
			return "In " + Math.max(1, untilStart / MINUTE) + " min";
		}
		return formatTime(startUnixSeconds, datePattern) + ", " + formatTime(startUnixSeconds);
	}

	/**
	 * A duration in seconds as "m:ss", or "h:mm:ss" from an hour on.
	 */
	public static String getTimeString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	private static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		for (String pattern : INPUT_DATE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setLenient(false);
				return format.parse(date.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}
}
