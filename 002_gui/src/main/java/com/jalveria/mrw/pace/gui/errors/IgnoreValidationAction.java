/*
 * Swing action, set up from resources under the given name, that calls ignoreValidation on its
 * validator when triggered.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class IgnoreValidationAction extends AbstractAction{

	private static final long serialVersionUID = 1L;
	
	private Validator validator;
	
	public IgnoreValidationAction(String name, Validator validator) {
		ResourceUtil.initAction(this, name);
		this.validator = validator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		validator.ignoreValidation();
	}
}
