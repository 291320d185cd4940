package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationType;

/**
 * Factory for Objects added over ObservableList<br>
 * adds Blocked methods which can be used inside factory to access other factories (prevent recursion)
 *
 * @param <T>
 */
public abstract class AbstractSituationListObjectFactory<T extends AbstractPaceObject & SituationStatable>  extends AbstractSituationObjectFactory<T> {

	/**
	 * don't use it<br>
	 * use removeObject(SituationType, T) instead
	 */
	@Override
	public final void removeObject(T obj) {
		throw new UnsupportedOperationException("removeObject(" + obj.getClass().getSimpleName() + ") not supported, use removeObject(situationType, " + obj.getClass().getSimpleName() + ")");
	}
	
	protected abstract void removeObjectBlocked(SituationType situationType, T obj);
	
	/**
	 * The blocker runs before the removal. The unblocker sits in finally, so an exception never
	 * leaves the formulas blocked.
	 */
	public final void removeObject(SituationType situationType, T obj) {
		try {
			getFormulaFactory().getBlocker().getBlocker().run();
			removeObjectBlocked(situationType, obj);
		} finally {
			getFormulaFactory().getBlocker().getUnBlocker().run();
		}
	}
	
	/**
	 * Lets a caller holding a wildcard factory remove an item. The cast is unchecked, so obj must
	 * be of this factory's type.
	 */
	protected final void genericRemoveObjectBlocked(SituationType situationType, AbstractPaceObject obj) {
		this.removeObjectBlocked(situationType, (T) obj);
	}
	
}
