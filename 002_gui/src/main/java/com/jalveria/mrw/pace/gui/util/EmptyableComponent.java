/*
 * Shows either the wrapped component or a disabled placeholder of the same kind inside a one-cell
 * panel, and setEmpty swaps between the two. On each swap the size, location and border of the
 * outgoing child are copied to the incoming one, so the layout keeps its shape. setEnabled always
 * goes to the wrapped component, while setVisible goes to whichever child is currently shown. The
 * constructor throws IllegalArgumentException for types other than text components, combo boxes
 * and BoundBigDecimalTextField.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * Fills the text from a text component with an empty string and disable the component. 
 * 
 * 
 */
public class EmptyableComponent extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JComponent wrapped;
	private final JComponent emptyComponent;

	private boolean empty;

	/**
	 * Create a new instance
	 * 
	 * @param wrapped
	 */
	public EmptyableComponent(JComponent wrapped) {
		// A 1x1 grid makes the single child fill the panel, so swapping children does not change
		// the panel's footprint.
		super(new GridLayout(1, 1));
		setBorder(BorderFactory.createEmptyBorder());
		this.wrapped = wrapped;
		this.emptyComponent = createEmptyComponent(wrapped);
		this.emptyComponent.setBorder(wrapped.getBorder());
        // Calls the superclass directly, so the wrapped component's state is copied onto the panel
        // without the overrides writing it back.
        super.setEnabled(wrapped.isEnabled());
        super.setVisible(wrapped.isVisible());
        // With no name on the wrapped component, neither the panel nor the placeholder gets a
        // derived name, and the placeholder gets no tooltip.
        if (StringUtils.isNotEmpty(wrapped.getName())) {
			setName(wrapped.getName() + ".emptyWrapper");
			this.emptyComponent.setName(wrapped.getName() + ".empty");
			this.emptyComponent.setToolTipText(wrapped.getToolTipText());
		}
		copySizeAndLocation(wrapped, this);
		add(wrapped);
	}

	/**
	 * @return whether this component should behave in an empty fashion
	 */
	public boolean isEmpty() {
		return this.empty;
	}

	/**
	 * @param empty
	 */
	public void setEmpty(boolean empty) {
		// Repeating the current flag changes nothing except the repaint at the end.
		if (empty != this.empty) {
			this.empty = empty;
			if (empty) {
				// Copies before remove() while the wrapped component still has this panel as
				// parent, so its location and size are also carried over.
				copySizeAndLocation(this.wrapped, this.emptyComponent);
				this.emptyComponent.setBorder(this.wrapped.getBorder());
				remove(this.wrapped);
				this.wrapped.setVisible(false);
				this.emptyComponent.setVisible(true);
				add(this.emptyComponent);
				this.emptyComponent.revalidate();
			} else {
				copySizeAndLocation(this.emptyComponent, this.wrapped);
				this.wrapped.setBorder(this.emptyComponent.getBorder());
				remove(this.emptyComponent);
				this.emptyComponent.setVisible(false);
				this.wrapped.setVisible(true);
				add(this.wrapped);
				this.wrapped.revalidate();
			}
		}
		this.repaint();
	}
	
	/**
	 * Delegates to the wrapped component.
	 * {@inheritDoc setEnabled}
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.wrapped.setEnabled(enabled);
	}

	/**
	 * {@inheritDoc setVisible}
	 */
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		// The hidden child stays hidden, because setEmpty makes a child visible when it is swapped
		// in.
		if (isEmpty()) {
			this.emptyComponent.setVisible(aFlag);
		} else {
			this.wrapped.setVisible(aFlag);
		}
	}
	
	private static JComponent createEmptyComponent(JComponent component) {
		if (component instanceof JTextComponent) {
			JComponent emptyComponent = new JTextField("");
			emptyComponent.setEnabled(false);
			return emptyComponent;
		} else if (component instanceof JComboBox<?>) {
			JComboBox<Object> comboBox = new JComboBox<Object>(new String[] {" "});
			comboBox.setEnabled(false);
			return comboBox;
        } else if (component instanceof BoundBigDecimalTextField) {
            BoundBigDecimalTextField emptyComponent = 
                new BoundBigDecimalTextField(((BoundBigDecimalTextField)component).isManualAutomaticButtonVisible());
            emptyComponent.setEnabled(false);
            emptyComponent.singleUnboundSet(null, false);
            return emptyComponent;
		} else {
			throw new IllegalArgumentException("No empty component known for components" +
					" of class " + component.getClass());
		}
	}
	
	/**
	 * Location and size are copied only when the source sits in a container, while preferred,
	 * maximum and minimum sizes are always copied. For two decimal fields the recursion does the
	 * same for their inner text fields.
	 */
	private static void copySizeAndLocation(JComponent from, JComponent to) {
		if (from.getParent() != null) {
			to.setLocation(from.getLocation());
			to.setSize(from.getSize());
		}
		to.setPreferredSize(from.getPreferredSize());
		to.setMaximumSize(from.getMaximumSize());
		to.setMinimumSize(from.getMinimumSize());
		if (from instanceof BoundBigDecimalTextField
            && to instanceof BoundBigDecimalTextField) {
		    copySizeAndLocation(((BoundBigDecimalTextField) from).getBigDecimalTextField(),
			    ((BoundBigDecimalTextField) to).getBigDecimalTextField());
		}
	}
}
