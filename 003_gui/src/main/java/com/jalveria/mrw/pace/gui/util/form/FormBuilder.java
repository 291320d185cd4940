/*
 * Wraps a JGoodies DefaultFormBuilder so Swing forms are laid out on a grid of typed columns, with
 * a cursor that moves across non-margin columns and down through gap-separated rows. Callers pick
 * column specs from the constants here, optionally let addMargins insert border and inter-column
 * margins, then alternate the add methods with newLine and finally take the result from getPanel.
 * Public column indices are 0-based, while the wrapped builder's columns and rows are 1-based, so
 * most methods translate with +1 or -1. The reachedEndOfLine flag links the cursor-based add
 * methods: once the cursor runs out of non-margin columns, further adds throw until newLine,
 * moveToColumn or moveToRow clears it. SmartGap can optionally let the gap above a row collapse
 * when that row has zero height.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.util.LabeledComponent;
import com.jalveria.util.Log;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.BoundedSize;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.ConstantSize;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Size;
import com.jgoodies.forms.layout.Sizes;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FormBuilder {
    /**
     * Name keys for columns and rows; each value equals its constant's name. Column names are
     * resolved by getColumnByName, which throws IllegalArgumentException for a name that no column
     * carries.
     */
    public interface ColumnNames {
        String COL_LABEL0 = "COL_LABEL0";
        String COL_LABEL1 = "COL_LABEL1";
        String COL_LABEL2 = "COL_LABEL2";
        String COL_LABEL3 = "COL_LABEL3";
        String COL_LABEL4 = "COL_LABEL4";

        String COL_EDIT0 = "COL_EDIT0";
        String COL_EDIT1 = "COL_EDIT1";
        String COL_EDIT2 = "COL_EDIT2";
        String COL_EDIT3 = "COL_EDIT3";
        String COL_EDIT4 = "COL_EDIT4";
        String COL_EDIT5 = "COL_EDIT5";

        String COL_CHK0 = "COL_CHK0";
        String COL_CHK1 = "COL_CHK1";
        String COL_CHK2 = "COL_CHK2";
        String COL_CHK3 = "COL_CHK3";
        String COL_BTN2 = "COL_BTN2";
        String COL_UNIT0 = "COL_UNIT0";
        String COL_UNIT1 = "COL_UNIT1";
        String COL_UNIT2 = "COL_UNIT2";
        String COL_UNIT3 = "COL_UNIT3";
        String COL_UNIT4 = "COL_UNIT4";
        String COL_RESULT1 = "COL_RESULT1";
        String COL_RESULT2 = "COL_RESULT2";
        String COL_RESULT3 = "COL_RESULT3";
        String COL_BUTTON = "COL_BUTTON";
        String COL_TITLE = "COL_TITLE";
        /**
         * addMargins gives this name to the growing margin it appends when no supplied column has
         * a resize weight. In that case the constructor's duplicate-name check rejects a caller
         * column that uses the same name.
         */
        String COL_GROWING_LAST_MARGIN = "COL_GROWING_LAST_MARGIN";

        String ROW_FIRST = "ROW_FIRST";
        String ROW_A = "ROW_A";
        String ROW_B = "ROW_B";
    }

    /**
     * MARGIN columns are skipped when the cursor advances, and the main constructor requires at
     * least one. addMargins puts the wider inter-column margin in front of LABEL columns and the
     * narrower one in front of every other purpose.
     */
    public enum ColumnPurpose {
        MARGIN, LABEL, EDIT, UNIT, OTHER
    }

    /**
     * The wrapped JGoodies builder owns the panel, the row list and the 1-based cursor that this
     * class reads and moves.
     */
    private final DefaultFormBuilder builder;

    /**
     * Built once in the constructor from the column specs; rows are appended to it later through
     * builder.
     */
    private final FormLayout layout;

    /**
     * Set when the cursor has no non-margin column left on the current row, or after a separator
     * fills the rest of it. checkEndOfLine then rejects adds until newLine, moveToColumn or
     * moveToRow resets it.
     */
    private boolean reachedEndOfLine = false;

    /**
     * Maps column names to 0-based indices into paceColumnSpecs; the constructor fills it once and
     * rejects duplicate names.
     */
    private final Map<String, Integer> columnIndexByName;

    /**
     * Maps row names to the builder's 1-based row numbers as recorded by nameCurrentRow; putting a
     * name again overwrites its earlier row.
     */
    private final Map<String, Integer> rowByName;

    /**
     * Spec of the row that newLine appends before new content rows; it defaults to 2 vertical
     * dialog units.
     */
    private RowSpec gapRowSpec = GAP_ROWSPEC;

    /**
     * When true, newLine builds collapsible gap rows through SmartGap instead of fixed ones;
     * setUseSmartGapRow checks the column layout before enabling it.
     */
    private boolean useSmartGapRow = false;

    /**
     * Immutable pairing of a JGoodies ColumnSpec with a purpose and an optional name. orPreferred,
     * growing and withName return modified copies, which leaves the shared constants unchanged.
     */
    public static final class PaceColumnSpec {
        private final String name;
        private final ColumnSpec columnSpec;
        private final ColumnPurpose purpose;

        /**
         * The single-argument form classes the column as LABEL, with no name.
         */
        public PaceColumnSpec(ColumnSpec columnSpec) {
            this(columnSpec, ColumnPurpose.LABEL, null);
        }

        public PaceColumnSpec(ColumnSpec columnSpec, ColumnPurpose purpose) {
            this(columnSpec, purpose, null);
        }

        public PaceColumnSpec(ColumnSpec columnSpec, ColumnPurpose purpose, String name) {
            this.columnSpec = columnSpec;
            this.purpose = purpose;
            this.name = name;
        }

        /**
         * Returns a copy whose width is the column's preferred width, but at least the original
         * size. The original size becomes the lower bound of a BoundedSize that has no upper
         * bound. For EDIT_50, the column is 50 horizontal dialog units unless its widest component
         * prefers more.
         */
        public PaceColumnSpec orPreferred() {
            return new PaceColumnSpec(new ColumnSpec(
                    columnSpec.getDefaultAlignment(),
                    new BoundedSize(Sizes.PREFERRED, columnSpec.getSize(), null),
                    columnSpec.getResizeWeight()), purpose, name);
        }

        /**
         * Returns a copy with resize weight 1, so the column takes a share of extra horizontal
         * space. addMargins then skips adding its own growing margin.
         */
        public PaceColumnSpec growing() {
            return new PaceColumnSpec(new ColumnSpec(
                    columnSpec.getDefaultAlignment(),
                    columnSpec.getSize(), 1), purpose, name);
        }

        public PaceColumnSpec withName(String label) {
            return new PaceColumnSpec(columnSpec, purpose, label);
        }

        public String getName() {
            return name;
        }

        /**
         * Margin columns are recognised by purpose, not by width.
         */
        public boolean isMargin() {
            return ColumnPurpose.MARGIN.equals(purpose);
        }

        public ColumnPurpose getPurpose() {
            return purpose;
        }

        public ColumnSpec getColumnSpec() {
            return columnSpec;
        }
    }

    /**
     * Listens for size changes of an empty, zero-preferred-size panel that newLine places in the
     * first column of a content row. In response, it shows or hides a fixed-height panel in the
     * gap row above. That gap row is bounded between zero and the gap height, so hiding the gap
     * panel lets the gap shrink to nothing when the content row has zero height; showing it
     * restores the gap.
     */
    private static class SmartGap extends ComponentAdapter {
        private final JPanel gapComponent;
        private final JPanel rowComponent = new JPanel();

        /**
         * The gap panel starts hidden, so the gap row has no height until the row panel first
         * reports a non-zero height.
         */
        private SmartGap(int gapHeight) {
            this.gapComponent = createInvisibleFixedSizeComponent(1, gapHeight);
            gapComponent.setVisible(false);
            rowComponent.setOpaque(false);
            // A zero preferred size keeps this panel from holding the row open; the FILL
            // constraints that newLine uses make its height follow the row's.
            rowComponent.setPreferredSize(new Dimension(0, 0));
            rowComponent.addComponentListener(this);
        }

        /**
         * Visibility is toggled only on a change of state, followed by revalidation of the gap
         * panel's parent. This way relayout happens once per transition rather than on every
         * resize.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            if (e.getComponent().getHeight() == 0) {
                if (gapComponent.isVisible()) {
                    gapComponent.setVisible(false);
                    gapComponent.getParent().validate();
                }
            } else {
                if (!gapComponent.isVisible()) {
                    gapComponent.setVisible(true);
                    gapComponent.getParent().validate();
                }
            }

        }

        public JPanel getGapComponent() {
            return gapComponent;
        }

        public JPanel getRowComponent() {
            return rowComponent;
        }
    }

    /**
     * Margin columns have fixed widths in horizontal dialog units and weight 0. addMargins uses
     * MARGIN_BORDER at both ends and the INTERCOLUMN pair between columns.
     */
    public static final PaceColumnSpec MARGIN_BORDER = new PaceColumnSpec(
            new ColumnSpec(new ConstantSize(4, ConstantSize.DIALOG_UNITS_X)), ColumnPurpose.MARGIN);
    /**
     * A weight of 1.0 lets this margin absorb width that no other column takes; addMargins appends
     * it only when no supplied column grows.
     */
    public static final PaceColumnSpec MARGIN_GROWING = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.DEFAULT, new ConstantSize(4, ConstantSize.DIALOG_UNITS_X), 1.0), ColumnPurpose.MARGIN);
    public static final PaceColumnSpec MARGIN_INTERCOLUMN_SMALL = new PaceColumnSpec(
            new ColumnSpec(new ConstantSize(2, ConstantSize.DIALOG_UNITS_X)), ColumnPurpose.MARGIN);
    public static final PaceColumnSpec MARGIN_INTERCOLUMN_LARGE = new PaceColumnSpec(
            new ColumnSpec(new ConstantSize(4, ConstantSize.DIALOG_UNITS_X)), ColumnPurpose.MARGIN);

    /**
     * Label columns are right-aligned with weight 0. LABEL_PREF sizes to its widest label; each of
     * the others has the fixed width its suffix gives, in horizontal dialog units.
     */
    public static final PaceColumnSpec LABEL_PREF = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, Sizes.PREFERRED, 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_6 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(6, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_10 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(10, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_20 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(20, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_25 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(25, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_30 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(30, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_40 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(40, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_50 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(50, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_60 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(60, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_70 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(70, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_80 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(80, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_90 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(90, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_100 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(100, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_120 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(120, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_140 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(140, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_150 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(150, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_160 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(160, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_180 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(180, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_200 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(200, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);
    public static final PaceColumnSpec LABEL_240 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.RIGHT, new ConstantSize(240, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.LABEL);

    /**
     * OTHER columns centre their content. BUTTON is 14 and MARGE 2 horizontal dialog units wide,
     * and each OTHER_ constant is as wide as its suffix. MARGE has purpose OTHER, so, unlike the
     * MARGIN_ constants, the cursor stops on it and addMargins accepts it.
     */
    public static final PaceColumnSpec BUTTON = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.CENTER, new ConstantSize(14, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.OTHER);
    public static final PaceColumnSpec MARGE = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.CENTER, new ConstantSize(2, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.OTHER);
    public static final PaceColumnSpec OTHER_10 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.CENTER, new ConstantSize(10, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.OTHER);
    public static final PaceColumnSpec OTHER_15 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.CENTER, new ConstantSize(15, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.OTHER);
    public static final PaceColumnSpec OTHER_20 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.CENTER, new ConstantSize(20, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.OTHER);

    /**
     * Edit columns stretch their component to the column width with FILL alignment; the width in
     * horizontal dialog units equals the suffix, and the weight is 0.
     */
    public static final PaceColumnSpec EDIT_10 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(10, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_16 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(16, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_20 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(20, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_30 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(30, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_35 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(35, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_40 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(40, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_50 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(50, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_60 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(60, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_65 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(65, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_70 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(70, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_80 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(80, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_90 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(90, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_100 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(100, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_120 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(120, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_140 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(140, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_160 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(160, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_180 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(180, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_190 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(190, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_200 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(200, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);
    public static final PaceColumnSpec EDIT_240 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.FILL, new ConstantSize(240, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.EDIT);

    /**
     * Unit columns left-align their content; each width equals its suffix in horizontal dialog
     * units, with weight 0.
     */
    public static final PaceColumnSpec UNIT_10 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(10, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_16 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(16, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_14 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(14, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_20 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(20, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_30 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(30, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_40 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(40, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_60 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(60, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_80 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(80, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_90 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(90, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_150 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(150, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);
    public static final PaceColumnSpec UNIT_160 = new PaceColumnSpec(
            new ColumnSpec(ColumnSpec.LEFT, new ConstantSize(160, ConstantSize.DIALOG_UNITS_X), 0), ColumnPurpose.UNIT);

    /**
     * Each content row spec takes its components' preferred height, bounded below by a constant. A
     * lower bound of 0 units lets a row take zero height. The NON_HIDING variants keep at least 11
     * vertical dialog units, and DOUBLE_ROWSPEC at least 22. The ALIGN variants set the default
     * vertical alignment to bottom or top.
     */
    public static final RowSpec DEFAULT_ALIGNBOTTOM_ROWSPEC = new RowSpec(
            RowSpec.BOTTOM, new BoundedSize(Sizes.PREFERRED, new ConstantSize(0, ConstantSize.DIALOG_UNITS_Y), null), 0);
    public static final RowSpec DEFAULT_ALIGNTOP_ROWSPEC = new RowSpec(
            RowSpec.TOP, new BoundedSize(Sizes.PREFERRED, new ConstantSize(0, ConstantSize.DIALOG_UNITS_Y), null), 0);
    public static final RowSpec DEFAULT_ROWSPEC = new RowSpec(
            new BoundedSize(Sizes.PREFERRED, new ConstantSize(0, ConstantSize.DIALOG_UNITS_Y), null));
    public static final RowSpec DEFAULT_NON_HIDING_ROWSPEC = new RowSpec(
            new BoundedSize(Sizes.PREFERRED, new ConstantSize(11, ConstantSize.DIALOG_UNITS_Y), null));
    public static final RowSpec DEFAULT_ALIGNTOP_NON_HIDING_ROWSPEC = new RowSpec(
            RowSpec.TOP, new BoundedSize(Sizes.PREFERRED, new ConstantSize(11, ConstantSize.DIALOG_UNITS_Y), null), 0);
    public static final RowSpec DOUBLE_ROWSPEC = new RowSpec(
            new BoundedSize(Sizes.PREFERRED, new ConstantSize(22, ConstantSize.DIALOG_UNITS_Y), null));
    /**
     * Fixed-height row specs. GAP_ROWSPEC is the default gap that newLine inserts between lines,
     * and EMPTY_GAP_ROWSPEC gives no gap when passed to setGapRowSpec. EMPTY_ROWSPEC and
     * EMPTY_ROWSPEC_SMALL are fixed rows of 10 and 5 units.
     */
    public static final RowSpec GAP_ROWSPEC = new RowSpec(new ConstantSize(2, ConstantSize.DIALOG_UNITS_Y));
    public static final RowSpec EMPTY_GAP_ROWSPEC = new RowSpec(new ConstantSize(0, ConstantSize.DIALOG_UNITS_Y));
    public static final RowSpec EMPTY_ROWSPEC = new RowSpec(new ConstantSize(10, ConstantSize.DIALOG_UNITS_Y));
    public static final RowSpec EMPTY_ROWSPEC_SMALL = new RowSpec(new ConstantSize(5, ConstantSize.DIALOG_UNITS_Y));

    /**
     * Column specs in layout order: list index i is this class's column i and the layout's column
     * i+1. The margin checks that drive cursor movement read from this list.
     */
    private final List<PaceColumnSpec> paceColumnSpecs;
    /**
     * The 0-based column where each new line starts; it is initially the first non-margin column.
     */
    private int defaultFirstColumn;

    /**
     * Uses the columns exactly as given, so at least one must be a margin. Arrays.asList wraps the
     * array rather than copying it.
     */
    public FormBuilder(PaceColumnSpec... paceColumnSpecs) {
        this(Arrays.asList(paceColumnSpecs), false);
    }

    /**
     * Records column names and finds the first non-margin column in one pass. It then builds a
     * one-row FormLayout and places the cursor on row 1 at that column. When the first two specs
     * are MARGIN_BORDER and a LABEL column named COL_LABEL0, that name maps to index 1 and the
     * cursor starts at builder column 2.
     */
    public FormBuilder(List<PaceColumnSpec> paceColumnSpecs, boolean debug) {
        this.paceColumnSpecs = paceColumnSpecs;
        columnIndexByName = new HashMap<String, Integer>();
        rowByName = new HashMap<String, Integer>();
        final ColumnSpec[] columnSpecs = new ColumnSpec[paceColumnSpecs.size()];
        int firstNonMargin = Integer.MAX_VALUE;
        int idx = 0;
        boolean hasMargins = false;
        for (PaceColumnSpec paceColumnSpec : paceColumnSpecs) {
            // idx only grows, so this condition holds once, at the first non-margin column.
            if (idx < firstNonMargin && !paceColumnSpec.isMargin()) {
                firstNonMargin = idx;
            }
            if (paceColumnSpec.isMargin()) {
                hasMargins = true;
            }
            // Unnamed columns are simply not indexed, so they can only be reached by number.
            if (paceColumnSpec.getName() != null) {
                // put returns the index already stored for the name, so a non-null result means
                // two columns share it.
                final Integer oldIdx = columnIndexByName.put(paceColumnSpec.getName(), idx);
                if (oldIdx != null) {
                    throw new IllegalArgumentException("Columns " + oldIdx + " and " + idx + " have the same name : " + paceColumnSpec.getName());
                }
            }
            columnSpecs[idx] = paceColumnSpec.getColumnSpec();
            ++idx;
        }
        // A layout without margins is rejected; the auto-margin constructors always pass this
        // check because addMargins adds border margins.
        if (!hasMargins) {
            throw new IllegalArgumentException("No margins found in the form. This is suspicious. Did you mean to call PaceFormBuilder(true, ....) ?");
        }
        this.defaultFirstColumn = firstNonMargin;
        // The layout starts with a single DEFAULT_ROWSPEC row; newLine and addGlueRow append later
        // rows.
        layout = new FormLayout(columnSpecs, new RowSpec[]{DEFAULT_ROWSPEC});
        if (debug) {
            // FormDebugPanel draws the grid lines, which helps when inspecting a layout.
            builder = new DefaultFormBuilder(layout, new FormDebugPanel());
        } else {
            builder = new DefaultFormBuilder(layout);
        }
        builder.setRowGroupingEnabled(true);
        builder.setDefaultRowSpec(DEFAULT_ROWSPEC);
        // getRowCount() is 1 here, so the cursor starts on the only row; setColumn takes a 1-based
        // index, hence the +1.
        builder.setRow(builder.getRowCount());
        builder.setColumn(defaultFirstColumn + 1);
    }

    /**
     * Delegates with debug off. Like the other constructors that take a leading boolean, it wraps
     * the columns with addMargins whatever the flag's value.
     */
    public FormBuilder(boolean automargins, PaceColumnSpec... paceColumnSpecs) {
        this(automargins, Arrays.asList(paceColumnSpecs), false);
    }

    public FormBuilder(boolean autoMargins, List<PaceColumnSpec> paceColumnSpecs) {
        this(addMargins(paceColumnSpecs), false);
    }

    public FormBuilder(boolean autoMargins, List<PaceColumnSpec> paceColumnSpecs, boolean debug) {
        this(addMargins(paceColumnSpecs), debug);
    }

    /**
     * Same as the auto-margin form, but the caller chooses the border and inter-column margin
     * specs.
     */
    public FormBuilder(List<PaceColumnSpec> paceColumnSpecs, PaceColumnSpec marginBorder, PaceColumnSpec marginInterColumnLarge,
                       PaceColumnSpec marginInterColumnSmall, boolean debug) {
        this(addMargins(paceColumnSpecs, marginBorder, marginInterColumnLarge, marginInterColumnSmall), debug);
    }

    public FormBuilder(List<PaceColumnSpec> paceColumnSpecs, PaceColumnSpec marginBorder, PaceColumnSpec marginInterColumnLarge, PaceColumnSpec marginInterColumnSmall) {
        this(addMargins(paceColumnSpecs, marginBorder, marginInterColumnLarge, marginInterColumnSmall), false);
    }

    private static List<PaceColumnSpec> addMargins(List<PaceColumnSpec> paceColumnSpecs) {
        return addMargins(paceColumnSpecs, MARGIN_BORDER, MARGIN_INTERCOLUMN_LARGE, MARGIN_INTERCOLUMN_SMALL);
    }

    /**
     * Puts marginBorder at both ends and a margin between neighbouring columns: the large one
     * before LABEL columns, the small one before any other purpose. When no column has a non-zero
     * resize weight, a named growing margin goes before the closing border. With the defaults,
     * [LABEL_PREF, EDIT_50, LABEL_PREF, EDIT_50] becomes BORDER, LABEL, SMALL, EDIT, LARGE, LABEL,
     * SMALL, EDIT, GROWING, BORDER.
     */
    private static List<PaceColumnSpec> addMargins(List<PaceColumnSpec> paceColumnSpecs, PaceColumnSpec marginBorder, PaceColumnSpec marginInterColumnLarge, PaceColumnSpec marginInterColumnSmall) {
        // n columns give at most n columns, n-1 inter-column margins, one growing margin and two
        // borders, which is 2n+2 entries.
        final ArrayList<PaceColumnSpec> newPaceColumnSpecs = new ArrayList<PaceColumnSpec>(paceColumnSpecs.size() * 2 + 2);
        newPaceColumnSpecs.add(marginBorder);
        ColumnPurpose previousPurpose = null;
        boolean hasGrowingColumn = false;
        for (PaceColumnSpec paceColumnSpec : paceColumnSpecs) {
            // Caller columns must all be non-margin, since this method generates the margins
            // itself.
            if (paceColumnSpec.isMargin()) {
                throw new IllegalArgumentException("No margins expected with automargin");
            }
            // No margin goes before the first column, because the opening border already precedes
            // it.
            if (previousPurpose != null) {
                if (ColumnPurpose.LABEL.equals(paceColumnSpec.getPurpose())) {
                    newPaceColumnSpecs.add(marginInterColumnLarge);
                } else {
                    newPaceColumnSpecs.add(marginInterColumnSmall);
                }
            }
            previousPurpose = paceColumnSpec.getPurpose();
            // Any non-zero weight, such as one set by growing(), counts as a column that absorbs
            // extra width.
            if (paceColumnSpec.getColumnSpec().getResizeWeight() != 0) {
                hasGrowingColumn = true;
            }
            newPaceColumnSpecs.add(paceColumnSpec);
        }
        // The growing margin sits just before the closing border, so spare width collects at the
        // right edge instead of widening the fixed columns.
        if (!hasGrowingColumn) {
            newPaceColumnSpecs.add(MARGIN_GROWING.withName(ColumnNames.COL_GROWING_LAST_MARGIN));
        }
        newPaceColumnSpecs.add(marginBorder);
        return newPaceColumnSpecs;
    }

    /**
     * Later newLine, addGlueRow and moveToRow calls start rows at this column. The cursor jumps to
     * it now, and the end-of-line flag clears.
     */
    public void setDefaultFirstColumn(int defaultFirstColumn) {
        this.defaultFirstColumn = defaultFirstColumn;
        moveToColumn(defaultFirstColumn);
    }

    public void setDefaultFirstColumn(String defaultFirstColumnName) {
        setDefaultFirstColumn(getColumnByName(defaultFirstColumnName));
    }

    public void newLine() {
        newLine(1);
    }

    /**
     * Appends a glue row through the wrapped builder, moves onto it and resets the column. Unlike
     * newLine, it adds no gap row.
     */
    public void addGlueRow() {
        builder.appendGlueRow();
        builder.nextLine();
        builder.setColumn(defaultFirstColumn + 1);

    }

    /**
     * Content rows use the wrapped builder's default row spec, which is DEFAULT_ROWSPEC unless
     * setDefaultRowSpec changed it.
     */
    public void newLine(int nrRows) {
        newLine(nrRows, builder.getDefaultRowSpec());
    }

    /**
     * The index is 0-based; an index past the last column throws from List.get.
     */
    public boolean isMarginColumn(int columnIdx) {
        return paceColumnSpecs.get(columnIdx).isMargin();
    }

    public boolean isMarginColumn(String columnName) {
        return isMarginColumn(getColumnByName(columnName));
    }

    /**
     * Appends a gap row and then up to nrRows content rows of rowSpec, and moves the cursor to the
     * first content row at the default first column. Starting from a one-row form whose row 1
     * already holds content, newLine(2) appends gap row 2 and content rows 3 and 4, leaving the
     * cursor on row 3.
     */
    public void newLine(int nrRows, RowSpec rowSpec) {
        // On row 1, with the cursor still at or before the first content column, nothing has been
        // placed yet and row 1 already exists, so no gap row is added. A single new line only
        // resets the column; a larger count needs one row less.
        if (builder.getRow() == 1 && builder.getColumn() <= defaultFirstColumn + 1 && !reachedEndOfLine) {
            if (nrRows == 1) {
                builder.setColumn(defaultFirstColumn + 1);
                return;
            }
            --nrRows;
        }
        // On the smart path, the gap row's height is bounded between zero and the gap size. A
        // SmartGap chooses between them by showing or hiding its fixed-height panel in column 0 of
        // that row.
        if (useSmartGapRow) {
            builder.appendRow(new RowSpec(new BoundedSize(Sizes.PREFERRED, Sizes.ZERO, gapRowSpec.getSize())));
            // The gap height is converted to pixels here; getHeightFromRowSpec throws for gap
            // specs that are neither constant nor bounded below by a constant.
            final SmartGap smartGap = new SmartGap(getHeightFromRowSpec(gapRowSpec));
            builder.nextLine();
            // Rows are 1-based, so getRowCount() here is the gap row just appended. Column 0 is
            // the first column, which setUseSmartGapRow requires to be a margin.
            insertAt(smartGap.getGapComponent(), 0, builder.getRowCount(), 1, 1);
            boolean smartRowAdded = false;
            for (int i = 0; i < nrRows; i++) {
                // A row is appended only when the cursor row plus the offset i reaches the row
                // count, so a row that already exists at that position is not added again.
                if (builder.getRow() + i >= builder.getRowCount()) {
                    builder.appendRow(rowSpec);
                    // Only the first appended content row carries the SmartGap's row panel, so
                    // only that row's height decides whether the gap above shows.
                    if (!smartRowAdded) {
                        insertAt(smartGap.getRowComponent(), 0, builder.getRowCount(), 1, 1, CellConstraints.FILL, CellConstraints.FILL);
                        smartRowAdded = true;
                    }
                }
            }

        } else {
            // The fixed path appends a gap row of gapRowSpec, then runs the same content-row loop
            // without a SmartGap.
            builder.appendRow(gapRowSpec);
            builder.nextLine();
            for (int i = 0; i < nrRows; i++) {
                if (builder.getRow() + i >= builder.getRowCount()) {
                    builder.appendRow(rowSpec);
                }
            }
        }
        // When no content rows are requested, the cursor stays on the gap row.
        if (nrRows > 0) {
            builder.nextLine();
        }
        builder.setColumn(defaultFirstColumn + 1);
        reachedEndOfLine = false;
    }

    /**
     * Converts the spec's height to pixels against the form's container. A ConstantSize is
     * converted directly, and a BoundedSize through its constant lower bound; any other Size
     * throws IllegalArgumentException.
     */
    public int getHeightFromRowSpec(RowSpec rowSpec) {
        final Size size = rowSpec.getSize();
        final int gapHeight;
        if (size instanceof ConstantSize) {
            gapHeight = ((ConstantSize) size).getPixelSize(getComponentContainer());
        } else if (size instanceof BoundedSize && ((BoundedSize) size).getLowerBound() instanceof ConstantSize) {
            gapHeight = ((ConstantSize) ((BoundedSize) size).getLowerBound()).getPixelSize(getComponentContainer());
        } else {
            throw new IllegalArgumentException("Gap Size of type " + size.getClass() + " not implemented.");
        }
        return gapHeight;
    }

    /**
     * Starts a new line and spans a titled separator from the default first column through the
     * last layout column, then closes the row to further adds.
     */
    public JComponent addSeparator(String label) {
        return addSeparator(label, defaultFirstColumn, true);
    }

    /**
     * A span of columnCount - col reaches from 0-based col through the final column. With 8
     * columns and col 1, the span is 7, covering builder columns 2 to 8.
     */
    public JComponent addSeparator(String label, int col, boolean newLine) {
        final JComponent separator = addSeparator(label, col, builder.getColumnCount() - col, newLine);
        reachedEndOfLine = true;
        return separator;
    }

    /**
     * Places the separator at builder column col+1, filled horizontally and top-aligned, then
     * moves the cursor just past its span. This form leaves the end-of-line flag untouched, so
     * adds may follow on the same row.
     */
    @SuppressWarnings({"MagicNumber"})
    public JComponent addSeparator(String label, int col, int span, boolean newLine) {
        if (newLine) {
            newLine();
        }
        moveToColumn(col);
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Adding separator at " + builder.getRow() + " " + (col + 1) + " span " + (getSpanUpToLastColumn() - 1));
        }
        final JComponent separator = builder.addSeparator(label, new CellConstraints().xyw(col + 1, builder.getRow(), span,
                CellConstraints.FILL, CellConstraints.TOP));
        builder.setColumn(col + span + 1);
        return separator;
    }

    /**
     * Left-aligns the label and builds the separator with the builder's component factory, which
     * must be a DefaultComponentFactory for the cast to succeed. Placement goes through add, so
     * col is the 0-based start and col+span-1 the inclusive end.
     */
    public JComponent addSeparator(JLabel label, int col, int span, boolean newLine) {
        if (newLine) {
            newLine();
        }
        moveToColumn(col);
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Adding separator at " + builder.getRow() + " " + (col + 1) + " span " + (getSpanUpToLastColumn() - 1));
        }
        label.setHorizontalAlignment(SwingConstants.LEFT);
        JComponent titledSeparator = ((DefaultComponentFactory) builder.getComponentFactory()).createSeparator(label);
        return add(titledSeparator, col, col + span - 1, CellConstraints.FILL);
    }

    /**
     * Spans from the named column to the last layout column, on the current row.
     */
    public JComponent addSeparator(String label, String columnName) {
        return addSeparator(label, getColumnByName(columnName), false);
    }

    /**
     * Covers both named columns inclusively, on the current row.
     */
    public JComponent addSeparator(String label, String fromColumnName, String toColumnName) {
        return addSeparator(label, getColumnByName(fromColumnName), getSpan(fromColumnName, toColumnName), false);
    }

    /**
     * Fills the current cell with an empty panel of the given preferred height in pixels, then
     * starts a new line, so the gap becomes its own row.
     */
    public void addGap(int height) {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(panel.getPreferredSize().width, height));
        add(panel);
        newLine();
    }

    /**
     * The gapBefore row comes first, and the separator then uses the row that addGap's newLine
     * opened. The separator call does not end its row, so gapAfter needs a newLine before its gap;
     * addGap's own newLine then leaves the cursor on a fresh row.
     */
    public JComponent addSeparator(String label, String fromColumnName, String toColumnName, int gapBefore, int gapAfter) {
        if (gapBefore > 0) {
            addGap(gapBefore);
        }
        JComponent separator = addSeparator(label, fromColumnName, toColumnName);
        if (gapAfter > 0) {
            newLine();
            addGap(gapAfter);
        }
        return separator;
    }

    /**
     * Gives the inclusive column count between two named columns: with COL_LABEL0 at 1 and
     * COL_EDIT0 at 3, the span is 3.
     */
    public int getSpan(String firstColumn, String lastColumn) {
        return getColumnByName(lastColumn) - getColumnByName(firstColumn) +
                1;
    }

    /**
     * Spans from the named column through the last layout column, including any closing margin.
     */
    public int getSpanToLastColumn(String firstColumn) {
        return builder.getColumnCount() - getColumnByName(firstColumn);
    }

    /**
     * Gives the inclusive span from the cursor's 0-based column to the named one; it is not
     * positive when the named column lies before the cursor.
     */
    public int getSpanUpToColumn(String lastColumn) {
        return getColumnByName(lastColumn) - getCurrentColumn() + 1;
    }

    /**
     * Spans from the cursor's column through the last column: with 8 columns and the cursor at
     * index 3, it is 5, covering indices 3 to 7.
     */
    public int getSpanUpToLastColumn() {
        return builder.getColumnCount() - getCurrentColumn();
    }

    /**
     * The checkbox's text becomes the separator title and the checkbox is left without text, so
     * the wording appears only once.
     */
    public JComponent addSeparator(JCheckBox checkBox, int colCheckBox) {
        final String label = checkBox.getText();
        checkBox.setText("");
        return addSeparator(checkBox, label, colCheckBox);
    }

    /**
     * Add the separator up to the end of the page
     */
    @SuppressWarnings({"MagicNumber", "unchecked"})
    public JComponent addSeparator(JComponent comp, String label, int colComponent) {
        // The component takes its own cell at colComponent on a new line. The separator starts at
        // the next non-margin column and stops one column short of the last. With 8 columns and
        // the component at index 1, whose next non-margin column is index 3, the separator covers
        // builder columns 4 to 7.
        if (isMarginColumn(colComponent)) {
            throw new IllegalArgumentException("Column " + colComponent + " is a margin column");
        }
        newLine();
        builder.setColumn(colComponent + 1);
        builder.add(comp);
        // getNextNonMarginColumn reads the builder's 1-based cursor as a 0-based index, so the
        // search starts at the column just after comp.
        final int colSeparator = getNextNonMarginColumn() + 1;
        final JComponent separator = builder.addSeparator(label, new CellConstraints().xyw(colSeparator, builder.getRow(),
                builder.getColumnCount() - colSeparator));
        // Parking the cursor on the last column and setting the flag closes the row to further
        // adds.
        builder.setColumn(builder.getColumnCount());
        reachedEndOfLine = true;
        return separator;
    }

    /**
     * Add the separator with the given span
     */
    public JComponent addSeparator(JComponent comp, String label, int colComponent, int span) {
        // Placement matches the full-width form, but the separator covers exactly span columns and
        // the cursor moves just past it without closing the row.
        if (isMarginColumn(colComponent)) {
            throw new IllegalArgumentException("Column " + colComponent + " is a margin column");
        }
        newLine();
        builder.setColumn(colComponent + 1);
        builder.add(comp);
        final int colSeparator = getNextNonMarginColumn() + 1;
        final JComponent separator = builder.addSeparator(label, new CellConstraints().xyw(colSeparator, builder.getRow(),
                span));
        builder.setColumn(colSeparator + span);
        return separator;
    }

    @SuppressWarnings({"unchecked"})
    public JComponent addSeparator(JCheckBox checkBox, String checkboxColumnName) {
        // Delegates to the full-width checkbox form, so the row is closed afterwards.
        return addSeparator(checkBox, getColumnByName(checkboxColumnName));

    }

    /**
     * Returns the first non-margin 0-based index after the cursor's column, or -1 when only
     * margins remain. builder.getColumn() is 1-based, so reading it as a 0-based index already
     * skips the current column: with the cursor at builder column 2 (index 1), the search begins
     * at index 2.
     */
    public int getNextNonMarginColumn() {
        int nextColumn = builder.getColumn();
        while (nextColumn < paceColumnSpecs.size() && isMarginColumn(nextColumn)) {
            ++nextColumn;
        }
        return nextColumn >= paceColumnSpecs.size() ? -1 : nextColumn;
    }

    /**
     * Returns the spec of the cursor's column, or null once the cursor sits past the last column.
     */
    public PaceColumnSpec getColumnSpec() {
        final int col = builder.getColumn() - 1;
        if (col < paceColumnSpecs.size()) {
            return paceColumnSpecs.get(col);
        }
        return null;
    }

    /**
     * Throws if the row is already closed. Otherwise it moves the cursor to the next non-margin
     * column, or, when none is left, closes the row and leaves the cursor in place. It returns the
     * 0-based index, or -1.
     */
    public int moveToNextNonMarginColumn() {
        checkEndOfLine();
        final int nextNonMarginColumn = getNextNonMarginColumn();
        if (nextNonMarginColumn < 0) {
            reachedEndOfLine = true;
        } else {
            builder.setColumn(nextNonMarginColumn + 1);
        }
        return nextNonMarginColumn;
    }

    public JPanel getPanel() {
        return builder.getPanel();
    }

    public void setPanelName(String name) {
        builder.getPanel().setName(name);
    }

    /**
     * Each component takes one cell at the cursor, and the cursor then skips to the next
     * non-margin column. With columns BORDER, LABEL, SMALL, EDIT, SMALL, UNIT, GROWING, BORDER and
     * the cursor at index 1, add(label, field, unit) places them at 1, 3 and 5. No non-margin
     * column follows, so the row closes, and a further add throws IllegalStateException until
     * newLine.
     */
    public JComponent add(JComponent firstComponent, JComponent... nextComponents) {
        checkEndOfLine();
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Adding Components at " + builder.getRow() + " " + builder.getColumn());
        }
        builder.add(firstComponent);
        moveToNextNonMarginColumn();
        for (JComponent nextComponent : nextComponents) {
            // Checked again for each component, because the previous one may have used the last
            // non-margin column.
            checkEndOfLine();
            builder.add(nextComponent);
            moveToNextNonMarginColumn();
        }
        return firstComponent;
    }

    /**
     * moveToColumn clears the end-of-line flag, so this can place components on a row that had
     * been closed.
     */
    public JComponent addAt(int colIndex, JComponent firstComponent, JComponent... nextComponents) {
        moveToColumn(colIndex);
        return add(firstComponent, nextComponents);
    }

    public JComponent addAt(String columnName, JComponent firstComponent, JComponent... nextComponents) {
        moveToColumn(columnName);
        return add(firstComponent, nextComponents);
    }

    public JComponent addWithSpan(JComponent component, int span) {
        return addWithSpan(component, span, CellConstraints.DEFAULT);
    }

    /**
     * Starts at column 0 and spans every column, margins included.
     */
    public JComponent addFullWidth(JComponent component) {
        moveToColumn(0);
        return addWithSpan(component, builder.getColumnCount());
    }

    public JComponent addUpToColumn(JComponent component, int toColumn) {
        return addUpToColumn(component, toColumn, CellConstraints.DEFAULT);
    }

    public JComponent addUpToColumn(JComponent component, int toColumn, CellConstraints.Alignment alignment) {
        return addUpToColumn(component, toColumn, CellConstraints.DEFAULT, alignment);
    }

    /**
     * The span runs from the cursor's 0-based column to toColumn inclusive; a target left of the
     * cursor throws.
     */
    public JComponent addUpToColumn(JComponent component, int toColumn, CellConstraints.Alignment verticalAlignment, CellConstraints.Alignment horizontalAlignment) {
        checkEndOfLine();
        final int currentColumn = getCurrentColumn();
        if (toColumn < currentColumn) {
            throw new IllegalArgumentException("To column " + toColumn + " is before current column " + currentColumn);
        }
        return addWithSpan(component, toColumn - currentColumn + 1, verticalAlignment, horizontalAlignment);
    }

    public JComponent addUpToColumn(JComponent component, String toColumnName, CellConstraints.Alignment verticalAlignment, CellConstraints.Alignment horizontalAlignment) {
        return addUpToColumn(component, getColumnByName(toColumnName), verticalAlignment, horizontalAlignment);
    }

    public JComponent addUpToColumn(JComponent component, String toColumnName) {
        return addUpToColumn(component, getColumnByName(toColumnName));
    }

    public JComponent addUpToColumn(JComponent component, String toColumnName, CellConstraints.Alignment alignment) {
        return addUpToColumn(component, getColumnByName(toColumnName), alignment);
    }

    /**
     * Jumps to fromColumn, which also reopens a closed row, then spans both ends inclusively: from
     * 1 to 5 gives a span of 5.
     */
    public JComponent add(JComponent component, int fromColumn, int toColumn, CellConstraints.Alignment alignment) {
        if (toColumn < fromColumn) {
            throw new IllegalArgumentException("To column " +
                    toColumn + " is before from column " + fromColumn);

        }
        moveToColumn(fromColumn);
        return addWithSpan(component, toColumn - fromColumn + 1, alignment);
    }

    public JComponent add(JComponent component, int fromColumn, int toColumn) {
        return add(component, fromColumn, toColumn, CellConstraints.DEFAULT);
    }

    public JComponent add(JComponent component, String fromColumnName, String toColumnName) {
        return add(component, getColumnByName(fromColumnName), getColumnByName(toColumnName));
    }

    public JComponent add(JComponent component, String fromColumnName, String toColumnName, CellConstraints.Alignment alignment) {
        return add(component, getColumnByName(fromColumnName), getColumnByName(toColumnName), alignment);
    }

    /**
     * The label and the component go into consecutive non-margin cells, as with the varargs add.
     */
    public LabeledComponent add(LabeledComponent component) {
        add(component.getLabel(), component.getComponent());
        return component;
    }

    /**
     * The label takes one cell; the component then spans span columns, starting at the next
     * non-margin column.
     */
    public LabeledComponent addWithSpan(LabeledComponent component, int span) {
        add(component.getLabel());
        addWithSpan(component.getComponent(), span);
        return component;
    }

    /**
     * The component stretches from the cell after the label through the named column.
     */
    public LabeledComponent addUpToColumn(LabeledComponent component, String toColumnName) {
        add(component.getLabel());
        addUpToColumn(component.getComponent(), toColumnName);
        return component;
    }

    /**
     * Uses the wrapped builder's append with a row span, then sets the cursor row to the layout's
     * last row; the end-of-line flag is neither checked nor changed.
     */
    public JComponent addWithRowAndColSpan(JComponent component, int colSpan, int rowSpan) {
        builder.setRowSpan(rowSpan);
        builder.append(component, colSpan);
        builder.setRow(builder.getRowCount());
        return component;
    }


    /**
     * Places a component at an absolute cell without moving the cursor: col is this class's
     * 0-based index and row is the layout's 1-based row number. The cursor's row and column are
     * saved before the add and restored after it.
     */
    public JComponent insertAt(JComponent component, int col, int row, int colSpan, int rowSpan) {
        final int currentRow = builder.getRow();
        final int currentCol = builder.getColumn();
        builder.setRow(row);
        builder.setColumn(col + 1);
        builder.add(component, new CellConstraints(col + 1, row, colSpan, rowSpan));
        builder.setRow(currentRow);
        builder.setColumn(currentCol);
        return component;
    }

    /**
     * Same as the insertAt above, with explicit horizontal and vertical alignment. newLine passes
     * FILL, FILL so that the SmartGap row panel tracks the row height.
     */
    public JComponent insertAt(JComponent component, int col, int row, int colSpan, int rowSpan, CellConstraints.Alignment hAlignment, CellConstraints.Alignment vAlignment) {
        final int currentRow = builder.getRow();
        final int currentCol = builder.getColumn();
        builder.setRow(row);
        builder.setColumn(col + 1);
        builder.add(component, new CellConstraints(col + 1, row, colSpan, rowSpan, hAlignment, vAlignment));
        builder.setRow(currentRow);
        builder.setColumn(currentCol);
        return component;
    }

    /**
     * The vertical alignment is left at the layout's default; alignment applies horizontally.
     */
    @SuppressWarnings({"MagicNumber"})
    public JComponent addWithSpan(JComponent component, int span, CellConstraints.Alignment alignment) {
        return addWithSpan(component, span, CellConstraints.DEFAULT, alignment);
    }

    /**
     * Adds the component across span columns starting at the cursor; rcw takes the row, column and
     * span, then the vertical and horizontal alignment. The cursor is set just past the span and
     * then advanced to a non-margin column, and the row closes when none remains.
     */
    public JComponent addWithSpan(JComponent component, int span, CellConstraints.Alignment verticalAlignment, CellConstraints.Alignment horizontalAlignment) {
        checkEndOfLine();
        final int currentColumn = builder.getColumn();
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Adding Components at " + builder.getRow() + " " + builder.getColumn() + " upto " + (currentColumn + span));
        }
        final CellConstraints cc = new CellConstraints();
        builder.add(component, cc.rcw(builder.getRow(), currentColumn, span, verticalAlignment, horizontalAlignment));
        builder.setColumn(currentColumn + span);
        moveToNextNonMarginColumn();
        return component;
    }

    /**
     * Throws IllegalArgumentException listing the known names for an unknown one, rather than
     * returning a sentinel index.
     */
    public int getColumnByName(String columnName) {
        final Integer columnIdx = columnIndexByName.get(columnName);
        if (columnIdx == null) {
            throw new IllegalArgumentException("Column with name " + columnName + " not found in columns " + columnIndexByName.keySet());
        }
        return columnIdx;
    }

    public int moveToColumn(String columnName) {
        return moveToColumn(getColumnByName(columnName));
    }

    /**
     * @param column the index of the column, starting with 0
     */
    public int moveToColumn(int column) {
        // Jumps to any column, margins included, and reopens the row; callers use this to place a
        // component after the row has closed.
        builder.setColumn(column + 1);
        reachedEndOfLine = false;
        return column;
    }

    /**
     * Converts the builder's 1-based column to this class's 0-based index.
     */
    public int getCurrentColumn() {
        return builder.getColumn() - 1;
    }

    /**
     * Returns null when the current column is unnamed.
     */
    public String getCurrentColumnName() {
        return paceColumnSpecs.get(getCurrentColumn()).getName();
    }


    public int getCurrentRow() {
        return builder.getRow();
    }

    public int getNumberOfRows() {
        return builder.getRowCount();
    }

    /**
     * Guards the cursor-based add methods; insertAt and addWithRowAndColSpan do not call it.
     */
    private void checkEndOfLine() {
        if (reachedEndOfLine) {
            throw new IllegalStateException("Cannot add component. Reached end of line");
        }
    }

    public void addLine(String fromColumnName, String toColumnName, Color color) {
        addLine(getColumnByName(fromColumnName), getColumnByName(toColumnName), color);
    }

    /**
     * The line is an empty panel with a JIDE PartialLineBorder in the given colour, stretched from
     * fromColumn through toColumn on the current row.
     */
    @SuppressWarnings({"MagicNumber"})
    public void addLine(int fromColumn, int toColumn, Color color) {
        final JPanel linePanel = new JPanel();
        linePanel.setBorder(new PartialLineBorder(color, 1, 1));
        add(linePanel, fromColumn, toColumn);
    }

    /**
     * Affects rows that newLine() and newLine(int) append later; existing rows keep their spec.
     */
    public void setDefaultRowSpec(RowSpec rowSpec) {
        builder.setDefaultRowSpec(rowSpec);
    }

    /**
     * Returns to a row recorded by nameCurrentRow, resets the column to the default first column
     * and reopens the row. An unknown name throws.
     */
    public void moveToRow(String rowName) {
        final Integer row = getRowByName(rowName);
        if (row == null) {
            throw new IllegalArgumentException("Row " + rowName + " not defined.");
        }
        builder.setRow(row);
        builder.setColumn(defaultFirstColumn + 1);
        reachedEndOfLine = false;
    }

    public Integer getRowByName(String rowName) {
        return rowByName.get(rowName);
    }

    /**
     * Records the builder's current 1-based row; call it while on the row that moveToRow should
     * come back to.
     */
    public void nameCurrentRow(String rowName) {
        rowByName.put(rowName, getCurrentRow());
    }

    /**
     * getHeightFromRowSpec converts dialog units to pixels against this container.
     */
    public Container getComponentContainer() {
        return builder.getContainer();
    }

    public RowSpec getGapRowSpec() {
        return gapRowSpec;
    }

    /**
     * Takes effect on the next newLine. With smart gaps, the spec must be a ConstantSize or a
     * BoundedSize with a constant lower bound.
     */
    public void setGapRowSpec(RowSpec gapRowSpec) {
        this.gapRowSpec = gapRowSpec;
    }

    /**
     * Smart gaps put their panels in column 0, so enabling them when the first column is not a
     * margin throws IllegalStateException; disabling is always allowed.
     */
    public void setUseSmartGapRow(boolean useSmartGapRow) {
        if (useSmartGapRow && paceColumnSpecs.size() > 0 && !paceColumnSpecs.get(0).isMargin()) {
            throw new IllegalStateException("Smart Gap rows assume the first column is a margin column, and will not be used.");
        }
        this.useSmartGapRow = useSmartGapRow;
    }

    public boolean isUseSmartGapRow() {
        return useSmartGapRow;
    }

    /**
     * Fixes the minimum, preferred and maximum size to width by height and makes the panel
     * non-opaque, so it takes exactly that space and paints no background. It stays visible unless
     * the caller hides it, as SmartGap does.
     */
    public static JPanel createInvisibleFixedSizeComponent(final int width, final int height) {
        final JPanel gapComponent = new JPanel();
        gapComponent.setMaximumSize(new Dimension(width, height));
        gapComponent.setPreferredSize(new Dimension(width, height));
        gapComponent.setMinimumSize(new Dimension(width, height));
        gapComponent.setOpaque(false);
        return gapComponent;
    }
}
