package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * The Class EnumJLabel. This class represents an Enum value as a JLabel.
 * The Translation Resource is used to get the text on alignment on Enum display.
 * The corresponding icon is used to get large icon to display. 
 */
public class EnumJLabel extends JLabel implements PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 1L;
	
	/** The value model containing the enum value. */
	private ValueModel valueModel;
	
	/** The enum class. */
	private Class<? extends Enum<?>> enumClass;

	/**
	 * Instantiates a new enum jLabel.
	 *
	 * @param valueModel the value model
	 * @param enumClass the enum class
	 */
	public EnumJLabel(ValueModel valueModel, Class<? extends Enum<?>> enumClass) {
		super("");
		this.valueModel = valueModel;
		this.enumClass = enumClass;
		// Content is set once before listening, so the label shows the current value immediately.
		resetContent();
		valueModel.addValueChangeListener(this);
	}

	public void resetContent() {
		Object object = valueModel.getValue();
		setText(null); // this is used by setIcon, so we do it first
		String labelName;
		// isInstance is false for null and for values of another type; both use the key
		// "<SimpleName>.null", e.g. "Color.null" for an enum Color.
		if (enumClass.isInstance(object)) {
			labelName = ResourceUtil.getEnumLabelName((Enum<?>) object);
		} else {
			labelName = enumClass.getSimpleName()+".null";
		}
		setText(ResourceUtil.getLabel(labelName));
		setIcon(ResourceUtil.getLargeIcon(labelName));
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		resetContent();
	}

	public void cleanupAndDisconnect() {
		// The label stops following the model; valueModel is cleared, so resetContent() must not
		// be called after this.
		valueModel.removeValueChangeListener(this);
		valueModel = null;
	}
}
