/*
 * Decides whether an object may be cut: match needs a non-null instance of type that passes every
 * filter, each checked with a null flavor. The conditions are a clone of the caller's array.
 */
package com.jalveria.mrw.pace.gui.transfer;

public class PaceTransferCutAction {
	private final Class<?> type;
	private final TransferFilter[] conditions;

	public final String deleteAction;

	public PaceTransferCutAction(Class<?> type, String deleteAction, TransferFilter... conditions) {
		this.type = type;
		this.conditions = conditions.clone();
		this.deleteAction = deleteAction;
	}

	public boolean match(Object target) {
		if (target == null) {
			return false;
		}
		
		if (!type.isInstance(target)) {
			return false;
		}

		for (TransferFilter condition : conditions) {
			if (!condition.isOk(target, null)) {
				return false;
			}
		}

		return true;
	}
}
