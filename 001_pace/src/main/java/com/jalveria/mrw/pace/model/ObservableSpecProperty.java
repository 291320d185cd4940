/*
 * Holds one value per SpecType in an enum map. CURRENT_STATE always has its own SpecProperty, and
 * each scenario either shares that same object or owns a separate one. A scenario counts as
 * defined only when its entry is its own, which isDefined detects by comparing the entry's spec
 * type with the key. init(SpecType) splits a scenario off, starting from the current value, and
 * reset joins it back. Both go through setSpecProperty, which announces the swap as a "spec(NAME)"
 * property change. Reads and writes go through the entry for the key, so a write to an aliased
 * scenario lands in the current state.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.formula.NonApplicableForParentLink;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@Observable
public class ObservableSpecProperty<T> extends AbstractPaceObject implements NonApplicableForParentLink,Disposable {
	/**
	 * Aliased scenarios point to the very same object as CURRENT_STATE, so object identity carries
	 * meaning here.
	 */
	@Silent
	protected Map<SpecType, SpecProperty<T>> map = new EnumMap<SpecType, SpecProperty<T>>(SpecType.class);

	public ObservableSpecProperty() {
		this(false);
	}

	public ObservableSpecProperty(boolean addScenarioProperties) {
		init(addScenarioProperties);
		initDone();
	}

	@Override
	public void initDone() {
		// If map holds another Map implementation, it is turned back into an EnumMap and any
		// entries are copied over.
		if (!(map instanceof EnumMap)) {
			if (map.isEmpty()) {
				map = new EnumMap<SpecType, SpecProperty<T>>(SpecType.class);
			} else {
				map = new EnumMap<SpecType, SpecProperty<T>>(map);
			}
		}
		super.initDone();
	}

	protected void init(boolean addScenarioProperties) {
		map.put(SpecType.CURRENT_STATE, new SpecProperty<T>(SpecType.CURRENT_STATE));
		if (addScenarioProperties) {
			map.put(SpecType.SCENARIO_1, new SpecProperty<T>(SpecType.SCENARIO_1));
			map.put(SpecType.SCENARIO_2, new SpecProperty<T>(SpecType.SCENARIO_2));
		} else {
			// Aliasing leaves both scenarios undefined until init(SpecType) is called.
			map.put(SpecType.SCENARIO_1, map.get(SpecType.CURRENT_STATE));
			map.put(SpecType.SCENARIO_2, map.get(SpecType.CURRENT_STATE));
		}
	}

	protected void setSpecProperty(SpecType specType, SpecProperty<T> specProperty) {
		SpecProperty<T> oldSpecProperty = map.get(specType);
		map.put(specType, specProperty);
		// Old and new are the SpecProperty objects, not their values; for example,
		// init(SCENARIO_1) fires "spec(SCENARIO_1)" with the current-state entry as the old value.
		PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, "spec(" + specType.toString() + ")", oldSpecProperty, specProperty);
		// Listeners are called directly: first every general listener, then those registered for
		// this property name. The cast requires the instance to be a JavaBean at runtime.
		for (PropertyChangeListener listener : ((JavaBean) this).getPropertyChangeListeners()) {
			listener.propertyChange(propertyChangeEvent);
		}
		for (PropertyChangeListener listener : ((JavaBean) this).getPropertyChangeListeners(propertyChangeEvent.getPropertyName())) {
			listener.propertyChange(propertyChangeEvent);
		}
	}

	public void init(SpecType specType) {
		switch (specType) {
		case SCENARIO_1:
		case SCENARIO_2:
			if (isDefined(specType)) {
				throw new IllegalArgumentException(specType + " already defined");
			}
			final SpecProperty<T> specProperty = new SpecProperty<T>(specType);
			// The scenario starts with the same value object as the current state, not a copy of
			// its contents.
			specProperty.setValue(getValue(SpecType.CURRENT_STATE));

			setSpecProperty(specType, specProperty);
			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}

	public void reset(SpecType specType) {
		switch (specType) {
		case SCENARIO_1:
		case SCENARIO_2:
			if (!isDefined(specType)) {
				throw new IllegalArgumentException(specType + " not defined");
			}
			// Re-aliases the scenario to the current-state entry and drops its own value.
			setSpecProperty(specType, getSpec(SpecType.CURRENT_STATE));

			break;
		default:
			throw new IllegalArgumentException("specType " + specType + " not supported");
		}
	}

	public SpecProperty<T> getSpec(SpecType specType) {
		if (map != null) {
			return map.get(specType);
		} else {
			return null;
		}
	}

	public SpecProperty<T> getSpec(String specType) {
		if (map != null) {
			// valueOf throws IllegalArgumentException for a name that is not a SpecType constant.
			return getSpec(SpecType.valueOf(specType));
		} else {
			return null;
		}
	}

	public T getValue(SpecType specType) {
		return getSpec(specType).getValue();
	}

	public void setValue(SpecType specType, T value) {
		// On an undefined scenario, this writes into the current-state entry that the scenario
		// aliases.
		getSpec(specType).setValue(value);
	}

	public boolean isDefined(SpecType specType) {
		// CURRENT_STATE always passes once init has run; a scenario passes only when its entry
		// carries its own spec type.
		if (getSpec(specType) == null || !specType.equals(getSpec(specType).getSpecType())) {
			return false;
		}
		return true;
	}

	public List<SpecType> getDefinedSpecTypes() {
		List<SpecType> result = new ArrayList<SpecType>();
		for (SpecType specType : SpecType.values()) {
			if (isDefined(specType)) {
				result.add(specType);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("[");
		builder.append(SpecType.CURRENT_STATE.toString() + ":" + map.get(SpecType.CURRENT_STATE).getValue());
		for (SpecType specType : new SpecType[] {SpecType.SCENARIO_1, SpecType.SCENARIO_2}) {
			builder.append("|");
			// An aliased scenario's entry reports CURRENT_STATE and prints as idem, for example
			// [CURRENT_STATE:5|SCENARIO_1:idem|SCENARIO_2:7].
			if (map.get(specType).getSpecType().equals(SpecType.CURRENT_STATE)) {
				builder.append(specType + ":idem");
			} else {
				builder.append(specType + ":" + map.get(specType).getValue());
			}
		}
		builder.append("]");
		return builder.toString();
	}

	@Override
	public void cleanupAndDisconnect() {
		for (SpecType specType : SpecType.values()) {
			// Every key is visited, so an entry shared with aliased scenarios gets cleanup called
			// once per key.
			getSpec(specType).cleanup();
		}
		cleanup();
	}
}
