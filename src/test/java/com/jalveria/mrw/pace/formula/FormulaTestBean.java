/*
 * Observable data object for the formula tests. It holds decimal inputs a and b, a value and a
 * flag read from list items, a validation result and an observable list of child beans. The
 * setters only assign, and the items list is filled through its getter.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.Observable;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

import java.math.BigDecimal;

/**
 * Observable source object of the formula tests; its items are beans of the same kind.
 */
@Observable
public class FormulaTestBean extends AbstractCalculationSourceObject {
	private BigDecimal a;
	private BigDecimal b;
	private BigDecimal value;
	private Boolean flag;
	private boolean validationOk;
	/**
	 * Created empty and never replaced; tests add items through getItems.
	 */
	private ObservableList<FormulaTestBean> items = new ArrayListModel<FormulaTestBean>();

	public FormulaTestBean() {
	}

	/**
	 * For list items: sets value and flag and leaves a and b null.
	 */
	public FormulaTestBean(BigDecimal value, Boolean flag) {
		this.value = value;
		this.flag = flag;
	}

	public BigDecimal getA() {
		return a;
	}

	public void setA(BigDecimal a) {
		this.a = a;
	}

	public BigDecimal getB() {
		return b;
	}

	public void setB(BigDecimal b) {
		this.b = b;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public boolean isValidationOk() {
		return validationOk;
	}

	public void setValidationOk(boolean validationOk) {
		this.validationOk = validationOk;
	}

	public ObservableList<FormulaTestBean> getItems() {
		return items;
	}
}
