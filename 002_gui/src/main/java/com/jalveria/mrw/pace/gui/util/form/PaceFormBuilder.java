/*
 * Extends the column-based form builder with helpers that place labels, checkbox-headed separators
 * and horizontal rule panels into named columns. The separator helpers move a checkbox's caption
 * into the separator's label and blank the checkbox. The labeled helpers build a label for a
 * component through LabelFactory and add the label, then the component. The centerOfTopRow
 * variants wrap labels in a small nested PaceFormBuilder panel, so a label lines up with the first
 * row of a taller neighbouring component. All placement goes through the inherited add,
 * addWithSpan, addUpToColumn, moveToColumn and newLine calls, made in sequence.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.LabeledComponent;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.util.Tuple;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PaceFormBuilder extends FormBuilder {

	public PaceFormBuilder(boolean autoMargins, List<PaceColumnSpec> paceColumnSpecs, boolean debug) {
		super(autoMargins, paceColumnSpecs, debug);
		// Only true is accepted; false throws right after the superclass has been built, so the
		// flag just selects this overload.
		if (!autoMargins)
			throw new IllegalArgumentException("autoMargins is a dummy boolean to make the difference with the constructor without autoMargins, autoMargins = false will still automatically add margins ");
	}

	public PaceFormBuilder(boolean autoMargins, List<PaceColumnSpec> paceColumnSpecs) {
		super(autoMargins, paceColumnSpecs);
		if (!autoMargins)
			throw new IllegalArgumentException("autoMargins is a dummy boolean to make the difference with the constructor without autoMargins, autoMargins = false will still automatically add margins ");
	}

	public PaceFormBuilder(boolean autoMargins, FormBuilder.PaceColumnSpec... paceColumnSpecs) {
		super(autoMargins, paceColumnSpecs);
		if (!autoMargins)
			throw new IllegalArgumentException("autoMargins is a dummy boolean to make the difference with the constructor without autoMargins, autoMargins = false will still automatically add margins ");
	}

	/**
	 * These constructors add no checks and pass their arguments straight to the superclass.
	 */
	public PaceFormBuilder(List<PaceColumnSpec> paceColumnSpecs, boolean debug) {
		super(paceColumnSpecs, debug);
	}

	public PaceFormBuilder(List<PaceColumnSpec> paceColumnSpecs, PaceColumnSpec marginBorder,
	    PaceColumnSpec marginInterColumnLarge, PaceColumnSpec marginIntercolumnSmall, boolean debug) {
		super(paceColumnSpecs, marginBorder, marginInterColumnLarge, marginIntercolumnSmall, debug);
	}

	public PaceFormBuilder(List<PaceColumnSpec> paceColumnSpecs, PaceColumnSpec marginBorder,
	    PaceColumnSpec marginInterColumnLarge, PaceColumnSpec marginIntercolumnSmall) {
		super(paceColumnSpecs, marginBorder, marginInterColumnLarge, marginIntercolumnSmall);
	}

	public PaceFormBuilder(PaceColumnSpec... paceColumnSpecs) {
		super(paceColumnSpecs);
	}

	/**
	 * The caller's checkbox is changed: its text becomes the separator label and is cleared on the
	 * checkbox, so the caption is not shown twice.
	 */
	public JComponent addSeparator(final CheckBoxFactory.CheckBoxWrapper checkBox, int colCheckBox) {
		String label = checkBox.getCheckBox().getText();
		checkBox.getCheckBox().setText("");
		return addSeparator(checkBox, label, colCheckBox);

	}

	public JComponent addSeparator(final CheckBoxFactory.CheckBoxWrapper checkBox, String checkboxColumnName) {
		final String label = checkBox.getCheckBox().getText();
		checkBox.getCheckBox().setText("");
		return addSeparator(checkBox, label, getColumnByName(checkboxColumnName));
	}

	public JComponent addSeparator(final CheckBoxFactory.CheckBoxWrapper checkBox, String checkboxColumnName, String toColumnName) {
		final String label = checkBox.getCheckBox().getText();
		checkBox.getCheckBox().setText("");
		// The span passed on is two less than what getSpan reports for the two named columns; for
		// example, a getSpan of 5 gives a separator span of 3.
		return addSeparator(checkBox, label, getColumnByName(checkboxColumnName), getSpan(checkboxColumnName, toColumnName) - 2);
	}

	public LabeledComponent addLabeled(DefaultTab<?> tab, JComponent component) {
		JLabel label = LabelFactory.createLabel(tab, component);
		add(label, component);
		return new LabeledComponent(label, component);
	}

	/**
	 * The label takes a single cell and only the component receives the span.
	 */
	public LabeledComponent addLabeledWithSpan(DefaultTab<?> tab, JComponent component, int span) {
		JLabel label = LabelFactory.createLabel(tab, component);
		add(label);
		addWithSpan(component, span);
		return new LabeledComponent(label, component);
	}

	public LabeledComponent addLabeledUpToColumn(DefaultTab<?> tab, JComponent component, String toColumnName) {
		JLabel label = LabelFactory.createLabel(tab, component);
		add(label);
		addUpToColumn(component, toColumnName);
		return new LabeledComponent(label, component);
	}

	/**
	 * Each positions entry pairs a start column (key) with an end column (value). Components cycle
	 * through the entries, and a new line starts once all entries are used. With three components
	 * and two positions, component 0 uses entry 0, component 1 uses entry 1, then position reaches
	 * 2, newLine runs, and component 2 uses entry 0 again. With no positions, each label and
	 * component is added where the cursor already stands and no line breaks are inserted.
	 */
	@SafeVarargs
	public final void addUpToColumn(DefaultTab<?> tab, List<LabeledComponent> components, Tuple<String, String>... positions) {
		int position = 0;
		for (LabeledComponent component : components) {
			if ((positions.length > 0) && (position == positions.length)) {
				position = 0;
				newLine();
			}
			if (position < positions.length) {
				moveToColumn(positions[position].getKey());
			}
			add(component.getLabel());
			if (position < positions.length) {
				addUpToColumn(component.getComponent(), positions[position].getValue());
			} else {
				add(component.getComponent());
			}
			position++;
		}
	}

	public void addLine(String fromColumnName, String toColumnName) {
		addLine(getColumnByName(fromColumnName), getColumnByName(toColumnName));
	}

	/**
	 * The row is drawn as the border of an otherwise empty panel spanning fromColumn to toColumn,
	 * in the theme's foreground colour.
	 */
	public void addLine(int fromColumn, int toColumn) {
		JPanel linePanel = new JPanel();
		linePanel.setBorder(new PartialLineBorder(PaceColor.getColor("pace.color.foreground"), 1, 1));
		add(linePanel, fromColumn, toColumn);
	}

	public interface ColumnNames extends FormBuilder.ColumnNames {

	}

	// will create a panel that wraps label (add it to form instead of the
	// label) with a minimum size in accordance with the same first row of
	// an extended component (a text area that has a preferred gap)
	public JPanel createVerticallyCenteredInFirstRowOfExpandedRow(PaceColumnSpec paceColumnSpec,
	    JComponent label) {
		boolean debug = false;
		// The nested layout has a border margin followed by the caller's column spec renamed
		// COL_LABEL, so the label gets the same column width as in the outer form.
		List<PaceColumnSpec> PACE_COL_SPEC_LABEL = Arrays.asList(MARGIN_BORDER,
		    paceColumnSpec.withName("COL_LABEL"));
		PaceFormBuilder labelPanelBuilder = new PaceFormBuilder(PACE_COL_SPEC_LABEL, debug);
		labelPanelBuilder.addGap(0);
		// The first column and row spec are set before the label is added, so the label lands in
		// COL_LABEL with the non-hiding row spec.
		labelPanelBuilder.setDefaultFirstColumn("COL_LABEL");
		labelPanelBuilder.setDefaultRowSpec(DEFAULT_NON_HIDING_ROWSPEC);
		labelPanelBuilder.add(label);
		if (debug) {
			labelPanelBuilder.getPanel().setBackground(Color.cyan);
		}
		return labelPanelBuilder.getPanel();

	}

	/*
	 * will create a panel that wraps label (add it to form instead of the
	 * label) with a minimum size in accordance with the same first row of
	 * an extended component (a text area that has a preferred gap)
	 */
	public LabeledComponent add(boolean centerOfTopRow, FormBuilder.PaceColumnSpec colSpec1, LabeledComponent component) {
		// With centerOfTopRow set, the returned LabeledComponent holds the wrapper panel rather
		// than the original label, so callers reading getLabel() get a JPanel. The wrapper uses
		// colSpec1.orPreferred() as its column spec.
		if (centerOfTopRow) {
			JPanel label = createVerticallyCenteredInFirstRowOfExpandedRow(colSpec1.orPreferred(),
			    component.getLabel());
			super.add(label);
			super.add(component.getComponent());
			return new LabeledComponent(label, component.getComponent());
		} else
			return super.add(component);
	}

	/**
	 * Only JLabel instances are wrapped, each using the builder's current column spec. Other
	 * components pass through unchanged, and the original order is kept.
	 */
	public JComponent add(boolean centerOfTopRow, JComponent firstComponent, JComponent... nextComponents) {
		if (centerOfTopRow) {
			JComponent comp1 = firstComponent;
			if (comp1 instanceof JLabel) {
				comp1 = createVerticallyCenteredInFirstRowOfExpandedRow(getColumnSpec(),
				    firstComponent);
			}
			List<JComponent> comps = new ArrayList<>();
			for (JComponent comp : nextComponents) {
				if (comp instanceof JLabel) {
					comps.add(createVerticallyCenteredInFirstRowOfExpandedRow(getColumnSpec(), comp));
				} else {
					comps.add(comp);
				}
			}
			return super.add(comp1, comps.toArray(new JComponent[] {}));
		} else
			return super.add(firstComponent, nextComponents);
	}

}
