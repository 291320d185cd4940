/*
 * Builds the tree node for one failed validation and composes its display message. A key of the
 * form "<app>.validate.<ValidatedClass>.<property>" becomes the node name. The same key is used to
 * look up a property label, with an ".error." key as fallback. The error's actual, compare,
 * minimum and maximum values are formatted and passed with the label as eight message arguments.
 * The provider may change these arguments. They are then formatted into a message keyed by the
 * root bean name of the failing formula, and generic "error.validate" texts are used when that key
 * yields null.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.AbstractValidationFormulaErrorMessageArgumentsProvider;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.CompareType;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ValidationFormulaErrorTreeNode extends
		AbstractValidatorTreeNode implements
		DuplicatableErrorNode<ValidationFormulaErrorTreeNode> {
	private static final long serialVersionUID = 1L;

	private String message = null;

	private ValidationFormulaError error;

	/**
	 * Holds the validation key; initMessage compares resolved labels against it, so it must be set
	 * before initMessage runs.
	 */
	private String propertyName = null;

	private PropertyDescriptor property = null;
	
	private ComponentMetaData componentMetaData;

	public ValidationFormulaErrorTreeNode(ErrorTreeModel model,
			GuiSelection<Validator> validator, ValidationFormulaError error,
			PropertyDescriptor rootProperty, ComponentMetaData componentMetaData) {
		// The error's message type is handed to the superclass; the validator renderer reads a
		// node's validation message type to choose between the error and warning icons.
		super(validator, error.getMessageType());
		this.error = error;
		this.property = rootProperty;
		this.propertyName = createPropertyName(validator,
				AbstractApplication.instance().getApplicationCode() + ".validate.");
		this.componentMetaData = componentMetaData;
		initMessage(componentMetaData);
		this.setName(this.propertyName);
	}

	/**
	 * determine the key in resource file used to create the custom label
	 */
	protected String createPropertyName(GuiSelection<Validator> validator,
			String prefix) {
		// Example: prefix "app.validate.", source class Invoice and validated property "dueDate"
		// give "app.validate.Invoice.dueDate" before convertToFieldName.
		return ResourceUtil.convertToFieldName(prefix + 
				validator.getObject().getValueModel().getSource().getClass().getSimpleName() + "."
						+ validator.getObject().getValidatedPropertyName());
	}

	public ValidationFormulaErrorTreeNode duplicate() {
		return new ValidationFormulaErrorTreeNode(null, this.getUserObject(),
				this.error, this.property, this.componentMetaData);
	}

	private void initMessage(ComponentMetaData componentMetaData) {
		String propertyLabel = ObjectPropertyTreeNode.getPropertyLabel(
				ResourceUtil.convertToFieldName(this.propertyName), 
				this.property, componentMetaData);
		// A label that starts with its own key is treated as not found; then the ".error." key is
		// tried and used only if it resolves to real text.
		if (propertyLabel.startsWith(this.propertyName)) {
			String errorName = createPropertyName(this.getUserObject(),
					AbstractApplication.instance().getApplicationCode() + ".error.");
			String errorLabel = ObjectPropertyTreeNode.getPropertyLabel(
					ResourceUtil.convertToFieldName(errorName), 
					this.property, componentMetaData);
			if (!errorLabel.startsWith(errorName)) {
				propertyLabel = errorLabel;
			}
		}
		boolean isHtml = false;
		// The label is stripped of html tags and isHtml is remembered, so that the localized
		// compare-type labels below are escaped and the final message is rewrapped.
		if (propertyLabel.startsWith("<html>")) {
			propertyLabel = propertyLabel.replaceAll("</?html>", "");
			isHtml = true;
		}
		String actualValue = this.formatToString(this.error.getActualValue());
		String errorCompareValue = this.formatToString(this.error
				.getErrorCompareValue());
		String errorCompareType = ResourceUtil.getLabel(
				ResourceUtil.getEnumLabelName(this.error.getErrorCompareType()));
		if (isHtml) {
			// escapeHtml makes characters such as < or & in a compare-type label show literally
			// inside the HTML message.
			errorCompareType = StringEscapeUtils.escapeHtml(errorCompareType);
		}
		// A missing minimum or maximum becomes an empty string, while a null actual or compare
		// value becomes the localized "null" label from formatToString.
		String minCompareValue = this.error.getMinCompareValue() != null ? this
				.formatToString(this.error.getMinCompareValue())
				: "";
		String minCompareType = this.error.getMinCompareType() != null ? ResourceUtil
				.getLabel(ResourceUtil.getEnumLabelName(this.error
						.getMinCompareType())) : "";
		if (isHtml) {
			minCompareType = StringEscapeUtils.escapeHtml(minCompareType);
		}
		String maxCompareValue = this.error.getMaxCompareValue() != null ? this
				.formatToString(this.error.getMaxCompareValue())
				: "";
		String maxCompareType = this.error.getMaxCompareType() != null ? ResourceUtil
				.getLabel(ResourceUtil.getEnumLabelName(this.error
						.getMaxCompareType())) : "";
		if (isHtml) {
			maxCompareType = StringEscapeUtils.escapeHtml(maxCompareType);
		}
		// Argument positions are {0} label, {1} actual value, {2} compare type, {3} compare value,
		// {4} min type, {5} min value, {6} max type, {7} max value, before the provider adjusts
		// them.
		Object[] arguments = 
			AbstractValidationFormulaErrorMessageArgumentsProvider.getInstance().
				getArguments(this.getUserObject(), this.error, 
						new Object[] { propertyLabel, actualValue, errorCompareType,
							errorCompareValue, minCompareType, minCompareValue, maxCompareType,
							maxCompareValue });
		// Key example: root bean "orderCheck" gives "<app>.validate.OrderCheck.label"; a null
		// result selects the generic fallback below.
		message = ResourceUtil.getMessage(AbstractApplication.instance().getApplicationCode() + ".validate", 
				"." + StringUtils.capitalize(this.error.getFormulaInTrouble().getRoot().getBeanName()) + ".label", 
				false, componentMetaData, arguments);
		if (message == null) {
			// By operator precedence the ".null" text is used only when the actual value is null
			// or a blank string, the compare type is NEQ and the compare value is null, i.e. a
			// failed "must not be empty" check.
			if (this.error.getActualValue() != null &&
					(!(this.error.getActualValue() instanceof String) ||
					!((String)this.error.getActualValue()).trim().equals("")) ||
					!this.error.getErrorCompareType().equals(CompareType.NEQ) ||
					this.error.getErrorCompareValue() != null) {
				this.message = ResourceHelper.getMessage("error.validate", arguments, "error.validate {0}" +
						arguments[0]);
			} else {
				this.message = ResourceHelper.getMessage("error.validate.null", arguments, "error.validate {0}" +
						arguments[0]);
			}
		}
		// A message that is already HTML is kept as is; otherwise the tags are added so the HTML
		// label inside renders.
		if (isHtml && !this.message.startsWith("<html>")) {
			this.message = "<html>" + this.message + "</html>";
		}
	}

	/**
	 * Turns a value into display text: null gives the "null" label, dates and calendars are
	 * formatted as dates, enums and booleans use their resource labels, and anything else uses
	 * toString().
	 */
	private String formatToString(Object value) {
		if (value == null) {
			return ResourceUtil.getLabel("null");
		} else if (value instanceof Date) {
			return ResourceUtil.formatDate((Date) value);
		} else if (value instanceof Calendar) {
			return ResourceUtil.formatDate(((Calendar) value).getTime());
		} else if (value instanceof Enum) {
			return ResourceUtil.getEnumLabel((Enum<?>) value);
		} else if (value instanceof Boolean) {
			return ResourceUtil.getLabel(((Boolean) value).booleanValue() ? "Boolean.true"
					: "Boolean.false");
		} else {
			return value.toString();
		}
	}

	public ValidationFormulaError getError() {
		return this.error;
	}

	public String getMessage() {
		return this.message;
	}

	public PropertyDescriptor getProperty() {
		return property;
	}
}
