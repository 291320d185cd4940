/*
 * Contract for a disposable input of a super value model. It reports the property names it depends
 * on, carries a used flag, and keeps a collection of the formula models referring to it.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.util.Disposable;

import java.util.Collection;

public interface Source extends Disposable {

   public void addSourcePropertyNames( Collection< ? super String > sourcePropertyNames );

    public void setUsed(boolean used);
    public boolean isUsed();

    public void addFormulaModel(FormulaModel formulaModel);
    public void removeFormulaModel(FormulaModel formulaModel);
    public Collection<FormulaModel> getFormulaModels();
    public boolean isUsedByFormulaModel(FormulaModel formulaModel);
    public boolean isUsedByFormulaModel(Collection<? extends FormulaModel> formulaModels);
}
