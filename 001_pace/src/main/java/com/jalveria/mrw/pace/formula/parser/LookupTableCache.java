/*
 * Registry of named lookup tables that lets formulas name a table before it is defined.
 * setLookupTable binds a formula at once when the table is already known, and otherwise queues the
 * formula under that name. put stores the table and binds every formula queued for its name. Names
 * left in getUnresolvedReferences after all tables are put were referenced but never defined.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.LookupTable;
import com.jalveria.mrw.pace.formula.model.ValueLookupFormulaModel;
import com.jalveria.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LookupTableCache {

	private Map<String, LookupTable> cache = new HashMap<String, LookupTable>();
	
	private Map<String, List<ValueLookupFormulaModel>> unresolvedReferences = new HashMap<String, List<ValueLookupFormulaModel>>();
	
	private boolean allowDuplicates = false;
	
	protected LookupTableCache() {
	}

	protected void put(LookupTable lookupTable) {
		// Duplicate names throw unless allowDuplicates is set. With it set, the newer table
		// replaces the older one for later bindings, while formulas already bound keep the older
		// one.
		if (cache.containsKey(lookupTable.getBeanName())) {
			if (!allowDuplicates) {
				throw new FormulaParserException("More than 1 definition found for \""
						+ FormulaParser.DefinitionType.LOOKUP + "="
						+ lookupTable.getBeanName() + "\"");
			} else {
				Log.warn(this,"More than 1 definition found for \"" + FormulaParser.DefinitionType.LOOKUP + "="
						+ lookupTable.getBeanName() + "\"");
			}

		}
		cache.put(lookupTable.getBeanName(), lookupTable);
		if (unresolvedReferences.containsKey(lookupTable.getBeanName())) {
			for (ValueLookupFormulaModel formula : unresolvedReferences.get(lookupTable.getBeanName())) {
				formula.setLookupTable(lookupTable);
			}
			unresolvedReferences.remove(lookupTable.getBeanName());
		}
	}
	
	protected void setLookupTable(ValueLookupFormulaModel formula, String name) {
		if (!cache.containsKey(name)) {
			if (!unresolvedReferences.containsKey(name)) {
				unresolvedReferences.put(name, new ArrayList<ValueLookupFormulaModel>());
			}
			unresolvedReferences.get(name).add(formula);
		} else {
			formula.setLookupTable(getLookupTable(name));
		}
	}

	protected LookupTable getLookupTable(String name) {
		return cache.get(name);
	}
	
	protected Set<String> getUnresolvedReferences() {
		return unresolvedReferences.keySet();
	}
	
	/**
	 * Live view of the names of defined tables.
	 */
	protected Set<String> getLookupTableNames() {
		return cache.keySet();
	}

	protected void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}
	
}
