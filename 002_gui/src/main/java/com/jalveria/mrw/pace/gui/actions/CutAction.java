/*
 * Cut action whose enabled state requires the focused component's transfer handler to offer MOVE
 * or COPY_OR_MOVE. For text components it also requires a non-empty selection. Its Swing command
 * name comes from TransferHandler's built-in cut action.
 */
package com.jalveria.mrw.pace.gui.actions;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public class CutAction extends AbstractTransferHandlerAction {

	private static final long serialVersionUID = 1L;

	public CutAction() {
		super("action.cut", TransferHandler.getCutAction().getValue(Action.NAME));

	}

	boolean isEnabled(TransferHandler transferHandler, JComponent focusOwner) {
		int sourceAction = transferHandler.getSourceActions(focusOwner);
		// COPY alone is not enough, because cutting removes the data from the source and so needs
		// a move.
		boolean enabled = (sourceAction == TransferHandler.MOVE) || (sourceAction == TransferHandler.COPY_OR_MOVE);
		if (enabled == false) {
			return false;
		}
		if (focusOwner instanceof JTextComponent) {
			String selectedText = ((JTextComponent) focusOwner).getSelectedText();
			// Example: a text area allowing COPY_OR_MOVE with a zero-length or absent selection
			// gives false, so cut stays disabled.
			return selectedText != null && selectedText.length() > 0;
		}
		return enabled;
	}

}
