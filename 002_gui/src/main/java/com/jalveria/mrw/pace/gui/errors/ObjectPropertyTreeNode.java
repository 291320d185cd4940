/*
 * Builds one tree node for a property that takes part in a formula error, and picks the text shown
 * for it. The constructor simplifies the descriptor through ErrorPropertySimplifier. It builds a
 * resource key from the application code, the object's class and the first property name, and uses
 * that key as the node name. It then resolves a label for that key and chooses a message from the
 * parent error's type, the in-error flag and the property value. Equality and hashing use only the
 * root selection held as user object.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.error.CalculationFormulaError;
import com.jalveria.mrw.pace.formula.error.DivByZeroFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.util.AbstractObjectPropertyMessageArgumentsProvider;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;

public class ObjectPropertyTreeNode extends
		PaceDefaultTreeNode<PropertyDescriptor> implements DuplicatableErrorNode<ObjectPropertyTreeNode> {
	private static final long serialVersionUID = 1L;

	/**
	 * Read once in the constructor from the simplified descriptor and never refreshed, so later
	 * changes to the property are not reflected.
	 */
	private Object value = null;

	private String message = null;

	/**
	 * The error this node explains; when non-null it decides the message ahead of the in-error
	 * flag and the value.
	 */
	private FormulaError parentError = null;

	private boolean inError = false;

	private String propertyLabel;
	
	/**
	 * Holds the simplified descriptor; duplicate() passes it back to the constructor, which
	 * simplifies it again.
	 */
	private PropertyDescriptor descriptor;
	
	private ComponentMetaData componentMetaData;

	public ObjectPropertyTreeNode(
			GuiSelection<PropertyDescriptor> rootDescriptor,
			PropertyDescriptor descriptor, boolean inError, 
			FormulaError parentError, ComponentMetaData componentMetaData) {
		this.descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(
				descriptor);
		this.componentMetaData = componentMetaData;
		// The name is built from the simplified descriptor, e.g. application code "app", class
		// Order and first property "amount" give "app.error.Order.amount" before
		// convertToFieldName.
		setName(ResourceUtil.convertToFieldName(AbstractApplication.instance().getApplicationCode() +".error." + this.descriptor.getObject()
				.getClass().getSimpleName() + "." + this.descriptor.getFirstPropertyName()));
		setUserObject(rootDescriptor);
		this.value = this.descriptor.getPropertyValue();
		this.inError = inError;
		this.parentError = parentError;
		// The label needs the name set above, and initMessage needs the label, so this order must
		// stay; note the label arguments come from the unsimplified constructor parameter, not
		// this.descriptor.
		initPropertyLabel(descriptor, componentMetaData);
		initMessage();
	}

	/**
	 * Message and label are recomputed by the constructor rather than copied.
	 */
	public ObjectPropertyTreeNode duplicate() {
		return new ObjectPropertyTreeNode(this.getUserObject(), this.descriptor,
				this.inError, this.parentError, this.componentMetaData);
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * The first matching branch wins: a parent error of a known type gives its localized message,
	 * any other parent error gives a plain text naming it, then the in-error flag, then a null
	 * value, and otherwise the bare label.
	 */
	private void initMessage() {
		if (this.parentError instanceof NullValueFormulaError) {
			this.message = getMessage("error.propertyIsNull", this.propertyLabel);
		} else if (this.parentError instanceof DivByZeroFormulaError) {
			this.message = getMessage("error.divideByZero", this.propertyLabel);
		} else if (this.parentError instanceof CalculationFormulaError) {
			this.message = getMessage("error.calculation", this.propertyLabel);
		} else if (this.parentError != null) {
			this.message = "No message implemented for: " + this.parentError;
		} else if (this.inError) {
			this.message = getMessage("error.notCalculated", this.propertyLabel);
		} else if (this.value == null) {
			this.message = getMessage("error.isEmpty", this.propertyLabel);
		} else {
			this.message = this.propertyLabel;
		}
	}

	/**
	 * An HTML label such as "<html><b>Total</b></html>" is passed as "<b>Total</b>" and the whole
	 * formatted message is rewrapped in html tags, so the tags enclose the full text instead of
	 * sitting in its middle.
	 */
	private static String getMessage(String messageId, String propertyLabel) {
		if (propertyLabel.startsWith("<html>")) {
			return "<html>" + ResourceHelper.getMessage(messageId, new Object[] { 
					propertyLabel.replaceAll("</?html>", "") })
					+ "</html>";
		} else {
			return ResourceHelper.getMessage(messageId, new Object[] { 
					propertyLabel });		
		}
	}

	public String getMessage() {
		return this.message;
	}

	public String getPropertyLabel() {
		return this.propertyLabel;
	}

	public boolean isInError() {
		return this.inError;
	}

	private void initPropertyLabel(PropertyDescriptor propertyDescriptor, ComponentMetaData componentMetaData) {
		this.propertyLabel = getPropertyLabel(this.getName(), propertyDescriptor, componentMetaData);
	}

	/**
	 * Two nodes are equal when their root selections are equal, even if their descriptors or
	 * messages differ.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null || !(obj instanceof ObjectPropertyTreeNode))
			return false;
		return this.getUserObject().equals(((ObjectPropertyTreeNode) obj).getUserObject());
	}

	public int hashCode() {
		return this.getUserObject().hashCode();
	}

	/**
	 * Shared by the validation nodes too: the lookup key is propertyName plus ".label", and the
	 * message arguments come from the provider singleton for the given descriptor.
	 */
	public static String getPropertyLabel(String propertyName,
			PropertyDescriptor property, ComponentMetaData componentMetaData) {
		Object[] extraInfo = AbstractObjectPropertyMessageArgumentsProvider.getInstance().getMessageArguments(property);
		return ResourceUtil.getMessage(propertyName, ".label", componentMetaData, extraInfo);
	}

	
	
}
