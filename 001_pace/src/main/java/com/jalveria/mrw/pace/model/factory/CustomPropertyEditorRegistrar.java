/*
 * Registers an enum editor for Enum with a Spring property editor registry, and a date editor that
 * parses with the configured pattern.
 */
package com.jalveria.mrw.pace.model.factory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;
import org.springframework.beans.propertyeditors.CustomDateEditor;

/**
 * registers enum and date property editors
 */
public class CustomPropertyEditorRegistrar implements PropertyEditorRegistrar {

	private String dateFormat = null;

	/**
	 * Set dateFormat before this call, since SimpleDateFormat rejects a null pattern; the date
	 * editor does not accept empty text.
	 */
	public void registerCustomEditors(PropertyEditorRegistry registry) {
		/* handle Enums */
		registry.registerCustomEditor(Enum.class, new EnumPropertyEditor());

		/* handle Dates */
		registry.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat(dateFormat), false));
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

}
