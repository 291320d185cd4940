package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.app.model.enums.PlanCategory;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;

import java.math.BigDecimal;

/**
 * Factory bean "planTaskFactory": a task's rate and cost are computed by the start's formulas and
 * its hours are validated (no hours are an error, more than a month's hours a warning).
 */
public class PlanTaskFactory extends AbstractObjectFactory<PlanTask> {

	public PlanTaskFactory() {
		addHandlerRegistrar(new PlanFormulaRegistrar<PlanTask>("rate", "plan.task.rate", "cost", "plan.task.cost"));
		addHandlerRegistrar(new PlanValidationRegistrar<PlanTask>("plan.task.hours.positive", "hoursValidationOk",
				"plan.task.hours.limit", "hoursLimitValidationOk"));
	}

	@Override
	public PlanTask newInstance() {
		PlanTask task = new PlanTask();
		task.setCategory(PlanCategory.BUILD);
		task.setHours(new BigDecimal("8"));
		return task;
	}
}
