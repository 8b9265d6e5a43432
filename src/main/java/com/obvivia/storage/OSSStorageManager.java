/*
 * Holds process-wide settings for temporary files in static fields: the directory, the prefix, the
 * suffix and whether files are deleted on exit. It also maps kind numbers to new storages.
 * generateName reads the settings each time it is called, so a change affects only files created
 * afterwards. allocate uses the same numbers the storages return from getKind: 0 for bytes, 1 for
 * characters and 2 for objects.
 */
package com.obvivia.storage;

import com.obvivia.asn1.Storage;
import com.obvivia.asn1.StorageException;
import com.obvivia.asn1.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OSSStorageManager implements StorageManager
{

	/**
	 * Null makes File.createTempFile use the system default temporary directory.
	 */
	private static java.io.File cWorkingDirectory = null;
	private static String cPrefix = "oss";
	/**
	 * Null makes File.createTempFile use the ".tmp" suffix.
	 */
	private static String cSuffix = null;
	private static boolean cDeleteFilesOnExit = true;


	public static String getWorkingDirectory()
	{
		return cWorkingDirectory == null ? null : cWorkingDirectory.getAbsolutePath();
	}


	public static void setWorkingDirectory(String name, boolean createDirectory) throws IOException
	{
		java.io.File dir = null;
		// A null name resets the directory to the system default.
		if (name != null)
		{
			dir = new java.io.File(name);
			// A path that exists but is not a directory makes mkdirs fail, which raises
			// IOException when createDirectory is true.
			if (!dir.exists() || !dir.isDirectory())
			{
				if (createDirectory)
				{
					if (!dir.mkdirs())
						throw new IOException("Creation of " + name + " failed.");
				}
				else
					throw new FileNotFoundException("The directory " + name + " does not exist.");
			}
		}
		cWorkingDirectory = dir;
	}


	public static String getPrefix()
	{
		return cPrefix;
	}


	public static void setPrefix(String prefix)
	{
		if (prefix == null)
			throw new NullPointerException();
		// File.createTempFile rejects prefixes shorter than three characters, so the check is made
		// here, when the prefix is set.
		if (prefix.length() < 3)
			throw new IllegalArgumentException("Prefix string too short");
		cPrefix = prefix;
	}


	public static String getSuffix()
	{
		return cSuffix;
	}


	public static void setSuffix(String suffix)
	{
		cSuffix = suffix;
	}


	public static boolean getDeleteFilesOnExit()
	{
		return cDeleteFilesOnExit;
	}


	public static void setDeleteFilesOnExit(boolean deleteFiles)
	{
		cDeleteFilesOnExit = deleteFiles;
	}


	public static File generateName() throws IOException
	{
		// Creates the empty file on disk, which is why new storages start with a size of 0.
		File result = File.createTempFile(cPrefix, cSuffix, cWorkingDirectory);
		if (cDeleteFilesOnExit)
			result.deleteOnExit();
		return result;
	}


	public Storage allocate(int kind) throws StorageException
	{
		switch (kind)
		{
		case 0:
			return new OSSByteStorage();
		case 1:
			return new OSSCharStorage();
		case 2:
			return new OSSObjectStorage();
		default:
			throw new StorageException("The storage class " + kind + " is unknown.");
		}
	}


	public void close()
	{
	}
	/**
	 * A single shared instance; all the settings are static in any case.
	 */
	static final OSSStorageManager cInstance = new OSSStorageManager();


	public static StorageManager getInstance()
	{
		return OSSStorageManager.cInstance;
	}


}
