/*
 * Registry of named formula models that lets a formula be referenced before it is defined. Looking
 * up an unknown name returns a new unresolved node and records it under that name. When the real
 * formula is later put, each recorded node is swapped for it inside its parent's child list and
 * the record for that name is dropped. Names still listed by getUnresolvedReferences after all
 * definitions are put were referenced but never defined.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ListDataEvent;

public class FormulaReferenceCache {

	private Map<String, FormulaModel> cache = new HashMap<String, FormulaModel>();

	/**
	 * Unresolved nodes handed out for names not yet defined, grouped by name; an entry exists only
	 * while its name is still unresolved.
	 */
	private Map<String, List<UnresolvedReferenceFormulaModel>> unresolvedReferences = new HashMap<String, List<UnresolvedReferenceFormulaModel>>();

	private boolean allowDuplicates = false;
	
	protected FormulaReferenceCache() {
	}

	protected void put(FormulaModel formula) {
		// A second definition of a name throws unless allowDuplicates is set. With it set, the
		// newer formula still replaces the older one below, while nodes already resolved keep the
		// older one.
		if (cache.containsKey(formula.getBeanName())) {
			if (!allowDuplicates) {
				throw new FormulaParserException(
						"More than 1 definition found found for \""
								+ FormulaParser.DefinitionType.REFERENCE + "="
								+ formula.getBeanName() + "\"");
			} else {
				Log.warn(
						this,
						"More than 1 definition found for \""
								+ FormulaParser.DefinitionType.REFERENCE + "="
								+ formula.getBeanName() + "\"");
			}
		}
		cache.put(formula.getBeanName(), formula);
		if (unresolvedReferences.containsKey(formula.getBeanName())) {
			for (UnresolvedReferenceFormulaModel unresolvedReference : unresolvedReferences
					.get(formula.getBeanName())) {
				// The caller must set each unresolved node's parent before this put, or resolution
				// fails here with FormulaParserException.
				FormulaModel parent = unresolvedReference.getParent();
				if (parent != null) {
					// Inserts the formula at the unresolved node's index, which pushes that node
					// one step right, then removes the node, so child order is kept: with children
					// [A, U, B] and U at index 1, the insert gives [A, F, U, B] and the removal
					// gives [A, F, B].
					parent.addChild(parent.getChildren().indexOf(
							unresolvedReference), formula);
					parent.getChildren().remove(unresolvedReference);
				} else {
					throw new FormulaParserException(
							"Parent of unresolved reference \""
									+ formula.getBeanName() + "\" == null");
				}

			}
			unresolvedReferences.remove(formula.getBeanName());
		}
	}

	/**
	 * Returns the defined formula if there is one, or else a new unresolved node on every call, so
	 * two references to the same undefined name get distinct nodes that are each replaced on put.
	 */
	protected FormulaModel getFormulaReferenceModel(String name) {
		if (!cache.containsKey(name)) {
			if (!unresolvedReferences.containsKey(name)) {
				unresolvedReferences.put(name,
						new ArrayList<UnresolvedReferenceFormulaModel>());
			}
			UnresolvedReferenceFormulaModel unresolvedReferenceFormulaModel = new UnresolvedReferenceFormulaModel(name);
			unresolvedReferences.get(name).add(
					unresolvedReferenceFormulaModel);
			return unresolvedReferenceFormulaModel;
		}
		return cache.get(name);
	}

	/**
	 * Live view of the names still waiting for a definition; it shrinks as put resolves them.
	 */
	protected Set<String> getUnresolvedReferences() {
		return unresolvedReferences.keySet();
	}

	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}


	/**
	 * Node that occupies a parent's child slot until the named formula is put. The name and parent
	 * accessors work; getChildCount, isLeaf, isRoot and getInfluencingVariables give fixed answers
	 * and setFormulaFactory is ignored, so the node sits in a tree as an empty non-root leaf.
	 * Every other operation throws UnsupportedOperationException.
	 */
	public final static class UnresolvedReferenceFormulaModel implements
			FormulaModel {

		private String name;
		private FormulaModel parent;

		public UnresolvedReferenceFormulaModel(String name) {
			setBeanName(name);
		}

		@Override
		public void setBeanName(String name) {
			this.name = name;
		}

		@Override
		public String getBeanName() {
			return this.name;
		}

		@Override
		public Object calculate(SuperValueModel valueModel)
				throws FormulaException {
			throw new UnsupportedOperationException("calculate not supported");
		}

		@Override
		public SuperValueModel getValueModel(CalculationSourceObject source,
				VariableMapFactory.VariableMap variables) {
			throw new UnsupportedOperationException(
					"getValueModel not supported");
		}

		@Override
		public FormulaModel getParent() {
			return parent;
		}

		@Override
		public void setParent(FormulaModel parent) {
			this.parent = parent;
		}

		@Override
		public FormulaModel getRoot() {
			throw new UnsupportedOperationException("getRoot not supported");
		}

		@Override
		public List<? extends FormulaModel> getChildren() {
			throw new UnsupportedOperationException(
					"getChildren not supported");
		}

		@Override
		public void addChild(FormulaModel child) {
			throw new UnsupportedOperationException("addChild not supported");
		}

		@Override
		public void addChild(int index, FormulaModel child) {
			throw new UnsupportedOperationException("addChild not supported");
		}

		@Override
		public int getChildCount() {
			return 0;
		}

		@Override
		public boolean isLeaf() {
			return true;
		}

		@Override
		public boolean isRoot() {
			return false;
		}

		@Override
		public FormulaFactory getFormulaFactory() {
			throw new UnsupportedOperationException(
					"getFormulaFactory not supported");
		}

		@Override
		public void setFormulaFactory(FormulaFactory formulaFactory) {
		}

		@Override
		public String applyVariables(String propertyName, ValueModel valueModel) {
			throw new UnsupportedOperationException(
					"applyVariables not supported");
		}

		@Override
		public boolean handlePropertyChangeEvent(SuperValueModel superValueModel, Source propSource,
				PropertyChangeEvent e) {
			throw new UnsupportedOperationException(
					"handlePropertyChangeEvent not supported");
		}

		@Override
		public boolean handleListDataEvent(SuperValueModel superValueModel, Source listSource,
				ListDataEvent e) {
			throw new UnsupportedOperationException(
					"handleListDataEvent not supported");
		}

		@Override
		public IterativeType getIterativeType() {
			throw new UnsupportedOperationException(
					"getIterativeType() not supported");
		}

		@Override
		public void setIterativeType(IterativeType iterativeType) {
			throw new UnsupportedOperationException(
					"setIterativeType(iterativeType) not supported");
		}
		
		@Override
		public Set<String> getInfluencingVariables() {
			return Collections.emptySet();
		}

		@Override
		public void setInfluencingVariables(Set<String> influencingVariables,
				boolean limitToLocal) {
			throw new UnsupportedOperationException(
			"setInfluencingVariables(influencingVariables,limitToLocal) not supported");			
		}

		@Override
		public Set<String> renewInfluenceVariables() {
			throw new UnsupportedOperationException(
					"renewInfluenceVariables not supported");			
		}
	}
}
