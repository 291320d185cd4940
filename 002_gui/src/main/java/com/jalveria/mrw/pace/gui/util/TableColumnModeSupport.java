package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.config.PaceConfig;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Stellt Mechanismen für das Schließen und Anzeigen von Tabellenspalten zur
 * Verfügung und ist um die GUI-Zustandsspeicherung der Tabellenspalten
 * erweitert.
 * </p>
 * Es wird das Dekoratorpattern verwendet, um eine vorhandene
 * {@link JTable}-Klasse um die Funktionalität dieser Klasse zu erweitern.
 * </p>
 * Zusätzlich kann eine Breitenanpassung der Spalten vorgenommen werden. Dabei
 * werden die Defaultbreiten der Table nur auf die Größe der Containerbreite
 * übertragen, wenn die Table für einen ausreichend großen Container erzeugt
 * wurde, damit nicht durch mangelnden Platz alle Spalten auf die Mindestbreite
 * geresized werden. Es wird davon ausgegangen, dass
 * besagte einmalige Breitenanpassung nur stattfinden muss, wenn sich der
 * Container im Bezug zu den benötigten Daten (z.B. Spaltenbreiten,
 * Spaltenanzahl) ändert. <br>
 * Eine Spalte wird möglicherweise gesperrt, weil sie übergreifende
 * Informationen z.B. für Selektionen bereit hält. Bei einem Spaltenmodus wird
 * die Spaltenanzahl laut des dann festgelegten {@link Set} an Indices gesperrt.
 * Wird ein Outputmodus erzeugt, gibt man nur das erlaubte Set an
 * Modelspaltenindices an.
 *
 * @param <T>
 *            the enum class type for the column modes.
 *
 */
public class TableColumnModeSupport<T extends TableColumnModeSupport.ColumnMode> implements ComponentListener {

    private T currentColumnMode;

    private JTable table;

    private PaceConfig config;

    private ArrayList<TableColumn> tableColumns = new ArrayList<TableColumn>(15);

    private int[] preferredColumnWidth = null;

    private boolean isIconedTable = true;

    /**
     * Konstruktor.
     *
     * @param table
     *            die Tabelle, die erweitert werden soll
     * @param columnModeClass
     *            the class type for the column modes.
     */
    public TableColumnModeSupport(JTable table, Class<T> columnModeClass) {
        this(table, columnModeClass, true);
    }

    /**
     * Konstruktor.
     *
     * @param table
     *            die Tabelle, die erweitert werden soll
     * @param columnModeClass
     *            the class type for the column modes.
     * @param isIconedTable
     *            whether there is an extra column for an info icon at position
     *            0.<br>
     *            In defined {@link ColumnMode}'s the values given in
     *            {@link ColumnMode#getColumns()} need keep that in mind then.
     */
    public TableColumnModeSupport(JTable table, Class<T> columnModeClass, boolean isIconedTable) {
        // Must be an enum: currentColumnMode is cast to Enum and its name() is the key for each
        // mode's stored layout.
        if (!columnModeClass.isEnum()) {
            throw new IllegalArgumentException("ColumnMode " + columnModeClass + " should be an enumeration");
        }

        this.table = table;
        this.isIconedTable = isIconedTable;

        // Snapshot of every column, indexed by model index, so that columns removed by showColumns
        // can be added back. Every model column must be in the column model at this point.
        tableColumns = new ArrayList<TableColumn>(table.getModel().getColumnCount());
        for (int modelIdx = 0; modelIdx < table.getModel().getColumnCount(); modelIdx++) {
            int viewIdx = table.convertColumnIndexToView(modelIdx);
            tableColumns.add(table.getColumnModel().getColumn(viewIdx));
        }
    }

    /**
     * Sets the current {@link ColumnMode} to the given one.
     *
     * @param newColumnMode
     */
    public void setColumnMode(T newColumnMode) {
        // Selecting the current mode again keeps the present layout and stored state untouched.
        if (newColumnMode == currentColumnMode) {
            return;
        }

        // Order matters. The old mode's layout is saved under the old mode's name before
        // switching, and currentColumnMode changes before restore so the new mode's config is
        // read.
        saveGuiState();
        showColumns(newColumnMode.getColumns());
        currentColumnMode = newColumnMode;
        restoreGuiState();
    }

    /**
     * Legt die bevorzugte Breite jeder Spalte fest, um die initiale Gr&ouml;&szlig;e einer Spalte zu bestimmen,
     * wenn noch keine gespeicherten Konfiguration existiert. Diese Breite wird nur einmalig verwendet.
     * <p>
     * Wird eine Breite weniger als Spalten angegeben und ist die erste Spalte nicht in der Breite
     * veränderbar, so erhält diese eine feste Breite und die angegebenen Breiten gelten für die
     * übrigen Spalten.
     * </p>
     *
     * @param preferredColumnWidth
     */
    public void setPreferredColumnWidths(int... preferredColumnWidth) {
        // Example: five columns with a fixed first column and four widths given gives [25, w1, w2,
        // w3, w4].
        if (preferredColumnWidth.length == (table.getColumnModel().getColumnCount() - 1)
                && !table.getColumnModel().getColumn(0).getResizable()) {
            this.preferredColumnWidth = new int[table.getColumnModel().getColumnCount()];
            this.preferredColumnWidth[0] = PaceJTable.ICON_COLUMN_WIDTH;
            for (int i = 0; i < preferredColumnWidth.length; i++) {
                this.preferredColumnWidth[i + 1] = preferredColumnWidth[i];
            }
        } else if (preferredColumnWidth.length == table.getColumnModel().getColumnCount()) {
            // The caller's array is stored as is, not copied.
            this.preferredColumnWidth = preferredColumnWidth;
        } else {
            throw new IndexOutOfBoundsException("the number of preferredWidths differs from the number of columns.");
        }

    }

    /**
     * Legt den GUI-Zustand der ColumnMode&rsquo;s der Tabelle fest.
     *
     * @param config
     *            die Config, die den Zustand der derzeitigen Tabellenansicht enthält.
     */
    public void setGuiState(PaceConfig config) {
        // Restores at once if a mode is already set; otherwise nothing happens until
        // setColumnMode.
        this.config = config;
        restoreGuiState();
    }

    /**
     * Um den momentanen Weitergabestatus der GUI-Informationen zu erhalten.
     *
     * @param config
     */
    public PaceConfig getGuiState(PaceConfig config) {
        saveGuiState();
        return this.config;
    }

    /**
     * Sets default GUI with column size values.
     */
    private void setDefaultGuiState() {
        // Sizing waits for the table's first resize, when its width is known. The listener removes
        // itself afterwards.
        if (preferredColumnWidth != null) {
            table.addComponentListener(this);
        }
    }

    private void showColumns(Set<Integer> modelIndices) {
        // Columns are removed from the last index down, so the remaining indices stay valid.
        for (int i = table.getColumnModel().getColumnCount() - 1; i >= 0; i--) {
            table.getColumnModel().removeColumn(table.getColumnModel().getColumn(i));
        }

        for (int modelIdx = 0; modelIdx < table.getModel().getColumnCount(); modelIdx++) {
            if (isIconedTable) {
                // In an iconed table model column 0 is always shown and mode indices are shifted
                // by one. Mode column 2 is model column 3.
                if ((modelIdx == 0) || (modelIndices.contains(modelIdx - 1))) {
                    TableColumn column = tableColumns.get(modelIdx);
                    table.getColumnModel().addColumn(column);
                }
            } else {
                if (modelIndices.contains(modelIdx)) {
                    TableColumn column = tableColumns.get(modelIdx);
                    table.getColumnModel().addColumn(column);
                }
            }
        }
    }

    private void saveGuiState() {
        if ((currentColumnMode == null) || (this.config == null)) {
            return;
        }
        this.config.put(((Enum<?>) currentColumnMode).name(), AbstractConfigManager.getTableConfig(table));
    }

    private void restoreGuiState() {
        if ((currentColumnMode == null) || (config == null)) {
            return;
        }

        PaceConfig currentConfig = config.getConfig(((Enum<?>) currentColumnMode).name());

        // A stored layout is used only if its key count equals the expected column count. A
        // three-column mode on an iconed table needs four keys; anything else falls back to
        // default widths.
        if (currentConfig == null
                || (currentColumnMode.getColumns().size() + (isIconedTable ? 1 : 0)) != currentConfig.getKeys().size()) {
            setDefaultGuiState();
        } else {
            AbstractConfigManager.setTableConfig(table, currentConfig);
        }

        // Runs after applying stored config too, so a stored layout showing the wrong columns is
        // corrected.
        checkTableStateWithColumnMode();
    }

    /**
     * Checks if there are too many columns visible or too many columns hidden,
     * which is usually the case if there was some inconsistency
     */
    private void checkTableStateWithColumnMode() {
        boolean invalid = false;

        // Invalid if the count differs, a model index appears twice, or a column outside the mode
        // is shown.
        if (table.getColumnModel().getColumnCount() == currentColumnMode.getColumns().size() + (isIconedTable ? 1 : 0)) {
            Set<Integer> usedModelIndexes = new HashSet<Integer>();
            for (int idx = 0; idx < table.getColumnModel().getColumnCount(); idx++) {
                int modelIndex = table.getColumnModel().getColumn(idx).getModelIndex();
                if (!usedModelIndexes.add(modelIndex)) {
                    invalid = true;
                }
                if (isIconedTable && modelIndex == 0) {
                    continue;
                }

                if (!currentColumnMode.getColumns().contains(modelIndex - (isIconedTable ? 1 : 0))) {
                    invalid = true;
                    break;
                }
            }
        } else {
            invalid = true;
        }

        if (invalid) {
            // Rebuilds the visible columns from the mode alone; stored widths are not applied
            // again here.
            showColumns(currentColumnMode.getColumns());
        }
    }

    /**
     * Performs the column resize when possible.
     */
    @Override
    public void componentResized(final ComponentEvent e) {
        // Deferred to the event queue so the sizing uses the table's width after the resize.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setDefaultColumnSize();
            }
        });
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * removes the automatically added table component listener and tries to set
     * a default column size.
     */
    private void setDefaultColumnSize() {
        // With no width yet the listener stays, and the next resize tries again.
        if (table.getWidth() == 0) {
            return;
        }
        // If the visible column count no longer matches the widths, no sizing is done but the
        // listener is still removed.
        if (preferredColumnWidth != null && (table.getColumnModel().getColumnCount() == preferredColumnWidth.length)) {
            double totalPrefWidth = 0.0D;
            double tableWidth = table.getWidth();
            for (int i = 0; i < preferredColumnWidth.length; i++) {
                if (table.getColumnModel().getColumn(i).getResizable()) {
                    totalPrefWidth = totalPrefWidth + preferredColumnWidth[i];
                } else {
                    // Fixed columns keep their current width, and that width is taken from the
                    // space shared out.
                    tableWidth = tableWidth - table.getColumnModel().getColumn(i).getWidth();
                }
            }
            // If every column is fixed the total is 0 and nothing is scaled, which also avoids
            // dividing by zero.
            if (Math.round(totalPrefWidth) > 0.0D) {
                // Example: table 525, one fixed column of 25, preferred widths 100 and 300 give
                // factor 500 / 400 = 1.25, so the widths become 125 and 375.
                double factor = tableWidth / totalPrefWidth;
                for (int i = 0; i < preferredColumnWidth.length; i++) {
                    if (table.getColumnModel().getColumn(i).getResizable()) {
                        double prefWidth = preferredColumnWidth[i];
                        table.getColumnModel().getColumn(i).setPreferredWidth((int) Math.round(prefWidth * factor));
                    }
                }
            }
        }
        // One-shot: default widths are applied at most once per setDefaultGuiState.
        table.removeComponentListener(this);
    }

    /**
     * To be used with {@link TableColumnModeSupport}. Clients
     * that want to use {@link TableColumnModeSupport} may define an <b>enumeration</b> that
     * implements this interface.
     */
    public static interface ColumnMode {

        Set<Integer> getColumns();

    }

}
