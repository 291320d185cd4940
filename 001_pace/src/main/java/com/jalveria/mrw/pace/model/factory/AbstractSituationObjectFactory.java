package com.jalveria.mrw.pace.model.factory;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.lang.ArrayUtils;

/**
 * Factory to easy handle tree hierarchie Objects in situation model<br>
 * Managing initializing in situation scope<br>
 * Listening to state change of added objects<br>
 * Depending on that state change situation scope will be initialized inside.
 * 
 * @param <T>
 */
public abstract class AbstractSituationObjectFactory<T extends AbstractPaceObject & SituationStatable>
		extends AbstractObjectFactory<T> implements PropertyChangeListener {

	private static final String PROPERTY_STATE = "state";

	/**
	 * The synchronizer is keyed to the same "state" property this factory listens to.
	 */
	private SituationPropertiesSynchronizer<T> situationPropertiesSynchronizer = new SituationPropertiesSynchronizer<T>(PROPERTY_STATE);

	/**
	 * Super runs first. After that the object is watched for state changes and registered with the
	 * synchronizer. beforeRemoveStateObjectCompletely undoes both steps.
	 */
	@Override
	protected void initInstanceBlocked(T object) {
		super.initInstanceBlocked(object);
		((JavaBean) object).addPropertyChangeListener(PROPERTY_STATE, this);
		situationPropertiesSynchronizer.register(object);
	}

	/**
	 * observable situation properties of bean T mapped to (state changes for properties of that bean will NOT be connected)
	 * <ul>
	 * <li>child-properties:<br>
	 * ObservableSituation<T> - T must implement SituationStatable
	 * <li>containment-properties:<br>
	 * ObservableSituationListProperty
	 * </ul>
	 * 
	 * @return property names
	 */
	protected String[] getSituationProperties() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	/**
	 * list properties mapped to ObservableSituationList<PROP_TYPE> of bean T mapped having a different factory for prop_type objects<br>
	 * (list state changes for properties of that bean will NOT be connected) <br>
	 * child-objects have to implement SituationStatable
	 * 
	 * @return property names
	 */
	protected String[] getSituationListProperties() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	/**
	 * if a list property of type different to the T has a different factory a factory for the type of property must be
	 * returned here
	 * 
	 * @param listProperty
	 *            property name which is represents a list with different object type than T
	 * @return situation object factory for the type of property
	 */
	protected AbstractSituationListObjectFactory<?> getSituationListObjectFactory(String listProperty) {
		// Any subclass that returns names from getSituationListProperties must override this,
		// because every reset or rollback of those lists calls it.
		throw new IllegalArgumentException("factory not defined for property \"" + listProperty);
	}

	/**
	 * Plain situation properties are initialised before list properties.
	 */
	protected void initSituation(SituationType situationType, T obj) {
		initSituationProperties(situationType, obj, getSituationProperties());
		initSituationProperties(situationType, obj, getSituationListProperties());
	}
	
	protected void resetSituation(SituationType situationType, T obj) {
		resetSituationProperties(situationType, obj, getSituationProperties());
		for (String listProperty : getSituationListProperties()) {
			resetSituationListProperty(situationType, obj, listProperty);
		}
	}

	protected void resetSituationListProperty(SituationType situationType, AbstractPaceObject obj, String listProperty) {
		ObservableSituationListProperty<?, ?> situationListProperty = (ObservableSituationListProperty<?, ?>) getObservableSituationProperty(obj, listProperty);
		// The loop runs backwards because removing through the list factory may shrink this list,
		// and a descending index keeps the remaining indices valid. INITIAL drops every item,
		// while SECOND drops only items in state ADDED.
		for (int i = situationListProperty.getSituation(situationType).getValue().size() - 1; i >= 0; i--) {
			AbstractPaceObject item = situationListProperty.getSituation(situationType).getValue()
					.get(i);
			// state ADDED means list is initialized with that object - so object and listEntry must be removed
			if (SituationType.INITIAL.equals(situationType) || SituationState.ADDED.equals(((SituationStatable)item).getState())) {
				getSituationListObjectFactory(listProperty).genericRemoveObjectBlocked(situationType, item);
			}
		}
		// Nested properties of the situation list are dropped before the situation itself is
		// reset.
		getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(
				situationListProperty.getSituation(situationType));
		situationListProperty.reset(situationType);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events for other property names are ignored. Formulas stay blocked for the whole
		// transition and are unblocked in finally.
		if (PROPERTY_STATE.equals(evt.getPropertyName())) {
			try {
				getFormulaFactory().getBlocker().getBlocker().run();
				T obj = (T) evt.getSource();
				// A null new or old state throws NullPointerException at the switch.
				switch ((SituationState) evt.getNewValue()) {
				case UNCHANGED:
					handleStateChangeToUnchangedEvent(obj, (SituationState) evt.getOldValue());
					break;
				case CHANGED:
					handleStateChangeToChangedEvent(obj, (SituationState) evt.getOldValue());
					break;
				case ADDED:
					handleStateChangeToAddedEvent(obj, (SituationState) evt.getOldValue());
					break;
				case REMOVED:
					handleStateChangeToRemovedEvent(obj, (SituationState) evt.getOldValue());
					break;
				default:
					throw new IllegalArgumentException("state " + evt.getNewValue() + " not supported");
				}
			} finally {
				getFormulaFactory().getBlocker().getUnBlocker().run();
			}
		}
	}

	/**
	 * Only CHANGED or REMOVED may go to UNCHANGED. Coming from REMOVED, the INITIAL list items are
	 * first added back to SECOND, and then SECOND is reset.
	 */
	protected void handleStateChangeToUnchangedEvent(T obj, SituationState oldState) {
		switch (oldState) {
		case CHANGED:
		case REMOVED:
			if (SituationState.REMOVED.equals(oldState)) {
				for (String listProperty : getSituationListProperties()) {
					ObservableSituationListProperty<AbstractPaceObject, ?> situationListProperty = (ObservableSituationListProperty<AbstractPaceObject, ?>) getObservableSituationProperty(obj, listProperty);
					for (AbstractPaceObject item : situationListProperty.getSituation(SituationType.INITIAL).getValue()) {
						situationListProperty.add(SituationType.SECOND, item);
					}
				}
			}
			resetSituation(SituationType.SECOND, obj);
			break;
		default:
			throw new IllegalArgumentException("changing " + oldState + " to " + SituationState.UNCHANGED
					+ " not supported");
		}
	}

	/**
	 * Coming from UNCHANGED, changes to SECOND lists are rolled back, SECOND is initialised, and
	 * every INITIAL list item is removed from SECOND. Coming from CHANGED, SECOND is reset first
	 * and then the UNCHANGED path runs once.
	 */
	protected void handleStateChangeToRemovedEvent(T obj, SituationState oldState) {
		switch (oldState) {
		case UNCHANGED:
			/*
			 * roll back changes made at this object's second situation lists
			 */
			rollbackSecondSituationListPropertiesBlocked(obj);
			initSituation(SituationType.SECOND, obj);
			for (String listProperty : getSituationListProperties()) {
				ObservableSituationListProperty<AbstractPaceObject, ?> situationListProperty = (ObservableSituationListProperty<AbstractPaceObject, ?>) getObservableSituationProperty(obj, listProperty);
				for (AbstractPaceObject item : situationListProperty.getSituation(SituationType.INITIAL).getValue()) {
					situationListProperty.remove(SituationType.SECOND, item);
				}
			}
			break;
		case CHANGED:
			resetSituation(SituationType.SECOND, obj);
			handleStateChangeToRemovedEvent(obj, SituationState.UNCHANGED);
			break;
		default:
			throw new IllegalArgumentException("changing " + oldState + " to " + SituationState.REMOVED
					+ " not supported");
		}
	}

	/**
	 * ADDED cannot become CHANGED, and neither can CHANGED itself.
	 */
	protected void handleStateChangeToChangedEvent(T obj, SituationState oldState) {
		switch (oldState) {
		case UNCHANGED:
		case REMOVED:
			initSituation(SituationType.SECOND, obj);
			break;
		default:
			throw new IllegalArgumentException("changing " + oldState + " to " + SituationState.CHANGED
					+ " not supported");
		}

	}

	/**
	 * Coming from UNCHANGED, SECOND is initialised before INITIAL is reset. Coming from CHANGED,
	 * SECOND already exists, so only INITIAL is reset.
	 */
	protected void handleStateChangeToAddedEvent(T obj, SituationState oldState) {
		switch (oldState) {
		case UNCHANGED:
			initSituation(SituationType.SECOND, obj);
			resetSituation(SituationType.INITIAL, obj);
			break;
		case CHANGED:
			resetSituation(SituationType.INITIAL, obj);
			break;
		default:
			throw new IllegalArgumentException("changing " + oldState + " to " + SituationState.ADDED
					+ " not supported");
		}
	}

	/**
	 * The state goes back to UNCHANGED while this factory still listens, so the listener is
	 * removed only after that change.
	 */
	protected void beforeRemoveStateObjectCompletely(T obj) {
		if (SituationState.CHANGED.equals(obj.getState()) || SituationState.REMOVED.equals(obj.getState())) {
			obj.setState(SituationState.UNCHANGED);
		}
		((JavaBean) obj).removePropertyChangeListener(PROPERTY_STATE, this);
		situationPropertiesSynchronizer.unregister(obj);
		getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(obj);
	}

	@Override
	public void rollbackSecondSituationBlocked(T obj) {
		// The state is set before the list properties are rolled back.
		obj.setState(SituationState.UNCHANGED);
		rollbackSecondSituationListPropertiesBlocked(obj);
	}

	private void rollbackSecondSituationListPropertiesBlocked(T obj) {
		for (String listProperty : getSituationListProperties()) {
			rollbackSecondSituationListBlocked((AbstractSituationListObjectFactory) getSituationListObjectFactory(listProperty),
					(ObservableSituationListProperty) getObservableSituationProperty(obj,
							listProperty));
		}
	}
	
	@Override
	public void setFormulaFactory(FormulaFactory formulaFactory) {
		super.setFormulaFactory(formulaFactory);
		// formulaFactory must not be null, because its collaborators are passed straight on to the
		// synchronizer.
		situationPropertiesSynchronizer.setNestedPropertyFactory(formulaFactory.getNestedPropertyFactory());
		situationPropertiesSynchronizer.setVariableMapFactory(formulaFactory.getVariableMapFactory());
		situationPropertiesSynchronizer.setVariableResolver(formulaFactory.getVariableResolver());
	}

	public SituationPropertiesSynchronizer<T> getSituationPropertiesSynchronizer() {
		return situationPropertiesSynchronizer;
	}
	
}
