/*
 * Holds, for each situation (INITIAL and SECOND), an ObservableSpecProperty keeping one value per
 * spec type, and reads or writes values by situation plus spec type. The constructor fills the map
 * through the two-argument init after the superclass constructor, whose one-argument init hook is
 * a no-op here. init(SECOND) splits a shared situation by moving non-current spec values into
 * SECOND, and reset(SECOND) copies them back into INITIAL before the superclass reset.
 * Whole-situation getValue and setValue are disabled, and SituationSpecProperty takes its value
 * only through setSpecProperty.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;

import java.util.Collections;
import java.util.List;

public class ObservableSituationSpecProperty<T> extends ObservableSituationProperty<ObservableSpecProperty<T>> {
	
	public ObservableSituationSpecProperty() {
		this(false, false);
	}

	public ObservableSituationSpecProperty(boolean addSecondSituation) {
		this(addSecondSituation, false);
	}

	public ObservableSituationSpecProperty(boolean addSecondSituation, boolean addScenarioProperties) {
		super(addSecondSituation);
		// Dispatches to a subclass override of this init when one exists, so a subclass that needs
		// its own fields set first can make this call a no-op.
		this.init(addSecondSituation, addScenarioProperties);
		initDone();
	}
	
	/* Skip init */
	@Override
	protected void init(boolean addSecondSituation) { }
	
	/* Really init */
	protected void init(boolean addSecondSituation, boolean addScenarioProperties) {
		this.map.put(SituationType.INITIAL, new SituationSpecProperty<T>(SituationType.INITIAL));
		((SituationSpecProperty<T>) this.map.get(SituationType.INITIAL)).setSpecProperty(new ObservableSpecProperty<T>(addScenarioProperties));
		if (addSecondSituation) {
			this.map.put(SituationType.SECOND, new SituationSpecProperty<T>(SituationType.SECOND));
			((SituationSpecProperty<T>) this.map.get(SituationType.SECOND)).setSpecProperty(new ObservableSpecProperty<T>(addScenarioProperties));
		}
		else {
			// Without a second situation, SECOND maps to the same SituationSpecProperty as
			// INITIAL, so both keys share one object.
			this.map.put(SituationType.SECOND, this.getSituation(SituationType.INITIAL));
		}
	}
	
	@Override
	public void init(SituationType situationType) {
		switch (situationType) {
		case SECOND:
			// Only SECOND can be defined, and only once; any other situation type throws.
			if (this.isDefined(SituationType.SECOND)) throw new IllegalArgumentException(SituationType.SECOND.name() + " already defined");
			SituationSpecProperty<T> secondProperty = new SituationSpecProperty<T>(SituationType.SECOND);
			secondProperty.setSpecProperty(new ObservableSpecProperty<T>());
			for (SpecType specType : this.getSituation(situationType).getValue().getDefinedSpecTypes()) {
				if (SpecType.CURRENT_STATE.equals(specType)) {
					// CURRENT_STATE keeps a separate property on each side; SECOND's receives
					// INITIAL's current value.
					secondProperty.getValue().getSpec(specType).setValue(this.getSituation(SituationType.INITIAL).getValue().getSpec(specType).getValue());
				}
				else {
					// Another spec type moves to SECOND as a new property with INITIAL's value,
					// and INITIAL's slot is replaced by its CURRENT_STATE property; for example,
					// with CURRENT_STATE = a and another type = b, SECOND reads a and b while
					// INITIAL reads a for both.
					SpecProperty<T> specProperty = new SpecProperty<T>(specType);
					specProperty.setValue(this.getSituation(SituationType.INITIAL).getValue().getSpec(specType).getValue());
					secondProperty.getValue().setSpecProperty(specType, specProperty);
					this.getSituation(SituationType.INITIAL).getValue().setSpecProperty(specType, this.getSituation(SituationType.INITIAL).getValue().getSpec(SpecType.CURRENT_STATE));
				}
			}
			this.setSituationProperty(SituationType.SECOND, secondProperty);
			break;
			
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}		
	}
	
	@Override
	public void reset(SituationType situationType) {
		if (SituationType.SECOND.equals(situationType)) {
			if (!this.isDefined(SituationType.SECOND)) throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			// For SECOND, each non-current value of SECOND is copied into a new property on
			// INITIAL, so INITIAL holds those values in its own properties before super.reset
			// runs.
			for (SpecType specType : this.getSituation(situationType).getValue().getDefinedSpecTypes()) {
				if (!SpecType.CURRENT_STATE.equals(specType)) {
					SpecProperty<T> specProperty = new SpecProperty<T>(specType);
					specProperty.setValue(this.getSituation(SituationType.SECOND).getValue().getSpec(specType).getValue());
					this.getSituation(SituationType.INITIAL).getValue().setSpecProperty(specType, specProperty);
				}
			}
		}
		super.reset(situationType);
	}

	/**
	 * Whole-situation access is blocked; callers must name a spec type through the overloads that
	 * take one.
	 */
	@Override
	public ObservableSpecProperty<T> getValue(SituationType situationType) {
		throw new UnsupportedOperationException();
	}

	public T getValue(SituationType situationType, SpecType specType) {
		return this.getSituation(situationType).getValue().getSpec(specType).getValue();
	}

	@Override
	public void setValue(SituationType situationType, ObservableSpecProperty<T> value) {
		throw new UnsupportedOperationException();
	}

	public void setValue(SituationType situationType, SpecType specType, T value) {
		this.getSituation(situationType).getValue().getSpec(specType).setValue(value);
	}
	
	public List<SpecType> getDefinedSpecTypes(SituationType situationType) {
		// Returns an empty list when the situation has no spec property.
		return this.getSituation(situationType).getValue() != null ? this.getSituation(situationType).getValue().getDefinedSpecTypes() : Collections.<SpecType>emptyList();
	}

	public boolean isDefined(SituationType situationType, SpecType specType) {
		// An undefined situation never reports CURRENT_STATE as defined; other spec types are
		// answered by whatever situation is stored under that key.
		if (!this.isDefined(situationType) && SpecType.CURRENT_STATE.equals(specType)) return false;
		return this.getSituation(situationType).getValue().isDefined(specType);
	}

	/**
	 * Situation entry whose spec property can be set only through setSpecProperty, as used by the
	 * init code of this class and its list subclass; the public setValue throws.
	 */
	public static final class SituationSpecProperty<V> extends SituationProperty<ObservableSpecProperty<V>> {
		public SituationSpecProperty() {
			super();
		}

		public SituationSpecProperty(SituationType situationType) {
			super(situationType);
		}

		protected void setSpecProperty(ObservableSpecProperty<V> value) {
			super.setValue(value);
		}

		@Override
		public void setValue(ObservableSpecProperty<V> value) {
			throw new UnsupportedOperationException();
		}
	}
}
