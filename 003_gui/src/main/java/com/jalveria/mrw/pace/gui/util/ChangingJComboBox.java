package com.jalveria.mrw.pace.gui.util;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;

import java.util.List;

import javax.swing.JComboBox;

/**
* A JComboBox that holds a list of items that may change over time. Keeps the selection in tune with the changing list. Selects the given value in the
* ValueModel as the selected item and keeps the ValueModel up to date with the chosen item. If the current value is dropped from the list, setSelectedItem(null) is called. 
**/
public class ChangingJComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;

	private ValueModel valueModel;
	
	/**
	 * The same list instance is kept for the box's lifetime because the SelectionInList is bound
	 * to it.
	 */
	private ObservableList<E> items = (ObservableList<E>) new ArrayListModel();


	/**
	* Construts a JComboBox that holds a modifiable list of items.  ValueModel is bound to
	* and kept up to date with the selected item.
	* @param valueModel the ValueModel to keep the selected item in
	* @param initialItems the items of the JComboBox
	**/
	@SuppressWarnings("unchecked")
	public ChangingJComboBox(ValueModel valueModel, List<E> initialItems) {
		super();
		this.valueModel = valueModel;
		items.addAll(initialItems);
		Bindings.bind(this, new SelectionInList((List<E>) items, valueModel));
	}
	
	/**
	* Update the items in the JComboBox, preserves currently selected item in the list if a new list contains that item.
	* 
	* @param newItems the new items of the comboBox
	**/
	@SuppressWarnings("unchecked")
	public void setItems(List<E> newItems) {
		// indexOf uses equals. A null value gives -1 unless the list holds null.
		E currentValue = (E) valueModel.getValue();
		int oldIndex = items.indexOf(currentValue);
		int newIndex = newItems.indexOf(currentValue);
		
		if (oldIndex >= 0 && newIndex >= 0) {//both contains
			//TRICK: hold on to the selected item...
			for (int idx = items.size()-1; idx >= 0; idx--) if (idx != oldIndex) items.remove(idx); //remove all but the current							
			// Inserting every other element at its own index leaves the kept element at newIndex.
			// Old [a,b,c] with b selected and new [x,y,b,z]: after removal the list is [b], and
			// after inserting x, y and z it is [x,y,b,z].
			for (int idx = 0; idx < newItems.size(); idx++) if (idx != newIndex) items.add(idx, newItems.get(idx));
			setSelectedIndex(newIndex);
		} else {//just update the list
			items.clear();
			items.addAll(newItems);
			if (newIndex >= 0) setSelectedIndex(newIndex); //old does NOT contain the value, so set the new one.
			// Only one branch can apply here. A dropped value is cleared explicitly so the model
			// does not keep an item that is gone.
			if (oldIndex >= 0) setSelectedItem(null); //new does NOT contain the value, so set selection to null.
		}		
		
		// The popup shows every row without scrolling.
		setMaximumRowCount(items.getSize());
		repaint();		
	}
	
	public ValueModel getValueModel() {
		return this.valueModel;
	}
	
	

}
