/*
 * Builds the tree node for a property whose validation failed and fixes its message once at
 * construction. Its name is a "<app>.validate.<Class>.<property>" key from createPropertyName. The
 * message comes first from a dedicated "validation.failed.<Class>.<property>.label" resource. When
 * that is null, a resolved property label is formatted into the generic "validation.failed" text.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;

public class ValidationObjectPropertyTreeNode extends
		PaceDefaultTreeNode<PropertyDescriptor> implements DuplicatableErrorNode<ValidationObjectPropertyTreeNode> {
	private static final long serialVersionUID = 1L;

	private String message = null;

	private String propertyLabel;

	private ComponentMetaData componentMetaData;

	private PropertyDescriptor descriptor;

	public ValidationObjectPropertyTreeNode(
			GuiSelection<PropertyDescriptor> rootDescriptor,
			PropertyDescriptor descriptor, ComponentMetaData componentMetaData) {
		// Kept unsimplified; createPropertyName simplifies a copy on each call.
		this.descriptor = descriptor;
		this.setName(createPropertyName(rootDescriptor, descriptor, AbstractApplication.instance().getApplicationCode() 
				+ ".validate."));
		this.setUserObject(rootDescriptor);
		// initMessage uses its parameter because the componentMetaData field is only assigned on
		// the next line.
		this.initMessage(componentMetaData);
		this.componentMetaData = componentMetaData;
	}

	/**
	 * determine the key in resource file used to create the custom label
	 */
	protected String createPropertyName(
			GuiSelection<PropertyDescriptor> rootDescriptor,
			PropertyDescriptor descriptor, String prefix) {
		// When the descriptor's object is not an AbstractPaceObject, the key is taken from the
		// simplified root descriptor with its full property name; otherwise from this descriptor
		// with only its first property name.
		if (!(descriptor.getObject() instanceof AbstractPaceObject)) {
			descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(rootDescriptor.getObject());
			return ResourceUtil.convertToFieldName(prefix + descriptor.getObject().getClass().getSimpleName() + "." + descriptor.getPropertyName());
		} else {
			descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(descriptor);
			return ResourceUtil.convertToFieldName(prefix + descriptor.getObject().getClass().getSimpleName() + "." + descriptor.getFirstPropertyName());
		}
	}

	public ValidationObjectPropertyTreeNode duplicate() {
		return new ValidationObjectPropertyTreeNode(this.getUserObject(), this.descriptor,componentMetaData);
	}

	private void initMessage(ComponentMetaData componentMetaData) {
		// A null result means no dedicated message exists for this property, which selects the
		// label-based fallback.
		this.message = ResourceHelper.getMessage(createPropertyName(this.getUserObject(), 
				this.descriptor, "validation.failed.") + ".label");
		if (this.message == null) {
			this.initPropertyLabel(componentMetaData);
			// HTML labels are stripped and the whole message rewrapped, so the html tags surround
			// the complete text.
			if (this.propertyLabel.startsWith("<html>")) {
				this.message = "<html>" + ResourceHelper.getMessage("validation.failed", new Object[] { 
						this.propertyLabel.replaceAll("</?html>", "") }, "validation.failed " + 
								this.propertyLabel) + "</html>";
			} else {
				this.message = ResourceHelper.getMessage("validation.failed", new Object[] { 
						this.propertyLabel }, "validation.failed " + this.propertyLabel);				
			}
		}
	}

	public String getMessage() {
		return this.message;
	}

	/**
	 * Stays null when a dedicated message was found, since the label is only resolved in the
	 * fallback path.
	 */
	public String getPropertyLabel() {
		return this.propertyLabel;
	}

	private void initPropertyLabel(ComponentMetaData componentMetaData) {
		this.propertyLabel = ObjectPropertyTreeNode.getPropertyLabel(this
				.getName(), this.descriptor, componentMetaData);
		// A label beginning with the node name counts as unresolved; a "pace.error." key is then
		// tried and used only if it resolves.
		if (this.propertyLabel.startsWith(this.getName())) {
			String errorName = createPropertyName(this.getUserObject(),
					this.descriptor, "pace.error.");
			String errorLabel = ObjectPropertyTreeNode.getPropertyLabel(
					errorName, this.descriptor, componentMetaData);
			if (!errorLabel.startsWith(errorName)) {
				this.propertyLabel = errorLabel;
			}
		}
	}

}
