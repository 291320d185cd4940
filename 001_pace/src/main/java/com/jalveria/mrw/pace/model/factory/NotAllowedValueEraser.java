/*
 * Listens for property changes and, on each event, reads one named property of the changed object,
 * unwraps situation and spec wrappers according to the variable map for that property, and
 * compares the result with the list an AllowedValueFactory returns. A value not in that list is
 * replaced, with the single allowed value when a spec other than the current state has exactly
 * one, otherwise with null. PropertyInfo carries the source, the names, the variable map and its
 * situation and spec types to the factory. The reflection failures listed in the catch clauses are
 * logged rather than thrown.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class NotAllowedValueEraser<OBJECTTYPE, PROPERTYTYPE> implements PropertyChangeListener {

	private AllowedValueFactory<OBJECTTYPE, PROPERTYTYPE> allowedValueFactory;
	
	private Class<OBJECTTYPE> objectClass;
	
	private String propertyName;
	
	/**
	 * Supplies the permitted values for one event; it is called with a fresh PropertyInfo each
	 * time and queried again when a replacement is chosen, so repeated calls for the same info
	 * should give the same list.
	 */
	public interface AllowedValueFactory<OBJECTTYPE, PROPERTYTYPE> {
		
		public List<PROPERTYTYPE> getAllowedValues(PropertyInfo<OBJECTTYPE> info);
	}
	
	public static class PropertyInfo<OBJECTTYPE> {
		
		private final OBJECTTYPE source;
		
		private final String propertyName;
		
		private final String simplifiedPropertyName;
		
		private final SituationType situationType;
		
		private final SpecType specType;
		
		private final VariableMapFactory.VariableMap variableMap;
		
		/**
		 * Resolves the descriptor once: its first property name is used for reading, and the
		 * variable map found for it decides the situation and spec types, which the listener
		 * treats as possibly null.
		 */
		private PropertyInfo(OBJECTTYPE source, String propertyName) {
			super();
			this.propertyName = propertyName;
			this.source = source;
			
			PropertyDescriptor descriptor = new PropertyDescriptor(source, propertyName);
			this.simplifiedPropertyName = descriptor.getFirstPropertyName();
			
			this.variableMap = VariableMapUtils.getVariableMapForProperty(descriptor);
			this.situationType = VariableMapUtils.getSituationType(variableMap);
			this.specType = VariableMapUtils.getSpecType(variableMap);
		}

		public OBJECTTYPE getSource() {
			return source;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public String getSimplifiedPropertyName() {
			return simplifiedPropertyName;
		}

		public SituationType getSituationType() {
			return situationType;
		}

		public SpecType getSpecType() {
			return specType;
		}

		public VariableMapFactory.VariableMap getVariableMap() {
			return variableMap;
		}
		
		/**
		 * True only when both stored types equal the arguments; the arguments must be non-null
		 * because equals is called on them, while a null stored type simply yields false.
		 */
		public boolean isSituationSpec(SituationType situation, SpecType spec) {
			if (!isSituation(situation) || !isSpec(spec)) {
				return false;
			} else {
				return true;
			}
		}

		public boolean isSituation(SituationType situation) {
			return situation.equals(getSituationType());
		}

		public boolean isSpec(SpecType spec) {
			return spec.equals(getSpecType());
		}
	}
	
	public NotAllowedValueEraser(Class<OBJECTTYPE> objectClass, String propertyName, AllowedValueFactory<OBJECTTYPE, PROPERTYTYPE> allowedValueFactory) {
		super();
		this.objectClass = objectClass;
		this.propertyName = propertyName;
		this.allowedValueFactory = allowedValueFactory;
	}

	public Class<OBJECTTYPE> getObjectClass() {
		return objectClass;
	}

	public String getPropertyName() {
		return propertyName;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		OBJECTTYPE source;
		
		// For a NestedProperty event the check runs on the object that the NestedProperty returns
		// from getSource, not on the holder itself.
		if (evt.getSource() instanceof NestedProperty) {
			source = (OBJECTTYPE) ((NestedProperty) evt.getSource()).getSource();
		} else {
			source = (OBJECTTYPE) evt.getSource();
		}
		
		try {
			PropertyInfo<OBJECTTYPE> propertyInfo = new PropertyInfo<OBJECTTYPE>(source, propertyName);
			// Reads through the descriptor's first property name, while any replacement below is
			// written through the full propertyName.
			Object value = PropertyUtils.getNestedProperty(source, propertyInfo.getSimplifiedPropertyName());
			
			if (propertyInfo.getSituationType() != null || propertyInfo.getSpecType() != null) {
				// Peels wrappers until a plain value remains, so a situation property whose chosen
				// situation holds a spec property is unwrapped twice; an undefined situation or
				// spec ends the check without changing anything.
				while (value instanceof ObservableSituationProperty || value instanceof ObservableSpecProperty) {
					if (value instanceof ObservableSituationProperty) {
						if (!((ObservableSituationProperty) value).isDefined(propertyInfo.getSituationType())) {
							// if undefined -> don't even try to check this situation property
							return;
						}
						
						value = ((ObservableSituationProperty)value).getSituation(propertyInfo.getSituationType()).getValue();
					}
					
					if (value instanceof ObservableSpecProperty) {
						if (!((ObservableSpecProperty) value).isDefined(propertyInfo.getSpecType())) {
							// if undefined -> don't even try to check this spec property
							return;
						}
						
						value = ((ObservableSpecProperty) value).getSpec(propertyInfo.getSpecType()).getValue();
					}
				}
			}
	
			boolean allowed = false;
			
			// A null value is never allowed, and the factory is not consulted for it.
			if (value != null) {
				for (PROPERTYTYPE allowedValue : allowedValueFactory.getAllowedValues(propertyInfo)) {
					// compared with equals
					if (value.equals(allowedValue)) {
						allowed = true;
						break;
					}
				}
			}
			
			if (!allowed) {
				if (Log.isDebugEnabled(this)) {
					Log.debug(this, value + " not allowed for property " + propertyName + 
												" " + ToStringBuilder.reflectionToString(source, ToStringStyle.MULTI_LINE_STYLE));
				}
				// With a spec type other than CURRENT_STATE and exactly one allowed value, that
				// value is written even when the current value is null; otherwise only a non-null
				// value is cleared, so a null already in place is left alone.
				if (propertyInfo.getSpecType() != null && !SpecType.CURRENT_STATE.equals(propertyInfo.getSpecType()) && allowedValueFactory.getAllowedValues(propertyInfo).size() == 1) {
					// if there is only 1 allowed value for this property, take it
					PropertyUtils.setProperty(source, propertyName, allowedValueFactory.getAllowedValues(propertyInfo).get(0));
				} else if (value != null) {
					PropertyUtils.setProperty(source, propertyName, null);
				}
			}
		} catch (IllegalAccessException e) {
			Log.error(this, e, 	"Could not get property " + propertyName + " on object of class " + 
								((source == null)? "null" : source.getClass()));
		} catch (InvocationTargetException e) {
			Log.error(this, e, 	"Could not get property " + propertyName + " on object of class " + 
								((source == null)? "null" : source.getClass()));
		} catch (NoSuchMethodException e) {
			Log.error(this, e, 	"Could not get property " + propertyName + " on object of class " + 
								((source == null)? "null" : source.getClass()));
		} catch (NestedNullException e) {
			Log.error(this, e, 	"Could not get property " + propertyName + " on object of class " + 
								((source == null)? "null" : source.getClass()));
		} catch (IllegalArgumentException e) {
			Log.error(this, e, 	"Could not get allowed values for " + propertyName + " on object of class " + 
								((source == null)? "null" : source.getClass()));
		}
	}

}
