/*
 * Tree node of formula text that holds its text, the delimiter strings recorded for it, and its
 * children. Each node adds itself to its parent's child list when it is constructed, so the
 * constructor alone builds the tree.
 */
package com.jalveria.mrw.pace.formula.parser;

import java.util.ArrayList;
import java.util.List;

public class FormulaNode {

	private FormulaNode parent;
	private String text;
	private List<String> delims = new ArrayList<String>();
	private List<FormulaNode> childs = new ArrayList<FormulaNode>();

	public FormulaNode(FormulaNode parent, String text) {
		this.parent = parent;
		if (this.parent != null) {
			this.parent.add(this);
		}
		this.text = text;
	}

	private void add(FormulaNode child) {
		childs.add(child);
	}

	/**
	 * Replaces the text and starts new empty lists. The parent link stays and the node remains
	 * among the parent's children, while lists obtained earlier keep their old contents.
	 */
	public void clear(String text) {
		this.text = text;
		delims = new ArrayList<String>();
		childs = new ArrayList<FormulaNode>();
	}

	public void addDelim(String delim) {
		delims.add(delim);
	}

	public FormulaNode getParent() {
		return parent;
	}

	public String getText() {
		return text;
	}

	public List<FormulaNode> getChilds() {
		return childs;
	}

	public List<String> getDelims() {
		return delims;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\"");
		builder.append(text);
		builder.append("\" with ");
		builder.append("delims");
		builder.append(delims);
		builder.append(" and childs[");
		for (int i = 0; i < childs.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(childs.get(i).getText());
		}
		builder.append("]");
		return builder.toString();
	}

}
