package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.value.ValueModel;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This class wraps a {@link BigDecimalTextField} that is bound to a {@link ValueModel} of type {@link BigDecimal}, and
 * a toggle button bound to another {@link ValueModel} of type {@link Boolean} used to toggle between 2 different text
 * field modes, gathered under a {@link JPanel} and set up in a flexible/fixed layout.
 * 
 * Its value is a {@link BoundBigDecimal}.
 * 
 */
public class BoundBigDecimalTextField extends JPanel implements ItemListener {

    /**
     * {@inheritDoc}
     * 
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    private BigDecimalTextField bigDecimalTextField;
    private JToggleButton manualAutomaticButton;
    // The ValueModel of type BigDecimal...
    private ValueModel valueModel = null;
    // indicates whether or not the bigdecimal textfield was edited.
    private boolean edited = false;
    private BigDecimal value = null;
    // The manual formatter.
    private BigDecimalFormatter manualFormatter = null;
    // The automatic formatter.
    private BigDecimalFormatter automaticFormatter = null;

    /**
     * Constructor.
     */
    public BoundBigDecimalTextField(final ValueModel valueModel, final ValueModel booleanValueModel) {
        this(valueModel, booleanValueModel, true);
    }

    /**
     * Constructor.
     */
    public BoundBigDecimalTextField(final ValueModel valueModel, final ValueModel booleanValueModel,
            final boolean showManualAutomaticButton) {
        // The delegate runs itemStateChanged while valueModel is still null, so the field first
        // shows this.value.
        this(showManualAutomaticButton);
        this.valueModel = valueModel;
        // Bind the given value model...
        Bindings.bind(this.bigDecimalTextField, valueModel);
        // ...and the toggle button.
        bindToggleButton(booleanValueModel);
        // Repeated once bound, so editability, formatter and displayed value reflect the bound
        // boolean model.
        itemStateChanged(null);
    }

    /**
     * Default constructor for sub classes that want to create their own components.
     */
    protected BoundBigDecimalTextField() {
        this(true);
    }

    /**
     * Default constructor for sub classes that want to create their own components.
     */
    protected BoundBigDecimalTextField(final boolean showManualAutomaticButton) {
        // The BigDecimalTextField subcomponent.
        this.bigDecimalTextField = new BigDecimalTextField();
        this.bigDecimalTextField.setName("boundbigdecimal.text");
        ResourceUtil.initComponent(this.bigDecimalTextField);
        // The overridden getters read the text field, which is assigned by now. This copies the
        // panel's look onto the field.
        this.bigDecimalTextField.setBackground(getBackground());
        this.bigDecimalTextField.setFont(getFont());
        this.bigDecimalTextField.setForeground(getForeground());
        this.bigDecimalTextField.setOpaque(isOpaque());

        // The manual/automatic toggle button subcomponent.
        this.manualAutomaticButton = new JToggleButton();
        this.manualAutomaticButton.setName("boundbigdecimal.button");
        ResourceUtil.initComponent(this.manualAutomaticButton);
        this.manualAutomaticButton.setText(null);
        if (showManualAutomaticButton) {
            // The text field takes the spare width ("flexible") and the button keeps its own width
            // ("fix").
            setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 0));
            add(this.bigDecimalTextField, "flexible");
            add(this.manualAutomaticButton, "fix");
            validate();
        } else {
            // The button is never added here, so isManualAutomaticButtonVisible returns false. It
            // still exists and keeps its selection state for the mode logic.
            setLayout(new GridLayout(1, 1)); // no more
            add(this.bigDecimalTextField);
        }
        this.manualAutomaticButton.setEnabled(showManualAutomaticButton);
        this.manualAutomaticButton.setVisible(showManualAutomaticButton);
        this.manualAutomaticButton.addItemListener(this);

        this.manualAutomaticButton.setBackground(getBackground());
        this.manualAutomaticButton.setFont(getFont());
        this.manualAutomaticButton.setForeground(getForeground());
        this.manualAutomaticButton.setOpaque(isOpaque());
        // Width is fixed at 20 pixels and height keeps the button's own preferred height. The
        // maximum size stops the box layout from stretching it.
        this.manualAutomaticButton.setPreferredSize(new Dimension(20, this.manualAutomaticButton.getPreferredSize().height));
        this.manualAutomaticButton.setMaximumSize(new Dimension(20, this.manualAutomaticButton.getPreferredSize().height));

        this.manualAutomaticButton.setBorder(BorderFactory.createEmptyBorder());
        // A priori, the initial text field formatter becomes the manual one
        setBigDecimalFormatter((BigDecimalFormatter) this.bigDecimalTextField.getFormatter());
        itemStateChanged(null);
        // setEnabled calls itemStateChanged again, so the field ends up writable only in manual
        // mode.
        setEnabled(true);
    }

    /**
     * Binds the underlying ValueModel to the button model, and the button selected property.
     * 
     * @param valueModel
     *            the ValueModel.
     */
    private void bindToggleButton(final ValueModel valueModel) {
        this.manualAutomaticButton.setModel(new ToggleButtonAdapter(valueModel));
        // A null boolean model value is treated as automatic mode (not selected).
        this.manualAutomaticButton.setSelected((valueModel.getValue() == null ? Boolean.FALSE : (Boolean) valueModel
                .getValue()).booleanValue());
        Bindings.addComponentPropertyHandler(this.manualAutomaticButton, valueModel);
    }

    /**
     * Beware, this is also called upon setEnabled(boolean).
     * 
     * @see ItemListener#itemStateChanged(ItemEvent)
     */
    public void itemStateChanged(final ItemEvent event) {
        // The bigdecimal textfield becomes writable only if its parent is enabled and its "manual" mode
        // has been chosen...
        final boolean becomesWritable = this.manualAutomaticButton.isSelected() && isEnabled();
        this.bigDecimalTextField.setEditable(becomesWritable);
        this.bigDecimalTextField.setFocusable(becomesWritable);
        this.bigDecimalTextField.setEnabled(becomesWritable);
        // Activates the formatter...
        activateFormatter();
        // edited mirrors writability. getValue reads the field's content only while this is true.
        this.edited = becomesWritable;
        if (becomesWritable) {
            // With the button hidden, entering manual mode does not steal focus.
            if (getManualAutomaticButton().isVisible()) {
                // ...and grab the focus.
                this.bigDecimalTextField.requestFocusInWindow();
                this.bigDecimalTextField.selectAll();
            }
        } else {
            // And reset the value.
            if (this.valueModel != null) {
                // Leaving manual mode discards typed text and shows the model value, or the
                // unbound value when no model is bound.
                this.bigDecimalTextField.setValue(this.valueModel.getValue());
            } else {
                this.bigDecimalTextField.setValue(this.value);
            }
        }
    }

    /**
     * return the value
     * 
     * @return the value
     */
    public BoundBigDecimal getValue() {
        // When not edited, this returns the last value given to singleUnboundSet, or null if none
        // was given, not the field's content.
        if (this.edited) {
            return new BoundBigDecimal((BigDecimal) this.bigDecimalTextField.getValue(), getManualAutomaticButton()
                    .isSelected());
        } else {
            return new BoundBigDecimal(this.value, getManualAutomaticButton().isSelected());
        }
    }

    /**
     * Return the BigDecimalComponent.
     * 
     * @return The BigDecimalComponent
     */
    public BigDecimalTextField getBigDecimalTextField() {
        return this.bigDecimalTextField;
    }

    /**
     * return the manual/automatic toggle button
     * 
     * @return the manual/automatic toggle button.
     */
    public JToggleButton getManualAutomaticButton() {
        return this.manualAutomaticButton;
    }

    /**
     * Sets the value and the manual mode without going through the bindings.
     * 
     * @param value
     *            the value.
     * @param booleanValue
     *            the boolean value.
     */
    protected void singleUnboundSet(final BigDecimal value, final boolean booleanValue) {
        // edited and value are assigned before toggling. The item event fired by setSelected then
        // already sees them.
        this.edited = booleanValue;
        this.value = value;
        if (this.manualAutomaticButton.isSelected() != booleanValue) {
            this.manualAutomaticButton.setSelected(booleanValue);
        }
        activateFormatter();
        // Set last, so it overrides whatever itemStateChanged wrote into the field.
        this.bigDecimalTextField.setValue(value);
    }

    /**
     * Commits the edit of the BigDecimalTextField if it was edited.
     */
    public void commitEdit() {
        if (this.edited) {
            try {
                // A ParseException is only printed and not rethrown, so the caller sees no
                // difference from a successful commit.
                this.bigDecimalTextField.commitEdit();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the bindings made during creation.
     */
    public void release() {
        // Only the component property handlers are removed. The item listener on the button stays
        // registered.
        Bindings.removeComponentPropertyHandler(this.bigDecimalTextField);
        Bindings.removeComponentPropertyHandler(this.manualAutomaticButton);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Component#requestFocus()
     */
    public void requestFocus() {
        // When the field is disabled, focus goes to the toggle if it is shown; otherwise it falls
        // back to the field.
        if (!this.bigDecimalTextField.isEnabled() && this.manualAutomaticButton.isVisible()) {
            this.manualAutomaticButton.requestFocus();
        } else {
            this.bigDecimalTextField.requestFocus();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Component#requestFocusInWindow()
     */
    public boolean requestFocusInWindow() {
        if (!this.bigDecimalTextField.isEnabled() && this.manualAutomaticButton.isVisible()) {
            return this.manualAutomaticButton.requestFocusInWindow();
        } else {
            return this.bigDecimalTextField.requestFocusInWindow();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Component#hasFocus()
     */
    public boolean hasFocus() {
        // The panel counts as focused when either child holds the focus.
        if (super.hasFocus() || this.bigDecimalTextField.hasFocus() || this.manualAutomaticButton.hasFocus()) {
            return true;
        }
        return false;
    }

    /**
     * Forwards enabling to the inner subcomponents.
     * 
     * @param enabled
     *            Enable or Disable
     */
    public void setEnabled(final boolean enabled) {
        // itemStateChanged runs last and may disable the field again. In automatic mode the field
        // stays disabled even when the panel is enabled.
        super.setEnabled(enabled);
        this.manualAutomaticButton.setEnabled(enabled);
        this.bigDecimalTextField.setEnabled(enabled);
        itemStateChanged(null);
    }

    /**
     * Forwards tool tip to the inner subcomponents.
     * 
     * @param text
     *            The tooltop text
     */
    public void setToolTipText(final String text) {
        super.setToolTipText(text);
        this.manualAutomaticButton.setToolTipText(text);
        this.bigDecimalTextField.setToolTipText(text);
    }

    /**
     * Sets the formatter applied when the BigDecimalTextField is in manual mode and in automatic mode.
     * 
     * @param formatter
     *            the formatter.
     */
    public void setBigDecimalFormatter(final BigDecimalFormatter formatter) {
        // The same formatter serves both modes.
        setBigDecimalFormatter(formatter, formatter);
    }

    /**
     * Sets the formatters applied when the BigDecimalTextField is in manual mode and vice versa.
     * 
     * @param formatters
     *            the formatters
     */
    public void setBigDecimalFormatter(final BigDecimalFormatter[] formatters) {
        // A null or empty array is ignored, and more than two formatters are rejected.
        if ((formatters == null) || (formatters.length == 0)) {
            return;
        } else if (formatters.length == 1) {
            setBigDecimalFormatter(formatters[0]);
        } else if (formatters.length == 2) {
            setBigDecimalFormatter(formatters[0], formatters[1]);
        } else {
            throw new IllegalArgumentException("Expected 1 or 2 formatters. Not " + formatters.length);
        }
    }

    /**
     * Sets the formatters applied when the BigDecimalTextField is in manual mode and vice versa.
     * 
     * @param manualFormatter
     *            the manual formatter.
     * @param automaticFormatter
     *            the automatic formatter.
     */
    public void setBigDecimalFormatter(final BigDecimalFormatter manualFormatter,
            final BigDecimalFormatter automaticFormatter) {
        this.manualFormatter = manualFormatter;
        this.automaticFormatter = automaticFormatter;
        activateFormatter();
    }

    /**
     * Private method that really activates the formatter depending on the button's status.
     */
    private void activateFormatter() {
        if (this.manualAutomaticButton.isSelected()) {
            // A null formatter leaves the field's current formatter in place; it does not clear
            // it.
            if (this.manualFormatter != null) {
                this.bigDecimalTextField.setBigDecimalFormatter(this.manualFormatter);
            }
        } else {
            if (this.automaticFormatter != null) {
                this.bigDecimalTextField.setBigDecimalFormatter(this.automaticFormatter);
            }
        }
    }

    /**
     * Gets the manual formatter.
     * 
     * @return the manual formatter.
     */
    public BigDecimalFormatter getManualFormatter() {
        return this.manualFormatter;
    }

    /**
     * Gets the automatic formatter if any
     * 
     * @return the automatic formatter if any
     */
    public BigDecimalFormatter getAutomaticFormatter() {
        return this.automaticFormatter;
    }

    /**
     * Returns the Background Color to use by this component. If the textField has a color explicitely
     * setted, returns that color. Else returns the one returned by the super class.
     * 
     * @return The background Color to use by this component.
     * @see JComponent#getBackground()
     * @see #isBackgroundSet()
     */
    public Color getBackground() {
        // Called from the JPanel constructor before this field is assigned, hence the null check.
        // The same applies to the other overridden getters and setters below.
        if ((this.bigDecimalTextField != null) && this.bigDecimalTextField.isBackgroundSet()) {
            return this.bigDecimalTextField.getBackground();
        }
        return super.getBackground();
    }

    /**
     * Returns the Foreground Color to use by this component. If the textfield has a color explicitely
     * setted, returns that color. Else returns the one returned by the super class.
     * 
     * @return The text Color to use by this component.
     * @see JComponent#getForeground()
     * @see #isForegroundSet()
     */
    public Color getForeground() {
        if ((this.bigDecimalTextField != null) && this.bigDecimalTextField.isForegroundSet()) {
            return this.bigDecimalTextField.getForeground();
        }
        return super.getForeground();
    }

    /**
     * Let's the delegate tell whether or not it's opaque...
     * 
     * @return true if opaque, false otherwise.
     */
    public boolean isOpaque() {
        // Check if the textfield has been created...
        if (this.bigDecimalTextField != null) {
            return this.bigDecimalTextField.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    /**
     * Returns the Font to use by this component. If the textfield has a font explicitely setted, returns that
     * font. Else returns the one returned by the super class.
     * 
     * @return The Font to use by this component.
     * @see JComponent#getFont()
     * @see #isFontSet()
     */
    public Font getFont() {
        if ((this.bigDecimalTextField != null) && this.bigDecimalTextField.isFontSet()) {
            return this.bigDecimalTextField.getFont();
        }
        return super.getFont();
    }

    /**
     * Sets the color to use by this component. If the textField has already been created, sets the background
     * of the textField and the button to the same color
     * 
     * @param bg
     *            The color to use by this component.
     * @see JComponent#setBackground()
     */
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        // Null while the JPanel constructor installs its defaults, so the subcomponents cannot be
        // styled yet.
        if (this.bigDecimalTextField != null) {
            this.bigDecimalTextField.setBackground(bg);
            this.manualAutomaticButton.setBackground(bg);
        }
    }

    /**
     * Sets the color to use by this component. If the textField has already been created, sets the foreground
     * of the textField and the button to the same color
     * 
     * @param fg
     *            The color to use by this component.
     * @see JComponent#setForeground()
     */
    public void setForeground(final Color fg) {
        super.setForeground(fg);
        if (this.bigDecimalTextField != null) {
            this.bigDecimalTextField.setForeground(fg);
            this.manualAutomaticButton.setForeground(fg);
        }
    }

    /**
     * Sets the font to use by this component. If the textField has already been created, sets the font of the
     * textField and the button to the same font
     * 
     * @param font
     *            The font to use by this component.
     * @see JComponent#setFont()
     */
    public void setFont(final Font font) {
        super.setFont(font);
        if (this.bigDecimalTextField != null) {
            this.bigDecimalTextField.setFont(font);
            this.manualAutomaticButton.setFont(font);
        }
    }

    /**
     * Sets the opacity to use by this component. If the textField has already been created, sets the opacity
     * of the textField and the button to the same boolean
     * 
     * @param isOpaque
     *            The opacity use by this component.
     * @see JComponent#setOpaque()
     */
    public void setOpaque(final boolean isOpaque) {
        super.setOpaque(isOpaque);
        if (this.bigDecimalTextField != null) {
            this.bigDecimalTextField.setOpaque(isOpaque);
            this.manualAutomaticButton.setOpaque(isOpaque);
        }
    }

    public boolean isManualAutomaticButtonVisible() {
        // True whenever the button was added to this panel, i.e. built with
        // showManualAutomaticButton true, regardless of its visibility.
        if (this.manualAutomaticButton.getParent() != null) {
            return true;
        }
        return false;
    }
}
