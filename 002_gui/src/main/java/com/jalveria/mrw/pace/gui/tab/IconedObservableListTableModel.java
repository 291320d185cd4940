/*
 * Table model over an observable list whose first column shows an icon property, followed by the
 * given column properties. Both constructors only prepend the icon property and pass everything
 * else to ObservableListTableModel; the second also supplies a variable map and root file.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.ArraysUtil;
import com.jgoodies.binding.list.ObservableList;

public class IconedObservableListTableModel<T> extends ObservableListTableModel<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param iconProperty the property to use for the first column
	 * @param columnProperties the properties of the other columns
	 */
	public IconedObservableListTableModel(
			String name, Class<T> clazz, ObservableList<? extends T> observableList,
			Object iconProperty, Object[] columnProperties) {
		// Prepends the icon property, e.g. icon property icon with columns name and date gives the
		// column order icon, name, date.
		super(name, observableList, clazz, ArraysUtil.addElementsAtStart(columnProperties, Object.class, new Object[]{iconProperty}));
	}

	public IconedObservableListTableModel(String name, Class<T> clazz, ObservableList<? extends T> observableList, Object iconProperty, Object[] columnProperties, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		super(name, observableList, clazz, ArraysUtil.addElementsAtStart(columnProperties, Object.class, new Object[]{iconProperty}), variableMap, rootFile);
	}
}
