package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.gui.tab.AbstractResultWithTotalTab;
import com.jalveria.mrw.pace.gui.tab.ResultWithMultipleTotalsTable;

/**
 * The costs of the plan: one row per task and a totals row with the file's computed totals.
 */
public class PlanCostTab extends AbstractResultWithTotalTab<PlanCosts, PlanTask, PlanCosts> {

	private static final long serialVersionUID = 1L;

	private static final Object[] COLUMNS = { "name", "hours", "rate", "cost" };

	private static final Object[][] TOTALS = { { null, "wrappedObject.totalHours", null, "wrappedObject.totalCost" } };

	public PlanCostTab() {
		super("tab.plancosts", PlanCosts.class);
	}

	@Override
	protected ResultWithMultipleTotalsTable<PlanCosts, PlanTask> createResultTable() {
		return new ResultWithMultipleTotalsTable<PlanCosts, PlanTask>(getName() + ".result", getUserObject(),
				getSelectionObject().getWrappedObject().getTasks(), PlanTask.class, COLUMNS.clone(), TOTALS.clone());
	}
}
