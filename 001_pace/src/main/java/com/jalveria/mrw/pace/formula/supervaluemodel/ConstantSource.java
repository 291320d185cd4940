/*
 * Holds one named constant value as a source of a SuperValueModel, found again by its identifier.
 * The static methods look up, create, register, share and release these sources. Formula models
 * that use the same identifier in one value model attach to a single instance, and that instance
 * is removed from the value model once no formula model uses it.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Wrapper to provide a named constant in SuperValueModel
 * 
 * @param <T> type of the constant value
 */
public class ConstantSource<T> extends AbstractSource {
	private String identifier;
	private T value;

	private ConstantSource(T value, String identifier, SuperValueModel valueModel, FormulaModel formulaModel) {
		super(valueModel, formulaModel);
		this.value = value;
		this.identifier = identifier;
	}

	/** {@inheritDoc} */
	@Override
	public void addSourcePropertyNames(Collection<? super String> sourceProperties) {
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "Constant " + identifier + " : " + value;
	}

	/** {@inheritDoc} */
	@Override
	public void cleanupAndDisconnect() {
		// Clears only the value; the source stays registered in its value model.
		value = null;
	}

	public static <T> ConstantSource<T> getOrCreate(T constant, String identifier, SuperValueModel valueModel,
			FormulaModel formulaModel) {
		// When a source is reused, the given constant is ignored and the existing value is kept; a
		// newly created source is registered but not flagged used on this path.
		ConstantSource<T> source = get(identifier, valueModel);
		if (source == null) {
			source = new ConstantSource<T>(constant, identifier, valueModel, formulaModel);
			valueModel.addSource(source);
		} else {
			source.addFormulaModel(formulaModel);
			source.setUsed(true);
		}
		return source;
	}

	public static <T> ConstantSource<T> getAndRemove(String identifier, SuperValueModel valueModel,
			FormulaModel formulaModel) {
		ConstantSource<T> source = get(identifier, valueModel);
		if (source != null) {
			source.removeFormulaModel(formulaModel);
			// The source is returned even when it has just been removed from the value model.
			if (source.getFormulaModels().isEmpty()) {
				valueModel.removeSource(source);
			}
		}
		return source;
	}

	public static <T> ConstantSource<T> get(String identifier, SuperValueModel valueModel) {
		ArrayList<Source> sources = valueModel.getSources();
		if (sources == null) {
			return null;
		}
		for (Source source : sources) {
			// StringUtils.equals is null-safe, so a null identifier matches a source created with
			// a null identifier. The first match wins, and the cast does not check T.
			if (source instanceof ConstantSource && StringUtils.equals(((ConstantSource) source).identifier, identifier)) {
				return (ConstantSource<T>) source;
			}
		}
		return null;
	}

	public static <T> ConstantSource<T> getAndSetUsed(String identifier, SuperValueModel valueModel) {
		ConstantSource<T> source = get(identifier, valueModel);
		if (source != null) {
			source.setUsed(true);
		}
		return source;
	}
}
