package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.ListChangeSupport;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * ComboBoxModel that wraps a standard ComboBoxModel but displays the "empty"
 * item (i.e. not yet chosen or deleted) at the first position.
 * 
 * 
 */
public class DeletedValueComboBoxModel implements ComboBoxModel<Object> {

    private final ComboBoxModel<?> wrappedModel;
    /**
     * When true, currentValue is shown as an extra first item and every wrapped index shifts by
     * one. Example: a wrapped model with 3 items gives a size of 4, and index 2 maps to wrapped
     * index 1.
     */
    private boolean isCurrentValueDeleted;
    private Object currentValue;
    private final ListChangeSupport listChangeSupport = new ListChangeSupport(this);

    /**
     * Wraps another model (which does not support empty or deleted values) into
     * a model that will display the "empty" or deleted value at the first
     * position in the combo box.
     * 
     * @param model
     */
    public DeletedValueComboBoxModel(ComboBoxModel<?> model) {
        this.wrappedModel = model;
    }

    /**
     * {@inheritDoc ComboBoxModel#addListDataListener}
     */
    @Override
    public void addListDataListener(ListDataListener l) {
        this.wrappedModel.addListDataListener(l);
        this.listChangeSupport.addListDataListener(l);
    }

    /**
     * {@inheritDoc ComboBoxModel#getElementAt}
     */
    @Override
    public Object getElementAt(int index) {
        if (this.isCurrentValueDeleted) {
            return (index == 0) ? this.currentValue
                    : this.wrappedModel.getElementAt(index - 1);
        } else {
            return this.wrappedModel.getElementAt(index);
        }
    }

    /**
     * {@inheritDoc ComboBoxModel#getSize}
     */
    @Override
    public int getSize() {
        return this.isCurrentValueDeleted ? this.wrappedModel.getSize() + 1
                : this.wrappedModel.getSize();
    }

    /**
     * {@inheritDoc ComboBoxModel#removeListDataListener}
     */
    @Override
    public void removeListDataListener(ListDataListener l) {
        this.wrappedModel.removeListDataListener(l);
        this.listChangeSupport.removeListDataListener(l);
    }

    /**
     * {@inheritDoc ComboBoxModel#getSelectedItem}
     */
    @Override
    public Object getSelectedItem() {
        return this.isCurrentValueDeleted ? this.currentValue : this.wrappedModel.getSelectedItem();
    }

    /**
     * {@inheritDoc ComboBoxModel#setSelectedItem}
     */
    @Override
    public void setSelectedItem(Object anItem) {
        // An item not found in the wrapped model becomes the extra first item. The wrapped model's
        // own selection is left unchanged in that case.
        if (contains(anItem)) {
            this.isCurrentValueDeleted = false;
            this.wrappedModel.setSelectedItem(anItem);
        } else {
            this.isCurrentValueDeleted = true;
            this.currentValue = anItem;
        }
        this.listChangeSupport.fireContentsChanged(-1, -1);
    }

    /**
     * Linear scan using null-safe equality, so a null item matches a null element.
     */
    private boolean contains(Object item) {
        for (int i = 0; i < this.wrappedModel.getSize(); i++) {
            if (ObjectUtils.equals(this.wrappedModel.getElementAt(i), item)) {
                return true;
            }
        }
        return false;
    }

}
