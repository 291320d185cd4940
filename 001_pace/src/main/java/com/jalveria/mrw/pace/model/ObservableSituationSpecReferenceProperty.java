/*
 * Holds per-situation, per-spec values that can be changed only through this class, so that each
 * change can be reported through the addReference and removeReference hooks. Each situation
 * (INITIAL and, optionally, SECOND) holds an ObservableSpecReferenceProperty. Its CURRENT_STATE
 * entry may also stand for the scenario entries. When SECOND or a scenario is not set up
 * separately, its map slot points at the same object as INITIAL or CURRENT_STATE. setValue drops
 * references for the old value, writes the new one through setReferenceValue, and then adds
 * references for it, once for each slot that shares the written object. init splits shared slots
 * apart, and reset folds them back together.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;

import java.util.List;

/**
 * T is the referenced value type and P is the owner type returned by getOwner. Because
 * addReference and removeReference are empty here, reference bookkeeping happens only in a class
 * that overrides them.
 */
public class ObservableSituationSpecReferenceProperty<T,P> extends ObservableSituationSpecProperty<T> {

	/**
	 * Stays null when the no-argument constructor is used; otherwise it is assigned only after the
	 * superclass constructor has returned.
	 */
	@Silent
	private P owner = null;

	public ObservableSituationSpecReferenceProperty () {}
	
	public ObservableSituationSpecReferenceProperty (P owner) {
		this (owner, false, false);
	}

	public ObservableSituationSpecReferenceProperty (P owner, boolean addSecondSituation) {
		this (owner, addSecondSituation, false);
	}

	public ObservableSituationSpecReferenceProperty (P owner, boolean addSecondSituation, boolean addScenarioProperties) {
		super (addSecondSituation, addScenarioProperties);
		this.owner = owner;
		initDone ();
	}
	
	@Override
	protected void init (boolean addSecondSituation, boolean addScenarioProperties) {
		// INITIAL gets its own situation. SECOND gets a second one only when addSecondSituation is
		// true; otherwise it is given the very same object, so reads and writes through SECOND
		// reach INITIAL until init(SECOND) splits them.
		map.put (SituationType.INITIAL, new SituationSpecProperty<T> (SituationType.INITIAL));
		((SituationSpecProperty<T>) map.get(SituationType.INITIAL)).setSpecProperty(new ObservableSpecReferenceProperty<T> (this, addScenarioProperties));
		if (addSecondSituation) {
			map.put (SituationType.SECOND, new SituationSpecProperty<T> (SituationType.SECOND));
			((SituationSpecProperty<T>) map.get(SituationType.SECOND)).setSpecProperty(new ObservableSpecReferenceProperty<T> (this, addScenarioProperties));
		} else {
			map.put (SituationType.SECOND, getSituation (SituationType.INITIAL));
		}
	}
	
	protected P getOwner () {
		return owner;
	}
	
	/**
	 * Empty hook, called by setValue and reset each time a non-null value enters or leaves a
	 * situation/spec slot.
	 */
	protected void addReference (SituationType situationType, SpecType specType, T value) {
	}

	protected void removeReference (SituationType situationType, SpecType specType, T value) {}

	@Override
	public void setValue (SituationType situationType, SpecType specType, T value) {
		// A scenario write to an undefined SECOND is sent to INITIAL, because SECOND then shares
		// INITIAL's object. A CURRENT_STATE write to an undefined SECOND is not redirected and
		// fails in the SECOND case below.
		if (!SpecType.CURRENT_STATE.equals(specType) && SituationType.SECOND.equals(situationType) && !isDefined (SituationType.SECOND)) {
			situationType = SituationType.INITIAL;
		}
		switch (situationType) {
		case INITIAL:
			if (!isDefined (SituationType.INITIAL)) {
				throw new IllegalArgumentException (SituationType.INITIAL.name () + " not defined");
			} else {
				// References of the old value are dropped before the write. A null old value has
				// none, so nothing is removed.
				if (getValue (SituationType.INITIAL, specType) != null) {
					removeReference (SituationType.INITIAL, specType, getValue (SituationType.INITIAL, specType));
					// A scenario that is not defined separately aliases CURRENT_STATE, so changing
					// the current state also changes that scenario, and the scenario's reference
					// must move as well.
					if (SpecType.CURRENT_STATE.equals(specType)) {
						for (SpecType scenario : SpecType.getScenarioTypes()) {
							if (!getSituation (situationType).getValue().isDefined(scenario)) {
								removeReference (SituationType.INITIAL, scenario, getValue (SituationType.INITIAL, specType));
							}
						}
					}
					// With SECOND sharing INITIAL's object, the value is also visible under
					// SECOND. Example: with SECOND and the scenarios shared, changing the current
					// state from a to b calls removeReference with a for INITIAL and SECOND, each
					// with CURRENT_STATE and each shared scenario; addReference then repeats the
					// same calls with b.
					if (!isDefined (SituationType.SECOND)) {
						removeReference (SituationType.SECOND, specType, getValue (SituationType.INITIAL, specType));
						if (SpecType.CURRENT_STATE.equals(specType)) {
							for (SpecType scenario : SpecType.getScenarioTypes()) {
								if (!getSituation (situationType).getValue().isDefined(scenario)) {
									removeReference (SituationType.SECOND, scenario, getValue (SituationType.INITIAL, specType));
								}
							}
						}
					}
				}
				((SpecReferenceProperty<T>) getSituation (SituationType.INITIAL).getValue().getSpec(specType)).setReferenceValue(value);
				// The write above uses setReferenceValue because the public setter throws.
				// References are added for the new value only when it is not null.
				if (getValue (SituationType.INITIAL, specType) != null) {
					addReference (SituationType.INITIAL, specType, getValue (SituationType.INITIAL, specType));
					if (SpecType.CURRENT_STATE.equals(specType)) {
						for (SpecType scenario : SpecType.getScenarioTypes()) {
							if (!getSituation (situationType).getValue().isDefined(scenario)) {
								addReference (SituationType.INITIAL, scenario, getValue (SituationType.INITIAL, specType));
							}
						}
					}
					if (!isDefined (SituationType.SECOND)) {
						addReference (SituationType.SECOND, specType, getValue (SituationType.INITIAL, specType));
						if (SpecType.CURRENT_STATE.equals(specType)) {
							for (SpecType scenario : SpecType.getScenarioTypes()) {
								if (!getSituation (situationType).getValue().isDefined(scenario)) {
									addReference (SituationType.SECOND, scenario, getValue (SituationType.INITIAL, specType));
								}
							}
						}
					}
				}
			}
		break;
		case SECOND:
			// Only a CURRENT_STATE write can arrive here with SECOND undefined, because the
			// redirect at the top already turned scenario writes into INITIAL writes.
			if (!isDefined (SituationType.SECOND) && SpecType.CURRENT_STATE.equals(specType)) {
				throw new IllegalArgumentException (SituationType.SECOND.name () + " not defined");
			} else {
				// Same remove, write and add sequence as for INITIAL, but limited to SECOND's own
				// slots, since SECOND's object is not shared back into INITIAL.
				if (getValue (SituationType.SECOND, specType) != null) {
					removeReference (SituationType.SECOND, specType, getValue (SituationType.SECOND, specType));
					if (SpecType.CURRENT_STATE.equals(specType)) {
						for (SpecType scenario : SpecType.getScenarioTypes()) {
							if (!getSituation (situationType).getValue().isDefined(scenario)) {
								removeReference (SituationType.SECOND, scenario, getValue (SituationType.SECOND, specType));
							}
						}
					}
				}
				((SpecReferenceProperty<T>) getSituation (SituationType.SECOND).getValue().getSpec(specType)).setReferenceValue(value);
				if (getValue (SituationType.SECOND, specType) != null) {
					addReference (SituationType.SECOND, specType, getValue (SituationType.SECOND, specType));
					if (SpecType.CURRENT_STATE.equals(specType)) {
						for (SpecType scenario : SpecType.getScenarioTypes()) {
							if (!getSituation (situationType).getValue().isDefined(scenario)) {
								addReference (SituationType.SECOND, scenario, getValue (SituationType.SECOND, specType));
							}
						}
					}
				}
			}
		break;
		default:
			throw new IllegalArgumentException ("situationType " + situationType + " not supported");

		}
	}

	@Override
	public void init (SituationType situationType) {
		switch (situationType) {
		case SECOND:
			if (isDefined (SituationType.SECOND)) {
				throw new IllegalArgumentException (SituationType.SECOND.name () + " already defined");
			}
			SituationSpecProperty<T> propSecond = new SituationSpecProperty<T> (SituationType.SECOND);
			// The new situation starts with its scenarios aliased to its own current state; the
			// loop below gives a scenario its own property only when INITIAL defined it
			// separately.
			propSecond.setSpecProperty (new ObservableSpecReferenceProperty<T> (this, false));
			// When SECOND was set up as shared in init, the SECOND slot still holds INITIAL's
			// object until setSituationProperty below, so this loop walks INITIAL's defined spec
			// types.
			for (SpecType type : getSituation (situationType).getValue ().getDefinedSpecTypes ()) {
				if (SpecType.CURRENT_STATE.equals(type)) {
					((SpecReferenceProperty<T>) propSecond.getValue ().getSpec (type)).setReferenceValue (getSituation (SituationType.INITIAL).getValue ().getSpec (type).getValue ());
				} else {
					// A separately defined scenario moves to SECOND: its value is copied first,
					// and then INITIAL's slot is pointed back at INITIAL's CURRENT_STATE property.
					// Reading before reassigning is what keeps the scenario's value.
					SpecReferenceProperty<T> property = new SpecReferenceProperty<T> (type);
					property.setReferenceValue (getSituation (SituationType.INITIAL).getValue ().getSpec (type).getValue ());
					propSecond.getValue ().setSpecProperty (type, property);
					getSituation (SituationType.INITIAL).getValue ().setSpecProperty (type, getSituation (SituationType.INITIAL).getValue ().getSpec(SpecType.CURRENT_STATE));
				}
			}
			// Every copy in this method goes through setReferenceValue, so addReference and
			// removeReference are not called here.
			setSituationProperty (SituationType.SECOND, propSecond);
			break;
		default:
			throw new IllegalArgumentException ("situationType " + situationType + " not supported");
		}
	}

	@Override
	public void reset (SituationType situationType) {
		switch (situationType) {
		case INITIAL:
			if (!isDefined (SituationType.INITIAL)) {
				throw new IllegalArgumentException (SituationType.INITIAL.name () + " not defined");
			} else {
				// Clearing each defined type through setValue fires removeReference for the old
				// values. INITIAL then takes SECOND's situation object, so SECOND's values become
				// the initial ones.
				for (SpecType type : getSituation (situationType).getValue ().getDefinedSpecTypes ()) {
					setValue (SituationType.INITIAL, type, null);
				}
				setSituationProperty (situationType, getSituation (SituationType.SECOND));
			}
		break;
		case SECOND:
			if (!isDefined (SituationType.SECOND)) {
				throw new IllegalArgumentException (SituationType.SECOND.name () + " not defined");
			} else {
				// SECOND's scenario values are kept by copying them into new properties on
				// INITIAL. SECOND's current state is discarded, and SECOND is then made to share
				// INITIAL's object.
				for (SpecType type : getSituation (situationType).getValue ().getDefinedSpecTypes ()) {
					if (!SpecType.CURRENT_STATE.equals(type)) {
						SpecReferenceProperty<T> property = new SpecReferenceProperty<T> (type);
						property.setReferenceValue (getSituation (SituationType.SECOND).getValue ().getSpec (type).getValue ());
						getSituation (SituationType.INITIAL).getValue ().setSpecProperty (type, property);
					}
				}	
				// References move from SECOND's old current state to the value SECOND shows after
				// it starts sharing INITIAL. The first loop checks scenarios on the old SECOND
				// situation; the second loop checks them on the shared one.
				if (getValue (SituationType.SECOND, SpecType.CURRENT_STATE) != null) {
					removeReference (SituationType.SECOND, SpecType.CURRENT_STATE, getValue (SituationType.SECOND, SpecType.CURRENT_STATE));
					for (SpecType scenario : SpecType.getScenarioTypes()) {
						if (!getSituation (situationType).getValue().isDefined(scenario)) {
							removeReference (SituationType.SECOND, scenario, getValue (SituationType.SECOND, SpecType.CURRENT_STATE));
						}
					}
				}
				setSituationProperty (SituationType.SECOND, getSituation (SituationType.INITIAL));
				if (getValue (SituationType.SECOND, SpecType.CURRENT_STATE) != null) {
					addReference (SituationType.SECOND, SpecType.CURRENT_STATE, getValue (SituationType.SECOND, SpecType.CURRENT_STATE));
					for (SpecType scenario : SpecType.getScenarioTypes()) {
						if (!getSituation (situationType).getValue().isDefined(scenario)) {
							addReference (SituationType.SECOND, scenario, getValue (SituationType.SECOND, SpecType.CURRENT_STATE));
						}
					}
				}
			}
		break;
		default:
			throw new IllegalArgumentException ("situationType " + situationType + " not supported");
		}
	}

	/**
	 * Spec map of one situation. It keeps a link to the enclosing property so that resetting a
	 * scenario runs through the outer setValue and fires the reference hooks.
	 */
	public final static class ObservableSpecReferenceProperty<V> extends ObservableSpecProperty<V> {	
		
		private ObservableSituationSpecReferenceProperty<V,?> situationSpecReference = null;

		public ObservableSpecReferenceProperty () {}
		
		public ObservableSpecReferenceProperty (ObservableSituationSpecReferenceProperty<V,?> situationSpecReference, boolean addScenarioProperties) {
			super (addScenarioProperties);
			this.situationSpecReference = situationSpecReference;
		}
		
		@Override
		protected void init (boolean addScenarioProperties) {
			// Without addScenarioProperties, both scenario slots hold the CURRENT_STATE property
			// object itself, so the three read and change together.
			map.put (SpecType.CURRENT_STATE, new SpecReferenceProperty<V> (SpecType.CURRENT_STATE));
			if (addScenarioProperties) {
				map.put (SpecType.SCENARIO_1, new SpecReferenceProperty<V> (SpecType.SCENARIO_1));
				map.put (SpecType.SCENARIO_2, new SpecReferenceProperty<V> (SpecType.SCENARIO_2));
			} else {
				map.put (SpecType.SCENARIO_1, map.get(SpecType.CURRENT_STATE));
				map.put (SpecType.SCENARIO_2, map.get(SpecType.CURRENT_STATE));
			}			
		}
		
		@Override
		public void init (SpecType specType) {
			switch (specType) {
			case SCENARIO_1:
			case SCENARIO_2:
				if (isDefined (specType)) {
					throw new IllegalArgumentException (specType + " already defined");
				}
				// The new scenario starts with the current-state value. It is set directly, so no
				// hook fires.
				SpecReferenceProperty<V> property = new SpecReferenceProperty<V> (specType);
				property.setReferenceValue (getValue (SpecType.CURRENT_STATE));
				setSpecProperty (specType, property);
				break;
			default:
				throw new IllegalArgumentException ("specType " + specType + " not supported");
			}
		}

		@Override
		public void reset (SpecType specType) {
			switch (specType) {
			case SCENARIO_1:
			case SCENARIO_2:
				if (!isDefined (specType)) {
					throw new IllegalArgumentException (specType + " not defined");
				}
				// The scenario is first set to the current-state value through the outer setValue,
				// which moves its references; only then is the slot aliased back to CURRENT_STATE.
				// SECOND is targeted whenever it is defined.
				if (situationSpecReference.isDefined(SituationType.SECOND)) {
					situationSpecReference.setValue(SituationType.SECOND, specType, getSpec (SpecType.CURRENT_STATE).getValue ());
				} else {
					situationSpecReference.setValue(SituationType.INITIAL, specType, getSpec (SpecType.CURRENT_STATE).getValue ());
				}
				setSpecProperty (specType, getSpec (SpecType.CURRENT_STATE));
				break;
			default:
				throw new IllegalArgumentException ("specType " + specType + " not supported");
			}	
		}
	}

	/**
	 * Read-only from outside: the public setValue throws UnsupportedOperationException, so values
	 * change only through setReferenceValue, which the enclosing classes call.
	 */
	public final static class SpecReferenceProperty<V> extends SpecProperty<V> {
 
		public SpecReferenceProperty () {}
		
		public SpecReferenceProperty (SpecType type) {
			super (type);
		}

		protected void setReferenceValue (V value) {
			super.setValue(value);
		}
		
		@Override
		public void setValue (V value) {
			throw new UnsupportedOperationException ();
		}
		
	}

}
