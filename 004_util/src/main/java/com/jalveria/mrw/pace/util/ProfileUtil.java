package com.jalveria.mrw.pace.util;

import java.io.File;

public class ProfileUtil
{
	/**
	 * Returns a file inside the configuration folder of the application folder in the user home.
	 *
	 * @param fileName File name to return.
	 * @param configDirName Configuration folder name inside the application folder.
	 * @param applicationDirName Application folder name inside the user home.
	 *
	 * @return Property file.
	 */
	public static File getPropertyFile( String fileName, String configDirName, String applicationDirName )
	{
		final File userHome = new File( System.getProperty( "user.home" ) );
		if ( !userHome.isDirectory() )
		{
			throw new IllegalStateException( "User home : " + userHome.getAbsolutePath() + " is not a directory." );
		}

		final File applicationFolder = getDirectory( userHome, applicationDirName );
		final File configFolder = getDirectory( applicationFolder, configDirName );

		return new File( configFolder, fileName );
	}

	/**
	 * Returns a sub directory.  If the sub folder does not exist it will be created.
	 *
	 * @param parentFolder Parent folder.
	 * @param folderName Sub folder name.
	 *
	 * @return Sub folder.
	 */
	public static File getDirectory( File parentFolder, String folderName )
	{
		final File folder = new File( parentFolder, folderName );
		if ( !folder.exists() )
		{
			if ( !folder.mkdirs() )
			{
				throw new IllegalStateException( "Cannot create " + folderName + " folder in " + parentFolder.getAbsolutePath() );
			}
		}

		return folder;
	}
}
