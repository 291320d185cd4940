package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.condition.BeanCondition;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeListener;

/**
 * This class uses "singleton" {@link SwingSafeValueModel}s.
 *
 * That means, it stores every {@link SwingSafeValueModel} it creates in a Map
 * with the key being the name of the property the model refers to. So the same
 * model for the same property is always provided again. This also means that
 * {@link SwingSafeValueModel}s may not be used to model List-valued properties
 * (e.g. using {@link SelectionInList}), as such lists would stay the same.
 *
 * @param <T>
 *            the type of bean this object models.
 * @see AdapterBufferedPresentationModel
 * @see AbstractTypeAwareBufferedPresentationModel
 */
public interface SwingSafePresentationModel<T> extends Disposable {

    /**
     * A wrapper around {@link ValueModel} that keeps the property name for
     * later use.
     */
    public interface SwingSafeValueModel extends ValueModel {
        /**
         * returns the property name
         *
         * @return
         */
        String getPropertyName();
    }

    /**
     * Listens to the whole bean. The overloads below narrow this to one property, optionally with
     * the buffered flag.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean buffered);

    /**
     * Each remove overload takes the same arguments as one of the add overloads above.
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener, boolean buffered);

    /**
     * Returns a model that holds the value of the given property. The returned
     * model does not hold any reference to the presentation model, so it is
     * safe to use this method in non Swing applications (e.g., Swing workers
     * are not allowed to create Swing components directly).
     *
     * Note that a model created using this method can be used as a property in
     * other presentation models. For instance:
     *
     * <pre>
     *   SwingSafeValueModel styleGroupModel = styleGroup.getModel(StylePropertyAccessor.STYLE_GROUP);
     *   crossSection.setBean((CrossSection) styleGroupModel.getValue());
     * </pre>
     *
     * @param propertyName
     *            the property name of interest
     * @return a model that holds the value of the given property
     */
    public SwingSafeValueModel getModel(String propertyName);

    /**
     * In most cases, use {@link #getModel(String)} instead.
     *
     * But with this you can reduce it to being a "one-time" usage of the
     * {@link ValueModel} by giving <code>getAndAddToWeakReference</code> =
     * false. The model will then not be kept in a {@link WeakValueMap}.
     *
     * @param propertyName
     * @param getAndAddToWeakReference
     * @return
     */
    public SwingSafeValueModel getModel(String propertyName, boolean getAndAddToWeakReference);

    /**
     * Read-only counterparts of getModel, taking the same property name and weak-reference flag.
     */
    public SwingSafeValueModel getReadOnlyModel(String propertyName);

    public SwingSafeValueModel getReadOnlyModel(String propertyName, boolean getAndAddToWeakReference);

    /**
     * returns the model for observing changes regarding the
     * {@link BeanConditions} of a property, but not necessarily to that
     * property's value.
     *
     * Usually {@link PropertyUsedConditionChangeListener} is used.
     *
     * @param propertyName
     * @return
     */
    ValueModel getPropertyUsedConditionModel(String propertyName);

    /**
     * Variants that take a BeanCondition instead of, or together with, a property name.
     */
    public ValueModel getPropertyUsedConditionModel(BeanCondition condition);

    public ValueModel getPropertyUsedConditionModel(BeanCondition condition, String propertyName);

    /**
     * In most cases, use {@link #getPropertyUsedConditionModel(String)}
     * instead.
     *
     * But with this you can reduce it to being a "one-time" usage of the
     * {@link ValueModel} by giving <code>getAndAddToWeakReference</code> =
     * false. The model will then not be kept in a {@link WeakValueMap}.
     *
     * @param propertyName
     * @param getAndAddToWeakReference
     * @return
     */
    public ValueModel getPropertyUsedConditionModel(String propertyName, boolean getAndAddToWeakReference);

    /**
     * Create a read-only model for a reference to situation property (on the
     * currently selected tab).
     *
     * Use this with observing changes of that situation property for the tab.
     *
     * @param propertyName
     * @return
     */
    public SwingSafeValueModel getSituationReferencePropertyModel(String propertyName);

    /**
     * Create a read-only model for a reference to situation-spec property. Use
     * this with observing changes of that situation-spec property for the tab.
     *
     * @param propertyName
     * @return
     */
    public SwingSafeValueModel getSituationSpecReferencePropertyModel(String propertyName);

    /**
     * Create a read-only model for a reversed reference to situation-spec
     * property. Use this with observing changes of that situation-spec property
     * for the tab.
     *
     * @param situationListProperty
     * @param specPropertyName
     * @return
     */
    public SwingSafeValueModel getReversedSituationListPropertyModel(String situationListProperty, String specPropertyName);

    /**
     * The bean this presentation model observes, typed by T.
     */
    T getObservedBean();

    /**
     * Redeclared from Disposable. It releases this model's listeners and connections.
     */
    @Override
    public void cleanupAndDisconnect();

    /**
     * This map supplies the values resolveVariables puts in for ${varname}, so it has to be set
     * before resolving.
     */
    public void setVariables(VariableMapFactory.VariableMap variables);

    /**
     * replaces all variables (given by ${varname}) within the given
     * <code>value</code> by the given {@link VariableMapFactory.VariableMap}
     * (see {@link #setVariables(VariableMapFactory.VariableMap)}).
     *
     * @param value
     * @return
     */
    public String resolveVariables(String value);

    /**
     * String forms of the spec and situation types. The enum values are returned by the two
     * methods below.
     */
    public String getSpecTypeString();

    public String getSituationTypeString();

    public SituationType getSituationType();

    public SpecType getSpecType();

    /**
     * Sets a converter using the ${className.propertyname} context to convert
     * model values to a human readable form for use in GUI elements like
     * {@link JTextField}.
     *
     * @param propertyName
     * @param type
     */
    public void setImprovedVariableResolve(String propertyName, Class<?> type);

    /**
     * Sets the root file this model refers to. This interface offers no getter for it.
     */
    void setRootFile(AbstractFile rootFile);

}
