/*
 * Base for inner formula nodes that hold an ordered child list. Adding a child sets its parent to
 * this node and passes on the formula factory if one is already set. setFormulaFactory also pushes
 * the factory down to every current child, so the two calls may come in either order. toString
 * prints the class name and bean name followed by the children in brackets.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract baseclass for nodes in the formula tree
 */
public abstract class AbstractFormulaModelTreeNode extends
		AbstractFormulaModel {

	private List<FormulaModel> children = new ArrayList<FormulaModel>();
	protected FormulaFactory formulaFactory=null;

	private FormulaModel parent=null;

	public void addChild(FormulaModel child) {
		addChild(children.size(),child);
	}
	
	public void addChild(int index, FormulaModel child) {
		children.add(index, child);
		// The child's getRoot and isRoot depend on this parent link.
		child.setParent(this);
		if (formulaFactory != null){
			child.setFormulaFactory(formulaFactory);
		}
	}

	/**
	 * Detaching first makes removed children report isRoot true instead of still pointing at this
	 * node.
	 */
	protected void removeAllChildren(){
		for (FormulaModel child : children) {
			child.setParent(null);
		}
		children.clear();
	}
	
	public void setParent(FormulaModel parent) {
		this.parent=parent;
	}

	public int getChildCount() {
		return children.size();
	}

	public List<FormulaModel> getChildren() {
		return children;
	}

	public FormulaModel getParent() {
		return parent;
	}

	
	public FormulaModel getRoot() {
		if (isRoot()){
			return this;
		}else{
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

	public void setChildren(List<FormulaModel> children) {
		// Old children are detached before the new ones are added, in list order.
		removeAllChildren();
		for (FormulaModel child : children) {
			addChild(child);
		}
	}

	/**
	 * Appends "[", then each child's toString joined by ",", then "]", giving for example "[a,b]",
	 * or "[]" when there are no children.
	 */
	public StringBuffer childrenToString(StringBuffer buffer) {
		buffer.append("[");
		boolean first=true;
		for (FormulaModel formulaModel :children) {
			if (!first){
				buffer.append(",");
			}
			first=false;
			buffer=buffer.append(formulaModel.toString());
		}
		
		buffer.append("]");
		return buffer;		
	}

    public String toString()
    {
    	StringBuffer result = new StringBuffer();
    	result.append(this.getClass().getSimpleName()+":"+getBeanName());
    	return childrenToString(result).toString();
    }

	public FormulaFactory getFormulaFactory() {
		return formulaFactory;
	}

	public void setFormulaFactory(FormulaFactory formulaFactory) {
		this.formulaFactory=formulaFactory;
		for (FormulaModel formulaModel : children) {
			formulaModel.setFormulaFactory(formulaFactory);
		}		
	}
}
