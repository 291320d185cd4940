package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;

@Observable
public abstract class AbstractFile extends AbstractPaceObject {

	/**
	 * @return the saved applicationversion of this file.
	 */
	public abstract String getApplicationVersion();
	/**
	 * Subclasses hold the state. This class only fixes the accessors, with no rule on the version
	 * string's form.
	 */
	public abstract void setApplicationVersion(String applicationVersion);
	
	/**
	 * @return The name of this file
	 */
	public abstract String getName();
	
	public abstract void setName(String name);
	
	/**
	 * @return The file name for this abstract file
	 */
	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	/**
	 * @return true if this is an exercise certificate.
	 */
	public abstract boolean isExerciseCertificate();

}
