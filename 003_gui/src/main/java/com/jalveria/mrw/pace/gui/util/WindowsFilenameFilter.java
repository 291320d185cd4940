package com.jalveria.mrw.pace.gui.util;

import java.io.FilenameFilter;

/**
 * Specifies a filename filter on the desired windows file system platform.
 * 
 */
public interface WindowsFilenameFilter extends FilenameFilter {
	public String getFile();
}
