package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ExpandBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Alterer that can be used to adjust the border of a JTable component.<br>
 * 
 * This alterer will wrap a component that is prepared by a 
 * {@link javax.swing.table.TableCellRenderer} or {@link javax.swing.table.TableCellEditor}.
 * Any checkboxes will be wrapped.<br>
 * 
 *
 */
public abstract class AbstractBorderComponentAlterer implements JTableRendererComponentAlterer {
    /**
     * Used when useBorder returns false so the component fills the whole cell; shared by all
     * instances.
     */
    private static final Border EXPAND_BORDER = new ExpandBorder(1);
    
    /**
     * Panel that will be used to wrap checkboxes.
     */
    private JPanel wrappingPanel = new WrappingPanel();
    
    /**
     * Panel that wraps other components and adjusts the background color accordingly.
     */
    static protected class WrappingPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        private WrappingPanel() {
            super(new GridLayout(1, 1));
        }
        
        /**
         * Adjust background color of every inner component as well.
         */
        public void setBackground(Color newBg) {    
            super.setBackground(newBg);
            
            for (Component c : getComponents()) {
                // Children are made transparent so only the panel's background shows.
                c.setBackground(newBg);
                ((JComponent) c).setOpaque(false);
            }
        }    
    }
    
    /**
     * Returns the input unchanged when it is not a JComponent; otherwise it may return the shared
     * wrapping panel instead of the given component.
     */
    public Component alterComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, boolean isEditor, int row, int column, Component component) {
        // no border altering for components that are not javax.swing.JComponent.
        if (!(component instanceof JComponent)) {
            return component;
        }
        
        JComponent jcomp = (JComponent) component;
        
        
        // Editors are never wrapped; only rendered Boolean values shown by a check box are.
        if (!isEditor && value instanceof Boolean && jcomp instanceof JCheckBox) { // matches not only exactly JCheckBox in order to be flexible which type of boolean editor was used.
            // the checkbox is wrapped into a panel that carries the border
            // and takes over background and opacity of the checkbox.
            wrappingPanel.removeAll();
            // One panel is reused for every cell, so the previous child and border are removed
            // first; otherwise the borders would keep stacking.
            wrappingPanel.setBorder(null);
            wrappingPanel.setBackground(jcomp.getBackground());
            // The panel takes over the check box's opacity and the check box turns transparent, so
            // the background is painted once.
            wrappingPanel.setOpaque(jcomp.isOpaque());
            
            jcomp.setOpaque(false);
        
            wrappingPanel.add(jcomp);
            jcomp = wrappingPanel;
        }
        
        Border newBorder;
        if (useBorder(table, value, isSelected, hasFocus, isEditor, row, column, component)) {
            newBorder = getBorder(table, value, isSelected, hasFocus, isEditor, row, column, component);
        } else {
            newBorder = EXPAND_BORDER;
        }
        
        // An existing border is kept inside the new one; the new border is the outer part of the
        // compound.
        if (jcomp.getBorder() == null) {
        	jcomp.setBorder(newBorder);
        } else {
        	jcomp.setBorder(BorderFactory.createCompoundBorder(newBorder, jcomp.getBorder()));
        }
                
        return jcomp;
    }
    
    /**
     * @return tells if a specific border should be defined for the component
     * or if we want to just expand the component to fill all space provided. A good
     * example is a boolean field, which we want to expand to take all of the column's width.
     */
    protected abstract boolean useBorder(JTable table, Object value, boolean isSelected, boolean hasFocus, boolean isEditor, int row, int column, Component component);
    
    /**
     * @return the border to be used on the component at the given coordinate to beautify the component.
     */
    protected abstract Border getBorder(JTable table, Object value, boolean isSelected, boolean hasFocus, boolean isEditor, int row, int column, Component component);
}
