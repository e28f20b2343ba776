package app.utils;

import java.util.Calendar;

public class DateUtils
{
	/** Moves the calendar to midnight of its day, in place. */
	public static void startOfDay(Calendar calendar)
	{
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
