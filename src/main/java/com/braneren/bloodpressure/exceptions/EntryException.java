package com.braneren.bloodpressure.exceptions;

/**
 * An entry that cannot be saved; carries the string resource of the message for the user.
 */
public class EntryException extends Exception
{
	private static final long serialVersionUID=1L;
	private final int messageRes;

	public EntryException (int messageRes)
	{
		this.messageRes=messageRes;
	};

	public int getExceptionMessage ()
	{
		return messageRes;
	};

}
