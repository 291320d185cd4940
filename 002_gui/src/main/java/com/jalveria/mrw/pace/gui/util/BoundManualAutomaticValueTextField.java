/*
 * Pairs a read-only automatic text field with an editable manual one and a narrow toggle, bound to
 * a boolean model, that picks which field is visible. The public constructors bind each field and
 * the toggle to its own ValueModel; the protected one leaves them unbound, and values are then
 * pushed in through singleUnboundSet. itemStateChanged runs at construction, on each toggle change
 * and from setEnabled. It shows the manual field, editable and focused with its text selected,
 * only when the toggle is selected and the panel is enabled, and the automatic field otherwise.
 * The edited flag it keeps drives getValue and commitEdit, and appearance, tooltip and focus calls
 * are forwarded to the children.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.BoundManualAutomaticValue;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.value.ValueModel;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Creates a manual automatic field which is bindable
 * for use in JGoodies Binding Library
 */
public class BoundManualAutomaticValueTextField extends JPanel implements ItemListener
{
   private static final long serialVersionUID = 1L;
   private JFormattedTextField manualValueTextField;
   private JFormattedTextField automaticValueTextField;
   private JToggleButton manualAutomaticButton;
   /**
    * True while the manual field is writable, or after singleUnboundSet with manual set; getValue
    * then reads the live manual field instead of the stored manualValue.
    */
   private boolean edited = false;
   /**
    * Set only by singleUnboundSet; stays null in the bound use, so getValue then reports a null
    * automatic value.
    */
   private Object manualValue = null;
   private Object automaticValue = null;

   public BoundManualAutomaticValueTextField(ValueModel manualValueModel, ValueModel automaticValueModel,
                                             ValueModel manualAutomaticModel)
   {
      // Defaults to showing the toggle button.
      this(manualValueModel, automaticValueModel, manualAutomaticModel, true);
   }

   public BoundManualAutomaticValueTextField(ValueModel manualValueModel, ValueModel automaticValueModel,
                                             ValueModel manualAutomaticModel, boolean showManualAutomaticButton)
   {
      // init must run first because it creates the fields being bound; itemStateChanged runs after
      // binding so the visible field matches the model's toggle state.
      init(showManualAutomaticButton);
      Bindings.bind(manualValueTextField, manualValueModel);
      Bindings.bind(automaticValueTextField, automaticValueModel);
      bindToggleButton(manualAutomaticModel);
      itemStateChanged(null);
   }

   protected BoundManualAutomaticValueTextField(boolean showManualAutomaticButton)
   {
      init(showManualAutomaticButton);
      // No models are bound here, so the toggle keeps its default button model and values arrive
      // only through singleUnboundSet.
      itemStateChanged(null);
   }

   @SuppressWarnings("unchecked")
   private void init(boolean showManualAutomaticButton)
   {
      automaticValueTextField = new JFormattedTextField();
      automaticValueTextField.setName("boundManualAutomaticValue.text.automatic");
      ResourceUtil.initComponent(automaticValueTextField);
      // The automatic field is already assigned, so the overridden getters return its own value
      // when one is set, else the panel's.
      automaticValueTextField.setBackground(getBackground());
      automaticValueTextField.setFont(getFont());
      automaticValueTextField.setForeground(getForeground());

      automaticValueTextField.setEditable(false);
      // The automatic field is display only and is never made editable or enabled by this class.
      automaticValueTextField.setEnabled(false);
      automaticValueTextField.setOpaque(isOpaque());
      // The default formatter passes text through as a String and shows a value's toString, or
      // null for null.
      automaticValueTextField.setFormatterFactory(new DefaultFormatterFactory(new DefaultManualAutomaticValueFormatter()));

      manualValueTextField = new JFormattedTextField();
      manualValueTextField.setName("boundManualAutomaticValue.text.manual");
      ResourceUtil.initComponent(manualValueTextField);
      manualValueTextField.setBackground(getBackground());
      manualValueTextField.setFont(getFont());
      manualValueTextField.setForeground(getForeground());
      manualValueTextField.setOpaque(isOpaque());
      manualValueTextField.setFormatterFactory(new DefaultFormatterFactory(new DefaultManualAutomaticValueFormatter()));

      //create toggle button
      manualAutomaticButton = new JToggleButton();
      manualAutomaticButton.setName("boundManualAutomaticValue.button");
      ResourceUtil.initComponent(manualAutomaticButton);
      // Text is cleared after initComponent so the button stays icon-sized.
      manualAutomaticButton.setText(null);

      //custom
      setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 0));
      add(automaticValueTextField, JideBoxLayout.FLEXIBLE);
      add(manualValueTextField, JideBoxLayout.FLEXIBLE);
      add(manualAutomaticButton, JideBoxLayout.FIX);
      validate();

      //button
      manualAutomaticButton.setEnabled(showManualAutomaticButton);
      manualAutomaticButton.setVisible(showManualAutomaticButton);
      manualAutomaticButton.addItemListener(this);
      manualAutomaticButton.setBackground(getBackground());
      manualAutomaticButton.setFont(getFont());
      manualAutomaticButton.setForeground(getForeground());
      manualAutomaticButton.setOpaque(isOpaque());
      manualAutomaticButton.setPreferredSize(new Dimension(20, manualAutomaticButton.getPreferredSize().height));
      manualAutomaticButton.setMaximumSize(new Dimension(20, manualAutomaticButton.getPreferredSize().height));
      manualAutomaticButton.setBorder(BorderFactory.createEmptyBorder());

      // Runs itemStateChanged; the button is not yet selected, so the automatic field is what
      // shows.
      setEnabled(true);
   }

   private void bindToggleButton(ValueModel valueModel)
   {
      manualAutomaticButton.setModel(new ToggleButtonAdapter(valueModel));
      // A null model value counts as false; any other non-Boolean value fails the cast with a
      // ClassCastException.
      manualAutomaticButton.setSelected((Boolean)(valueModel.getValue() == null ? Boolean.FALSE
            : valueModel.getValue()));
      Bindings.addComponentPropertyHandler(manualAutomaticButton, valueModel);
   }

   /**
    * Usability handling when toggle button is
    * pressed.
    * @param e item change event
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // Both the toggle and the panel's enabled state must hold, so disabling the panel always
      // falls back to the automatic field.
      boolean becomesWritable = manualAutomaticButton.isSelected() && isEnabled();

      //field
      automaticValueTextField.setVisible(!becomesWritable);
      manualValueTextField.setVisible(becomesWritable);
      manualValueTextField.setFocusable(becomesWritable);
      manualValueTextField.setEditable(becomesWritable);
      manualValueTextField.setEnabled(becomesWritable);
      // Re-lays out the panel so the field that just became visible takes up the flexible space.
      validate();
      edited = becomesWritable;
      if (becomesWritable)
      {
         // Focus and full selection let the user overwrite the manual value right away.
         manualValueTextField.requestFocusInWindow();
         manualValueTextField.selectAll();
      }
   }

   public BoundManualAutomaticValue getValue()
   {
      // While edited, the manual field's last committed value is used, not unparsed typed text;
      // e.g. after singleUnboundSet(5, 7, false) the result carries 5, 7 and false.
      if (edited)
         return new BoundManualAutomaticValue(manualValueTextField.getValue(), automaticValue,
               getManualAutomaticButton().isSelected());
      else
         return new BoundManualAutomaticValue(manualValue, automaticValue,
               getManualAutomaticButton().isSelected());
   }

   public JFormattedTextField getManualValueTextField()
   {
      return manualValueTextField;
   }

   public JFormattedTextField getAutomaticValueTextField()
   {
      return automaticValueTextField;
   }

   public JToggleButton getManualAutomaticButton()
   {
      return manualAutomaticButton;
   }

   protected void singleUnboundSet(Object manualValue, Object automaticValue, boolean manualAutomatic)
   {
      // edited is set first, but if the selection then changes, the item event reruns
      // itemStateChanged and overwrites edited with selected-and-enabled, so a disabled panel ends
      // with false.
      edited = manualAutomatic;
      this.manualValue = manualValue;
      this.automaticValue = automaticValue;
      // Selecting only on a real change avoids a redundant item event.
      if (manualAutomaticButton.isSelected() != manualAutomatic)
         manualAutomaticButton.setSelected(manualAutomatic);
      manualValueTextField.setValue(manualValue);
      automaticValueTextField.setValue(automaticValue);
   }

   public void commitEdit()
   {
      // Commits only while edited and the manual field is visible; a parse failure is printed and
      // the field keeps its previous value.
      if (edited)
         try
         {
            if (manualValueTextField.isVisible())
               manualValueTextField.commitEdit();
         }
         catch (ParseException e)
         {
            e.printStackTrace();
         }
   }

   public void release()
   {
      // Detaches the property handlers so the models no longer drive these components.
      Bindings.removeComponentPropertyHandler(automaticValueTextField);
      Bindings.removeComponentPropertyHandler(manualValueTextField);
      Bindings.removeComponentPropertyHandler(manualAutomaticButton);
   }

   @Override
   public void requestFocus()
   {
      // Focus goes to the automatic field when no toggle is shown, else to the visible manual
      // field, else to the toggle so the user can switch to manual.
      if (automaticValueTextField.isVisible() && !manualAutomaticButton.isVisible())
         automaticValueTextField.requestFocus();
      else if (manualValueTextField.isVisible())
         manualValueTextField.requestFocus();
      else
         manualAutomaticButton.requestFocus();
   }

   @Override
   public boolean requestFocusInWindow()
   {
      if (automaticValueTextField.isVisible() && !manualAutomaticButton.isVisible())
         return automaticValueTextField.requestFocusInWindow();
      else if (manualValueTextField.isVisible())
         return manualValueTextField.requestFocusInWindow();
      else
         return manualAutomaticButton.requestFocusInWindow();
   }

   @Override
   public boolean hasFocus()
   {
      return super.hasFocus() || automaticValueTextField.hasFocus()
            || manualValueTextField.hasFocus() || manualAutomaticButton.hasFocus();
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      // The panel's state is set first because itemStateChanged reads isEnabled(); the automatic
      // field is left alone and stays disabled.
      super.setEnabled(enabled);
      manualAutomaticButton.setEnabled(enabled);
      manualValueTextField.setEnabled(enabled);
      itemStateChanged(null);
   }

   @Override
   public void setToolTipText(String text)
   {
      // The tooltip goes to all three children because they cover the whole panel area.
      super.setToolTipText(text);
      manualAutomaticButton.setToolTipText(text);
      automaticValueTextField.setToolTipText(text);
      manualValueTextField.setToolTipText(text);
   }

   @Override
   public Color getBackground()
   {
      // The automatic field is the reference child for appearance; the null check covers calls
      // made during JPanel construction before init.
      if (automaticValueTextField != null && automaticValueTextField.isBackgroundSet())
         return automaticValueTextField.getBackground();
      else
         return super.getBackground();
   }

   @Override
   public Color getForeground()
   {
      if (automaticValueTextField != null && automaticValueTextField.isForegroundSet())
         return automaticValueTextField.getForeground();
      else
         return super.getForeground();
   }

   @Override
   public boolean isOpaque()
   {
      if (automaticValueTextField != null)
         return automaticValueTextField.isOpaque();
      else
         return super.isOpaque();
   }

   @Override
   public Font getFont()
   {
      if (automaticValueTextField != null && automaticValueTextField.isFontSet())
         return automaticValueTextField.getFont();
      else
         return super.getFont();
   }

   @Override
   public void setBackground(Color bg)
   {
      super.setBackground(bg);
      // Setters can run before init has created the children; the automatic field is created
      // first, so checking it alone is enough for the colour calls in init.
      if (automaticValueTextField != null)
      {
         automaticValueTextField.setBackground(bg);
         manualValueTextField.setBackground(bg);
         manualAutomaticButton.setBackground(bg);
      }
   }

   @Override
   public void setForeground(Color fg)
   {
      super.setForeground(fg);
      if (automaticValueTextField != null)
      {
         automaticValueTextField.setForeground(fg);
         manualValueTextField.setForeground(fg);
         manualAutomaticButton.setForeground(fg);
      }
   }

   @Override
   public void setFont(Font font)
   {
      super.setFont(font);
      if (automaticValueTextField != null)
      {
         automaticValueTextField.setFont(font);
         manualValueTextField.setFont(font);
         manualAutomaticButton.setFont(font);
      }
   }

   @Override
   public void setOpaque(boolean isOpaque)
   {
      super.setOpaque(isOpaque);
      if (automaticValueTextField != null)
      {
         automaticValueTextField.setOpaque(isOpaque);
         manualValueTextField.setOpaque(isOpaque);
         manualAutomaticButton.setOpaque(isOpaque);
      }
   }

   /**
    * set manual value formatter
    * @param formatter formatter
    */
   public void setManualValueFormatter(JFormattedTextField.AbstractFormatter formatter)
   {
      // Replaces the pass-through formatter, so the manual value's type follows the given
      // formatter.
      manualValueTextField.setFormatterFactory(new DefaultFormatterFactory(formatter));
   }

   /**
    * set automatic value formatter
    * @param formatter formatter
    */
   public void setAutomaticValueFormatter(JFormattedTextField.AbstractFormatter formatter)
   {
      automaticValueTextField.setFormatterFactory(new DefaultFormatterFactory(formatter));
   }

   /**
    * Pass-through formatter used until setManualValueFormatter or setAutomaticValueFormatter
    * replaces it.
    */
   private static final class DefaultManualAutomaticValueFormatter extends JFormattedTextField.AbstractFormatter
   {
      private static final long serialVersionUID = 1L;

      @Override
      public Object stringToValue(String text) throws ParseException
      {
         // Text is returned unchanged, so a committed manual value is a String.
         return text;
      }

      @Override
      public String valueToString(Object value) throws ParseException
      {
         // Null maps to null rather than "null", so an empty value shows no text.
         return value != null ? value.toString() : null;
      }
   }

}
