/*
 * Base for terminal formula nodes. The child list is always empty, adding a child throws, and the
 * node keeps only its parent link and formula factory. getRoot follows parent links up to the node
 * that has no parent.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaFactory;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * abstract baseclass for leafs in the formula tree
 */
public abstract class AbstractFormulaModelTreeLeaf extends
		AbstractFormulaModel {

	/**
	 * Shared empty list, so getChildren never returns null and getChildCount is always 0, which
	 * makes isLeaf true.
	 */
	private static final List<FormulaModel> EMPTY_FORMULA_LIST = Collections
	.emptyList();

	private FormulaModel parent=null;
	private FormulaFactory formulaFactory = null;
	
	public void addChild(FormulaModel child) {
		throw new UnsupportedOperationException();							
	}

	public void addChild(int index, FormulaModel child) {
		throw new UnsupportedOperationException();		
	}
	
	public int getChildCount() {
		return EMPTY_FORMULA_LIST.size();
	}

	public List<FormulaModel> getChildren() {
		return EMPTY_FORMULA_LIST;
	}

	public FormulaModel getParent() {
		return parent;
	}

	public void setParent(FormulaModel parent) {
		this.parent=parent;
	}

	public FormulaModel getRoot() {
		if (isRoot()){
			return this;
		}else{
			// Recursion ends at the ancestor whose parent is null.
			return parent.getRoot();
		}
	}
	
	public boolean isLeaf() {
		if (getChildCount() == 0){
			return true;
		}else{
			return false;
		}
	}

	public boolean isRoot() {		
		if (parent == null){
			return true;
		}else{
			return false;
		}
	}
	
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public FormulaFactory getFormulaFactory() {
		return formulaFactory;
	}

	public void setFormulaFactory(FormulaFactory formulaFactory) {
		this.formulaFactory=formulaFactory;
	}
}
