/*
 * Error-tree node for a combined validation formula error. It keeps the error and a fixed message
 * looked up once from a resource key. `duplicate` builds a fresh node with the same validator and
 * error, so the same error can appear in several trees without sharing one node. The tree model
 * and root descriptor passed to the constructor are not used.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.error.CombinedValidationFormulaError;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;

public class CombinedValidationFormulaErrorTreeNode extends AbstractValidatorTreeNode implements DuplicatableErrorNode<CombinedValidationFormulaErrorTreeNode> {
	private static final long serialVersionUID = 1L;

	private String message = null;
	private CombinedValidationFormulaError error;
	
	
	public CombinedValidationFormulaErrorTreeNode(ErrorTreeModel treeModel,
			GuiSelection<Validator> aValidator, CombinedValidationFormulaError anError,
			PropertyDescriptor rootPropertyDescriptor) {
		super(aValidator, anError.getMessageType());
		setName("error.combinedValidation");
		this.error = anError;
		
		// The message is resolved once here and is not looked up again later.
		initMessage();
	}
	
	@SuppressWarnings("unchecked")
	public CombinedValidationFormulaErrorTreeNode duplicate() {
		// Passing null for the tree model and descriptor is harmless because the constructor
		// ignores both, so the copy matches this node.
		return new CombinedValidationFormulaErrorTreeNode(null, getUserObject(), error, null);
	}
	
	private void initMessage() {
		message = ResourceHelper.getMessage("error.combinedValidation");
	}

	public CombinedValidationFormulaError getError() {
		return error;
	}
	
	public String getMessage() {
		return message;
	}

}
