package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.app.model.enums.PlanCategory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A task of the plan: a plain child in the file's task list. Rate and cost are computed by the
 * start's formulas; the two validation flags hold whether a failed validation of the hours has
 * been looked at (a warning can be ignored, an error cannot).
 */
@Observable
public class PlanTask extends AbstractPaceObject {

	private String name;
	private PlanCategory category;
	private BigDecimal hours;
	private Date due;
	private Boolean done = Boolean.FALSE;
	private BigDecimal rate;
	private BigDecimal cost;
	private Boolean hoursValidationOk = Boolean.FALSE;
	private Boolean hoursLimitValidationOk = Boolean.FALSE;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PlanCategory getCategory() {
		return category;
	}

	public void setCategory(PlanCategory category) {
		this.category = category;
	}

	public BigDecimal getHours() {
		return hours;
	}

	public void setHours(BigDecimal hours) {
		this.hours = hours;
	}

	public Date getDue() {
		return due;
	}

	public void setDue(Date due) {
		this.due = due;
	}

	public Boolean getDone() {
		return done;
	}

	public void setDone(Boolean done) {
		this.done = done;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public Boolean getHoursValidationOk() {
		return hoursValidationOk;
	}

	public void setHoursValidationOk(Boolean hoursValidationOk) {
		this.hoursValidationOk = hoursValidationOk;
	}

	public Boolean getHoursLimitValidationOk() {
		return hoursLimitValidationOk;
	}

	public void setHoursLimitValidationOk(Boolean hoursLimitValidationOk) {
		this.hoursLimitValidationOk = hoursLimitValidationOk;
	}

	@Override
	public String toString() {
		return name;
	}
}
