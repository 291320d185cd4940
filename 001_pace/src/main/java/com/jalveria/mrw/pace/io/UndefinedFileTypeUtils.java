/*
 * Maps every file to the single shared UndefinedFileType instance, whatever the file holds.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.UndefinedFileType;

public class UndefinedFileTypeUtils implements AbstractFileTypeUtils {

	@Override
	public UndefinedFileType get(final AbstractFile abstractFile) {
		return UndefinedFileType.instance();
	}

}
