/*
 * Shows a non-editable combo box bound to a value model, listing a given list or else every
 * constant of the enum type, optionally beside a narrow toggle button bound to a boolean model.
 * The toggle decides whether the combo can be written: itemStateChanged runs at construction, on
 * each toggle change and from setEnabled. It enables and focuses the combo only when the button is
 * selected and the panel is enabled; otherwise it disables the combo and resets the shown item to
 * the model's value. Colour, font and opacity calls are forwarded to the children, with the combo
 * as the source once it exists, and release detaches the binding property handlers.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.util.renderers.EnumListCellRenderer;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Creates an enum combo box which is bindable
 * for use in JGoodies Binding Library
 */
public class BoundEnumComboBox<E extends Enum<E>> extends JPanel
      implements ItemListener
{
   private static final long serialVersionUID = 1L;
   /**
    * Either built by createEnumComboBox or taken over from a caller's ChangingJComboBox; null
    * until then, which the appearance overrides guard against.
    */
   private JComboBox<?> enumComboBox;
   private JToggleButton manuallyButton;
   /**
    * Read whenever the combo turns read-only to resync its shown item; may be null, and then the
    * selection is cleared instead.
    */
   private ValueModel valueModel;
   private Class<E> enumType;

   @SuppressWarnings("unchecked")
   public BoundEnumComboBox(ValueModel valueModel, ValueModel manuallyValueModel,
                            Class<E> enumType, List<E> theList, boolean deleteAllowed,
                            boolean showManuallyButton)
   {
      // Both fields must be set before createEnumComboBox, which reads enumType for the renderer
      // key and valueModel for the selection binding.
      this.valueModel = valueModel;
      this.enumType = enumType;
      // The combo must exist before createManuallyButton adds it to the panel, and
      // itemStateChanged comes last because it reads both children.
      createEnumComboBox(theList, deleteAllowed);
      createManuallyButton(manuallyValueModel, showManuallyButton);
      itemStateChanged(null);
   }

   /**
    * Reuse existing ChangingJComboBox
    */
   public BoundEnumComboBox(ChangingJComboBox<?> combo, Class<E> enumType, ValueModel manuallyValueModel,
                            boolean showManuallyButton)
   {
      // The reused combo brings its own value model, and the panel takes over its name.
      this.valueModel = combo.getValueModel();
      this.enumType = enumType;
      enumComboBox = combo;
      setName(combo.getName());
      createManuallyButton(manuallyValueModel, showManuallyButton);
      itemStateChanged(null);
   }

   private void createEnumComboBox(List<E> theList, boolean deleteAllowed)
   {
      // The renderer receives a key built from the enum's simple name, e.g. enum Mode gives
      // "Mode.null".
      EnumListCellRenderer enumListCellRenderer = new EnumListCellRenderer(enumType.getSimpleName() + ".null");
      // A null list means every constant of enumType is offered.
      if (theList != null)
         enumComboBox = BasicComponentFactory.createComboBox(new SelectionInList(theList, valueModel),
               enumListCellRenderer);
      else
         enumComboBox = BasicComponentFactory.createComboBox(new SelectionInList(enumType.getEnumConstants(), valueModel),
               enumListCellRenderer);
      enumComboBox.setName("boundEnumComboBox.comboBox");
      ResourceUtil.initComponent(enumComboBox);
      // enumComboBox is already assigned here, so the overridden getters return the combo's own
      // value when one is set, else the panel's.
      enumComboBox.setBackground(getBackground());
      enumComboBox.setFont(getFont());
      enumComboBox.setForeground(getForeground());
      enumComboBox.setOpaque(isOpaque());
      enumComboBox.setEditable(false);

      // Only when deleteAllowed is the selection made deletable through ResourceUtil.
      if (deleteAllowed)
         ResourceUtil.makeComboBoxSelectionDeletable(enumComboBox);
   }

   private void createManuallyButton(ValueModel manuallyValueModel,
                                     boolean showManuallyButton)
   {
      //create toggle button
      manuallyButton = new JToggleButton();
      manuallyButton.setName("boundEnumComboBox.button");
      ResourceUtil.initComponent(manuallyButton);
      // Text is cleared after initComponent so the button stays an icon-sized toggle.
      manuallyButton.setText("");
      // The button is only added to the panel when shown; otherwise the combo sits alone in the
      // default layout, which is what isManualAutomaticButtonVisible checks.
      if (showManuallyButton)
      {
         setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 0));
         add(enumComboBox, JideBoxLayout.FLEXIBLE);
         add(manuallyButton, JideBoxLayout.FIX);
         validate();
      }
      else
         add(enumComboBox);

      //button settings
      manuallyButton.setEnabled(showManuallyButton);
      manuallyButton.setVisible(showManuallyButton);
      manuallyButton.addItemListener(this);
      manuallyButton.setBackground(getBackground());
      manuallyButton.setFont(getFont());
      manuallyButton.setForeground(getForeground());
      manuallyButton.setOpaque(isOpaque());
      // Width is fixed at 20 pixels while the height stays the button's preferred height.
      manuallyButton.setPreferredSize(new Dimension(20, manuallyButton.getPreferredSize().height));
      manuallyButton.setMaximumSize(new Dimension(20, manuallyButton.getPreferredSize().height));
      manuallyButton.setBorder(BorderFactory.createEmptyBorder());
      manuallyButton.setModel(new ToggleButtonAdapter(manuallyValueModel));
      // Any value other than Boolean.TRUE, including null, leaves the button unselected.
      manuallyButton.setSelected(Boolean.TRUE.equals(manuallyValueModel.getValue()));
      Bindings.addComponentPropertyHandler(manuallyButton, manuallyValueModel);
   }

   /**
    * Usability handling when toggle button is
    * pressed.
    * @param e item change event
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // Writable needs both the toggle selected and the panel enabled, so a disabled panel always
      // keeps the combo locked.
      boolean becomesWritable = manuallyButton.isSelected() && isEnabled();

      //field
      enumComboBox.setFocusable(becomesWritable);
      enumComboBox.setEnabled(becomesWritable);
      if (becomesWritable)
         enumComboBox.requestFocusInWindow();
      else if (valueModel != null)
         enumComboBox.setSelectedItem(valueModel.getValue());
      else
         enumComboBox.setSelectedItem(null);
   }

   public E getSelectedItem()
   {
      // Unchecked cast of whatever the combo currently holds; null when nothing is selected.
      return (E)enumComboBox.getSelectedItem();
   }

   public void release()
   {
      Bindings.removeComponentPropertyHandler(enumComboBox);
      Bindings.removeComponentPropertyHandler(manuallyButton);
   }

   @Override
   public void requestFocus()
   {
      // While the combo is locked and the button is shown, focus goes to the button so the user
      // can unlock it.
      if (!enumComboBox.isEnabled() && manuallyButton.isVisible())
         manuallyButton.requestFocus();
      else
         enumComboBox.requestFocus();
   }

   @Override
   public boolean requestFocusInWindow()
   {
      if (!enumComboBox.isEnabled() && manuallyButton.isVisible())
         return manuallyButton.requestFocusInWindow();
      else
         return enumComboBox.requestFocusInWindow();
   }

   @Override
   public boolean hasFocus()
   {
      return super.hasFocus() || enumComboBox.hasFocus() || manuallyButton.hasFocus();
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      // Children are enabled directly, then itemStateChanged may disable the combo again, e.g.
      // enabling with the toggle unselected leaves the combo disabled.
      enumComboBox.setEnabled(enabled);
      manuallyButton.setEnabled(enabled);
      super.setEnabled(enabled);
      itemStateChanged(null);
   }

   @Override
   public Color getBackground()
   {
      // The getters can run during JPanel construction before the combo exists, hence the fallback
      // to the panel's own value.
      if (enumComboBox != null && enumComboBox.isBackgroundSet())
         return enumComboBox.getBackground();
      else
         return super.getBackground();
   }

   @Override
   public Color getForeground()
   {
      if (enumComboBox != null && enumComboBox.isForegroundSet())
         return enumComboBox.getForeground();
      else
         return super.getForeground();
   }

   @Override
   public boolean isOpaque()
   {
      if (enumComboBox != null)
         return enumComboBox.isOpaque();
      else
         return super.isOpaque();
   }

   @Override
   public Font getFont()
   {
      if (enumComboBox != null && enumComboBox.isFontSet())
         return enumComboBox.getFont();
      else
         return super.getFont();
   }

   @Override
   public void setBackground(Color bg)
   {
      super.setBackground(bg);
      // Setters can also run before the children exist; the combo is checked alone because it is
      // always created before the button.
      if (enumComboBox != null)
      {
         enumComboBox.setBackground(bg);
         manuallyButton.setBackground(bg);
      }
   }

   @Override
   public void setForeground(Color fg)
   {
      super.setForeground(fg);
      if (enumComboBox != null)
      {
         enumComboBox.setForeground(fg);
         manuallyButton.setForeground(fg);
      }
   }

   @Override
   public void setFont(Font font)
   {
      super.setFont(font);
      if (enumComboBox != null)
      {
         enumComboBox.setFont(font);
         manuallyButton.setFont(font);
      }
   }

   @Override
   public void setOpaque(boolean isOpaque)
   {
      super.setOpaque(isOpaque);
      if (enumComboBox != null)
      {
         enumComboBox.setOpaque(isOpaque);
         manuallyButton.setOpaque(isOpaque);
      }
   }

   public boolean isManualAutomaticButtonVisible()
   {
      // True only when the button was added to the panel, i.e. it was requested as shown at
      // construction.
      if (manuallyButton.getParent() != null)
         return true;
      else
         return false;
   }

   public JToggleButton getManuallyButton()
   {
      return manuallyButton;
   }

   public JComboBox<?> getEnumComboBox()
   {
      return enumComboBox;
   }
}
