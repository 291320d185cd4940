/*
 * Contract for objects that can report a unique reference string.
 */
package com.jalveria.mrw.pace.model;

public interface UniqueReference {
	String getUniqueReference();
}
