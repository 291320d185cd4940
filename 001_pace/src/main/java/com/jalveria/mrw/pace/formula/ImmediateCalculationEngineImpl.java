package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calculates each model at once unless paused. While paused, models are queued once each, in
 * arrival order, until unpausing.
 */
public class ImmediateCalculationEngineImpl implements CalculationEngine
{

   private List<ValueModel> toBeCalculated = Collections
            .synchronizedList(new ArrayList<ValueModel>());
   private boolean isPaused = false;

   public void addNewCalculation(ValueModel source, CalculationReason reason)
   {
      // The monitor is reentrant, so setPaused can call this while already holding it.
      synchronized (this)
      {
         if (Log.isDebugEnabled(this))
         {
            Log.debug(this, "addNewCalculation "
                     + source.getFormula().getBeanName());
         }
         if (isPaused)
         {
            if (!toBeCalculated.contains(source))
            {
               toBeCalculated.add(source);
            }
         }
         else
         {
            source.calculate();
         }
      }
   }

   /**
    * remove a calculation from the list of pending calculations
    *
    * @param source
    */
   public void removeCalculation(ValueModel source)
   {
      synchronized (this)
      {
         toBeCalculated.remove(source);
      }
   }

   /** return true if no calculations are pending. */
   public boolean isIdle()
   {
      synchronized (this)
      {
         return toBeCalculated.isEmpty();
      }
   }

   public int getSize()
   {
      synchronized (this)
      {
         return toBeCalculated.size();
      }
   }

   public void setPaused(boolean isPaused)
   {
      synchronized (this)
      {
         this.isPaused = isPaused;
         if (!this.isPaused && toBeCalculated.size() > 0)
         {
            // isPaused is already false here, so each queued model is calculated rather than
            // queued again. The queue is emptied before calculating a copy of it. The iteration
            // engine passes on no other reason than ASSURE_CALCULATED.
            List<ValueModel> queued = new ArrayList<ValueModel>(toBeCalculated);
            toBeCalculated.clear();
            for (ValueModel valueModel : queued)
            {
               addNewCalculation(valueModel,
                        CalculationReason.ASSURE_CALCULATED);
            }
         }
      }
   }

   public boolean isPaused()
   {
      synchronized (this)
      {
         return isPaused;
      }
   }

   public void forceToBeIdle(Throwable e)
   {
      // Always throws.
      throw new UnsupportedOperationException();
   }

}
