/*
 * Base node in the error tree. It holds a validator selection as its user object together with the
 * message type of its error, and subclasses supply the message text. `getActions` offers a single
 * ignore-validation action when the type is a warning, and returns null otherwise.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.popup.ComponentWithActions;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.util.Tuple;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

/**
 * A node in the error-tree dealing with a Validator.
 *
 */
public abstract class AbstractValidatorTreeNode extends PaceDefaultTreeNode<Validator> 
	implements ComponentWithActions	{

	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the constructor; `getActions` calls equals on it, so it must not be null.
	 */
	private ValidationMessageType validationMessageType = null;

	public AbstractValidatorTreeNode(GuiSelection<Validator> aValidator, ValidationMessageType type) {
		setUserObject(aValidator);
		//TODO update error-properties (non-tab-object!) (needs Validator!)
		this.validationMessageType = type;
	}

	public List<Tuple<String, Action>> getActions() {
		if (validationMessageType.equals(ValidationMessageType.WARNING)) {
			return Arrays.asList(new Tuple<String, Action>("action.ignoreValidation", new IgnoreValidationAction("action.ignoreValidation", getSelectionObject())));
		}
		// Callers get null rather than an empty list for non-warning types and must check for it.
		return null;
	}
	
	public ValidationMessageType getValidationMessageType() {
		return validationMessageType;
	}
	
	public abstract String getMessage();
	
}
