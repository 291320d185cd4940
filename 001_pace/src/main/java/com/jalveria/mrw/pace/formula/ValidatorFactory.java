package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;
import com.jalveria.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps every Validator per validated object, grouped by the unique id of the VariableMap it was
 * created with, so one object can hold the same validator names once per variable set.
 */
public class ValidatorFactory {

	/**
	 * Validated object -> VariableMap unique id -> validators. Keys are matched by equals/hashCode
	 * of the object.
	 */
	private Map<Object, Map<Long, Set<Validator>>> validators = new HashMap<Object, Map<Long, Set<Validator>>>();
	
	private NestedPropertyFactory nestedPropertyFactory = null;

	
	private VariableResolver variableResolver = null;

	public Validator createValidator(String validationOkPropertyName, ValidationValueModel valueModel) {
		// The property name is resolved against the value model's source and variables first, so
		// variableResolver must be set before the first call.
		Validator validator = new Validator(nestedPropertyFactory, variableResolver.resolveVariables(validationOkPropertyName, valueModel.getSource(), valueModel.getVariables()), valueModel);
		putValidator(valueModel.getVariables(), validator);
		return validator;
	}
	
	/**
	 * Registered under validator.getObject(), not under the value model's source. The set ignores
	 * a second add of an equal validator.
	 */
	private void putValidator(VariableMapFactory.VariableMap variables, Validator validator) {
		Object object = validator.getObject();
		
		Map<Long, Set<Validator>> map = validators.get(object);
		if(map == null) {
			map = new HashMap<Long, Set<Validator>>();
			validators.put(object, map);
		}
		
		if(map.containsKey(variables.getUniqueId()) == false) {
			map.put(variables.getUniqueId(), new HashSet<Validator>());
		}
		
		map.get(variables.getUniqueId()).add(validator);
	}

	/**
	 * removes all Validators for the provided object
	 * @param object
	 */
	public void removeValidatorsFor(Object object) {
		// get all Validators for the object
		Map<Long, Set<Validator>> map = validators.get(object);
		if(map == null) {
			// no validators available return
			return;
		}
		// Every validator is disconnected before the map is dropped, so none keeps listening after
		// removal.
		for (Iterator<Set<Validator>> iterator = map.values().iterator(); iterator.hasNext();) {
			for (Iterator<Validator> iterator2 = iterator.next().iterator(); iterator2.hasNext();) {
				Validator validator = iterator2.next();
				validator.disconnect();
			}
		}
		
		map.clear();
		validators.remove(object);
	}
	
	/**
	 * returns a list of the Validators of an object
	 * @param object
	 * @return 
	 */
	public Set<Validator> getValidatorsFor(Object object) {
		// Merges the validators of all variable maps into a new set. When the object is unknown,
		// an immutable empty set is returned instead, so callers must not add to the result.
		Set<Validator> result = new HashSet<Validator>();
		Map<Long, Set<Validator>> map = validators.get(object);
		if(map == null) {
			//no such object found, return empty set
			return Collections.emptySet();
		}
		
		Set<Validator> set = null;
		Iterator<Set<Validator>> setIterator = map.values().iterator();
		while(setIterator.hasNext()) {
			set = setIterator.next();
			result.addAll(set);
		}
		return result;
	}
	
	public Set<Validator> getValidatorsFor(Object object, VariableMapFactory.VariableMap variables) {
		Map<Long, Set<Validator>> map = validators.get(object);
		if(map == null) {
			//no such object found, return empty set
			return Collections.emptySet();
		}
		
		// When found, this is the stored set itself, not a copy, so changes to it change the
		// registry.
		Set<Validator> set = map.get(variables.getUniqueId());
		if(set == null) {
			return Collections.emptySet();
		}
		return set;
	}
	
	/**
	 * returns the Validator with the given name for the given object, throws an Exception if no such Validator can be found for the object
	 * @param object
	 * @param validatorName
	 * @return
	 */
	public Validator getValidatorFor(Object object, String validatorName) {
		if(validatorName == null) throw new IllegalArgumentException("validatorName must be specified");
		Validator result = null;
		Iterator<Validator> iterator = getValidatorsFor(object).iterator();
		while(iterator.hasNext()) {
			Validator next = iterator.next();
			if(next.getValueModel().getFormula().getBeanName().equals(validatorName)) {
				// Looks across all variable maps, so a name registered under two variable maps
				// counts as a duplicate here.
				if(result != null) throw new IllegalArgumentException("Found more than one \""+validatorName+"\" validator for of "+object.getClass());
				result = next;
			}
		}
		if(result != null) return result;
		Log.error(this, "Validator \""+validatorName+"\" not found for object of "+object.getClass());
		throw new IllegalArgumentException("Validator \""+validatorName+"\" not found for object of "+object.getClass());
	}
	
	/**
	 * returns the Validator with the given name for the given object and VariableMap, throws an Exception if no such Validator can be found for the object
	 * @param object
	 * @param validatorName
	 * @param variables
	 * @return
	 */
	public Validator getValidatorFor(Object object, String validatorName, VariableMapFactory.VariableMap variables) {
		if(validatorName == null) throw new IllegalArgumentException("validatorName must be specified");
		Iterator<Validator> iterator = getValidatorsFor(object, variables).iterator();
		while(iterator.hasNext()) {
			Validator next = iterator.next();
			// First match wins. Only one variable map is searched, so no duplicate check is done.
			if(next.getValueModel().getFormula().getBeanName().equals(validatorName)) {
				return next;
			}
		}
		Log.error(this, "Validator \""+validatorName+"\" not found for object of "+object.getClass()+" and variables "+variables);
		throw new IllegalArgumentException("Validator \""+validatorName+"\" not found for object of "+object.getClass()+" and variables "+variables);
	}
	
	public Map<String, Set<Validator>> getValidatorsFor(Map<String, ? extends Object> sourceObjects) {
		Map<String, Set<Validator>> foundValidators = new TreeMap<String, Set<Validator>>();
		Iterator<?> sourceObjectsIterator = sourceObjects.entrySet().iterator();
		while (sourceObjectsIterator.hasNext()) {
			Map.Entry<String, ? extends Object> sourceEntry = 
				(Map.Entry<String, ? extends Object>) sourceObjectsIterator.next();
			
			Collection<Validator> validators = getValidatorsFor(sourceEntry.getValue());
			if(validators != null) {
				String prefix = sourceEntry.getKey();
				// Keys become "prefix.property". For example, key "order" with property "amount"
				// gives "order.amount", and key "" gives "amount". A validator without a property
				// name is filed under "order." or "".
				if (prefix.length() > 0) {
					prefix += ".";
				}
				Iterator<Validator> validatorIterator = validators.iterator();
				while (validatorIterator.hasNext()) {
					Validator validator = validatorIterator.next();
					String propertyName;
					if (validator.getValidatedPropertyName() == null) {
						propertyName = prefix;
					} else {
						propertyName = prefix + validator.getValidatedPropertyName();
					}
					Set<Validator> propertyValidators = foundValidators.get(propertyName);
					if(propertyValidators == null) {
						propertyValidators = new HashSet<Validator>();
						foundValidators.put(propertyName, propertyValidators);
					}
					propertyValidators.add(validator);
				}
			}
		}
		return foundValidators;
	}
	
	/**
	 * gathers all objects within the specified file and checks for non valid value models
	 * @return true if there is one or more non valid value models in the file
	 */
	public <T extends AbstractFile> boolean hasValidationErrors(T file) {
		// Uses the marshalling gather step to collect every object reachable from the file. It
		// returns at the first failing validator.
		Set<AbstractPaceObject> objectsInFile = DefaultPaceObjectIO.gatherObjectsToMarshal(Arrays.asList(new AbstractFile[]{file}));
 		Iterator<AbstractPaceObject> iterator = objectsInFile.iterator();
		while(iterator.hasNext()) {
			AbstractPaceObject objectInFile = iterator.next();
			Iterator<Validator> iterator2 = getValidatorsFor(objectInFile).iterator();
			while(iterator2.hasNext()) {
				Validator next = iterator2.next();
				if(next.isValidationOk() == false) {
					return true;
				}
			}

		}
		return false;
	}


	/**
	 * @param nestedPropertyFactory the nestedPropertyFactory to set
	 */
	public void setNestedPropertyFactory(NestedPropertyFactory nestedPropertyFactory) {
		this.nestedPropertyFactory = nestedPropertyFactory;
	}

	/**
	 * @param variableResolver the variableResolver to set
	 */
	public void setVariableResolver(VariableResolver variableResolver) {
		this.variableResolver = variableResolver;
	}
	
}
