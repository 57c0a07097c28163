package com.braneren.toolkit;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates are stored as "yyyy-MM-dd" and times as "HH:mm"; the formatted versions are for display only.
 */
public class DateToolkit
{
	public static final String DATE_FORMAT="yyyy-MM-dd";
	public static final String TIME_FORMAT="HH:mm";
	public static final String DATETIME_FORMAT=DATE_FORMAT+" "+TIME_FORMAT;
	private static final String FILE_DATETIME_FORMAT="yyyyMMdd_HHmmss";

	private static String format (String pattern,Date date)
	{
		return new SimpleDateFormat(pattern,Toolkit.getLocale()).format(date);
	};

	// null when the text is missing or does not match the pattern
	private static Date parse (String pattern,String text)
	{
		try
		{
			return new SimpleDateFormat(pattern,Toolkit.getLocale()).parse(text);
		}
		catch (Exception e)
		{
			return null;
		}
	};

	public static String getCurrentDate ()
	{
		return format(DATE_FORMAT,new Date());
	};

	public static String getCurrentTime ()
	{
		return format(TIME_FORMAT,new Date());
	};

	/**
	 * Today's date moved back by the given days and months, e.g. (0, 1) is one month ago.
	 */
	public static String getPastDatetime (int days,int months)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.add(Calendar.MONTH,-months);
		calendar.add(Calendar.DAY_OF_MONTH,-days);
		return format(DATE_FORMAT,calendar.getTime());
	};

	public static String getCurrentFileDatetime ()
	{
		return format(FILE_DATETIME_FORMAT,new Date());
	};

	/**
	 * The stored date in the device's medium date format; text that is no date is returned as it is.
	 */
	public static String getFormattedDate (String date,Context context)
	{
		Date parsed=parse(DATE_FORMAT,date);
		return (parsed==null) ? date : DateFormat.getMediumDateFormat(context).format(parsed);
	};

	/**
	 * The stored time in the device's 12 or 24 hour format; text that is no time is returned as it is.
	 */
	public static String getFormattedTime (String time,Context context)
	{
		Date parsed=parse(TIME_FORMAT,time);
		return (parsed==null) ? time : DateFormat.getTimeFormat(context).format(parsed);
	};

	/**
	 * The date of a "yyyy-MM-dd" text; today when the text is no date.
	 */
	public static Date getDateFromString (String date)
	{
		Date parsed=parse(DATE_FORMAT,date);
		return (parsed==null) ? new Date() : parsed;
	};

	/**
	 * The moment of a "yyyy-MM-dd HH:mm" text; a date without time gives its midnight.
	 */
	public static Date getDatetimeFromString (String datetime)
	{
		Date parsed=parse(DATETIME_FORMAT,datetime);
		return (parsed==null) ? parse(DATE_FORMAT,datetime) : parsed;
	};

	public static String getTimeStringFromDate (Date time)
	{
		return format(TIME_FORMAT,time);
	};

	/**
	 * Today at the given "HH:mm" time, with seconds cleared.
	 */
	public static Calendar getAlertCalendar (String time)
	{
		Calendar calendar=Calendar.getInstance();
		Date parsed=parse(TIME_FORMAT,time);
		Calendar alertTime=Calendar.getInstance();
		alertTime.setTime(parsed);
		calendar.set(Calendar.HOUR_OF_DAY,alertTime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE,alertTime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		return calendar;
	};

}
