/*
 * Builds the same header from three sources (a loaded plan, its XML text, or its compressed XML)
 * by reading the application version and wrapping it after the prefix.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.io.AbstractCompressedFileHeaderBuilder;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;

import java.io.IOException;

/**
 * Header of a compressed plan file: the prefix followed by the application version, e.g.
 * "PLAN<applicationVersion>1.1#1</applicationVersion>".
 */
public class PlanHeaderBuilder extends AbstractCompressedFileHeaderBuilder<PlanFile> {

	private static final String ZIP_PREFIX = "PLAN";

	@Override
	public String getZipPrefix() {
		return ZIP_PREFIX;
	}

	@Override
	public String build(PlanFile file) {
		return header(file.getApplicationVersion());
	}

	@Override
	public String buildFromXml(String xmlData) throws IOException {
		return header(DefaultPaceObjectIO.getFieldValueInXml(APPLICATION_VERSION, xmlData));
	}

	@Override
	public String buildFromZippedXml(byte[] compressedFileData) {
		try {
			// This method declares no IOException, so a failure while reading the compressed data
			// surfaces as an IllegalArgumentException that carries the cause.
			return header(DefaultPaceObjectIO.getFieldValueInZippedXml(APPLICATION_VERSION, compressedFileData));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String header(String applicationVersion) {
		return ZIP_PREFIX + "<" + APPLICATION_VERSION + ">" + applicationVersion + "</" + APPLICATION_VERSION + ">";
	}
}
