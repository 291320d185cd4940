/*
 * Limits the immediate engine to iterative formulas: a model whose formula has no iterative type
 * is rejected with an exception, and only ASSURE_CALCULATED requests reach the parent's
 * calculate-or-queue logic.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.model.AbstractFormulaModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

public class IterationImmediateCalculationEngineImpl extends ImmediateCalculationEngineImpl
{

   @Override
   public void addNewCalculation(ValueModel source, CalculationReason reason)
   {

      if (((AbstractFormulaModel) source.getFormula()).getIterativeType() == null)
      {
         throw new IllegalArgumentException(
                  "Expected formula to be an iterative one");

      }
      if (CalculationReason.ASSURE_CALCULATED.equals(reason))
      {
         super.addNewCalculation(source, reason);
      }
   }
}
