/*
 * Keeps an entity list in two situations, INITIAL and SECOND, each a SituationListProperty whose
 * public value is a read-only wrapper around an ObservableArrayList that only this class changes.
 * Until SECOND is defined, the map holds the same property object under both keys, so one edit
 * shows in both situations. Once SECOND exists, each element's SituationState records how the two
 * lists differ: UNCHANGED means it is in both, ADDED means only in SECOND, and REMOVED means only
 * in INITIAL. The add and remove methods update these states and call the empty hooks
 * attachToParent, detachFromParent, addedTo and removedFrom, which subclasses can override.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.dirty.ParentDirty;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jgoodies.binding.list.ObservableList;

/** Implementation keeping value based on situations.
 * 
 * <p>in case not both situations are set, operations affect both situations
 * <ul>
 * 	<li><b>add (add new entity)</b></li>
 * 	<li><b>addReference (reference an existing entity)</b></li>
 * 	<li><b>remove (delete an existing entity)</b></li>
 * 	<li><b>removeReference (dereference an existing entity)</b></li>
 * 	<li><b>move (from to positions)</b></li>
 * 	<li><b>init (copy INITIAL list or start empty)</b>: SECOND is not defined</li>
 * 	<li><b>reset</b>: INITIAL takes over SECOND, or SECOND goes back to INITIAL</li>
 * </ul>
 * 
 * <p>
 * <b>List</b> should be a <b>ObservableList</b>
 * </p>
 * 
*/

@Observable
public class ObservableSituationListProperty<T extends AbstractPaceObject, P extends AbstractPaceObject> extends ObservableSituationProperty<ObservableList<T>> {

	/**
	 * Owner of the listed entities, set only through the constructors and exposed by getParent.
	 */
	@ParentDirty
	@Silent
	private P parent;
	
	public ObservableSituationListProperty() {
	}
	
	public ObservableSituationListProperty(P parent) {
		this(parent, false);
	}

	/**
	 * The map is filled before initDone runs, and addSecondSituation decides whether SECOND gets
	 * its own list or shares INITIAL's.
	 */
	public ObservableSituationListProperty(P parent, boolean addSecondSituation) {
		super(addSecondSituation);
		this.parent = parent;
		initDone();
	}

	@Override
	protected void init(boolean addSecondSituation) {
		map.put(SituationType.INITIAL, new SituationListProperty<T>(SituationType.INITIAL));
		((SituationListProperty<T>) map.get(SituationType.INITIAL)).setList(new ObservableArrayList<T>());
		if (addSecondSituation) {
			map.put(SituationType.SECOND, new SituationListProperty<T>(SituationType.SECOND));
			((SituationListProperty<T>) map.get(SituationType.SECOND)).setList(new ObservableArrayList<T>());
		} else {
			// SECOND points to the same SituationListProperty as INITIAL, so both situations read
			// and write a single list until init(SECOND) replaces it.
			map.put(SituationType.SECOND, map.get(SituationType.INITIAL));
		}
	}

	/**
	 * Empty hook: add calls it before a new entity enters a list, and it is skipped when the
	 * entity already belongs to the other situation.
	 */
	protected void attachToParent(T obj) {}
	
	protected void detachFromParent(T obj) {}

	/**
	 * Adds a new entity. The cast to SituationStatable means obj must implement it whenever its
	 * state is read or set.
	 */
	public void add(SituationType situationType, T obj) {
		switch (situationType) {
		case INITIAL:
			if (!isDefined(SituationType.INITIAL)) {
				throw new IllegalArgumentException(SituationType.INITIAL.name() + " not defined");
			}
			// An entity added to INITIAL after SECOND exists is not in SECOND, so it is marked
			// REMOVED (present only in INITIAL).
			if (isDefined(SituationType.SECOND)) {
				((SituationStatable)obj).setState(SituationState.REMOVED);
			}
			// A duplicate is not added to the list a second time, but the addedTo hooks below
			// still run.
			if (! getSituation(SituationType.INITIAL).getValue().contains(obj)) {
				attachToParent(obj);
				((SituationListProperty<T>) getSituation(SituationType.INITIAL)).getList().add(obj);
			}
			// With SECOND undefined the list is shared, so listeners of both situations are told
			// of the addition.
			addedTo(SituationType.INITIAL, obj);
			if (!isDefined(SituationType.SECOND)) {
				addedTo(SituationType.SECOND, obj);
			}
			break;
		case SECOND:
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			// State change when adding to SECOND: UNCHANGED becomes ADDED, REMOVED becomes
			// UNCHANGED, and ADDED throws. For example, an entity taken out of SECOND earlier
			// (REMOVED) comes back as UNCHANGED.
			if (SituationState.UNCHANGED.equals(((SituationStatable)obj).getState())) { // in case it does not exist in INITIAL
				((SituationStatable)obj).setState(SituationState.ADDED);
			} else if (SituationState.REMOVED.equals(((SituationStatable)obj).getState())) { // in case it exists in INITIAL
				((SituationStatable)obj).setState(SituationState.UNCHANGED);
			} else {
				throw new IllegalArgumentException("adding of object with " + ((SituationStatable)obj).getState() + " state to " + SituationType.SECOND + " situation not supported");
			}
			if (! getSituation(SituationType.SECOND).getValue().contains(obj)) {
				// Only an entity that is new in SECOND is attached. One going back to UNCHANGED is
				// already attached through INITIAL.
				if (SituationState.ADDED.equals(((SituationStatable)obj).getState())) {
					attachToParent(obj);
				}
				((SituationListProperty<T>) getSituation(SituationType.SECOND)).getList().add(obj);
			}
			addedTo(SituationType.SECOND, obj);
			break;
			
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}
	
	/**
	 * Like add, but for an entity that belongs elsewhere: no state changes and no attachToParent
	 * call. The INITIAL case does not check isDefined.
	 */
	public void addReference(SituationType situationType, T obj) {
		switch (situationType) {
		case INITIAL:
			if (! getSituation(SituationType.INITIAL).getValue().contains(obj)) {
				((SituationListProperty<T>) getSituation(SituationType.INITIAL)).getList().add(obj);
			}
			addedTo(SituationType.INITIAL, obj);
			if (!isDefined(SituationType.SECOND)) {
				addedTo(SituationType.SECOND, obj);
			}
			break;
		case SECOND:
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			if (! getSituation(SituationType.SECOND).getValue().contains(obj)) {
				((SituationListProperty<T>) getSituation(SituationType.SECOND)).getList().add(obj);
			}
			addedTo(SituationType.SECOND, obj);
			break;
			
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}

	/**
	 * Empty hook, called after each add or addReference and for SECOND when remove or reset gives
	 * an entity back to SECOND.
	 */
	protected void addedTo(SituationType situationType, T obj) {}

	@SuppressWarnings("unchecked")
	public void remove(SituationType situationType, T obj) {
		switch (situationType) {
		case INITIAL: // can be deleted and can be removed from an only INITIAL situation
			if (((SituationListProperty<T>) getSituation(SituationType.INITIAL)).getList().contains(obj)) {
				((SituationListProperty<T>) getSituation(SituationType.INITIAL)).getList().remove(obj);
				// The entity is detached only when no situation still holds it: SECOND is
				// undefined, or the entity was already taken out of SECOND (REMOVED).
				if (!isDefined(SituationType.SECOND) || SituationState.REMOVED.equals(((SituationStatable)obj).getState())) {
					detachFromParent(obj);
				}
			}
			removedFrom(SituationType.INITIAL, obj);
			// If SECOND still contains the entity, it now exists only there, so its state becomes
			// ADDED and SECOND listeners are told through addedTo.
			if (!isDefined(SituationType.SECOND)) {
				removedFrom(SituationType.SECOND, obj);
			} else if (isDefined(SituationType.SECOND) && !SituationState.REMOVED.equals(((SituationStatable)obj).getState())) {
				// removing from INITIAL situation, not entirely, so in addition also in the SECOND situation (as ADDED)
				((SituationStatable)obj).setState(SituationState.ADDED);
				addedTo(SituationType.SECOND, obj);
			}
			break;
		case SECOND: // can be deleted and can be removed from an only SECOND situation
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			// An entity that exists only in SECOND keeps ADDED. Any other becomes REMOVED, meaning
			// it now lives only in INITIAL.
			if (!SituationState.ADDED.equals(((SituationStatable)obj).getState())) {
				((SituationStatable)obj).setState(SituationState.REMOVED);
			}
			if (((SituationListProperty<T>) getSituation(SituationType.SECOND)).getList().contains(obj)) {
				((SituationListProperty<T>) getSituation(SituationType.SECOND)).getList().remove(obj);
				// Only an ADDED entity is detached, because it had no place in INITIAL. A REMOVED
				// one stays attached through INITIAL.
				if (SituationState.ADDED.equals(((SituationStatable)obj).getState())) {
					detachFromParent(obj);
				}
			}
			removedFrom(SituationType.SECOND, obj);
			break;
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}
	
	/**
	 * Removes a referenced entity from the chosen list without changing its state or calling
	 * detachFromParent. Removing an absent element changes nothing, but removedFrom is still
	 * called.
	 */
	@SuppressWarnings("unchecked")
	public void removeReference(SituationType situationType, T obj) {
		switch (situationType) {
		case INITIAL: 
			((SituationListProperty<T>) getSituation(SituationType.INITIAL)).getList().remove(obj);
			removedFrom(SituationType.INITIAL, obj);
			if (!isDefined(SituationType.SECOND)) {
				removedFrom(SituationType.SECOND, obj);
			}
			break;
		case SECOND:
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			((SituationListProperty<T>) getSituation(SituationType.SECOND)).getList().remove(obj);
			removedFrom(SituationType.SECOND, obj);
			break;
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}

	protected void removedFrom(SituationType situationType, T obj) {}
	
	/**
	 * Answers, without changing anything, whether remove would leave the entity in no situation,
	 * using the same tests remove uses when it calls detachFromParent.
	 */
	@SuppressWarnings("unchecked")
	public boolean canRemoveCompletely(SituationType situationType, T obj) {
		boolean canRemove = false;
		switch (situationType) {
		case INITIAL: // can be deleted
			if (!isDefined(SituationType.SECOND)) {
				canRemove = true;
			} else if (SituationState.REMOVED.equals(((SituationStatable)obj).getState())) {
				canRemove = true;
			}
			break;
		case SECOND: // can be deleted and can be removed
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			if (SituationState.ADDED.equals(((SituationStatable)obj).getState())) {
				canRemove = true;
			}
			break;
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
		return canRemove;
	}

	/**
	 * Moves obj to newIndex, counted in the list after obj is taken out. For example, in [a, b,
	 * c], moving a to 2 gives [b, c] and then [b, c, a]. With SECOND undefined the shared list
	 * moves in both situations.
	 */
	public void move(SituationType situationType, T obj, int newIndex) {
		if (SituationType.SECOND.equals(situationType) && !isDefined(SituationType.SECOND)) {
			throw new IllegalArgumentException(SituationType.SECOND + " not defined");
		}
		if (!getSituation(situationType).getValue().contains(obj)) {
			throw new IllegalArgumentException(obj + " is no element of " + situationType + " list");
		}
		((SituationListProperty<T>) getSituation(situationType)).getList().remove(obj);
		((SituationListProperty<T>) getSituation(situationType)).getList().add(newIndex, obj);
	}

	public P getParent() {
		return parent;
	}

	@Override
	public void init(SituationType situationType) {
		this.init(situationType, true);
	}

	/**
	 * Creates a separate SECOND list, either empty or filled with INITIAL's elements when
	 * basedOnInitial is true. It throws if SECOND is already defined, and it leaves element states
	 * unchanged.
	 */
	public void init(SituationType situationType, boolean basedOnInitial) {
		switch (situationType) {
		case SECOND:
			if (isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " already defined");
			}
			SituationListProperty<T> situationProperty = new SituationListProperty<T>(SituationType.SECOND);
			situationProperty.setList(new ObservableArrayList<T>());
			if (basedOnInitial) {
				situationProperty.getList().addAll(getSituation(SituationType.INITIAL).getValue());
			}
			setSituationProperty(SituationType.SECOND, situationProperty);
			break;
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}
	
	@Override
	public void reset(SituationType situationType) {
		switch (situationType) {
		case INITIAL:
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException("reset on " + SituationType.INITIAL + " only allowed when " + SituationType.SECOND + " is defined");
			}
			// INITIAL takes over SECOND's property object, so both keys then share one list and
			// INITIAL's old list is dropped.
			setSituationProperty(SituationType.INITIAL, getSituation(SituationType.SECOND));
			break;
		case SECOND:
			if (!isDefined(SituationType.SECOND)) {
				throw new IllegalArgumentException(SituationType.SECOND.name() + " not defined");
			}
			// A reset is refused while SECOND has ADDED entities, because they have no place in
			// INITIAL. The caller must first remove them from SECOND.
			for (AbstractPaceObject obj : getSituation(SituationType.SECOND).getValue()) { // check if no items exist in SECOND situation with ADDED state
				if ((obj instanceof SituationStatable) && SituationState.ADDED.equals(((SituationStatable)obj).getState())) {
					throw new IllegalArgumentException("first remove all " + SituationState.ADDED + " items from " + SituationType.SECOND + " list");
				}
			}
			// Each REMOVED entity in INITIAL is given back to SECOND: listeners hear addedTo, and
			// its state goes back to UNCHANGED.
			for (AbstractPaceObject obj : getSituation(SituationType.INITIAL).getValue()) { // go back to the original situation
				if ((obj instanceof SituationStatable) && SituationState.REMOVED.equals(((SituationStatable)obj).getState())) { // removed from SECOND situation, so added again to SECOND situation
					addedTo(SituationType.SECOND, (T) obj);
					((SituationStatable)obj).setState(SituationState.UNCHANGED);
				}
			}
			// After this, SECOND shares INITIAL's property again, so the list SECOND had is
			// dropped.
			setSituationProperty(SituationType.SECOND, getSituation(SituationType.INITIAL)); // SECOND situation shares the INITIAL situation again
			break;
		default:
			throw new IllegalArgumentException("situationType " + situationType + " not supported");
		}
	}

	/**
	 * Holds one situation's list. The outer class edits it through getList, and callers only ever
	 * get the read-only wrapper from getValue.
	 */
	public static final class SituationListProperty<V> extends SituationProperty<ObservableList<V>> {

		/**
		 * Read-only wrapper around the backing list. setList and initDone create it whenever there
		 * is a list, and getValue returns it.
		 */
		private ObservableList<V> unmodifyableValue; 

		
		public SituationListProperty() {
		}
		
		public SituationListProperty(SituationType situationType) {
			super(situationType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void initDone() {
			super.initDone();
			// The wrapper is rebuilt here only when a backing list is present. Without one,
			// getValue may return null.
			if (super.getValue() != null) {
				this.unmodifyableValue = new UnmodifiableObservableList<V>(super.getValue()); 
			}
		}

		/**
		 * Gives the outer class the editable backing list, which the public getValue does not
		 * expose.
		 */
		protected ObservableList<V> getList() {
			return super.getValue();
		}

		/**
		 * Sets the backing list and creates a new wrapper, so getValue always shows the list most
		 * recently set here.
		 */
		protected void setList(ObservableList<V> value) {
			super.setValue(value);
			this.unmodifyableValue = new UnmodifiableObservableList<V>(value);
		}
	
		/**
		 * Returns an unmodifiable view of the situation list.
		 * 
		 * @return the situation value
		 */
		@Override
		public ObservableList<V> getValue() {
			return unmodifyableValue;
		}

		/**
		 * Not supported; always throws an UnsupportedOperationException.
		 * 
		 * @param value	value to set
		 */
		@Override
		public void setValue(ObservableList<V> value) {
			// The list can be replaced only through setList, which keeps the wrapper in step with
			// the backing list.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Lists cannot be replaced from outside. They change only through add, remove, move, init and
	 * reset.
	 */
	@Override
	public void setValue(SituationType situationType, ObservableList<T> value) {
		throw new UnsupportedOperationException();
	}
}
