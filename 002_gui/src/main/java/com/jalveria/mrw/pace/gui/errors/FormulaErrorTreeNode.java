/*
 * Tree node for one formula error selection whose display message is chosen once, at construction,
 * from the error's type. Equality and hash use that message alone, so two nodes for different
 * errors of the same type are equal, which lets duplicates collapse in sets.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.error.CalculationFormulaError;
import com.jalveria.mrw.pace.formula.error.DivByZeroFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.util.ResourceHelper;

public class FormulaErrorTreeNode extends PaceDefaultTreeNode<FormulaError> implements
		DuplicatableErrorNode<FormulaErrorTreeNode> {

	private static final long serialVersionUID = 1L;

	private String message = null;

	public FormulaErrorTreeNode(ErrorTreeModel errorTreeModel,ValueModel sourceValueModel, GuiSelection<FormulaError> bean) {
		setUserObject(bean);
		initMessage();
	}

	/**
	 * The copy keeps the same selection and gets null for the model and value model arguments.
	 */
	public FormulaErrorTreeNode duplicate() {
		return new FormulaErrorTreeNode(null, null, getUserObject());
	}

	private void initMessage() {

		// The checks run in this order and the first matching type sets the message; any other
		// type gets a fallback text naming the user object.
		if (getSelectionObject() instanceof NullValueFormulaError) {
			message = ResourceHelper.getMessage("error.propertyIsNull.noArguments");
		} else if (getSelectionObject() instanceof DivByZeroFormulaError) {
			message = ResourceHelper.getMessage("error.divideByZero.noArguments");
		} else if (getSelectionObject() instanceof CalculationFormulaError) {
			message = ResourceHelper.getMessage("error.calculation.noArguments");
		} else {
			message = "No message implemented for: " + getUserObject();
		}

	}

	public String getMessage() {
		return message;
	}

	public boolean equals(Object obj) {

		if (obj == this)
			return true;
		if (obj == null || !(obj instanceof FormulaErrorTreeNode))
			return false;
		return message.equals(((FormulaErrorTreeNode) obj).message);

	}

	public int hashCode() {
		return message.hashCode();
	}

}
