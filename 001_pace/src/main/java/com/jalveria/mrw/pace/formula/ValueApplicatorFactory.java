/*
 * Keeps a registry of value applicators keyed by the object they write into, plus parent and child
 * links between objects, so a value model can be found from a property path that passes through
 * other objects. Each create method resolves variables in its property names through
 * variableResolver, builds the applicator and registers it with putValueApplicator, which also
 * records the parent links implied by nested paths. getChildValueModels looks a model up directly,
 * then on child objects lower down the path, then through recorded parent links. variableResolver
 * and, for conditional applicators, nestedPropertyFactory start as null, so their setters must run
 * before any create method. Registration, removal and the copies used for lookups share the
 * instance lock.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.PropertyFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ValueApplicatorFactory {

	/**
	 * Target object to every applicator registered for it; as a HashMap it matches objects by
	 * equals and hashCode.
	 */
	private Map<Object, Set<ValueApplicator>> applicators = new HashMap<Object, Set<ValueApplicator>>();
	/**
	 * Child object to the descriptors of the parent objects whose nested property paths lead to
	 * it, filled by addParentObjects.
	 */
	private Map<Object, Set<PropertyDescriptor>> parentObjects = new HashMap<Object, Set<PropertyDescriptor>>();
	/**
	 * Reverse of parentObjects, parent object to its children, so removing a parent can also drop
	 * its children's parent links.
	 */
	private Map<Object, Set<Object>> childObjects = new HashMap<Object, Set<Object>>();
	
	private NestedPropertyFactory nestedPropertyFactory = null;
	
	private VariableResolver variableResolver = null;

	public SimpleValueApplicator createSimpleValueApplicator(Object object, String propertyName, ValueModel valueModel) {
		// Variables in the property name are resolved against the target object and the value
		// model's variables before the applicator is built.
		String appliedPropertyName = variableResolver.resolveVariables(propertyName, object, valueModel.getVariables());
		SimpleValueApplicator simpleValueApplicator = new SimpleValueApplicator(object, appliedPropertyName, valueModel);
		
		putValueApplicator(object, simpleValueApplicator);
		return simpleValueApplicator;
	}

	public ConditionalValueApplicator createConditionalValueApplicator(Object object, String propertyName, String conditionPropertyName, ValueModel valueModel) {
		String appliedPropertyName = variableResolver.resolveVariables(propertyName, object, valueModel.getVariables());
		String appliedConditionPropertyName = variableResolver.resolveVariables(conditionPropertyName, object, valueModel.getVariables());
		
		// The object is cast to JavaBean to resolve the condition as a nested property on that
		// same object, so a non-JavaBean target throws ClassCastException here.
		ConditionalValueApplicator conditionalValueApplicator = new ConditionalValueApplicator(object, appliedPropertyName, nestedPropertyFactory.getNestedProperty((JavaBean)object, appliedConditionPropertyName), valueModel);
		
		putValueApplicator(object, conditionalValueApplicator);
		
		return conditionalValueApplicator;
	}
	
	public ConditionalValueApplicator createConditionalValueApplicator(Object object, String propertyName, String conditionPropertyName, boolean negative, ValueModel valueModel) {
		String appliedPropertyName = variableResolver.resolveVariables(propertyName, object, valueModel.getVariables());
		String appliedConditionPropertyName = variableResolver.resolveVariables(conditionPropertyName, object, valueModel.getVariables());
		
		// Same as the overload above, with the negative flag passed on to the applicator.
		ConditionalValueApplicator conditionalValueApplicator = new ConditionalValueApplicator(object, appliedPropertyName, nestedPropertyFactory.getNestedProperty((JavaBean)object, appliedConditionPropertyName), negative, valueModel);
		
		putValueApplicator(object, conditionalValueApplicator);
		
		return conditionalValueApplicator;
	}
	
	public ConditionalMapApplicator createConditionalMapApplicator(Object object, String mapName, String propertyName, String conditionPropertyName, ValueModel valueModel) {
		String appliedMapName = variableResolver.resolveVariables(mapName, object, valueModel.getVariables());
		// The map name is resolved first, then the whole "map().property" path, and substring
		// drops the resolved map name plus the three characters "()."; with a map name "limits"
		// and property "max" it resolves "limits().max" and substring(9) yields "max". This relies
		// on the resolved path still starting with the resolved map name.
		String appliedPropertyName = variableResolver.resolveVariables(appliedMapName+"()."+propertyName, object, valueModel.getVariables());
		String appliedConditionPropertyName = variableResolver.resolveVariables(conditionPropertyName, object, valueModel.getVariables());
		
		ConditionalMapApplicator conditionalMapApplicator = new ConditionalMapApplicator(object, appliedMapName, appliedPropertyName.substring(appliedMapName.length()+3), nestedPropertyFactory.getNestedProperty((JavaBean)object, appliedConditionPropertyName), valueModel);
		
		putValueApplicator(object, conditionalMapApplicator);
		
		return conditionalMapApplicator;
	}
	
	public ConditionalMapApplicator createConditionalMapApplicator(Object object, String mapName, String propertyName, String conditionPropertyName, boolean negative, ValueModel valueModel) {
		String appliedMapName = variableResolver.resolveVariables(mapName, object, valueModel.getVariables());
		String appliedPropertyName = variableResolver.resolveVariables(appliedMapName+"()."+propertyName, object, valueModel.getVariables());
		String appliedConditionPropertyName = variableResolver.resolveVariables(conditionPropertyName, object, valueModel.getVariables());
		
		// Same as the overload above, with the negative flag passed on.
		ConditionalMapApplicator conditionalMapApplicator = new ConditionalMapApplicator(object, appliedMapName, appliedPropertyName.substring(appliedMapName.length()+3), nestedPropertyFactory.getNestedProperty((JavaBean)object, appliedConditionPropertyName), negative, valueModel);
		
		putValueApplicator(object, conditionalMapApplicator);
		
		return conditionalMapApplicator;
	}
	
	protected synchronized void putValueApplicator(Object object, ValueApplicator valueApplicator) {
		// Applicators are kept in a per-object HashSet, so registering the same applicator twice
		// has no further effect here.
		Set<ValueApplicator> applicatorSet = applicators.get(object);
		if(applicatorSet == null) {
			applicatorSet = new HashSet<ValueApplicator>();
			applicators.put(object, applicatorSet);
		}
		applicatorSet.add(valueApplicator);
		// Parent links are recorded under the same lock as the applicator itself.
		addParentObjects(object, valueApplicator);
	}
	
	/**
	 * compiles a set of all sources for the defined property names of the ValueModel
	 * @param currentValueModel
	 * @return
	 */
	Map<PropertyDescriptor, ValueModel> getChildValueModels(ValueModel currentValueModel) {
		//get a unique set of sources by property names
		Set<String> sourcePropertyNames = currentValueModel.getSourcePropertyNames();
		
 		// Sized at twice the number of source names so the map need not grow while filling.
 		Map<PropertyDescriptor, ValueModel> childValueModels = 
 			new HashMap<PropertyDescriptor, ValueModel>(sourcePropertyNames.size()*2);
 		Iterator<String> sourcePropertyNamesIterator = sourcePropertyNames.iterator();
		while(sourcePropertyNamesIterator.hasNext()) {
			String propertyName = sourcePropertyNamesIterator.next();
			PropertyDescriptor descriptor = 
				new PropertyDescriptor(currentValueModel.getSource(), propertyName);
			
			// Tries a direct match, then child objects, then parent links; conditional models that
			// are not applied are still returned.
			ValueModel valueModel = getValueModelFor(descriptor);
			// The key is the descriptor one level lower from simplify()[1]; names without a model
			// are left out, so the map can hold fewer entries than there are source names.
			PropertyDescriptor simpleDescriptor = descriptor.simplify()[1];
			if(valueModel != null) {
				childValueModels.put(simpleDescriptor, valueModel);
			}
		}
		
		return childValueModels;
	}
	
	/**
	 * compiles a list of SubFormulaSource value models.
	 * @param parentValueModel
	 * @return set of SubFormulaSource value models. set is empty if parentValueModel is not an instance of SuperValueModel
	 */
	Set<ValueModel> getSubValueModels(ValueModel parentValueModel, boolean includeOnlyUsedSources) {
		// Starts a fresh set with room for four models and fills it through the overload below.
		return getSubValueModels(parentValueModel, new HashSet<ValueModel>(4), includeOnlyUsedSources);
	}
		
	Set<ValueModel> getSubValueModels(ValueModel parentValueModel, Set<ValueModel> valueModels, boolean includeOnlyUsedSources) {
		// A model that is not a SuperValueModel contributes nothing and the given set comes back
		// unchanged.
		if (parentValueModel instanceof SuperValueModel == false) {
			return valueModels;
		}
		ArrayList<Source> sources = ((SuperValueModel)parentValueModel).getSources();
 		if(sources != null) {
			Iterator<Source> sourceIterator = sources.iterator();
			while(sourceIterator.hasNext()) {
				Source source = sourceIterator.next();
				// With includeOnlyUsedSources false every source counts; only SubFormulaSource and
				// ListSubFormulaSource add models, and only the parent's direct sources are
				// visited, not the sources of the sub models.
				if (includeOnlyUsedSources == false || source.isUsed()) {
					if (source instanceof SubFormulaSource) {
						valueModels.add(((SubFormulaSource)source).getSubFormulaValueModel());
					} else if (source instanceof ListSubFormulaSource) {
						valueModels.addAll(((ListSubFormulaSource)source).getValueModels());
					}
				}
			}
		
		}
		return valueModels;
	}

	private synchronized ValueModel getValueModelFor(PropertyDescriptor descriptor) {
		
		// Search order: exact object and property, then shorter paths on child objects, then the
		// objects that link to this one as parents.
		ValueModel valueModel = getValueModelFor(descriptor.getObject(), descriptor.getPropertyName(), false);
		
		if(valueModel != null) {
			return valueModel;
		} else {
			//try again with a child object
			valueModel = getChildValueModelFor(descriptor);
			if(valueModel != null) {
				return valueModel;
			}
		}
		
		//if we still cannot find the relevant value model: try with all the parent objects
		valueModel = getParentValueModelFor(descriptor);
		if(valueModel != null) {
			return valueModel;
		}
		
		return null;
	}
	
	private ValueModel getParentValueModelFor(PropertyDescriptor descriptor) {
		// path holds the objects on the current chain of parent links so a cycle in the links
		// cannot recurse forever.
		Set<Object> path = new HashSet<Object>();
		path.add(descriptor.getObject());
		return getParentValueModelFor(descriptor, path);
	}

	private ValueModel getParentValueModelFor(PropertyDescriptor descriptor, Set<Object> path) {
		// A copy of the link set, so the loop runs while links are added or removed.
		Set<PropertyDescriptor> parentObjectsFor = getParentObjectsFor(descriptor.getObject());
		if(parentObjectsFor == null) return null;
		ValueModel valueModel;
		for (Iterator<PropertyDescriptor> iterator = parentObjectsFor.iterator(); iterator.hasNext();) {
			PropertyDescriptor parentDescriptor = iterator.next();
			
			// Builds a descriptor on the linked parent for the same property, so the parent's own
			// applicators can be checked.
			PropertyDescriptor newDescriptor = parentDescriptor.getDescriptorForChild(descriptor.getPropertyName());
			
			valueModel = getValueModelFor(newDescriptor.getObject(), newDescriptor.getPropertyName(), false);
			if(valueModel != null) {
				return valueModel;
			}
			// add returns false for an object already on the chain, which skips it; the object is
			// removed again afterwards so another branch may still visit it in this depth-first
			// search.
			if(path.add(newDescriptor.getObject())) {
				valueModel = getParentValueModelFor(newDescriptor, path);
				path.remove(newDescriptor.getObject());
				if(valueModel != null) {
					return valueModel;
				}
			}

		}
		return null;
	}
	
	private ValueModel getChildValueModelFor(PropertyDescriptor descriptor) {
		// A single-level descriptor names no child object, so there is nothing lower to try.
		if(descriptor.getLevels() > 1) {
			// try with simplified descriptor (descriptor[1])
			PropertyDescriptor simpleDescriptor = descriptor.simplify()[1];
			
			ValueModel valueModel = getValueModelFor(simpleDescriptor.getObject(), simpleDescriptor.getPropertyName(), false);
			if(valueModel != null) {
				return valueModel;
			}

			// Recursion stops once simplifying no longer changes the property name; otherwise the
			// search goes one more level down.
			if(simpleDescriptor.getPropertyName().equals(descriptor.getPropertyName()) == false) {
				// not yet last level, try again with yet another level lower
				return getChildValueModelFor(simpleDescriptor);
			}
		}
		return null;			
	}
	
	/**
	 * keeps track of all parent objects
	 * @param object
	 * @param valueApplicator
	 */
	private void addParentObjects(Object object, ValueApplicator valueApplicator) {
		// Only applicators that are SimpleValueApplicator instances add links; others are
		// registered without any.
		if(valueApplicator instanceof SimpleValueApplicator) {
			String propertyName = ((SimpleValueApplicator)valueApplicator).getPropertyName();
			PropertyDescriptor propertyDescriptor = new PropertyDescriptor(object, propertyName);
			// Each pass steps one level down the nested path, recording the parent descriptor
			// against the child object and the child object against the parent, until one level is
			// left.
			while(propertyDescriptor.getLevels() > 1) {
				PropertyDescriptor[] simplify = propertyDescriptor.simplify(1);
				
				// When the path cannot be split further the walk ends, keeping the links already
				// recorded.
				if(simplify == null) {
					return;
				}
				propertyDescriptor = simplify[1];
				
				Object childObject = propertyDescriptor.getObject();
				Object parentObject = simplify[0].getObject();
				
				// A child marked NonApplicableForParentLink ends the walk, so neither it nor
				// anything below it is linked.
				if(childObject instanceof NonApplicableForParentLink) {
					return;
				}
				
				Set<PropertyDescriptor> parentChildPropertyDescriptorSet = 
					parentObjects.get(childObject);
				if(parentChildPropertyDescriptorSet == null) {
					parentChildPropertyDescriptorSet = new HashSet<PropertyDescriptor>();
					parentObjects.put(childObject, parentChildPropertyDescriptorSet);
				}
				parentChildPropertyDescriptorSet.add(simplify[0]);
				
				Set<Object> childrenSet = childObjects.get(parentObject);
				if(childrenSet == null) {
					childrenSet = new HashSet<Object>();
					childObjects.put(parentObject, childrenSet);
				}
				childrenSet.add(childObject);
			}
		}
	}

	/**
	 * removes all ValueApplicators for the provided object
	 * @param object
	 */
	public synchronized void removeValueApplicatorsFor(Object object) {
		// The applicator set is read before any cleanup; the object's own parent links go first,
		// then the parent links of each recorded child, though the children's applicators stay
		// registered.
		Set<ValueApplicator> applicatorSet = applicators.get(object);
		removeParentsFor(object);
		
		Set<Object> childSet = childObjects.get(object);
		if(childSet != null) {
			for (Iterator<Object> iterator = childSet.iterator(); iterator.hasNext();) {
				Object child = iterator.next();
				removeParentsFor(child);
			}
			childSet.clear();
			childObjects.remove(object);
		}
		
		if(applicatorSet == null) {
			return;
		}
		for (Iterator<ValueApplicator> iterator = applicatorSet.iterator(); iterator.hasNext();) {
			ValueApplicator valueApplicator = iterator.next();
			// Each applicator is cleaned up and disconnected before the set is cleared and the
			// object forgotten.
			valueApplicator.cleanupAndDisconnect();
		}
		applicatorSet.clear();
		applicators.remove(object);
	}
	
	private void removeParentsFor(Object object) {
		// Drops every parent link recorded for the object, leaving links of other objects
		// untouched.
		Set<PropertyDescriptor> parentObject = parentObjects.get(object);
		if(parentObject != null) {
			parentObject.clear();
			parentObjects.remove(object);
		}
	}
	
	public Set<ValueApplicator> getValueApplicatorsFor(Object object) {
		// Returns the live internal set, or null for an unknown object, without taking the lock;
		// the lookups in this class iterate the copy made below.
		return applicators.get(object);
	}
	
	/** A copy taken under the lock, so concurrent registration does not disturb a loop over it; null for an unknown object. */
	private synchronized Set<ValueApplicator> copyOfValueApplicatorsFor(Object object) {
		Set<ValueApplicator> valueApplicators = getValueApplicatorsFor(object);
		return valueApplicators == null ? null : new HashSet<ValueApplicator>(valueApplicators);
	}
	
	public synchronized Set<PropertyDescriptor> getParentObjectsFor(Object object) {
		// A copy taken under the lock, or null for an object without parents.
		Set<PropertyDescriptor> parents = parentObjects.get(object);
		return parents == null ? null : new HashSet<PropertyDescriptor>(parents);
	}
	
	public Map<String, ValueModel> getValueModelsFor(Object sourceObject, boolean ignoreNotAppliedValueModels) {
		// A single entry with an empty key adds no prefix, so result keys are the bare property
		// names.
		Map<String, Object> map = Collections.singletonMap("", sourceObject);
		return getValueModelsFor(map, ignoreNotAppliedValueModels);
	}
	
	public Map<String, ValueModel> getValueModelsFor(Map<String, ? extends Object> sourceObjects, boolean ignoreNotAppliedValueModels) {
		// TreeMap keeps result keys sorted; a source key "order" and property "total" give
		// "order.total".
		Map<String, ValueModel> foundModels = new TreeMap<String, ValueModel>();
		Iterator<?> sourceObjectsIterator = sourceObjects.entrySet().iterator();
		while (sourceObjectsIterator.hasNext()) {
			Map.Entry<String, ? extends Object> sourceEntry = 
				(Map.Entry<String, ? extends Object>) sourceObjectsIterator.next();
			
			Set<ValueApplicator> valueApplicators = copyOfValueApplicatorsFor(sourceEntry.getValue());
			if(valueApplicators != null) {
				String prefix = sourceEntry.getKey();
				if (prefix.length() > 0) {
					prefix += ".";
				}
				Iterator<ValueApplicator> applicatorIterator = valueApplicators.iterator();
				while (applicatorIterator.hasNext()) {
					ValueApplicator applicator = applicatorIterator.next();
					// When asked to ignore unapplied models, conditional applicators whose
					// condition is not applied are skipped.
					if(ignoreNotAppliedValueModels && applicator instanceof ConditionalValueApplicator) {
						if(((ConditionalValueApplicator)applicator).isApplied() == false) {
							continue;
						}
					}
					
					if(applicator instanceof SimpleValueApplicator) {
						// Only SimpleValueApplicator instances produce entries, and a later
						// applicator with the same key replaces an earlier one in set iteration
						// order.
						foundModels.put(prefix + ((SimpleValueApplicator)applicator).getPropertyName(), ((SimpleValueApplicator)applicator).getValueModel());
					}
				}
			}
		}
		return foundModels;
	}
	
	public ValueModel getValueModelFor(Object object, String property, boolean ignoreNotAppliedValueModels) {
		Set<ValueApplicator> valueApplicators = copyOfValueApplicatorsFor(object);
		
		if(valueApplicators != null) {
			// Iterates a copy taken under the lock, so concurrent registration does not
			// disturb the loop.
			Iterator<ValueApplicator> applicatorIterator = valueApplicators.iterator();
			SimpleValueApplicator sva;
			ValueApplicator applicator;
			while (applicatorIterator.hasNext()) {
				applicator = applicatorIterator.next();

				if(applicator instanceof SimpleValueApplicator) {
					sva = (SimpleValueApplicator) applicator;
					// The first applicator targeting the property decides the answer; with several
					// such applicators, which is found first depends on HashSet iteration order.
					if(sva.isTargetProperty(property)) {

						if(ignoreNotAppliedValueModels && applicator instanceof ConditionalValueApplicator) {
							if(((ConditionalValueApplicator)applicator).isApplied() == false) {
								// An unapplied conditional match ends the search with null rather
								// than moving on to other applicators.
								return null;
							}
						}

						return sva.getValueModel();
					}
				}

			}
		}
		return null;
	}

	public void logValueModelsFor(Set<? extends Object> objects) {
		Iterator<? extends Object> iterator = objects.iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			Log.error(this, "APPLIED VALUE MODELS FOR "+object.getClass()+" "+object);
			// Logs at error level, for each object, the applied models only, with each model's
			// value, error count, source properties and errors, including the properties of each
			// PropertyFormulaError.
			Map<String, ValueModel> valueModelsFor = getValueModelsFor(object, true);
			Iterator<Map.Entry<String, ValueModel>> iterator2 = valueModelsFor.entrySet().iterator();
			while (iterator2.hasNext()) {
				Map.Entry<String, ValueModel> valueModelEntry = iterator2.next();
				Log.error(this," + "+valueModelEntry.getKey()+": "+valueModelEntry.getValue());
				Log.error(this,"   value?"+valueModelEntry.getValue().getValue()+" errors ?"+valueModelEntry.getValue().getErrors().size());
				Set<String> sourcePropertyNames = valueModelEntry.getValue().getSourcePropertyNames();
				if(sourcePropertyNames != null) {
					Log.error(this,"   dependsOn:"+Arrays.toString(sourcePropertyNames.toArray()));
				}
				for (Iterator<FormulaError> iterator3 = valueModelEntry.getValue().getErrors().iterator(); iterator3.hasNext();) {
					FormulaError error = iterator3.next();
					Log.error(this,"    error : "+error);
					
					if(error instanceof PropertyFormulaError) {
						Set<String> errorProperties = ((PropertyFormulaError)error).getErrorProperties();
						if(errorProperties != null) {
							Log.error(this,"     -"+Arrays.toString(errorProperties.toArray()));
						}
					}
				}
			}
		}
	}

	/**
	 * @param nestedPropertyFactory the nestedPropertyFactory to set
	 */
	public void setNestedPropertyFactory(NestedPropertyFactory nestedPropertyFactory) {
		this.nestedPropertyFactory = nestedPropertyFactory;
	}

	/**
	 * @return the variableResolver
	 */
	protected VariableResolver getVariableResolver() {
		return variableResolver;
	}

	/**
	 * @param variableResolver the variableResolver to set
	 */
	public void setVariableResolver(VariableResolver variableResolver) {
		// Must be set before any create method runs, since each of them resolves names through
		// this resolver; subclasses read it through the protected getter.
		this.variableResolver = variableResolver;
	}

	
}
