package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

/**
 * Formula to return the index in a boolean list where a 'true' value is found.<br/>
 * In case of the list having more than one 'true' value, the index of the last one is returned.<br/>
 * In case of no occurrence of a 'true' value, it returns '-1'<br/>
 */
public class FindIndexFormulaModel extends AbstractListSubFormulaModel {

    private boolean ignoreNullValues = false;

    public FindIndexFormulaModel(String listPropertyName, String subFormulaName) {
        this(listPropertyName, subFormulaName, false);
    }

    /**
     * ignoreNullValues is unboxed, so passing null throws NullPointerException.
     */
    public FindIndexFormulaModel(String listPropertyName, String subFormulaName, Boolean ignoreNullValues) {
        super(listPropertyName, subFormulaName);
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    protected Object calculate(SuperValueModel valueModel, ListSubFormulaSource source) throws FormulaException {
        // Without a list source the result is -1, the same as a list with no true value, and no
        // range is marked as used.
        if (source == null) {
            return -1;
        }

        int i = 0;
        int index = -1;
        for (ValueModel child : source.getValueModels()) {
            // The child must be calculated before its dirty flag is read.
            getFormulaFactory().assureCalculated(child);
            if (child.isDirty()) {
                // When nulls are ignored, dirty children are skipped as well.
                if (ignoreNullValues) {
                    i++;
                    continue;
                }
                // Marks the entries up to and including the failing one as used before throwing.
                source.addUsedRange(0, i + 1);
                throw new FormulaException(new DirtySubFormulaFormulaError(this, child));
            }
            Object value = child.getValue();
            if (value == null) {
                if (ignoreNullValues) {
                    // Skipped children still advance i, so the index is the list position: with
                    // nulls ignored, [null, true] returns 1.
                    i++;
                    continue;
                }
                source.addUsedRange(0, i + 1);
                throw new FormulaException(new NullValueFormulaError(this, child.getSourcePropertyNames()));
            }
            if (!(value instanceof Boolean)) {
                source.addUsedRange(0, i + 1);
                throw new FormulaException(new TypeCastFormulaError(this, child, Boolean.class));
            }
            // Later true values overwrite earlier ones, so [true, false, true] returns 2.
            if ((Boolean) value) {
                index = i;
            }
            i++;
        }

        // On success every counted entry is marked as used.
        source.addUsedRange(0, i);
        return index;

    }

    public boolean isIgnoreNullValues() {
        return ignoreNullValues;
    }
}
