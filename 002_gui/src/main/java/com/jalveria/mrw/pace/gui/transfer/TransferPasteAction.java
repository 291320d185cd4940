package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;

import java.awt.datatransfer.DataFlavor;

/**
 * Represents a pasting operation in a drag and drop environment. Note
 * that there is a difference between the target element and the
 * pasting element and it's type. This class is the statical
 * reperesentation of the pasting operation.
 */
public class TransferPasteAction {
	/**
	 * The class of the <b>target</b> the dropping element will be
	 * pasted onto.
	 */
	private final Class<?> targetType;

	/**
	 * If <code>true</code> the pasting logic checks if the user
	 * objects of the <b>source</b> element for the pasting operation
	 * match the <b>target</b> (not the UI component!).
	 */
	private final boolean checkUserType;

	/**
	 * The type of the element that will be pasted onto the target.
	 */
	private final Class<?> pastingType;
	
	/**
	 * If <code>true</code> the user has to select only the initial
	 * current state or nothing..
	 */
	private final boolean onlyInitialCurrentStateSupported;
	/**
	 * Array of conditions that must match for pasting.
	 */
	private final TransferFilter[] conditions;
	/**
	 * How the element(s) will be pasted .
	 */
	public final PasteTarget pasteTarget;

	/**
	 * C'tor.
	 * 
	 * @param targetType
	 *            the class of the <b>target</b> element for the
	 *            pasting operation.
	 * 
	 * @param pastingType
	 *            the class of the element that will be pasted onto
	 *            the target.
	 *            
	 * @param checkUserType
	 *            If <code>true</code> the pasting logic checks if the
	 *            user objects of the <b>source</b> element for the
	 *            pasting operation match the <b>target</b> (not the UI
	 *            component!).
	 * @param pasteTarget
	 *            How the element(s) will be pasted.
	 * @param conditions
	 *            Array of conditions that must match.
	 */
	public TransferPasteAction(Class<?> targetType, Class<?> pastingType,
			boolean checkUserType, PasteTarget pasteTarget,
			TransferFilter... conditions) {
		// This overload turns the initial-current-state restriction on by default. Use the
		// six-argument constructor to switch it off.
		this(targetType, pastingType, checkUserType, pasteTarget, true, conditions);
	}
	
	/**
	 * C'tor.
	 * 
	 * @param targetType
	 *            the class of the <b>target</b> element for the
	 *            pasting operation.
	 * 
	 * @param pastingType
	 *            the class of the element that will be pasted onto
	 *            the target.
	 *            
	 * @param checkUserType
	 *            If <code>true</code> the pasting logic checks if the
	 *            user objects of the <b>source</b> element for the
	 *            pasting operation match the <b>target</b> (not the UI
	 *            component!).
	 * @param pasteTarget
	 *            How the element(s) will be pasted.
	 * @param onlyInitialCurrentStateSupported
	 *            If <code>true</code> the user has to select only the
	 *            initial current state or nothing.
	 * @param conditions
	 *            Array of conditions that must match.
	 */
	public TransferPasteAction(Class<?> targetType, Class<?> pastingType,
			boolean checkUserType, PasteTarget pasteTarget, boolean onlyInitialCurrentStateSupported, 
			TransferFilter... conditions) {
		this.targetType = targetType;
		this.checkUserType = checkUserType;
		this.pastingType = pastingType;
		this.onlyInitialCurrentStateSupported = onlyInitialCurrentStateSupported;
		// The copy keeps later changes to the caller's array from altering the filters. An
		// explicit null array throws a NullPointerException here, while passing no filters gives
		// an empty array.
		this.conditions = conditions.clone();
		this.pasteTarget = pasteTarget;
	}
	
	/**
	 * C'tor.
	 * 
	 * @param targetType
	 *            the class of the <b>target</b> element for the
	 *            pasting operation.
	 * 
	 * @param pastingType
	 *            the class of the element that will be pasted onto
	 *            the target.
	 * @param pasteTarget
	 *            How the element(s) will be pasted.
	 * @param conditions
	 *            Array of conditions that must match.
	 */
	public TransferPasteAction(Class<?> targetType, Class<?> pastingType, PasteTarget pasteTarget,
			TransferFilter... conditions) {
		// checkUserType is false here, and because this delegates to the constructor above, the
		// initial-current-state restriction is also on.
		this(targetType, pastingType, false, pasteTarget, conditions);
	}
	
	/**
	 * C'tor.
	 * 
	 * @param targetType
	 *            the class of the <b>target</b> element for the
	 *            pasting operation.
	 * 
	 * @param pastingType
	 *            the class of the element that will be pasted onto
	 *            the target.
	 * 
	 * @param pasteTarget
	 *            How the element(s) will be pasted.
	 * @param onlyInitialCurrentStateSupported
	 *            If <code>true</code> the user has to select only the
	 *            initial current state or nothing.
	 * @param conditions
	 *            Array of conditions that must match.
	 */
	public TransferPasteAction(Class<?> targetType, Class<?> pastingType, PasteTarget pasteTarget, boolean onlyInitialCurrentStateSupported,
			TransferFilter... conditions) {
		// checkUserType is false here, and the initial-current-state flag is taken as given.
		this(targetType, pastingType, false, pasteTarget, onlyInitialCurrentStateSupported, conditions);
	}
	
	/**
	 * Checks if the supported pastings are matched for the given target
	 * context.
	 * 
	 * @param target
	 *            Target component the drag element will be dropped onto.
	 * @param userObjectType
	 *            Type of the user data object of the selected elements that
	 *            will be dropped onto the target.
	 * @param flavor
	 *            {@link DataFlavor} of the drag and drop object.
	 * @param pasteType
	 *            class of the data that is stored in the source component.
	 * @param currentSelection
	 *            The current selection (used for determining if only the initial current state 
	 *            can be pasted, for instance).
	 * @return <code>true</code> if this pasting operation applies to the
	 *         given context.
	 */
	public boolean match(Object target, Class<?> userObjectType,
			DataFlavor flavor, Class<?> pasteType, GuiSelection<?> currentSelection) {
		// Any null among target, pasteType, flavor or userObjectType means no match.
		// currentSelection may be null and is judged separately.
		if (target != null && pasteType != null && flavor != null
				&& userObjectType != null) {
			// The target's runtime class must be targetType or a subclass of it.
			if (!this.targetType.isAssignableFrom(target.getClass()))
				return false;

			if (!this.pastingType.isAssignableFrom(pasteType))
				return false;

			// The user object type passes if it is the target type, the pasting type, or a subtype
			// of either.
			if (this.checkUserType
					&& !(this.targetType.isAssignableFrom(userObjectType) || this.pastingType
							.isAssignableFrom(userObjectType)))
				return false;
			
			// A null selection counts as acceptable, so the restriction only rejects a non-null
			// selection of a different kind.
			if(this.onlyInitialCurrentStateSupported && !selectionIsInitialCurrentState(currentSelection)) {
				return false;
			}

			// Every filter must accept, and an empty filter array accepts all. Filters run last,
			// so they only ever see targets that already passed the type and selection checks.
			for (TransferFilter condition : this.conditions) {
				if (!condition.isOk(target, flavor)) {
					return false;
				}
			}

			return true;
		}
		return false;
	}
	
	private boolean selectionIsInitialCurrentState(GuiSelection<?> selection) {
		if(selection != null) {
			// Both the situation type and the spec type must match. An INITIAL selection with any
			// other spec type is rejected.
			if(selection.getSituationType() == SituationType.INITIAL && selection.getSpecType() == SpecType.CURRENT_STATE) {
				return true;
			} else {
				return false;
			}
		} else {
			/* Nothing selected is accepted as well. */
			return true;
		}
	}
}
