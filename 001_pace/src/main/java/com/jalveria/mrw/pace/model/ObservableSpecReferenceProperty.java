/*
 * Holds one value per spec type, meaning the current state and two scenarios, and routes every
 * change through setValue so that the removeReference and addReference hooks fire for the old and
 * new value. Each scenario either has its own reference property or shares the current state's.
 * init(SpecType) gives a scenario its own property seeded with the current value, and reset makes
 * it share again. The nested SpecReferenceProperty blocks plain setValue, so values change only
 * through this class.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.enums.SpecType;

@Observable
public class ObservableSpecReferenceProperty<T,P> extends ObservableSpecProperty<T> {
	/**
	 * Set only by the constructors that take an owner, and exposed to subclasses through getOwner.
	 */
	@Silent
	private P owner;
	
	public ObservableSpecReferenceProperty() {
		super();
	}
	
	public ObservableSpecReferenceProperty(P owner) {
		this(owner, false);
	}
	
	public ObservableSpecReferenceProperty(P owner, boolean addScenarioProperties) {
		super(addScenarioProperties);
		this.owner = owner;
		initDone();
	}
	
	@Override
	protected void init(boolean addScenarioProperties) {
		map.put(SpecType.CURRENT_STATE, new SpecReferenceProperty<T>(SpecType.CURRENT_STATE));
		
		// With scenario properties, each scenario gets its own empty reference property, so its
		// value can differ from the current state.
		if(addScenarioProperties) {
			map.put(SpecType.SCENARIO_1, new SpecReferenceProperty<T>(SpecType.SCENARIO_1));
			map.put(SpecType.SCENARIO_2, new SpecReferenceProperty<T>(SpecType.SCENARIO_2));
		} else {
			// without own scenario properties, the scenarios share the current state property
			map.put(SpecType.SCENARIO_1, map.get(SpecType.CURRENT_STATE));
			map.put(SpecType.SCENARIO_2, map.get(SpecType.CURRENT_STATE));
		}
	}
	
	protected P getOwner() {
		return owner;
	}
	
	/**
	 * Hooks that are empty here; setValue calls them with the spec type and value each time a
	 * non-null value leaves or enters a slot, and subclasses override them to react.
	 */
	protected void addReference(SpecType specType, T value) {}
	protected void removeReference(SpecType specType, T value) {}
	
	@Override
	public void setValue(SpecType specType, T value) {
		switch (specType) {
		case CURRENT_STATE:
			if(!isDefined(SpecType.CURRENT_STATE))
				throw new IllegalArgumentException(SpecType.CURRENT_STATE.name() + " not defined");
			// The old value is released first, for the current state and for each scenario not
			// defined on its own, since those scenarios carry the current state value.
			if(getSpec(SpecType.CURRENT_STATE).getValue() != null) {
				removeReference(SpecType.CURRENT_STATE, getSpec(SpecType.CURRENT_STATE).getValue());
				for(SpecType scenario : SpecType.getScenarioTypes()) {
					if(!isDefined(scenario))
						removeReference(scenario, getSpec(SpecType.CURRENT_STATE).getValue());
				}
			}
			((SpecReferenceProperty<T>)getSpec(SpecType.CURRENT_STATE)).setReferenceValue(value);
			// After the swap, the same slots are registered for the new value; a null old or new
			// value triggers no hook.
			if(getSpec(SpecType.CURRENT_STATE).getValue() != null) { 
				addReference(SpecType.CURRENT_STATE, getSpec(SpecType.CURRENT_STATE).getValue());
				for(SpecType scenario : SpecType.getScenarioTypes()) {
					if(!isDefined(scenario))
						addReference(scenario, getSpec(SpecType.CURRENT_STATE).getValue());
				}
			}
			break;
		case SCENARIO_1:
		case SCENARIO_2:
			if(!isDefined(specType))
				throw new IllegalArgumentException(specType + " not defined");
			// A scenario with its own property touches only its own reference and leaves the
			// current state alone.
			if(getSpec(specType).getValue() != null)
				removeReference(specType, getSpec(specType).getValue());
			((SpecReferenceProperty<T>)getSpec(specType)).setReferenceValue(value);
			if(getSpec(specType).getValue() != null)
				addReference(specType, getSpec(specType).getValue());
			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}
	
	@Override
	public void init(SpecType specType) {
		switch (specType) {
		case SCENARIO_1:
		case SCENARIO_2:
			if(isDefined(specType))
				throw new IllegalArgumentException(specType + " already defined");
			SpecReferenceProperty<T> specProperty = new SpecReferenceProperty<>(specType);
			// The new scenario starts from the current state value, and setSpecProperty then
			// installs it as the scenario's own slot.
			specProperty.setReferenceValue(getValue(SpecType.CURRENT_STATE));
			setSpecProperty(specType, specProperty);
			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}
	
	@Override
	public void reset(SpecType specType) {
		switch (specType) {
		case SCENARIO_1:
		case SCENARIO_2:
			if(!isDefined(specType))
				throw new IllegalArgumentException(specType + " not defined");
			// Setting the value while the scenario's own property is still in place releases its
			// old reference and registers the current value under this scenario; only then is the
			// scenario pointed at the shared current state property.
			setValue(specType, getSpec(SpecType.CURRENT_STATE).getValue());
			// set spec afterwards!
			setSpecProperty(specType, getSpec(SpecType.CURRENT_STATE));
			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}

	public static class SpecReferenceProperty<V> extends SpecProperty<V> {
		public SpecReferenceProperty() {
			super();
		}

		public SpecReferenceProperty(SpecType specType) {
			super(specType);
		}

		/**
		 * Since setValue is blocked, this is the only way to change the value; the outer class
		 * calls it after handling the reference hooks.
		 */
		protected void setReferenceValue(V newValue) {
			super.setValue(newValue);
		}

		@Override
		public void setValue(V newValue) {
			throw new UnsupportedOperationException();
		}

	}
}
