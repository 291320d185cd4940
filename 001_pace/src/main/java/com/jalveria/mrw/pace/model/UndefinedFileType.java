/*
 * Singleton file type; the private constructor leaves instance() as the only source.
 */
package com.jalveria.mrw.pace.model;

public class UndefinedFileType implements FileType {
	private UndefinedFileType() {}
	private static UndefinedFileType INSTANCE = new UndefinedFileType();
	
	public static UndefinedFileType instance() {
		return INSTANCE;
	}	
}
