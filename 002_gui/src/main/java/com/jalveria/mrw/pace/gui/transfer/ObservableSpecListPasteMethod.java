/*
 * Pastes an object into a spec-keyed list property of the drop target, using the spec type of the
 * clicked item's current selection. A null list path is logged and refused with false. With doMove
 * the pasted object takes the index the target holds in that spec's list; otherwise it stays
 * wherever add places it.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSpecListProperty;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class ObservableSpecListPasteMethod<T extends AbstractPaceObject> implements PasteTarget {
	private final String listPropertyName;
	private final boolean doMove;

	public ObservableSpecListPasteMethod(String listPropertyName) {
		this(listPropertyName, false);
	}

	public ObservableSpecListPasteMethod(String listPropertyName, boolean doMove) {
		this.listPropertyName = listPropertyName;
		this.doMove = doMove;
	}

	@Override
	public boolean doPaste(Object target, AbstractPaceObject pasteObject, PaceItem clickedItem) {
		ObservableSpecListProperty<T, ?> list;
		try {
			list = (ObservableSpecListProperty<T, ?>) PropertyUtils.getNestedProperty(target,
					listPropertyName);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			list = null;
		}

		if (list == null) {
			Log.error(this, "Could not paste : property " + listPropertyName + " is null");
			return false;
		}

		SpecType specType = clickedItem.currentSelection.getSpecType();

		// The target's index is read before the add, so the new entry cannot shift it. The result
		// is -1 when doMove is off or the target is absent, and then no move is made.
		int index = -1;
		if (doMove) {
			index = ((ObservableList) list.getSpec(specType).getValue()).indexOf(target);
		}
		list.add(specType, (T) pasteObject);
		if (index >= 0) {
			list.move(specType, (T) pasteObject, index);
		}

		return true;
	}
}
