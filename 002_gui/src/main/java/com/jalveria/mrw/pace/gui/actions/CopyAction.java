/*
 * Copy action whose enabled state requires the focused component's transfer handler to offer COPY
 * or COPY_OR_MOVE. For text components it also requires a non-empty selection. Its Swing command
 * name comes from TransferHandler's built-in copy action.
 */
package com.jalveria.mrw.pace.gui.actions;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public class CopyAction extends AbstractTransferHandlerAction {

	private static final long serialVersionUID = 1L;

	public CopyAction() {
		super("action.copy", TransferHandler.getCopyAction().getValue(Action.NAME));

	}

	boolean isEnabled(TransferHandler transferHandler, JComponent focusOwner) {
		int sourceAction = transferHandler.getSourceActions(focusOwner);
		// MOVE alone is not enough here, because copying needs the handler to allow a copy.
		boolean enabled = (sourceAction == TransferHandler.COPY) || (sourceAction == TransferHandler.COPY_OR_MOVE);
		if (enabled == false) {
			return false;
		}
		if (focusOwner instanceof JTextComponent) {
			String selectedText = ((JTextComponent) focusOwner).getSelectedText();
			// Example: a text field whose handler allows COPY_OR_MOVE but has nothing selected
			// returns null here, so copy stays disabled.
			return selectedText != null && selectedText.length() > 0;
		}
		return enabled;
	}

}
