/*
 * Keeps one mutable list per spec type (current state and two scenarios) and exposes each list
 * only as a read-only view, so changes go through add, remove or move. Scenarios start by sharing
 * the current-state entry. They get a list of their own only through init, which can seed it with
 * the current elements. add and remove wrap each change in the attachToParent and detachFromParent
 * hooks, which are empty here and can be overridden to use the parent held by this object.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jgoodies.binding.list.ObservableList;

/**
 * @param <T> type of elements in the list in one state.
 * @param <P> type of this elements parent (can be 'this')
 */
@Observable
public class ObservableSpecListProperty<T extends AbstractPaceObject, P extends AbstractPaceObject> extends ObservableSpecProperty<ObservableList<T>> {

	@Silent
	private P parent;

	public ObservableSpecListProperty() {
	}

	public ObservableSpecListProperty(P parent) {
		this(parent, false);
	}

	public ObservableSpecListProperty(P parent, boolean addScenarioProperties) {
		super(addScenarioProperties);
		this.parent = parent;
		// The base initDone runs again here, now that parent is set; the superclass constructor
		// already ran it once.
		initDone();
	}

	@Override
	protected void init(boolean addScenarioProperties) {
		// Each real entry gets a fresh empty list through setList, which also builds that entry's
		// read-only wrapper.
		map.put(SpecType.CURRENT_STATE, new SpecListProperty<T>(SpecType.CURRENT_STATE));
		((SpecListProperty<T>) getSpec(SpecType.CURRENT_STATE)).setList(new ObservableArrayList<T>());
		if (addScenarioProperties) {
			map.put(SpecType.SCENARIO_1, new SpecListProperty<T>(SpecType.SCENARIO_1));
			map.put(SpecType.SCENARIO_2, new SpecListProperty<T>(SpecType.SCENARIO_2));
			((SpecListProperty<T>) getSpec(SpecType.SCENARIO_1)).setList(new ObservableArrayList<T>());
			((SpecListProperty<T>) getSpec(SpecType.SCENARIO_2)).setList(new ObservableArrayList<T>());
		} else {
			// Both scenarios alias the current-state entry, so isDefined reports them as undefined
			// and add, remove and move on them throw until init(SpecType) is called.
			map.put(SpecType.SCENARIO_1, map.get(SpecType.CURRENT_STATE));
			map.put(SpecType.SCENARIO_2, map.get(SpecType.CURRENT_STATE));
		}
	}

	protected void attachToParent(T obj) {
	}

	protected void detachFromParent(T obj) {
	}

	public void add(SpecType specType, T obj) {
		if (!isDefined(specType)) {
			throw new IllegalArgumentException(specType + " not defined");
		}

		// The hook runs before the element enters the list, so list listeners already see it
		// attached.
		attachToParent(obj);
		((SpecListProperty<T>) getSpec(specType)).getList().add(obj);
	}

	public void remove(SpecType specType, T obj) {
		if (!isDefined(specType)) {
			throw new IllegalArgumentException(specType + " not defined");
		}

		((SpecListProperty<T>) getSpec(specType)).getList().remove(obj);
		// Detach runs after the removal, and it runs even when obj was not in the list.
		detachFromParent(obj);
	}

	/**
	 * Like add and remove, an undefined scenario is rejected instead of reordering the current-state list.
	 * newIndex counts after removal: moving an element of a 3-element list needs newIndex 0 to 2.
	 */
	public void move(SpecType specType, T obj, int newIndex) {
		// An obj that is not already in the list is simply inserted at newIndex, because remove
		// then returns false.
		if (!isDefined(specType)) {
			throw new IllegalArgumentException(specType + " not defined");
		}

		((SpecListProperty<T>) getSpec(specType)).getList().remove(obj);
		((SpecListProperty<T>) getSpec(specType)).getList().add(newIndex, obj);
	}

	public P getParent() {
		return parent;
	}

	@Override
	public void setValue(SpecType specType, ObservableList<T> value) {
		// Lists are changed only in place; swapping in a whole list would bypass the read-only
		// wrapper and the hooks.
		throw new UnsupportedOperationException();
	}

	@Override
	public void init(SpecType specType) {
		// Scenarios created this way start with the current-state elements.
		init(specType, true);
	}

	public void init(SpecType specType, boolean basedOnCurrentState) {
		switch (specType) {
		case SCENARIO_1:
		case SCENARIO_2:
			if (isDefined(specType)) {
				throw new IllegalArgumentException(specType + " already defined");
			}
			final SpecListProperty<T> specProperty = new SpecListProperty<T>(specType);
			specProperty.setList(new ObservableArrayList<T>());
			if (basedOnCurrentState) {
				// getValue returns the read-only view; addAll copies its element references, so
				// the two lists change separately while sharing the same elements.
				specProperty.getList().addAll(getSpec(SpecType.CURRENT_STATE).getValue());
			}

			// Replaces the alias and fires a spec(...) property change.
			setSpecProperty(specType, specProperty);
			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}

	public static final class SpecListProperty<V> extends SpecProperty<ObservableList<V>> {

		/**
		 * Read-only view over the list held as the superclass value; getValue hands out only this
		 * view.
		 */
		private ObservableList<V> unmodifyableValue;

		public SpecListProperty() {
		}

		public SpecListProperty(SpecType specType) {
			super(specType);
		}

		@Override
		public void initDone() {
			super.initDone();
			// For an instance built without setList, the wrapper is created here once a value
			// exists; with no value it stays null, and getValue returns null.
			if (super.getValue() != null) {
				unmodifyableValue = new UnmodifiableObservableList<V>(super.getValue());
			}
		}

		/**
		 * Mutable access, used by the enclosing class for add, remove, move and seeding.
		 */
		protected ObservableList<V> getList() {
			return super.getValue();
		}

		protected void setList(ObservableList<V> value) {
			super.setValue(value);
			unmodifyableValue = new UnmodifiableObservableList<V>(value);
		}

		@Override
		public ObservableList<V> getValue() {
			return unmodifyableValue;
		}

		@Override
		public void setValue(ObservableList<V> value) {
			throw new UnsupportedOperationException();
		}
	}
}
