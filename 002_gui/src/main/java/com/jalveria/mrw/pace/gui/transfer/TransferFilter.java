/*
 * Yes-or-no check of a paste target against a dragged flavor.
 */
package com.jalveria.mrw.pace.gui.transfer;

import java.awt.datatransfer.DataFlavor;

public interface TransferFilter {
	boolean isOk(Object target, DataFlavor pasteObject);
}
