package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jgoodies.binding.list.ObservableList;

/**
 * Selection of an observable list whose elements are of a given class, together with its parent object.
 */
public class GuiListSelection<T> extends GuiSelection<ObservableList<? extends T>> {

	private final Class<T> listClass;
	private final Object parentObject;

	
	public GuiListSelection(ObservableList<? extends T> object,
							VariableMapFactory.VariableMap variableMap, 
							AbstractFile rootFile,
							Class<T> listClass,
							Object parentObject) {
		super(object,variableMap,rootFile);
		this.listClass = listClass;
		this.parentObject = parentObject;
	}

	@Override
	public GuiListSelection<T> createPaceGuiSelection(VariableMapFactory.VariableMap variableMap) {
		// The copy shares the same list, list class and parent object; only the variable map
		// differs.
		return new GuiListSelection<T>(getObject(), variableMap,getRootFile(),listClass,parentObject);
	}
	
	public Class<T> getListClass() {
		return listClass;
	}

	public Object getParentObject() {
		return parentObject;
	}

	/**
	 * Two selections are equal when they point to the same list instance and to a variable map
	 * with the same unique id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GuiListSelection<?> other = (GuiListSelection<?>) obj;
		// The list is compared by reference, not by contents.
		if (getObject() != other.getObject())
			return false;
		// The list class, parent object and root file take no part in equality.
		if(getVariableMap().getUniqueId()!=other.getVariableMap().getUniqueId()) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(getObject());
	}
}
