/*
 * Tree node for one failed comparison from validation. It holds the Comparison as its selection
 * and builds a localized message once, in the constructor. The message is made from the property
 * label, the actual value, the comparison type and the compare value. duplicate creates an equal
 * node without a model for reuse in error trees.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.util.Comparison;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.errors.DuplicatableErrorNode;
import com.jalveria.mrw.pace.gui.errors.ErrorTreeModel;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.PropertyDescriptor;
import com.jalveria.util.ResourceHelper;

import org.apache.commons.lang.StringUtils;

public class ComparisonTreeNode extends PaceDefaultTreeNode<Comparison>
		implements DuplicatableErrorNode<ComparisonTreeNode> {
	
	private static final long serialVersionUID = 1L;
	private Validator validator = null;
	private String message = null;
	private String propertyName = null;
	private PropertyDescriptor property = null;
	private ComponentMetaData componentMetaData;

	public ComparisonTreeNode(ErrorTreeModel model, Validator validator,
			GuiSelection<Comparison> comparison, 
			PropertyDescriptor rootProperty,
			PropertyDescriptor simpleProperty, 
			ComponentMetaData componentMetaData) {
		this.validator = validator;
		setUserObject(comparison);
		this.property = rootProperty;
		// The node name is the application code, ".validate.", the simple class name of the root
		// property's object and the property name, passed through convertToFieldName.
		propertyName = ResourceUtil.convertToFieldName(AbstractApplication.instance().getApplicationCode() + ".validate." + 
				rootProperty.getObject().getClass().getSimpleName() + "." + rootProperty.getPropertyName());
		setName(propertyName);
		this.componentMetaData = componentMetaData;
		initMessage(); 
	}

	@Override
	public ComparisonTreeNode duplicate() {
		// The root property is passed for both property parameters; the constructor never reads
		// simpleProperty.
		return new ComparisonTreeNode(null, validator, getUserObject(), property, property, componentMetaData);
	}
	
	private void initMessage() {
		String fieldName = ResourceUtil.convertToFieldName(property.getPropertyName());
		// First tries a label keyed by the formula's capitalized bean name and the property's
		// field name.
		String propertyLabel = ResourceUtil.getLabel(AbstractApplication.instance().getApplicationCode() + ".validate." + 
				StringUtils.capitalize(validator.getValueModel().getFormula().getBeanName()) + "." + fieldName, componentMetaData);
		if(propertyLabel.contains(fieldName)) {
			// no label found for the bean property, fall back to the root property label
			propertyLabel = ResourceUtil.getLabel(ResourceUtil.convertToFieldName(propertyName), componentMetaData);
		}
		
		boolean isHtml = false;
		
		// strip the html marks from the label; they are put around the whole message below.
		if(propertyLabel.startsWith("<html>")) {
			propertyLabel = propertyLabel.replaceAll("</?html>", "");
			isHtml = true;
		}
		Comparison comparison = getSelectionObject();
		
		// A null compare value selects a separate message key with a ".null" suffix; for example,
		// type X gives "error.comparison.X.null".
		boolean compareValueNull = (comparison.getCompareValue() == null);

		// Message placeholders {0} to {3} are the label, actual value, comparison-type label and
		// compare value, in that order.
		Object[] arguments = new Object[] {
				propertyLabel, 
				getCompareValueString(comparison.getActualValue()),
				ResourceUtil.getLabel(ResourceUtil.getEnumLabelName(comparison.getCompareType())),
				getCompareValueString(comparison.getCompareValue())
		};
		
		message = ResourceHelper.getMessage("error.comparison." + comparison.getCompareType().name() + (compareValueNull ? ".null" : ""), 
						arguments, 
						"error.validate {0}" + arguments[0]);
		
		// make sure html marks start and end.
		if(isHtml && !message.startsWith("<html>")) {
			message = "<html>" + message + "</html>";
		}
	}

	/**
	 * A null value shows the "null" label and a Boolean shows the "Boolean.true" or
	 * "Boolean.false" label. An enum first uses a bean-specific label, falling back to the generic
	 * enum label when the lookup returns its key unchanged. Any other value uses toString.
	 */
	private String getCompareValueString(Object compareValue) {
		if(compareValue == null) {
			return ResourceUtil.getLabel("null");
		}
		if(compareValue instanceof Enum) {
			String enumLabelName = ResourceUtil.getEnumLabelName((Enum<?>) compareValue, validator.getValueModel().getFormula().getBeanName());
			String label = ResourceUtil.getLabel(enumLabelName);
			if(enumLabelName.equals(label)) {
				return ResourceUtil.getLabel(ResourceUtil.getEnumLabelName((Enum<?>) compareValue));
			}
			return label;
		}
		if(compareValue instanceof Boolean) {
			return ResourceUtil.getLabel("Boolean." + compareValue.toString());
		}
		return compareValue.toString();
	}

	public String getMessage() {
		return message;
	}
	public PropertyDescriptor getProperty() {
		return property;
	}
	
	
}
