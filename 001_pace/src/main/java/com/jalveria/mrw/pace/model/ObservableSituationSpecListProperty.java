/*
 * Keeps list-valued spec properties per situation, where each spec type of INITIAL and SECOND
 * holds an ObservableList of T and every list spec made here is built with the parent P. The
 * superclass constructor calls the two-argument init, which does nothing here because parent is
 * only assigned afterwards; the three-argument init then fills the map. init and reset move spec
 * lists between INITIAL and SECOND. add, remove and move reach a situation's list through an
 * ObservableSpecListProperty cast, and add and remove are wrapped by the attach and detach hooks.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jgoodies.binding.list.ObservableList;

public class ObservableSituationSpecListProperty<T extends AbstractPaceObject, P extends AbstractPaceObject> extends
		ObservableSituationSpecProperty<ObservableList<T>>{

	/**
	 * Parent handed to each ObservableSpecListProperty created here, including the one made later
	 * by init(SituationType).
	 */
	@Silent
	private P parent;
	
	public ObservableSituationSpecListProperty(){
		super();
	}

	public ObservableSituationSpecListProperty(P parent) {
		this(parent, false);
	}

	public ObservableSituationSpecListProperty(P parent, boolean addSecondSituation) {
		this(parent, addSecondSituation, false);
	}

	/**
	 * parent is assigned before the three-argument init so the list specs receive it; initDone is
	 * then called after the superclass constructor has made its own call.
	 */
	public ObservableSituationSpecListProperty(P parent, boolean addSecondSituation, boolean addScenarioProperties) {
		super(addSecondSituation, addScenarioProperties);
		this.parent = parent;
		init(addSecondSituation, addScenarioProperties, parent);
		initDone();
	}
	

	/* Skip init */
	@Override
	protected void init(boolean addSecondSituation, boolean addScenarioProperties) { }
	
	/* Really init */
	protected void init(boolean addSecondSituation, boolean addScenarioProperties, P parent) {
		// INITIAL always gets its own list spec property built with the parent.
		SituationSpecProperty<ObservableList<T>> initialProperty = new SituationSpecProperty<ObservableList<T>>(SituationType.INITIAL); 
		this.map.put(SituationType.INITIAL, initialProperty);
		initialProperty.setSpecProperty(new ObservableSpecListProperty<T, P>(parent, addScenarioProperties));
		
		if (addSecondSituation) {
			SituationSpecProperty<ObservableList<T>> secondProperty = new SituationSpecProperty<ObservableList<T>>(SituationType.SECOND); 
			this.map.put(SituationType.SECOND, secondProperty);
			secondProperty.setSpecProperty(new ObservableSpecListProperty<T, P>(parent, addScenarioProperties));
		}
		else {
			// Without a second situation, SECOND is stored as the same object as INITIAL, so both
			// keys read and write the same lists until init(SECOND) splits them.
			this.map.put(SituationType.SECOND, this.map.get(SituationType.INITIAL));
		}
	}
	
	/**
	 * Hook run by add before the object is added to the list; it does nothing in this class.
	 */
	protected void attachToParent(T obj) {
		
	}
	
	/**
	 * Hook run by remove after the object is removed from the list; it does nothing in this class.
	 */
	protected void detachFromParent(T obj) {
		
	}

	@Override
	public void init(SituationType situationType) {
		switch (situationType) {
		case SECOND:
			// Only SECOND can be defined, and only once; any other situation type throws in the
			// default branch.
			if (this.isDefined(SituationType.SECOND)) throw new IllegalArgumentException(SituationType.SECOND.name() + " already defined");
			SituationSpecProperty<ObservableList<T>> secondProperty = new SituationSpecProperty<ObservableList<T>>(SituationType.SECOND);
			// Unlike the constructor path, this list spec is built without addScenarioProperties.
			secondProperty.setSpecProperty(new ObservableSpecListProperty<T, P>(parent));
			// Iterates the spec types of the entry currently under SECOND, which, before
			// definition, may be the INITIAL situation shared under both keys.
			for (SpecType specType : this.getSituation(situationType).getValue().getDefinedSpecTypes()) {
				// CURRENT_STATE is skipped, so SECOND keeps whatever its new list spec property
				// started with.
				if (SpecType.CURRENT_STATE.equals(specType)) continue;
				ObservableSpecListProperty.SpecListProperty<T> specProperty = new ObservableSpecListProperty.SpecListProperty<T>(specType);
				// Each other type's list from INITIAL is set on a new spec in SECOND, and
				// INITIAL's slot for that type then points at INITIAL's CURRENT_STATE property, so
				// afterwards INITIAL reads its current-state list for every non-current type.
				specProperty.setList(((ObservableSpecListProperty.SpecListProperty<T>) (this.getSituation(SituationType.INITIAL).getValue()).getSpec(specType)).getList());
				secondProperty.getValue().setSpecProperty(specType, specProperty);
				(this.getSituation(SituationType.INITIAL).getValue()).setSpecProperty(specType, (this.getSituation(SituationType.INITIAL).getValue()).getSpec(SpecType.CURRENT_STATE));
			}
			this.setSituationProperty(SituationType.SECOND, secondProperty);
			break;
			
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}		
	}

	@Override
	public void reset(SituationType situationType) {
		// Both branches need the chosen situation's CURRENT_STATE list to be empty; this check
		// runs before the defined checks, and the message names SECOND even when INITIAL is reset.
		if (this.getSituation(situationType).getValue().getSpec(SpecType.CURRENT_STATE).getValue().size() > 0) throw new IllegalArgumentException("first remove all items from " + SituationType.SECOND + " - " + SpecType.CURRENT_STATE + " list");
		if (SituationType.INITIAL.equals(situationType)) {
			if (!this.isDefined(SituationType.SECOND)) throw new IllegalArgumentException("reset on " + SituationType.INITIAL + " only allowed when " + SituationType.SECOND + " is defined");
			// Resetting INITIAL makes SECOND's situation serve under both keys.
			this.setSituationProperty(SituationType.INITIAL, this.getSituation(SituationType.SECOND));
		}
		else {
			if (!this.isDefined(SituationType.SECOND)) throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			// Resetting SECOND copies each non-current list from SECOND into new spec properties
			// on INITIAL, then stores INITIAL under SECOND; no super.reset is called here.
			for (SpecType specType : this.getSituation(situationType).getValue().getDefinedSpecTypes()) {
				if (SpecType.CURRENT_STATE.equals(specType)) continue;
				ObservableSpecListProperty.SpecListProperty<T> specProperty = new ObservableSpecListProperty.SpecListProperty<T>(specType);
				specProperty.setList(((ObservableSpecListProperty.SpecListProperty<T>) (this.getSituation(SituationType.SECOND).getValue()).getSpec(specType)).getList());
				this.getSituation(SituationType.INITIAL).getValue().setSpecProperty(specType, specProperty);
			}
			this.setSituationProperty(SituationType.SECOND, this.getSituation(SituationType.INITIAL));
		}
	}
	
	public void add(SituationType situationType, SpecType specType, T obj) {
		// The cast below relies on the situation holding an ObservableSpecListProperty, as the
		// three-argument init and init(SECOND) install.
		this.attachToParent(obj);
		((ObservableSpecListProperty<T, ?>) this.getSituation(situationType).getValue()).add(specType, obj);
	}
	
	public void remove(SituationType situationType, SpecType specType, T obj) {
		((ObservableSpecListProperty<T, ?>) this.getSituation(situationType).getValue()).remove(specType, obj);
		// Runs only after the remove call returns, so if that call throws the object is not
		// detached.
		this.detachFromParent(obj);
	}
	
	/**
	 * Delegates to the situation's list spec to place obj at newIndex within the specType list.
	 */
	public void move(SituationType situationType, SpecType specType, T obj, int newIndex) {
		((ObservableSpecListProperty<T, ?>) this.getSituation(situationType).getValue()).move(specType, obj, newIndex);
	}
	
	public P getParent() {
		return parent;
	}
}
