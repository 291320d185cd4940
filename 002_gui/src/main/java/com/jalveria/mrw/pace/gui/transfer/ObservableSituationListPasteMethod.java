/*
 * Pastes an object into a situation-keyed list property of the drop target, choosing the situation
 * from the clicked item's current selection. The list is reached by a nested bean path; if it is
 * null the paste is logged and refused with false. With doMove the pasted object is put at the
 * index the target holds in that situation's list; otherwise it stays wherever add places it.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class ObservableSituationListPasteMethod<T extends AbstractPaceObject> implements PasteTarget {
	private final String listPropertyName;
	private final boolean doMove;

	public ObservableSituationListPasteMethod(String listPropertyName) {
		this(listPropertyName, false);
	}

	public ObservableSituationListPasteMethod(String listPropertyName, boolean doMove) {
		this.listPropertyName = listPropertyName;
		this.doMove = doMove;
	}

	@Override
	public boolean doPaste(Object target, AbstractPaceObject pasteObject, PaceItem clickedItem) {
		ObservableSituationListProperty<T, ?> list;
		try {
			list = (ObservableSituationListProperty<T, ?>) PropertyUtils.getNestedProperty(target,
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

		SituationType situationType = clickedItem.currentSelection.getSituationType();

		// The target's index is read before the add, so the new entry cannot shift it. The result
		// is -1 when doMove is off or the target is not in the list, and then the move is skipped.
		int index = -1;
		if (doMove) {
			index = ((ObservableList) list.getSituation(situationType).getValue()).indexOf(target);
		}
		list.add(situationType, (T) pasteObject);
		if (index >= 0) {
			list.move(situationType, (T) pasteObject, index);
		}

		return true;
	}
}
