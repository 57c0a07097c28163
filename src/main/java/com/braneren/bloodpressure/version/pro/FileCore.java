/*
 * The backup directory path on external storage, plus file helpers for the backup classes: copying
 * a file, recreating an empty file, and closing streams while ignoring errors.
 */
package com.braneren.bloodpressure.version.pro;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCore 
{
	private static final String BACKUP_DIR = "bloodpressure";
	
	public static String getExternalStoragePath()
	{
		File storage = Environment.getExternalStorageDirectory();
		String path = storage.toString();
		
		// Adds a separator only if missing, so "/sdcard" becomes "/sdcard/bloodpressure/".
		if (!path.endsWith("/")) path += "/";
		
		path += BACKUP_DIR + '/';
		return path;
	}
	
	protected static File getBackupDirectory()
	{
		String backupPath = getExternalStoragePath();
		return new File(backupPath);
	}
	
	protected static boolean copyFile(File sourceFile, File destinationFile)
	{
		boolean successful = false;
		InputStream input = null;
		OutputStream output = null;
		
		try
		{
			cleanFile(destinationFile);
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(destinationFile);
			int readCount = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of file. successful is set
			// only after the whole file has been copied.
			byte[] buffer = new byte[1024];
			
			while ((readCount = input.read(buffer)) > 0) output.write(buffer, 0, readCount);
			
			successful = true;
		}
		catch(Exception ignore) { }
		finally
		{
			closeStream(output);
			closeStream(input);
		}
		
		return successful;
	}
	
	protected static void cleanFile(File file) throws IOException
	{
		// Deletes any old file, creates missing parent directories, then creates an empty file.
		// createNewFile may throw IOException, which the callers catch.
		if (file.exists()) file.delete();
		File path = file.getParentFile();
		path.mkdirs();
		file.createNewFile();
	}
	
	protected static void closeStream(Closeable closeable) 
	{
		if (closeable != null)
		{
			try { closeable.close(); }
			catch (Exception ignore) { }
		}
	}
}
