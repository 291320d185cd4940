package com.jalveria.mrw.pace.gui.util;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.PropertyNameUtil;
import com.jalveria.mrw.pace.model.factory.PropertyUsedCondition;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Tuple;
import com.jalveria.util.condition.AlwaysCondition;
import com.jalveria.util.condition.BeanCondition;
import com.jalveria.util.condition.ListCondition;
import com.jalveria.util.condition.SingleBeanCondition;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * The per-property models of one bean. A model reads and writes its (possibly nested) property
 * through a {@link NestedProperty} and passes the changes of the property on, on the event
 * dispatch thread. Models for the same property name are shared while they are cached (see
 * {@link #getModel(String, boolean)}); every model made is released by
 * {@link #cleanupAndDisconnect()}.
 *
 * Models hold no reference to this presentation model.
 *
 * @param <T> the type of the bean
 */
public class SwingSafePresentationModelImpl<T> implements SwingSafePresentationModel<T> {

    private final T bean;

    private VariableMapFactory.VariableMap variables;

    private AbstractFile rootFile;

    /** shared models by property name, separate for the read-only ones */
    private final Map<String, PropertyValueModel> models = new HashMap<String, PropertyValueModel>();

    private final Map<String, PropertyValueModel> readOnlyModels = new HashMap<String, PropertyValueModel>();

    private final Map<String, ConditionValueModel> conditionModels = new HashMap<String, ConditionValueModel>();

    /** everything made here that has to be released, cached or not */
    private final List<Disposable> disposables = new ArrayList<Disposable>();

    /**
     * the listeners registered on the bean or on a property of it, to be removed on cleanup (the
     * buffered ones go with their models)
     */
    private final List<PropertyChangeListener> beanListeners = new ArrayList<PropertyChangeListener>();

    private final List<Tuple<String, PropertyChangeListener>> propertyListeners = new ArrayList<Tuple<String, PropertyChangeListener>>();

    /** property name to the class whose context resolves the variables of that name */
    private final Map<String, Class<?>> improvedVariableResolves = new HashMap<String, Class<?>>();

    protected SwingSafePresentationModelImpl(T bean, VariableMapFactory.VariableMap variables, AbstractFile rootFile) {
        this.bean = bean;
        this.variables = variables;
        this.rootFile = rootFile;
    }

    public static <T> SwingSafePresentationModel<T> newInstance(T bean, VariableMapFactory.VariableMap variables,
            AbstractFile rootFile) {
        return new SwingSafePresentationModelImpl<T>(bean, variables, rootFile);
    }

    // ------------------------------------------------------------------ listeners

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        ((JavaBean) bean).addPropertyChangeListener(listener);
        beanListeners.add(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        addPropertyChangeListener(propertyName, listener, false);
    }

    /**
     * Buffered: the listener follows the model of the property (events on the event dispatch
     * thread, as the components bound to it see them). Not buffered: it listens to the property of
     * the bean directly.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean buffered) {
        if (buffered) {
            getModel(propertyName).addValueChangeListener(listener);
        } else {
            FactoryUtil.getNestedPropertyFactory().getNestedProperty(bean, propertyName).addPropertyChangeListener(listener);
            propertyListeners.add(new Tuple<String, PropertyChangeListener>(propertyName, listener));
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        ((JavaBean) bean).removePropertyChangeListener(listener);
        beanListeners.remove(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        removePropertyChangeListener(propertyName, listener, false);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean buffered) {
        if (buffered) {
            PropertyValueModel model = models.get(propertyName);
            if (model != null) {
                model.removeValueChangeListener(listener);
            }
        } else {
            FactoryUtil.getNestedPropertyFactory().findNestedPropertyAndRemoveListener(bean, propertyName, listener);
            for (Tuple<String, PropertyChangeListener> entry : propertyListeners) {
                if (entry.getKey().equals(propertyName) && entry.getValue() == listener) {
                    propertyListeners.remove(entry);
                    break;
                }
            }
        }
    }

    // ------------------------------------------------------------------ value models

    public SwingSafeValueModel getModel(String propertyName) {
        return getModel(propertyName, true);
    }

    /**
     * @param getAndAddToWeakReference true: the model is shared with every other caller asking
     *            for the same property; false: a model of its own for one use
     */
    public SwingSafeValueModel getModel(String propertyName, boolean getAndAddToWeakReference) {
        return getPropertyModel(models, propertyName, getAndAddToWeakReference, false);
    }

    public SwingSafeValueModel getReadOnlyModel(String propertyName) {
        return getReadOnlyModel(propertyName, true);
    }

    public SwingSafeValueModel getReadOnlyModel(String propertyName, boolean getAndAddToWeakReference) {
        return getPropertyModel(readOnlyModels, propertyName, getAndAddToWeakReference, true);
    }

    private SwingSafeValueModel getPropertyModel(Map<String, PropertyValueModel> cache, String propertyName,
            boolean cached, boolean readOnly) {
        PropertyValueModel model = cached ? cache.get(propertyName) : null;
        if (model == null) {
            NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(bean, propertyName);
            model = new PropertyValueModel(nestedProperty, propertyName, readOnly, rootFile);
            disposables.add(model);
            if (cached) {
                cache.put(propertyName, model);
            }
        }
        return model;
    }

    /**
     * Read-only model of the situation property of the current situation type:
     * "&lt;property&gt;.situation(&lt;type&gt;).value".
     */
    public SwingSafeValueModel getSituationReferencePropertyModel(String propertyName) {
        return getReadOnlyModel(PropertyNameUtil.join(propertyName, getSituationType()));
    }

    /**
     * Read-only model of the situation-spec property of the current situation and spec type.
     */
    public SwingSafeValueModel getSituationSpecReferencePropertyModel(String propertyName) {
        return getReadOnlyModel(PropertyNameUtil.join(propertyName, getSituationType(), getSpecType()));
    }

    /**
     * Read-only model of the spec property (current spec type) of the object the situation
     * property holds for the current situation type:
     * "&lt;list&gt;.situation(X).value.&lt;spec&gt;.spec(Y).value".
     */
    public SwingSafeValueModel getReversedSituationListPropertyModel(String situationListProperty, String specPropertyName) {
        return getReadOnlyModel(PropertyNameUtil.join(situationListProperty, getSituationType()) + "."
                + PropertyNameUtil.join(specPropertyName, getSpecType()));
    }

    // ------------------------------------------------------------------ property used conditions

    public ValueModel getPropertyUsedConditionModel(String propertyName) {
        return getPropertyUsedConditionModel(propertyName, true);
    }

    /**
     * Model of the condition under which the property is used, taken from the factory of the
     * bean's class for the current variables. Without a factory the property is always used.
     */
    public ValueModel getPropertyUsedConditionModel(String propertyName, boolean getAndAddToWeakReference) {
        ConditionValueModel model = getAndAddToWeakReference ? conditionModels.get(propertyName) : null;
        if (model == null) {
            model = newConditionModel(getPropertyUsedCondition(propertyName));
            if (getAndAddToWeakReference) {
                conditionModels.put(propertyName, model);
            }
        }
        return model;
    }

    public ValueModel getPropertyUsedConditionModel(BeanCondition condition) {
        return newConditionModel(condition);
    }

    /**
     * The model of the given condition, shared under the property name like the models of
     * {@link #getPropertyUsedConditionModel(String)}.
     */
    public ValueModel getPropertyUsedConditionModel(BeanCondition condition, String propertyName) {
        ConditionValueModel model = conditionModels.get(propertyName);
        if (model == null) {
            model = newConditionModel(condition);
            conditionModels.put(propertyName, model);
        }
        return model;
    }

    private ConditionValueModel newConditionModel(BeanCondition condition) {
        ConditionValueModel model = new ConditionValueModel(bean, condition);
        disposables.add(model);
        return model;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private BeanCondition getPropertyUsedCondition(String propertyName) {
        if (bean instanceof AbstractPaceObject) {
            AbstractObjectFactory factory = FactoryUtil.findFactoryForSuperClasses((Class) bean.getClass());
            if (factory != null) {
                return factory.getPropertyUsedCondition(propertyName, getVariables());
            }
        }
        return AlwaysCondition.ALWAYS;
    }

    // ------------------------------------------------------------------ variables

    public T getObservedBean() {
        return bean;
    }

    public void setVariables(VariableMapFactory.VariableMap variables) {
        this.variables = variables;
        conditionModels.clear();
    }

    private VariableMapFactory.VariableMap getVariables() {
        return variables == null ? VariableMapUtils.getDefaultVariableMap() : variables;
    }

    /**
     * Resolves against the bean, or against the class set by
     * {@link #setImprovedVariableResolve(String, Class)} for this very name.
     */
    public String resolveVariables(String value) {
        Object context = improvedVariableResolves.containsKey(value) ? improvedVariableResolves.get(value) : bean;
        return FactoryUtil.getFormulaFactory().getVariableResolver().resolveVariables(value, context, getVariables());
    }

    public void setImprovedVariableResolve(String propertyName, Class<?> type) {
        improvedVariableResolves.put(propertyName, type);
    }

    public String getSpecTypeString() {
        return VariableMapUtils.getSpecTypeString(getVariables());
    }

    public String getSituationTypeString() {
        return VariableMapUtils.getSituationTypeString(getVariables());
    }

    public SituationType getSituationType() {
        return VariableMapUtils.getSituationType(getVariables());
    }

    public SpecType getSpecType() {
        return VariableMapUtils.getSpecType(getVariables());
    }

    public void setRootFile(AbstractFile rootFile) {
        this.rootFile = rootFile;
        for (Disposable disposable : disposables) {
            if (disposable instanceof PropertyValueModel) {
                ((PropertyValueModel) disposable).rootFile = rootFile;
            }
        }
    }

    // ------------------------------------------------------------------ cleanup

    public void cleanupAndDisconnect() {
        for (Tuple<String, PropertyChangeListener> entry : new ArrayList<Tuple<String, PropertyChangeListener>>(propertyListeners)) {
            removePropertyChangeListener(entry.getKey(), entry.getValue());
        }
        for (PropertyChangeListener listener : new ArrayList<PropertyChangeListener>(beanListeners)) {
            removePropertyChangeListener(listener);
        }
        for (Disposable disposable : disposables) {
            disposable.cleanupAndDisconnect();
        }
        disposables.clear();
        models.clear();
        readOnlyModels.clear();
        conditionModels.clear();
    }

    // ------------------------------------------------------------------ models

    /**
     * Value of a (nested) property, read and written through its {@link NestedProperty}.
     */
    private static final class NestedPropertyValueModel extends AbstractValueModel implements PropertyChangeListener {

        private static final long serialVersionUID = 1L;

        private final NestedProperty nestedProperty;

        private NestedPropertyValueModel(NestedProperty nestedProperty) {
            this.nestedProperty = nestedProperty;
            nestedProperty.addPropertyChangeListener(this);
        }

        public Object getValue() {
            return nestedProperty.getValue();
        }

        public void setValue(Object newValue) {
            nestedProperty.setNestedValue(newValue);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            fireValueChange(evt.getOldValue(), evt.getNewValue());
        }

        private void disconnect() {
            nestedProperty.removePropertyChangeListener(this);
        }
    }

    /**
     * The model handed out: the property's model behind a {@link SwingSafeValueModelWrapper},
     * which passes the changes on on the event dispatch thread. It is a bound bean itself, so
     * property connectors can observe it.
     */
    private static final class PropertyValueModel extends AbstractValueModel implements SwingSafeValueModel,
            PropertyChangeListener, Disposable {

        private static final long serialVersionUID = 1L;

        private final NestedPropertyValueModel subject;

        private final SwingSafeValueModelWrapper wrapper;

        private final String propertyName;

        private final boolean readOnly;

        /** the file an edit marks dirty (as the table models do): edits of nested values reach no tree node */
        private AbstractFile rootFile;

        private PropertyValueModel(NestedProperty nestedProperty, String propertyName, boolean readOnly, AbstractFile rootFile) {
            this.subject = new NestedPropertyValueModel(nestedProperty);
            this.wrapper = new SwingSafeValueModelWrapper(subject);
            this.propertyName = propertyName;
            this.readOnly = readOnly;
            this.rootFile = rootFile;
            wrapper.addValueChangeListener(this);
        }

        public String getPropertyName() {
            return propertyName;
        }

        public Object getValue() {
            return wrapper.getValue();
        }

        public void setValue(Object newValue) {
            if (readOnly) {
                throw new UnsupportedOperationException("The model of " + propertyName + " is read-only");
            }
            Object oldValue = wrapper.getValue();
            wrapper.setValue(newValue);
            FileGuiData fileData = rootFile == null ? null : FileGuiDataFactory.getInstance().get(rootFile);
            if (fileData != null && !ObjectUtils.equals(oldValue, newValue)) {
                fileData.setDirty(true);
            }
        }

        public void propertyChange(PropertyChangeEvent evt) {
            fireValueChange(evt.getOldValue(), evt.getNewValue());
        }

        public void cleanupAndDisconnect() {
            wrapper.cleanupAndDisconnect();
            subject.disconnect();
        }
    }

    /**
     * Read-only Boolean model telling whether a condition holds for the bean. It fires whenever
     * one of the properties the condition reads changes, also when the outcome stays the same, so
     * listeners can re-check what depends on the condition.
     */
    private static final class ConditionValueModel extends AbstractValueModel implements PropertyChangeListener, Disposable {

        private static final long serialVersionUID = 1L;

        private final Object bean;

        private final BeanCondition condition;

        private final List<NestedProperty> observed = new ArrayList<NestedProperty>();

        private ConditionValueModel(Object bean, BeanCondition condition) {
            this.bean = bean;
            this.condition = condition;
            Set<String> propertyNames = new LinkedHashSet<String>();
            collectPropertyNames(condition, propertyNames);
            for (String propertyName : propertyNames) {
                NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(bean, propertyName);
                nestedProperty.addPropertyChangeListener(this);
                observed.add(nestedProperty);
            }
        }

        @SuppressWarnings("rawtypes")
        private static void collectPropertyNames(BeanCondition condition, Set<String> propertyNames) {
            if (condition instanceof SingleBeanCondition) {
                propertyNames.add(((SingleBeanCondition) condition).getPropertyName());
            } else if (condition instanceof ListCondition) {
                for (BeanCondition child : ((ListCondition) condition).getChildren()) {
                    collectPropertyNames(child, propertyNames);
                }
            } else if (condition instanceof PropertyUsedCondition) {
                collectPropertyNames(((PropertyUsedCondition) condition).getCondition(), propertyNames);
            }
        }

        public Object getValue() {
            return Boolean.valueOf(condition.isValid(bean));
        }

        public void setValue(Object newValue) {
            throw new UnsupportedOperationException("A condition model is read-only");
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // the old outcome is not kept, so the event always goes out
            fireValueChange(null, getValue());
        }

        public void cleanupAndDisconnect() {
            for (NestedProperty nestedProperty : observed) {
                nestedProperty.removePropertyChangeListener(this);
            }
            observed.clear();
        }
    }
}
