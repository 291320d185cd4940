/*
 * Edits and renders a table cell as a combo box whose model is a BigDecimalComboBoxModel, and
 * passes every item to be selected through that model's findBigDecimalWithSameValue lookup before
 * the inherited selection runs.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.BigDecimalComboBoxModel;

import java.math.BigDecimal;

public class BigDecimalComboBoxTableCellEditorAndRenderer extends
		ComboBoxTableCellEditorAndRenderer {

	private static final long serialVersionUID = 1L;

	public BigDecimalComboBoxTableCellEditorAndRenderer(BigDecimal[] values,
			String nullLabel) {
		super(new BigDecimalComboBoxModel(values), nullLabel);
	}

	public BigDecimalComboBoxTableCellEditorAndRenderer(BigDecimal[] values) {
		super(new BigDecimalComboBoxModel(values));
	}

	/**
	 * Sets the selected list item based on value.
	 * 
	 * @param anItem
	 *            item value not an index.
	 */
	@Override
	public void setSelectedItem(Object anItem) {
		// A non-BigDecimal item fails this cast with ClassCastException; the object that gets
		// selected is whatever the model's lookup returns, not anItem itself.
		super.setSelectedItem(getModel().findBigDecimalWithSameValue(
				(BigDecimal) anItem));
	}

	@Override
	public BigDecimalComboBoxModel getModel() {
		return (BigDecimalComboBoxModel) super.getModel();
	}
}
