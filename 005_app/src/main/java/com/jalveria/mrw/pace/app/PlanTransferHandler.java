package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.transfer.PaceTransferCutAction;
import com.jalveria.mrw.pace.gui.transfer.TransferPasteAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared clipboard handler; its paste and cut rules are set in spring.xml.
 */
public class PlanTransferHandler extends AbstractTransferHandler<PlanTransferable> {

	private static final long serialVersionUID = 1L;

	private List<TransferPasteAction> pasteActions = new ArrayList<TransferPasteAction>();
	private List<PaceTransferCutAction> cutActions = new ArrayList<PaceTransferCutAction>();

	public PlanTransferHandler(PlanTransferableFactory transferableFactory) {
		super(transferableFactory);
	}

	@Override
	public List<TransferPasteAction> getPasteActions() {
		return pasteActions;
	}

	public void setPasteActions(List<TransferPasteAction> pasteActions) {
		this.pasteActions = pasteActions;
	}

	@Override
	public List<PaceTransferCutAction> getCutActions() {
		return cutActions;
	}

	public void setCutActions(List<PaceTransferCutAction> cutActions) {
		this.cutActions = cutActions;
	}
}
