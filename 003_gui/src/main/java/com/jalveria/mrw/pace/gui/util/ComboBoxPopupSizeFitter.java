/*
 * Keeps a combo box's maximum row count equal to its list model's size, so the popup shows every
 * item at once, updating on each addition or removal.
 */
package com.jalveria.mrw.pace.gui.util;

import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * makes sure that the popup of a (non-editable) neatly hiugs the number of rows... notjust max-8 or whtever
 */
public class ComboBoxPopupSizeFitter implements ListDataListener{
	private JComboBox<?> comboBox;
	private ListModel<?> list;
	
	public ComboBoxPopupSizeFitter(JComboBox<?> comboBox, ListModel<?> list) {
		this.comboBox = comboBox;
		this.list = list;
		comboBox.setMaximumRowCount(list.getSize());
		list.addListDataListener(this);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		// An open popup is hidden first so it reopens with the new row count; contentsChanged
		// leaves the size as it is, since the item count is unchanged.
		if (comboBox.isPopupVisible()) comboBox.hidePopup();
		comboBox.setMaximumRowCount(list.getSize());
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		if (comboBox.isPopupVisible()) comboBox.hidePopup();
		comboBox.setMaximumRowCount(list.getSize());
	}
}
