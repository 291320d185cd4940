package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.beans.Observable;
import com.jgoodies.binding.list.ObservableList;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * A convenient way to set a visible state on a number of components.
 * 
 * 
 */
public class ComponentStateAdapter implements PropertyChangeListener, Disposable {

	/** The resetState() method will actually apply the visible yes/no */
	private final StateApplier stateApplier;

	/**
	 * Enum that knows how to set the state of a component (according to the
	 * state value model)
	 * 
	 */
	public static enum StateApplier {
		/**
		 * Hides or shows each component through setVisible, with true meaning shown.
		 */
		VISIBLE {

			@Override
			protected void applyState(boolean state, JComponent component) {
				component.setVisible(state);
			}
		},
		/**
		 * Enables or disables each component, with true meaning enabled.
		 */
		ENABLED {

			@Override
			protected void applyState(boolean state, JComponent component) {
				boolean oldState = component.isEnabled();
				component.setEnabled(state);
				// Returns early unless the component was disabled and stays disabled. In that case
				// setEnabled changes nothing and fires no event, so the "enabled" listeners are
				// called directly with old and new values both false.
				if (oldState || state) {
					return;
				}
				PropertyChangeEvent event = new PropertyChangeEvent(component,
						"enabled", oldState, state);
				for (PropertyChangeListener propertyChangeListener : component
						.getPropertyChangeListeners("enabled")) {
					propertyChangeListener.propertyChange(event);
				}
			}
		},
		/**
		 * Each component must be an EmptyableComponent, or the cast throws ClassCastException. A
		 * state of true means not empty, so setEmpty(false) is called.
		 */
		NON_EMPTY {

			@Override
			protected void applyState(boolean state, JComponent component) {
				((EmptyableComponent) component).setEmpty(!state);
			}
		};

		/**
		 * This method will do the actual work to set the given state on the
		 * component
		 * 
		 * @param state
		 *            yes/no
		 * @param component
		 *            on which to apply
		 */
		protected abstract void applyState(boolean state, JComponent component);

	}

	/**
	 * This is a private copy of the caller's collection. addComponent can add to it even when the
	 * caller passed an immutable list such as Collections.emptyList() or a singleton.
	 */
	private final Collection<JComponent> components;
	private final ValueModel stateValueModel;
	private final boolean invertValue;
	private boolean disabled;

	/**
	 * Sets the given components to not be visible or disabled depending on the
	 * value of the given value model.
	 * 
	 * Set disabled=true if the adapter should never do anything
	 * 
	 * @param stateApplier
	 *            how to apply the state
	 * @param components
	 *            components to set disabled state on
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 * @param invertValue
	 *            if true, when the stateValueModel's value is true, the
	 *            component is disabled/hidden.
	 * @param disabled
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Collection<? extends JComponent> components,
			ValueModel stateValueModel, boolean invertValue, boolean disabled) {
		this.components = new ArrayList<JComponent>(components);
		this.stateValueModel = stateValueModel;
		this.invertValue = invertValue;
		this.disabled = disabled;
		this.stateApplier = stateApplier;
		// The current value is applied before listening, so the components match the model as soon
		// as construction ends. The listener then keeps them in sync.
		resetState();
		stateValueModel.addValueChangeListener(this);
	}

	/**
	 * Sets the given components to not be visible or disabled depending on the
	 * value of the given value model.
	 * 
	 * 
	 * @param stateApplier
	 *            how to apply the state
	 * @param components
	 *            components to set disabled state on
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 * @param invertValue
	 *            if true, when the stateValueModel's value is true, the
	 *            component is disabled/hidden.
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Collection<? extends JComponent> components,
			ValueModel stateValueModel, boolean invertValue) {
		this(stateApplier, components, stateValueModel, invertValue, false);
	}

	/**
	 * Sets the given components to not be visible or disabled depending on the
	 * value of the given value model.
	 * 
	 * 
	 * @param stateApplier
	 *            how to apply the state
	 * @param components
	 *            components to set disabled state on
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Collection<? extends JComponent> components,
			ValueModel stateValueModel) {
		this(stateApplier, components, stateValueModel, false);
	}

	/**
	 * Sets the given components to not be visible or disabled depending on the
	 * value of the given value model.
	 * 
	 * @param stateApplier
	 *            how to apply the state
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			ValueModel stateValueModel) {
		// No components are controlled until addComponent or addComponents is called.
		this(stateApplier, Collections.<JComponent> emptyList(),
				stateValueModel);
	}

	/**
	 * Sets the given components to not be visible or disabled depending on the
	 * value of the given value model.
	 * 
	 * @param stateApplier
	 *            how to apply the state
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 * @param invertValue
	 *            if true, when the stateValueModel's value is true, the
	 *            component is disabled/hidden.
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			ValueModel stateValueModel, boolean invertValue) {
		this(stateApplier, Collections.<JComponent> emptyList(),
				stateValueModel, invertValue);
	}

	/**
	 * 
	 * @param component
	 *            component to set disabled state on
	 * @param stateValueModel
	 *            when the value model holds a Boolean Type with value false,
	 *            the components will not be visible/disabled
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			JComponent component, ValueModel stateValueModel) {
		this(stateApplier, Collections.singleton(component), stateValueModel);
	}

	/**
	 * Sets the given components to not be visible or disabled depending on
	 * whether the given property of the observable is empty.
	 * 
	 * @param components
	 *            components to set disabled state on
	 * @param observable
	 *            the bean holding the property
	 * @param property
	 *            of the Observable
	 * @param whenEmpty
	 *            passed on to the IsEmptyAdapter
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Collection<? extends JComponent> components,
			Observable observable, String property, boolean whenEmpty) {
		this(stateApplier, components, new IsEmptyAdapter(observable, property,
				whenEmpty));
	}

	/**
	 * Sets the given components to not be visible or disabled depending on
	 * whether the given property of the observable is empty.
	 * 
	 * @param components
	 *            components to set disabled state on
	 * @param observable
	 *            the bean holding the property
	 * @param property
	 *            of the Observable
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Collection<? extends JComponent> components,
			Observable observable, String property) {
		this(stateApplier, components, observable, property, true);
	}

	/**
	 * Sets all components (none) to not be visible or disabled depending on
	 * whether the given property of the observable is empty.
	 * 
	 * @param observable
	 *            the bean holding the property
	 * @param property
	 *            of the Observable
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			Observable observable, String property) {
		this(stateApplier, Collections.<JComponent> emptyList(), observable,
				property);
	}

	/**
	 * Sets the given component to not be visible or disabled depending on
	 * whether the given property of the observable is empty.
	 * 
	 * @param component
	 *            component to set disabled state on
	 * @param observable
	 *            the bean holding the property
	 * @param property
	 *            of the Observable
	 * @param whenEmpty
	 *            passed on to the IsEmptyAdapter
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			JComponent component, Observable observable, String property,
			boolean whenEmpty) {
		this(stateApplier, Collections.singleton(component), observable,
				property, whenEmpty);
	}

	/**
	 * Sets the given component to not be visible or disabled depending on
	 * whether the given property of the observable is empty.
	 * 
	 * @param component
	 *            component to set disabled state on
	 * @param observable
	 *            the bean holding the property
	 * @param property
	 *            of the Observable
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			JComponent component, Observable observable, String property) {
		this(stateApplier, component, observable, property, true);
	}

	/**
	 * Sets the given component to not be visible or disabled depending on
	 * whether the given observable list is empty.
	 * 
	 * @param component
	 *            component to set disabled state on
	 * @param observable
	 *            the list to watch
	 * @param whenEmpty
	 *            passed on to the IsEmptyAdapter
	 * 
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			JComponent component, ObservableList<?> observable,
			boolean whenEmpty) {
		this(stateApplier, Arrays.asList(component),
				new IsEmptyAdapter((ObservableList) observable, whenEmpty));
	}

	/**
	 * Sets the given component to not be visible or disabled depending on
	 * whether the given observable list is empty.
	 * 
	 * @param component
	 *            component to set disabled state on
	 * @param observable
	 *            the list to watch
	 */
	public ComponentStateAdapter(StateApplier stateApplier,
			JComponent component, ObservableList<?> observable) {
		this(stateApplier, component, observable, true);
	}

	/**
	 * Allows to add more components controlled by this adapter.
	 * 
	 * @param component
	 * @param moreComponents
	 */
	public void addComponent(JComponent component, JComponent... moreComponents) {
		// This add does not reset the state itself. The resetState at the end of addComponents
		// applies it to this component as well, even when moreComponents is empty.
		components.add(component);
		addComponents(Arrays.asList(moreComponents));
	}

	/**
	 * Allows to add more components controlled by this adapter.
	 * 
	 * @param components
	 */
	public void addComponents(Collection<? extends JComponent> components) {
		this.components.addAll(components);
		resetState();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		resetState();
	}

	/**
	 * Applies the current model value to every component. The value is inverted first if
	 * invertValue is set.
	 */
	private void resetState() {
		Object state = stateValueModel.getValue();
		// When the adapter is disabled, or the value is null or not a Boolean, nothing is changed.
		// The components keep whatever state they last had.
		if (disabled || !(state instanceof Boolean)) {
			return;
		}
		boolean newState = (Boolean) state;
		// Example: a model value of true with invertValue set applies false, which hides or
		// disables the components.
		if (invertValue) {
			newState = !newState;
		}
		for (JComponent component : components) {
			Log.debug(this, "Setting " + stateApplier + " to " + newState
					+ " on component " + component);
			stateApplier.applyState(newState, component);
		}
	}

	/**
	 * Enables/disables this ComponentStateAdapter.
	 * 
	 * @param disabled
	 */
	public void setDisabled(boolean disabled) {
		// Re-enabling applies the current value at once. Disabling leaves the components in their
		// present state.
		this.disabled = disabled;
		resetState();
	}

	/**
	 * Releases any listeners held by this listener
	 */
	@Override
	public void cleanupAndDisconnect() {
		// After this call, changes to the value model no longer reach the adapter, and there are
		// no components left to update.
		stateValueModel.removeValueChangeListener(this);
		components.clear();
	}

	/**
	 * @return the stateApplier
	 */
	public StateApplier getStateApplier() {
		return stateApplier;
	}
}
