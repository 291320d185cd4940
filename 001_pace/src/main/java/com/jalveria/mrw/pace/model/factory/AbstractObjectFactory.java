/*
 * Creates, initialises, removes and clones pace model objects of type T, and answers which
 * conditions decide whether a property is used. createObject runs newInstance,
 * storeObjectFileType, addChildren and initInstanceBlocked in that order while the formula
 * factory's blocker is held; removeObject undoes that registration and cleans up value models.
 * Shared state is the per-object file-type map, the registered not-allowed-value erasers (wired as
 * listeners on nested properties), the handler registrars applied to every initialised object, and
 * a lazily built table of property-used conditions keyed by property name and variable-map id.
 * Conditions are resolved against a VariableMap by rebuilding the condition tree with
 * variable-resolved property names, and lookups fall back to AlwaysCondition.ALWAYS. The remaining
 * helpers copy, initialise, reset and roll back situation and spec properties and lists, mostly
 * between the INITIAL and SECOND situations.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.ConditionalValueModelValueApplicatorFactory;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.Announceable;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecListProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSpecListProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSpecReferenceProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.metadata.ListDetails;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jalveria.mrw.pace.model.metadata.PropertyDetails;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.GenericsUtil;
import com.jalveria.util.Log;
import com.jalveria.util.condition.AlwaysCondition;
import com.jalveria.util.condition.AndCondition;
import com.jalveria.util.condition.BeanCondition;
import com.jalveria.util.condition.CompareCondition;
import com.jalveria.util.condition.EqualsCondition;
import com.jalveria.util.condition.FalseCondition;
import com.jalveria.util.condition.ListCondition;
import com.jalveria.util.condition.NotCondition;
import com.jalveria.util.condition.OrCondition;
import com.jalveria.util.condition.SingleBeanCondition;
import com.jalveria.util.condition.TrueCondition;
import com.jgoodies.binding.list.ObservableList;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractObjectFactory<T extends AbstractPaceObject> implements PaceObjectFactory<T> {
  /**
   * Key in an inner condition map meaning "this condition applies to every variable map";
   * getPropertyUsedCondition checks it before looking up any specific variable-map id.
   */
  private static final Long MATCH_ALL_VARIABLEMAPS = -1L;
  /**
   * Must be set before createObject, initInstance or removeObject, since each dereferences it
   * without a null check to run the blocker.
   */
  private FormulaFactory formulaFactory;
  /**
   * Dereferenced unconditionally in genericRemoveObjectBlocked, so removal needs it set.
   */
  private ConditionalValueModelValueApplicatorFactory valueApplicatorFactory;
  /**
   * Optional: the only formula factory here that is null-checked before use.
   */
  private FormulaFactory validationFormulaFactory;
  private final Class<T> objectClass;
  /**
   * Maps each eraser to extra property names it should also listen to; the array may be null.
   * HashMap iteration order is unspecified, so erasers are wired in no guaranteed order.
   */
  private Map<NotAllowedValueEraser<T, ? extends Object>, String[]> notAllowedValueErasers = new HashMap<NotAllowedValueEraser<T, ? extends Object>, String[]>();
  /**
   * Stays null until the first getPropertyUsedConditions call builds and caches it.
   */
  private Map<String, Map<Long, BeanCondition>> propertyUsedConditions = null;
  /**
   * Keyed by the registrar's exact runtime class, so at most one registrar per concrete class can
   * be added.
   */
  private Map<Class<FactoryObjectHandlerRegistrar<T>>, FactoryObjectHandlerRegistrar<T>> handlerRegistrars = new HashMap<Class<FactoryObjectHandlerRegistrar<T>>, FactoryObjectHandlerRegistrar<T>>();
  /**
   * Keyed by the object itself, so lookups depend on the object's equals and hashCode; entries are
   * dropped only in removeObjectBlocked.
   */
  private Map<Object, FileType> objectFileTypeMap = new HashMap<Object, FileType>();

  public AbstractObjectFactory() {
    // The element class comes from the first type argument of the concrete subclass, so a subclass
    // must bind T to a real class for getObjectClass and variable resolution to work.
    objectClass = GenericsUtil.getTypeArgument(getClass(), 0);
  }

  @Override
  public T createObject(final FileType fileType) {
    try {
      formulaFactory.getBlocker().getBlocker().run();
      final T object = newInstance();
      storeObjectFileType(object, fileType);
      addChildren(object);
      initInstanceBlocked(object);
      return object;
    } finally {
      formulaFactory.getBlocker().getUnBlocker().run();
    }
  }

  /**
   * Bare construction with no registration; besides createObject, createSituationSpecClone calls
   * it on another factory.
   */
  public abstract T newInstance();

  /**
   * Throws if the object already has an entry, including one whose value is null. A null fileType
   * is accepted here and only rejected later by initInstanceBlocked.
   */
  public void storeObjectFileType(final T object, final FileType fileType) {
    if (objectFileTypeMap.containsKey(object)) {
      throw new IllegalArgumentException(new StringBuilder("fileType[").append(fileType).append("] for object[").append(object).append("] already registered").toString());
    }
    objectFileTypeMap.put(object, fileType);
  }

  /**
   * Unchecked cast to the caller's F, so a wrong F shows up as a ClassCastException at the caller;
   * unknown objects give null.
   */
  public final <F extends FileType> F getObjectFileType(final T object) {
    return (F) objectFileTypeMap.get(object);
  }

  /**
   * Subclass hook, empty by default; called after the file type is stored and before
   * initialisation, both from createObject and from cloning.
   */
  public void addChildren(final T object) {

  }

  /**
   * Does not take the blocker itself; createObject and initInstance call it while holding it.
   * Registrars run in HashMap order, so none may rely on another having registered first.
   */
  protected void initInstanceBlocked(final T object) {
    if (getObjectFileType(object) == null) {
      throw new IllegalArgumentException("fileType==null");
    }
    addNotAllowedValueErasers(object);
    for (final FactoryObjectHandlerRegistrar<T> registrar : handlerRegistrars.values()) {
      registrar.register(object);
    }
  }

  /**
   * Entry point for objects not built by createObject, such as clones, wrapping the blocked
   * initialisation in the same block/unblock pair.
   */
  public final void initInstance(final T object) {
    try {
      formulaFactory.getBlocker().getBlocker().run();
      initInstanceBlocked(object);
    } finally {
      formulaFactory.getBlocker().getUnBlocker().run();
    }
  }

  /**
   * For each eraser, obtains the nested property for its own property name and for each extra
   * name, and adds the eraser as a listener on each. Every nested property must be a JavaBean,
   * otherwise the cast throws ClassCastException.
   */
  public void addNotAllowedValueErasers(final T object) {
    for (final Entry<NotAllowedValueEraser<T, ? extends Object>, String[]> notAllowedValueEraser : notAllowedValueErasers.entrySet()) {
      NestedProperty nestedProperty = formulaFactory.getNestedPropertyFactory().getNestedProperty(object, notAllowedValueEraser.getKey().getPropertyName());
      ((JavaBean) nestedProperty).addPropertyChangeListener(notAllowedValueEraser.getKey());
      if (notAllowedValueEraser.getValue() != null) {
        for (final String propertyName : notAllowedValueEraser.getValue()) {
          nestedProperty = formulaFactory.getNestedPropertyFactory().getNestedProperty(object, propertyName);
          ((JavaBean) nestedProperty).addPropertyChangeListener(notAllowedValueEraser.getKey());
        }
      }
    }
  }

  /**
   * Only objects initialised after this call get the listener; existing objects are not rewired.
   * Adding an equal eraser again replaces its extra property names.
   */
  public void addNotAllowedValueEraser(final NotAllowedValueEraser<T, ? extends Object> notAllowedValueEraser, final String[] additionalProperties) {
    notAllowedValueErasers.put(notAllowedValueEraser, additionalProperties);
  }

  public <S extends FactoryObjectHandlerRegistrar<T>> void addHandlerRegistrar(final S registrar) {
    // The runtime class becomes the key, so a subclass of a registered registrar class counts as a
    // separate entry.
    final Class<FactoryObjectHandlerRegistrar<T>> clazz = (Class<FactoryObjectHandlerRegistrar<T>>) registrar.getClass();
    if (handlerRegistrars.containsKey(clazz)) {
      throw new IllegalArgumentException(new StringBuilder(clazz.getName()).append(" already registered").toString());
    }
    handlerRegistrars.put(clazz, registrar);
  }

  public <S extends FactoryObjectHandlerRegistrar<T>> boolean handlerRegistrarExists(final Class<S> clazz) {
    // Exact-class match only: asking for a superclass of a registered registrar returns false.
    return handlerRegistrars.containsKey(clazz);
  }

  public <S extends FactoryObjectHandlerRegistrar<T>> S getHandlerRegistrar(final Class<? extends FactoryObjectHandlerRegistrar<T>> clazz) {
    // Returns null when no registrar of exactly that class was added; the result type is an
    // unchecked cast.
    return (S) handlerRegistrars.get(clazz);
  }

  @Override
  public void removeObject(final T object) {
    try {
      formulaFactory.getBlocker().getBlocker().run();
      removeObjectBlocked(object);
    } catch (final RuntimeException e) {
      Log.error(this, e, new StringBuilder("Exception during removeObject(").append(object).append(")").toString());
      throw e;
    } finally {
      formulaFactory.getBlocker().getUnBlocker().run();
    }
  }

  protected void removeObjectBlocked(final T object) {
    // The file type is forgotten first, then registrars unregister, then the shared cleanup runs
    // for both this and other factories' objects.
    objectFileTypeMap.remove(object);
    for (final FactoryObjectHandlerRegistrar<T> registrar : handlerRegistrars.values()) {
      registrar.unregister(object);
    }
    genericRemoveObjectBlocked(object);
  }

  /**
   * Takes AbstractPaceObject rather than T so it can clean up objects of any factory; eraser
   * removal filters by each eraser's object class. Value applicators and formula value models are
   * dropped after the object's own cleanup, and the validation factory only when one is set.
   */
  protected final void genericRemoveObjectBlocked(final AbstractPaceObject object) {
    removeNotAllowedValueErasers(object);
    object.cleanup();
    valueApplicatorFactory.removeValueApplicatorsFor(object);
    formulaFactory.removeValueModelsFor(object);
    if (validationFormulaFactory != null) {
      validationFormulaFactory.removeValueModelsFor(object);
    }
    if (object instanceof Announceable) {
      // Runs from the last index down, so the loop stays valid even if clearing an item's pace
      // object also removes it from this list.
      for (int i = ((Announceable) object).getAnnouncementItems().size() - 1; i >= 0; i--) {
        ((Announceable) object).getAnnouncementItems().get(i).setPaceObject(null);
      }
    }
  }

  public void removeNotAllowedValueErasers(final AbstractPaceObject object) {
    // Only erasers whose object class matches the object are considered. findNestedProperty is
    // used instead of getNestedProperty and null results are skipped, so removal does not create
    // nested properties just to detach from them.
    for (final Entry<NotAllowedValueEraser<T, ? extends Object>, String[]> notAllowedValueEraser : notAllowedValueErasers.entrySet()) {
      if (notAllowedValueEraser.getKey().getObjectClass().isInstance(object)) {
        NestedProperty nestedProperty = formulaFactory.getNestedPropertyFactory().findNestedProperty(object, notAllowedValueEraser.getKey().getPropertyName());
        if (nestedProperty != null) {
          ((JavaBean) nestedProperty).removePropertyChangeListener(notAllowedValueEraser.getKey());
        }
        if (notAllowedValueEraser.getValue() != null) {
          for (final String propertyName : notAllowedValueEraser.getValue()) {
            nestedProperty = formulaFactory.getNestedPropertyFactory().findNestedProperty(object, propertyName);
            if (nestedProperty != null) {
              ((JavaBean) nestedProperty).removePropertyChangeListener(notAllowedValueEraser.getKey());
            }
          }
        }
      }
    }
  }

  public void eraseNotAllowedValues(final List<T> list) {
    // all objects have the same notAllowedValueErasers, so simply go on for each object
    for (final T obj : list) {
      eraseNotAllowedValues(obj);
    }
  }

  public void eraseNotAllowedValues(final T object) {
    // Fires a forced "value" change with the current value as both old and new, so every listener
    // on the eraser's main nested property, including the eraser, re-checks the value without it
    // changing. The extra property names are not fired here.
    for (final Entry<NotAllowedValueEraser<T, ? extends Object>, String[]> notAllowedValueEraser : notAllowedValueErasers.entrySet()) {
      final NestedProperty nestedProperty = formulaFactory.getNestedPropertyFactory().getNestedProperty(object, notAllowedValueEraser.getKey().getPropertyName());
      ((JavaBean) nestedProperty).fireForcedPropertyChange("value", nestedProperty.getValue(), nestedProperty.getValue());
    }
  }

  // lazily initialised by initPropertyUsedConditions
  private Map<String, Map<Long, BeanCondition>> getPropertyUsedConditions() {
    // The TreeMap keeps property names sorted; initPropertyUsedConditions fills it exactly once,
    // so later changes to what that hook would add have no effect on an existing factory.
    if (propertyUsedConditions == null) {
      propertyUsedConditions = new TreeMap<String, Map<Long, BeanCondition>>();
      initPropertyUsedConditions(propertyUsedConditions);
    }
    return propertyUsedConditions;
  }

  protected String resolvePropertyName(final String propertyName, final VariableMap variableMap) {
    // Substitutes variables in the property name using this factory's object class and the given
    // map.
    return getFormulaFactory().getVariableResolver().resolveVariables(propertyName, getObjectClass(), variableMap);
  }

  protected void addPropertyUsedStateIndependant(final Map<String, Map<Long, BeanCondition>> propertyUsedConditions, final String property, final BeanCondition beanCondition) {
    // Stored as an immutable singleton map keyed by the match-all id, replacing any
    // per-variable-map entries; a later addPropertyUsed for the same property would throw
    // UnsupportedOperationException when it tries to put into this map.
    final Map<Long, BeanCondition> conditionsPerVariableMap = Collections.singletonMap(MATCH_ALL_VARIABLEMAPS, beanCondition);
    propertyUsedConditions.put(property, conditionsPerVariableMap);
  }

  protected void addPropertyUsed(final Map<String, Map<Long, BeanCondition>> propertyUsedConditions, final String property, final BeanCondition beanCondition, final VariableMap variableMap) {
    // Creates the per-property TreeMap on first use; the condition is resolved against variableMap
    // before storing, and a second call with the same unique id overwrites the first.
    Map<Long, BeanCondition> conditionsPerVariableMap = propertyUsedConditions.get(property);
    if (conditionsPerVariableMap == null) {
      conditionsPerVariableMap = new TreeMap<Long, BeanCondition>();
      propertyUsedConditions.put(property, conditionsPerVariableMap);
    }
    conditionsPerVariableMap.put(variableMap.getUniqueId(), resolveCondition(beanCondition, variableMap));
  }

  protected void addPropertyUsedForAllStates(final Map<String, Map<Long, BeanCondition>> propertyUsedConditions, final String property, final BeanCondition beanCondition) {
    // One variables map is reused, with both keys overwritten on every pass. For example, SECOND
    // paired with CURRENT_STATE (if that spec is supported) gives {SITUATION_TYPE: SECOND,
    // SPEC_TYPE: CURRENT_STATE}, and the condition resolved for that map is stored under its
    // unique id. Any previous entry for the property is replaced wholesale.
    final Map<String, Object> variables = new HashMap<String, Object>();
    final TreeMap<Long, BeanCondition> conditionsPerVariableMap = new TreeMap<Long, BeanCondition>();
    propertyUsedConditions.put(property, conditionsPerVariableMap);
    for (final SituationType situationType : SituationType.values()) {
      variables.put(VariableMapUtils.SITUATION_TYPE, situationType);
      for (final SpecType specType : situationType.getSupportedSpecTypes()) {
        variables.put(VariableMapUtils.SPEC_TYPE, specType);
        final VariableMap variableMap = getFormulaFactory().getVariableMapFactory().getVariableMap(variables);
        final BeanCondition resolvedCondition = resolveCondition(beanCondition, variableMap);
        conditionsPerVariableMap.put(variableMap.getUniqueId(), resolvedCondition);
      }
    }
  }

  protected BeanCondition resolveCondition(final BeanCondition beanCondition, final VariableMap variableMap) {
    // Rebuilds the condition tree rather than mutating it, resolving variables in every property
    // name. The first matching instanceof branch wins, so a subclass of a listed type is resolved
    // as that type; NotCondition keeps only its first child. Null or unlisted types throw
    // IllegalArgumentException.
    if (beanCondition instanceof AndCondition) {
      return new AndCondition(resolveConditions(((AndCondition) beanCondition).getChildren(), variableMap));
    } else if (beanCondition instanceof OrCondition) {
      return new OrCondition(resolveConditions(((OrCondition) beanCondition).getChildren(), variableMap));
    } else if (beanCondition instanceof NotCondition) {
      return new NotCondition(resolveCondition(((NotCondition) beanCondition).getChildren().get(0), variableMap));
    } else if (beanCondition instanceof PropertyUsedCondition) {
      return resolvePropertyUsedCondition((PropertyUsedCondition) beanCondition, variableMap);
    } else if (beanCondition instanceof FalseCondition) {
      return new FalseCondition(resolvePropertyName(((FalseCondition) beanCondition).getPropertyName(), variableMap));
    } else if (beanCondition instanceof TrueCondition) {
      return new TrueCondition(resolvePropertyName(((TrueCondition) beanCondition).getPropertyName(), variableMap));
    } else if (beanCondition instanceof EqualsCondition) {
      return resolveEqualsCondition((EqualsCondition) beanCondition, variableMap);
    } else if (beanCondition instanceof CompareCondition) {
      return resolveCompareCondition((CompareCondition) beanCondition, variableMap);
    } else if (beanCondition instanceof AlwaysCondition) {
      // Always and Never conditions carry no property name, so they are returned as they are.
      return beanCondition;
    } else if (beanCondition instanceof NeverCondition) {
      return beanCondition;
    }
    throw new IllegalArgumentException(new StringBuilder("Can not resolve condition in condition of type ").append(beanCondition == null ? null : beanCondition.getClass()).toString());
  }

  private <X extends Comparable<X>> EqualsCondition<X> resolveEqualsCondition(final EqualsCondition<X> beanCondition, final VariableMap variableMap) {
    // Only the property name is resolved; the compared value is kept unchanged.
    return new EqualsCondition<X>(resolvePropertyName(beanCondition.getPropertyName(), variableMap), beanCondition.getValue());
  }

  private <X extends Comparable<X>> CompareCondition<X> resolveCompareCondition(final CompareCondition<X> beanCondition, final VariableMap variableMap) {
    // Resolves only the property name, keeping the compare type and value.
    return new CompareCondition<X>(resolvePropertyName(beanCondition.getPropertyName(), variableMap), beanCondition.getCompareType(), beanCondition.getValue());
  }

  private <X extends AbstractPaceObject> PropertyUsedCondition<X> resolvePropertyUsedCondition(final PropertyUsedCondition<X> condition, final VariableMap variableMap) {
    // The new condition is bound to the given variable map; a null or empty prefix keeps it
    // unprefixed, otherwise the prefix is variable-resolved too.
    final PropertyUsedCondition<X> withoutPrefix = new PropertyUsedCondition<X>(condition.getFactory(), condition.getProperty(), variableMap);
    if (StringUtils.isEmpty(condition.getPrefix())) {
      return withoutPrefix;
    }
    return withoutPrefix.withPrefix(getFormulaFactory().getVariableResolver().resolveVariables(condition.getPrefix(), getObjectClass(), variableMap));
  }

  private BeanCondition[] resolveConditions(final Collection<BeanCondition> beanConditions, final VariableMap variableMap) {
    // Children are resolved recursively and keep their collection iteration order.
    final BeanCondition[] resolvedConditions = new BeanCondition[beanConditions.size()];
    int index = 0;
    for (final BeanCondition beanCondition : beanConditions) {
      resolvedConditions[index] = resolveCondition(beanCondition, variableMap);
      index++;
    }
    return resolvedConditions;
  }

  /**
   * Subclass hook, empty by default, that fills the map via addPropertyUsed,
   * addPropertyUsedStateIndependant or addPropertyUsedForAllStates; called once, lazily.
   */
  protected void initPropertyUsedConditions(final Map<String, Map<Long, BeanCondition>> propertyUsedConditions) {

  }

  @Override
  public BeanCondition getPropertyUsedCondition(final String property) {
    // Uses the default variable map from VariableMapUtils.
    return getPropertyUsedCondition(property, VariableMapUtils.getDefaultVariableMap());
  }

  @Override
  public BeanCondition getPropertyUsedCondition(final String property, final VariableMap variableMap) {
    // Lookup order: an unknown property gives ALWAYS; a match-all entry is returned whatever the
    // map; otherwise the map is completed via VariableMapUtils and the id of that completed map,
    // not of the argument, is the key. A missing id also gives ALWAYS.
    if (getPropertyUsedConditions().containsKey(property)) {
      Map<Long, BeanCondition> propertyUsedPerVariableMap = getPropertyUsedConditions().get(property);
      if (propertyUsedPerVariableMap.containsKey(MATCH_ALL_VARIABLEMAPS)) {
        return propertyUsedPerVariableMap.get(MATCH_ALL_VARIABLEMAPS);
      }
      final VariableMap simplyfiedVariableMap = VariableMapUtils.completeVariableMap(variableMap);
      BeanCondition propertyUsedCondition = propertyUsedPerVariableMap.get(simplyfiedVariableMap.getUniqueId());
      if (propertyUsedCondition != null) {
        return propertyUsedCondition;
      }
    }
    return AlwaysCondition.ALWAYS;
  }

  @Override
  public BeanCondition getPropertyUsedCondition(final String prefix, final String property, final VariableMap variableMap) {
    // Finds the condition for the bare property and rewrites it so every property path it names is
    // read under prefix.
    return getPropertyUsedCondition(prefix, getPropertyUsedCondition(property, variableMap), variableMap);
  }

  private BeanCondition getPropertyUsedCondition(final String prefix, final BeanCondition condition, final VariableMap variableMap) {
    // Rewrites a condition so each property path becomes "prefix.path". For example, prefix "item"
    // and a single condition on "amount" give a CompareCondition on "item.amount" with the same
    // compare type and value; a null prefix yields "null.amount".
    if (condition.equals(AlwaysCondition.ALWAYS)) {
      return condition;
    } else if (condition instanceof SingleBeanCondition) {
      final SingleBeanCondition<?> singleBeanCondition = (SingleBeanCondition<?>) condition;
      // Every SingleBeanCondition, whatever its concrete type, comes back as a CompareCondition
      // built from its compare type and value.
      return new CompareCondition(new StringBuilder(String.valueOf(prefix)).append(".").append(singleBeanCondition.getPropertyName()).toString(), singleBeanCondition.getCompareType(), singleBeanCondition.getValue());
    } else if (condition instanceof ListCondition) {
      final ListCondition listCondition = (ListCondition) condition;
      final BeanCondition[] childConditions = new BeanCondition[listCondition.getChildren().size()];
      for (int i = 0; i < listCondition.getChildren().size(); i++) {
        childConditions[i] = getPropertyUsedCondition(prefix, (BeanCondition) listCondition.getChildren().get(i), variableMap);
      }
      switch (listCondition.getOperator()) {
      case AND:
        return new AndCondition(childConditions);
      case OR:
        return new OrCondition(childConditions);
      case NOT:
        // NOT requires exactly one child; other child counts and any operator besides AND, OR and
        // NOT throw IllegalArgumentException.
        if (childConditions.length == 1) {
          return new NotCondition(childConditions[0]);
        }
        throw new IllegalArgumentException(new StringBuilder("notCondition only 1 child expected").toString());
      }
      throw new IllegalArgumentException(new StringBuilder("operator ").append(listCondition.getOperator()).append(" not supported").toString());
    } else if (condition instanceof PropertyUsedCondition) {
      return (((PropertyUsedCondition) condition).withPrefix(prefix));
    }
    throw new IllegalArgumentException(new StringBuilder("condition ").append(condition).append(" must implement ").append(SingleBeanCondition.class).append(", ").append(ListCondition.class).append(", or ").append(PropertyUsedCondition.class).toString());
  }

  public <S extends ObservableSituationProperty<?>> S getObservableSituationProperty(final AbstractPaceObject obj, final String property) {
    try {
      // PropertyUtils resolves dotted paths; its three checked reflection exceptions are wrapped
      // in IllegalArgumentException naming the property and class. The cast to S is unchecked, so
      // a wrong type fails at the caller.
      return (S) PropertyUtils.getNestedProperty(obj, property);
    } catch (final IllegalAccessException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final InvocationTargetException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final NoSuchMethodException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    }
  }

  public void initSituationProperty(final SituationType situationType, final AbstractPaceObject obj, final String property) {
    // Idempotent: a situation that is already defined is left as it is.
    final ObservableSituationProperty<?> observableSituationProperty = getObservableSituationProperty(obj, property);
    if (!observableSituationProperty.isDefined(situationType)) {
      observableSituationProperty.init(situationType);
    }
  }

  protected void initSituationProperties(final SituationType situationType, final AbstractPaceObject obj, final String... properties) {
    // Each property is initialised in argument order; the first failure stops the rest.
    for (final String property : properties) {
      initSituationProperty(situationType, obj, property);
    }
  }

  public <S extends ObservableSpecProperty<?>> S getObservableSpecProperty(final AbstractPaceObject obj, final String property) {
    try {
      // Same dotted-path lookup and exception wrapping as getObservableSituationProperty, typed
      // for spec properties.
      return (S) PropertyUtils.getNestedProperty(obj, property);
    } catch (final IllegalAccessException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final InvocationTargetException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final NoSuchMethodException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    }
  }

  public <S extends ObservableSituationSpecProperty<?>> S getObservableSituationSpecProperty(final AbstractPaceObject obj, final String property) {
    try {
      // Same lookup as the two getters above, typed for properties that have both situations and
      // specs.
      return (S) PropertyUtils.getNestedProperty(obj, property);
    } catch (final IllegalAccessException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final InvocationTargetException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    } catch (final NoSuchMethodException e) {
      throw new IllegalArgumentException(new StringBuilder("Could not get property ").append(property).append(" on object of class ").append(obj.getClass().getSimpleName()).toString(), e);
    }
  }

  protected <O extends AbstractPaceObject> Collection<String> initSituationSpecCloneIgnoreProperties(final O orig, final SpecType origSpec, final SituationType destSituation, final SpecType destSpec) {
    // By default the clone skips every property declared in AbstractPaceObject's metadata;
    // overrides can return any collection, since the caller copies it into a TreeSet.
    return PaceObjectMetadataProvider.getInstance().getMetadata(AbstractPaceObject.class).getPropertyDetails().keySet();
  }

  public <O extends AbstractPaceObject> O createSituationSpecClone(final AbstractObjectFactory<O> factory, final O orig, final SpecType origSpec, final SituationType destSituation, final SpecType destSpec) {
    // The target factory builds, registers and finally initialises the copy, while the ignore list
    // and the before/after hooks are this factory's. The copy gets orig's file type from the
    // target factory's map, so an unregistered orig makes the final initInstance throw
    // "fileType==null". Nothing here holds the blocker until initInstance.
    final O dest = factory.newInstance();
    factory.storeObjectFileType(dest, factory.getObjectFileType(orig));
    factory.addChildren(dest);
    final Collection<String> excludeProperties = new TreeSet<String>();
    excludeProperties.addAll(initSituationSpecCloneIgnoreProperties(orig, origSpec, destSituation, destSpec));
    initSituationSpecCloneBefore(dest, orig, origSpec, destSituation, destSpec);
    for (final Entry<String, PropertyDetails> property : PaceObjectMetadataProvider.getInstance().getMetadata(orig.getClass()).getPropertyDetails().entrySet()) {
      // Skips excluded names, names starting with "unmodifyable" or "unmodifiable", situation
      // properties, parent properties and ignored properties.
      if (!excludeProperties.contains(property.getValue().getName()) && !property.getValue().getName().startsWith("unmodifyable") && !property.getValue().getName().startsWith("unmodifiable") && !ObservableSituationProperty.class.isAssignableFrom(property.getValue().getTypeDetails().getType()) && !property.getValue().isParentProperty() && !property.getValue().isIgnoreProperty()) {
        if (ObservableSpecProperty.class.isAssignableFrom(property.getValue().getTypeDetails().getType())) {
          final ObservableSpecProperty<Object> origProperty = getObservableSpecProperty(orig, property.getValue().getName());
          // Reference and list spec properties are not copied at all.
          if (origProperty instanceof ObservableSpecReferenceProperty || origProperty instanceof ObservableSpecListProperty) {
            continue;
          }
          final ObservableSpecProperty<Object> destProperty = getObservableSpecProperty(dest, property.getValue().getName());
          // For CURRENT_STATE to CURRENT_STATE, the current value is copied, then each scenario
          // spec defined on orig but not on dest is initialised on dest, given orig's value, and
          // removed from orig (nested properties dropped, then reset), so scenarios move to the
          // clone instead of being duplicated.
          if (SpecType.CURRENT_STATE.equals(origSpec) && SpecType.CURRENT_STATE.equals(destSpec)) {
            destProperty.setValue(destSpec, origProperty.getValue(origSpec));
            for (final SpecType scenario : SpecType.getScenarioTypes()) {
              if (origProperty.isDefined(scenario) && !destProperty.isDefined(scenario)) {
                destProperty.init(scenario);
                destProperty.setValue(scenario, origProperty.getValue(scenario));
                getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(origProperty.getSpec(scenario));
                origProperty.reset(scenario);
              }
            }
          } else if (!destProperty.isDefined(destSpec)) {
            destProperty.init(destSpec);
            destProperty.setValue(destSpec, origProperty.getValue(origSpec));
          }
        } else if (!property.getValue().getTypeDetails().getClass().equals(ListDetails.class)) {
          try {
            PropertyUtils.setNestedProperty(dest, property.getValue().getName(), PropertyUtils.getNestedProperty(orig, property.getValue().getName()));
          } catch (final IllegalAccessException e) {
            throw new IllegalArgumentException(new StringBuilder("Could not copy property ").append(property.getValue().getName()).append(" from orig to dest").toString(), e);
          } catch (final InvocationTargetException e) {
            throw new IllegalArgumentException(new StringBuilder("Could not copy property ").append(property.getValue().getName()).append(" from orig to dest").toString(), e);
          } catch (final NoSuchMethodException e) {
            // A missing setter only logs at debug level and the property is skipped; the other
            // reflection errors abort the clone.
            Log.debug(this, new StringBuilder("Could not copy property ").append(property.getValue().getName()).append(" from orig to dest, no setter method found").toString());
          }
        }
      }
    }
    initSituationSpecClone(dest, orig, origSpec, destSituation, destSpec);
    factory.initInstance(dest);
    return dest;
  }

  protected <O extends AbstractPaceObject> void initSituationSpecClone(final O dest, final O orig, final SpecType origSpec, final SituationType destSituation, final SpecType destSpec) {
  }

  protected <O extends AbstractPaceObject> void initSituationSpecCloneBefore(final O dest, final O orig, final SpecType origSpec, final SituationType destSituation, final SpecType destSpec) {
  }

  protected <O extends AbstractPaceObject> void initClonedSecondSituationListProperty(final AbstractObjectFactory<O> factory, final ObservableSituationListProperty<O, ?> listProperty) {
    // SECOND is initialised first so that clones can be appended to it; each INITIAL item is
    // cloned in order with CURRENT_STATE on both sides, which also moves its scenario specs to the
    // clone.
    listProperty.init(SituationType.SECOND, false);
    for (final O orig : listProperty.getValue(SituationType.INITIAL)) {
      listProperty.add(SituationType.SECOND, createSituationSpecClone(factory, orig, SpecType.CURRENT_STATE, SituationType.SECOND, SpecType.CURRENT_STATE));
    }
  }

  public <O extends AbstractPaceObject> void initClonedSituationSpecListProperty(final AbstractObjectFactory<O> factory, final ObservableSituationSpecListProperty<O, ?> listProperty, final SituationType origSituation, final SpecType origSpec, final SituationType destSituation, final SpecType destSpec) {
    // Copying INITIAL to SECOND initialises the destination situation; otherwise, for a
    // non-CURRENT_STATE spec, the spec list of the SECOND situation is initialised. Any other
    // pairing expects the destination list to exist already.
    if (SituationType.INITIAL.equals(origSituation) && SituationType.SECOND.equals(destSituation)) {
      listProperty.init(destSituation);
    } else if (!SpecType.CURRENT_STATE.equals(destSpec)) {
      ((ObservableSpecListProperty<O, ?>) listProperty.getSituation(SituationType.SECOND).getValue()).init(destSpec, false);
    }
    // Items are cloned in source order and appended to the destination situation and spec.
    for (final O orig : listProperty.getValue(origSituation, origSpec)) {
      listProperty.add(destSituation, destSpec, createSituationSpecClone(factory, orig, origSpec, destSituation, destSpec));
    }
  }

  protected void resetSituationProperty(final SituationType situationType, final AbstractPaceObject obj, final String property) {
    // Does nothing unless the situation is defined. Nested properties are dropped for each
    // supported spec and then for the situation itself before the reset, while those values can
    // still be reached.
    final ObservableSituationProperty<?> situationProperty = getObservableSituationProperty(obj, property);
    if (situationProperty.isDefined(situationType)) {
      if (situationProperty instanceof ObservableSituationSpecProperty) {
        final ObservableSituationSpecProperty<?> situationSpecProperty = (ObservableSituationSpecProperty) situationProperty;
        for (final SpecType specType : situationType.getSupportedSpecTypes()) {
          getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(situationSpecProperty.getSituation(situationType).getValue().getSpec(specType));
        }
      }
      getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(situationProperty.getSituation(situationType));
      situationProperty.reset(situationType);
    }
  }

  protected <O extends AbstractPaceObject> void resetClonedSituationListProperty(final SituationType situationType, final PaceObjectFactory<O> factory, final ObservableSituationListProperty<O, ?> listProperty) {
    // Walks from the last index so positions stay valid whether or not removal also takes the item
    // out of this list; each removal takes the blocker and logs and rethrows on failure.
    for (int i = listProperty.getSituation(situationType).getValue().size() - 1; i >= 0; i--) {
      factory.removeObject(listProperty.getSituation(situationType).getValue().get(i));
    }
    listProperty.reset(situationType);
  }

  protected void resetSituationProperties(final SituationType situationType, final AbstractPaceObject obj, final String... properties) {
    // Resets each property in argument order; undefined situations are skipped by
    // resetSituationProperty.
    for (final String property : properties) {
      resetSituationProperty(situationType, obj, property);
    }
  }

  public <O extends AbstractPaceObject> void resetClonedSituationSpecListProperty(final SituationType situationType, final SpecType specType, final PaceObjectFactory<O> factory, final ObservableSituationSpecListProperty<O, ?> listProperty) {
    // Same reverse removal as resetClonedSituationListProperty, over one spec's list.
    for (int i = listProperty.getSituation(situationType).getValue().getSpec(specType).getValue().size() - 1; i >= 0; i--) {
      factory.removeObject(listProperty.getSituation(situationType).getValue().getSpec(specType).getValue().get(i));
    }
    // Clearing CURRENT_STATE resets the whole situation; any other spec resets only that spec
    // inside it.
    if (SpecType.CURRENT_STATE.equals(specType)) {
      listProperty.reset(situationType);
    } else {
      listProperty.getSituation(situationType).getValue().reset(specType);
    }
  }

  /**
   * Subclass hook, empty by default, called per item by rollbackSecondSituationListBlocked.
   */
  public void rollbackSecondSituationBlocked(final T obj) {
  }

  public <O extends AbstractPaceObject & SituationStatable> void rollbackSecondSituationListBlocked(final AbstractSituationListObjectFactory<O> listObjectFactory, final ObservableSituationListProperty<O, ?> list) {
    // Precondition: the list's SECOND situation must already be reset, otherwise
    // IllegalArgumentException; then each INITIAL item is rolled back through the list factory.
    if (list.isDefined(SituationType.SECOND)) {
      throw new IllegalArgumentException(SituationType.SECOND + " of list still defined");
    }
    for (final O item : list.getSituation(SituationType.INITIAL).getValue()) {
      listObjectFactory.rollbackSecondSituationBlocked(item);
    }
  }

  protected <O extends AbstractPaceObject & SituationStatable> void handleListStateChangeEvent(final SituationState state, final AbstractSituationListObjectFactory<O> factory, final ObservableSituationListProperty<O, ?> listProperty) {
    // The whole switch runs under the blocker, and the unblock also runs when an unsupported state
    // throws.
    try {
      getFormulaFactory().getBlocker().getBlocker().run();
      switch (state) {
      case UNCHANGED:
        // remove all objects of second situation that were created in second situation
        for (int i = listProperty.getSituation(SituationType.SECOND).getValue().size() - 1; i >= 0; i--) {
          // Only items whose state is ADDED are removed through the list factory; other SECOND
          // items are just dropped from the list by the reset below. The loop runs backwards so
          // indices stay valid as items go.
          if (SituationState.ADDED.equals(listProperty.getSituation(SituationType.SECOND).getValue().get(i).getState())) {
            factory.removeObjectBlocked(SituationType.SECOND, listProperty.getSituation(SituationType.SECOND).getValue().get(i));
          }
        }
        // remove the nested properties of the list
        getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(listProperty.getSituation(SituationType.SECOND));
        // reset the list
        listProperty.reset(SituationType.SECOND);
        break;
      case CHANGED:
        // A change starts a SECOND situation for the list so that later edits land there.
        listProperty.init(SituationType.SECOND);
        break;
      default:
        throw new IllegalArgumentException(state + " not supported for list property");

      }
    } finally {
      getFormulaFactory().getBlocker().getUnBlocker().run();
    }
  }

  protected Class<T> getObjectClass() {
    // Taken from the subclass's type argument in the constructor; used as the context class when
    // resolving variables.
    return objectClass;
  }

  @Override
  public FormulaFactory getFormulaFactory() {
    return formulaFactory;
  }

  public void setFormulaFactory(final FormulaFactory formulaFactory) {
    // The new factory is pushed to registrars already added; registrars added afterwards are not
    // given it here.
    this.formulaFactory = formulaFactory;
    for (final FactoryObjectHandlerRegistrar<T> registrar : handlerRegistrars.values()) {
      registrar.setFormulaFactory(formulaFactory);
    }
  }

  public ConditionalValueModelValueApplicatorFactory getValueApplicatorFactory() {
    return valueApplicatorFactory;
  }

  public void setValueApplicatorFactory(final ConditionalValueModelValueApplicatorFactory valueApplicatorFactory) {
    // Needed before any removal, since genericRemoveObjectBlocked calls it without a null check.
    this.valueApplicatorFactory = valueApplicatorFactory;
  }

  @Override
  public FormulaFactory getValidationFormulaFactory() {
    return validationFormulaFactory;
  }

  public void setValidationFormulaFactory(final FormulaFactory validationFormulaFactory) {
    // May stay null; removal then skips validation value-model cleanup.
    this.validationFormulaFactory = validationFormulaFactory;
  }
}
