/*
 * Contract for a disposable tab that lists elements of type T in a PaceJTable, with switches for
 * toolbar, scroll pane and read-only mode, and lookup of the element at a table row.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.gui.util.PaceJTable;
import com.jalveria.mrw.pace.util.Disposable;

public interface ListTab<T> extends Disposable {

    void setup();

    void setShowToolbar(boolean showToolbar);

    void setUseScrollPane(boolean useScrollPane);

    void setSelectedObject(T selectedObject);

    void setReadOnly();

    PaceJTable getTable();

    T getElementAtRow(int row);

}
