/*
 * Pastes by replacing the object held in a nested bean property of the drop target, or of the
 * application instance when the path starts with /. The replacement happens only when an old value
 * exists and the transfer handler's overwrite warning returns true; every other outcome returns
 * false and changes nothing.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class PasteProperty implements PasteTarget {
	private final String propertyName;
	private final boolean usePaceApplication;

	public PasteProperty(String propertyName) {
		if (propertyName.startsWith("/")) {
			usePaceApplication = true;
			propertyName = propertyName.substring(1);
		} else {
			usePaceApplication = false;
		}
		this.propertyName = propertyName;
	}

	@Override
	public boolean doPaste(Object target, AbstractPaceObject pasteObject, PaceItem clickedItem) {
		Object realTarget = target;
		if (usePaceApplication) {
			realTarget = AbstractApplication.instance();
		}

		if (realTarget == null) {
			Log.error(this, "Could not paste : target is null");
			return false;
		}

		try {
			// The current value must be an AbstractPaceObject or null, or the cast throws
			// ClassCastException.
			AbstractPaceObject oldValue = (AbstractPaceObject) PropertyUtils.getNestedProperty(realTarget, propertyName);
			if (oldValue != null) {
				if (AbstractTransferHandler.getInstance().showOverwriteWarning(oldValue.getClass())) {
					// The old object is closed in all application states before the property
					// changes, and it is handed over for destruction only after the new value is
					// in place.
					AbstractApplication.instance().closeObjectInAllStates(oldValue);

					PropertyUtils.setNestedProperty(realTarget, propertyName, pasteObject);

					AbstractTransferHandler.getInstance().destroyUnusedOrRemovedObject(oldValue);
					return true;
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			return false;
		}
		
		return false;
	}
}
