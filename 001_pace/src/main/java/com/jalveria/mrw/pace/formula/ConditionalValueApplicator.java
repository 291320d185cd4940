package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.TriStateBoolean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Conditional Applicator that is applied if the <STRONG>conditionProperty</STRONG> exists and contains the value <STRONG>TRUE=</STRONG>.
 * Applied with setter <STRONG>propertyName</STRONG>.
 */
public class ConditionalValueApplicator extends SimpleValueApplicator {
    private final NestedProperty conditionProperty;
    private final boolean negative;
    /**
     * Starts true; with no condition property, reevaluate leaves it unchanged.
     */
    private boolean apply = true;

    /**
     * A condition change re-evaluates. A switch from not applying to applying pushes the current
     * value at once.
     */
    private PropertyChangeListener conditionListener = new PropertyChangeListener() {
        @Override
		public void propertyChange(final PropertyChangeEvent evt) {
            reevaluate();
        }
    };

    protected ConditionalValueApplicator(final Object object, final String propertyName, final NestedProperty conditionProperty, final ValueModel model) {
        this(object, propertyName, conditionProperty, false, model);
    }

    protected ConditionalValueApplicator(final Object object, final String propertyName, final NestedProperty conditionProperty,
    		final boolean negative, final ValueModel model) {
        super(object, propertyName, model);
        this.negative = negative;
        this.conditionProperty = conditionProperty;
        ((JavaBean) conditionProperty).addPropertyChangeListener(conditionListener);
        // With a null model, which the subclasses pass, the initial apply is skipped.
        if (model != null) {
            propertyChange(new PropertyChangeEvent(model, "value", null, model.getValue()));
        }
    }

    /**
     * Invoked when a subscribed ValueModel has been changed. Will call the first classes <STRONG>propertyChange
     * </STRONG> method if the <STRONG>conditionProperty</STRONG> (inside the object) exists, contains a value, and has
     * ("value".equals(event.getPropertyName() as value <STRONG>TRUE</STRONG> .
     * 
     * This method gets called when a bound property is changed.
     * 
     * @param event
     *            A PropertyChangeEvent object describing the event source and the property that has changed.
     */
    @Override
	public void propertyChange(final PropertyChangeEvent event) {
        // Re-evaluated first, so the value is only forwarded under the current condition.
        reevaluate();
        if (apply) {
            super.propertyChange(event);
        }
    }

    public void reevaluate() {
        final boolean oldApply = apply;
        if (getValueModel() == null) {
            apply = false;
        }
        // Without a condition property, apply keeps its previous value.
        if (this.conditionProperty == null) {
            return;
        }
        final Object applyObject = this.conditionProperty.getValue();
        // A null or non-boolean condition disables applying, and negative does not flip this case.
        if (applyObject == null || !(applyObject instanceof Boolean || applyObject instanceof TriStateBoolean)) {
            apply = false;
        } else {
            if (applyObject instanceof Boolean) {
                apply = ((Boolean) applyObject).booleanValue();
            } else {
                // A TriStateBoolean with no boolean value counts as false before negation.
                apply = ((TriStateBoolean) applyObject).toBoolean() != null ? ((TriStateBoolean) applyObject).toBoolean() : Boolean.FALSE;
            }
            if (negative) {
                apply = !apply;
            }
        }
        // Only the change to true forces a write. Staying true does not rewrite, and a change to
        // false leaves the last written value in place.
        if (apply && !oldApply) {
            doPropertyChange(true);
        }
    }

    @Override
    public void cleanupAndDisconnect() {
        ((JavaBean) this.conditionProperty).removePropertyChangeListener(this.conditionListener);
        super.cleanupAndDisconnect();
    }

    public boolean isApplied() {

        return apply;
    }

    public String getConditionPropertyName() {
        return conditionProperty == null ? null : conditionProperty.getPropertyName();
    }

}
