/*
 * Serializable objects become single-line Base64 text through Java object streams, and that text
 * is read back into an object. The decoder expects text made by encodeObject and throws
 * IOException or ClassNotFoundException on anything else.
 */
package com.braneren.toolkit;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into Base64 text and back, so it can be kept in preferences or bundles.
 */
public class ToolBase64
{

	public static String encodeObject (Serializable object) throws IOException
	{
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		ObjectOutputStream output=new ObjectOutputStream(bytes);
		output.writeObject(object);
		// Closing flushes the buffered object data, so toByteArray holds the complete stream.
		output.close();
		return Base64.encodeToString(bytes.toByteArray(),Base64.NO_WRAP);
	};

	public static Object decodeToObject (String encoded) throws IOException,ClassNotFoundException
	{
		byte[] bytes=Base64.decode(encoded,Base64.NO_WRAP);
		ObjectInputStream input=new ObjectInputStream(new ByteArrayInputStream(bytes));
		try
		{
			return input.readObject();
		}
		finally
		{
			// The stream is closed even when readObject throws.
			input.close();
		}
	};

}
