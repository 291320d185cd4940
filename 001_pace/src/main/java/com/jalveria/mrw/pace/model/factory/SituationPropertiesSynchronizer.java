/*
 * Attaches listeners to each registered bean so that INITIAL values of the configured paths are
 * copied to their SECOND paths. register resolves every path twice and listens on the INITIAL
 * nested property. A second listener on the bean's state property copies all paths when the state
 * becomes UNCHANGED. The listeners are kept per bean in an identity map, which lets unregister
 * detach them; register and unregister synchronise on the instance. The nested property factory,
 * variable map factory and variable resolver must be set before register is called.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Keeps the SECOND situation of configured properties equal to the INITIAL one while a
 * registered bean's state is UNCHANGED. The properties are paths holding the variable
 * %situationType%, for example "price.situation(%situationType%).value"; they are resolved once
 * for INITIAL and once for SECOND. A change of the INITIAL value of an unchanged bean is copied to
 * SECOND, and so is every INITIAL value when the state property returns to UNCHANGED. Beans in
 * another state keep their own SECOND values.
 */
public class SituationPropertiesSynchronizer<T extends AbstractPaceObject & SituationStatable> {

	/**
	 * Name of the bean property whose change events carry the new SituationState as the new value.
	 */
	private final String statePropertyName;
	/**
	 * Empty until setProperties is called, and register does nothing while it stays empty.
	 */
	private List<String> properties = Collections.emptyList();
	private NestedPropertyFactory nestedPropertyFactory;
	private VariableMapFactory variableMapFactory;
	private VariableResolver variableResolver;
	/**
	 * Identity keys keep equal but distinct beans apart. Each list holds one Registration per
	 * path, followed by the state listener's Registration.
	 */
	private final Map<T, List<Registration>> registrations = new IdentityHashMap<T, List<Registration>>();

	public SituationPropertiesSynchronizer(String statePropertyName) {
		this.statePropertyName = statePropertyName;
	}

	/**
	 * Sets the property paths to synchronise; they apply to beans registered afterwards.
	 */
	public void setProperties(List<String> properties) {
		// The list is copied, so later changes to the caller's list have no effect; a null list
		// throws NullPointerException.
		this.properties = new ArrayList<String>(properties);
	}

	public synchronized void register(final T bean) {
		// Registering the same bean again is a no-op, so its listeners are never added twice.
		if (properties.isEmpty() || registrations.containsKey(bean)) {
			return;
		}
		final List<Registration> beanRegistrations = new ArrayList<Registration>();
		for (String property : properties) {
			// Both paths are resolved once against this bean here, and the listeners reuse the
			// resulting strings.
			final String initialPath = resolve(property, bean, SituationType.INITIAL);
			final String secondPath = resolve(property, bean, SituationType.SECOND);
			// Only the INITIAL property is observed; it is kept in the Registration so its
			// listener can be removed later.
			final NestedProperty initial = nestedPropertyFactory.getNestedProperty(bean, initialPath);
			PropertyChangeListener listener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The state is checked when the event fires, so a bean that was already
					// changed keeps its own SECOND value.
					if (SituationState.UNCHANGED.equals(bean.getState())) {
						copy(bean, initialPath, secondPath);
					}
				}
			};
			((JavaBean) initial).addPropertyChangeListener(listener);
			// Both paths are stored so the state listener can copy every configured path.
			beanRegistrations.add(new Registration(initial, listener, initialPath, secondPath));
		}
		PropertyChangeListener stateListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only a change to UNCHANGED copies anything, judged by the event's new value.
				if (SituationState.UNCHANGED.equals(evt.getNewValue())) {
					for (Registration registration : beanRegistrations) {
						copy(bean, registration.initialPath, registration.secondPath);
					}
				}
			}
		};
		((JavaBean) bean).addPropertyChangeListener(statePropertyName, stateListener);
		// A null nested property marks this entry as the state listener for unregister.
		beanRegistrations.add(new Registration(null, stateListener, null, null));
		registrations.put(bean, beanRegistrations);
	}

	public synchronized void unregister(T bean) {
		// Removing first means an unknown or already unregistered bean returns without effect.
		List<Registration> beanRegistrations = registrations.remove(bean);
		if (beanRegistrations == null) {
			return;
		}
		for (Registration registration : beanRegistrations) {
			// Entries with a null nested property were added on the bean's state property; the
			// others were added on the INITIAL nested property.
			if (registration.nestedProperty == null) {
				((JavaBean) bean).removePropertyChangeListener(statePropertyName, registration.listener);
			} else {
				((JavaBean) registration.nestedProperty).removePropertyChangeListener(registration.listener);
			}
		}
	}

	private String resolve(String property, T bean, SituationType situationType) {
		// The singleton variable map binds SITUATION_TYPE to the given situation for the resolver.
		return variableResolver.resolveVariables(property, bean, variableMapFactory.getSingletonVariableMap(VariableMapUtils.SITUATION_TYPE, situationType));
	}

	private void copy(T bean, String initialPath, String secondPath) {
		// Both nested properties are looked up fresh on each copy instead of reusing the
		// registered one.
		Object value = nestedPropertyFactory.getNestedProperty(bean, initialPath).getValue();
		NestedProperty second = nestedPropertyFactory.getNestedProperty(bean, secondPath);
		// The value is written only when the two differ (null-safe), so an equal SECOND value is
		// not set again.
		if (!ObjectUtils.equals(second.getValue(), value)) {
			second.setNestedValue(value);
		}
	}

	public void setNestedPropertyFactory(NestedPropertyFactory nestedPropertyFactory) {
		this.nestedPropertyFactory = nestedPropertyFactory;
	}

	public void setVariableMapFactory(VariableMapFactory variableMapFactory) {
		this.variableMapFactory = variableMapFactory;
	}

	public void setVariableResolver(VariableResolver variableResolver) {
		this.variableResolver = variableResolver;
	}

	/**
	 * One per added listener; nestedProperty and the paths are null for the state listener.
	 */
	private static final class Registration {
		private final NestedProperty nestedProperty;
		private final PropertyChangeListener listener;
		private final String initialPath;
		private final String secondPath;

		private Registration(NestedProperty nestedProperty, PropertyChangeListener listener, String initialPath, String secondPath) {
			this.nestedProperty = nestedProperty;
			this.listener = listener;
			this.initialPath = initialPath;
			this.secondPath = secondPath;
		}
	}
}
