package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.AbstractResultWithTotalTab;
import com.jalveria.mrw.pace.gui.tab.ResultWithMultipleTotalsTable;

/**
 * The costs of the plan: one row per task and a totals row with the file's computed totals (the
 * file is the totals bean, so the row follows its changes).
 */
public class PlanCostTab extends AbstractResultWithTotalTab<PlanCosts, PlanTask, PlanFile> {

	private static final long serialVersionUID = 1L;

	private static final Object[] COLUMNS = { "name", "hours", "rate", "cost" };

	private static final Object[][] TOTALS = { { null, "totalHours", null, "totalCost" } };

	public PlanCostTab() {
		super("tab.plancosts", PlanCosts.class);
	}

	@Override
	protected ResultWithMultipleTotalsTable<PlanFile, PlanTask> createResultTable() {
		PlanFile file = getSelectionObject().getWrappedObject();
		return new ResultWithMultipleTotalsTable<PlanFile, PlanTask>(getName() + ".result",
				new GuiSelection<PlanFile>(file, getVariableMap(), getRootFile()), file.getTasks(), PlanTask.class, COLUMNS.clone(),
				TOTALS.clone());
	}
}
