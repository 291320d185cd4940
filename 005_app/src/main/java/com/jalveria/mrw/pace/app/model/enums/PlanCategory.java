package com.jalveria.mrw.pace.app.model.enums;

/**
 * Kind of work of a task; the rate of a task is looked up by it. This package holds enums only:
 * the formula parser registers every class in it as an enum data type.
 */
public enum PlanCategory {
	DESIGN, BUILD, TEST, SUPPORT
}
