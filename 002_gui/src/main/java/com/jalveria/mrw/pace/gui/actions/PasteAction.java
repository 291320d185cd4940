/*
 * Paste action whose label is taken from Swing's built-in paste action name. It counts as enabled
 * when the focused component's transfer handler can import one of the data flavors currently on
 * the system clipboard.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.util.Log;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class PasteAction extends AbstractTransferHandlerAction {

	private static final long serialVersionUID = 1L;

	public PasteAction() {
		super("action.paste", TransferHandler.getPasteAction().getValue(Action.NAME));
	}

	@Override
	boolean isEnabled(TransferHandler handler, JComponent focusOwner) {
		// see whether we can get a clipboard that contains a transferable
		// that contans supported flavours...
		DataFlavor[] availableFlavours = null;
		try {
			availableFlavours = 
				Toolkit.getDefaultToolkit().
					getSystemClipboard().getAvailableDataFlavors();
		} catch (RuntimeException e) {
			Log.error(this, "Problem getting clipboard. Is another application using the clipboard?"+e.getMessage());
			availableFlavours = new DataFlavor[0];
		}
		return handler.canImport(focusOwner, availableFlavours);

	}
}
