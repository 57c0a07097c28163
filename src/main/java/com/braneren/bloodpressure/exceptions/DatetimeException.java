package com.braneren.bloodpressure.exceptions;

/**
 * A date or time chosen in a dialog that cannot be accepted; the dialog stays open.
 */
public class DatetimeException extends Exception
{
	private static final long serialVersionUID=1L;

}
