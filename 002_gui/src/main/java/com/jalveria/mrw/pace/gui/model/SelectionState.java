/*
 * Selection status of an item: selected, not selected, or not selectable at all.
 */
package com.jalveria.mrw.pace.gui.model;

public enum SelectionState {

    SELECTED,
    NOT_SELECTED,
    UNSELECTABLE
}
