/*
 * Handles the exit command by checking every open file's GUI data for unsaved changes and, if any
 * file is dirty, asking the user yes/no/cancel before shutting down. "Yes" delegates to the
 * FileSaveAll action injected through setFileSaveAll, then re-checks the dirty flags so that a
 * save that did not succeed keeps the application open. "No" marks every file clean. GUI state is
 * then saved, and the windows are torn down when exit is still allowed. Any throwable raised along
 * the way is logged and ends the JVM with status 1.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.Log;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ApplicationExit extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Only read when the user answers "yes", so setFileSaveAll must be called before that branch
	 * can run.
	 */
	private FileSaveAll saveAll = null;

	public ApplicationExit() {
		super("action.application.exit");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Log.debug(this, "Closing application");
		try {
			boolean exit = true;
			boolean filesNeedSaving = false;
			// Stops at the first dirty file, since only whether any unsaved file exists decides if
			// the dialog is shown.
			for (Iterator fileIterator = AbstractApplication.instance().getFiles().iterator(); fileIterator.hasNext();) {
				AbstractFile file = (AbstractFile) fileIterator.next();
				FileGuiData data = FileGuiDataFactory.getInstance().get(file);
				if (data.isDirty()) {
					filesNeedSaving = true;
					Log.debug(this, "Save file " + file.getName() + "!!");

					break;
				}
			}
			if (filesNeedSaving) {
				String[] options = {ResourceUtil.getLabel("button.yes"), ResourceUtil.getLabel("button.no"), ResourceUtil.getLabel("button.cancel")};

				// showOptionDialog returns the index of the chosen label in options, so 0 = yes, 1
				// = no and 2 = cancel; closing the dialog returns -1, which falls into the final
				// else branch and saves.
				int answer = JOptionPane.showOptionDialog(AbstractApplicationFrame.instance(), ResourceUtil.getLabel("action.application.exit.saveAll"),
														  ResourceUtil.getLabel("action.application.exit.title"), JOptionPane.YES_NO_CANCEL_OPTION,
														  JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (answer == 2) {
					exit = false;
				} else if (answer == 1) {
					exit = true;

					// Marks every file clean so that the discarded changes no longer count as
					// unsaved.
					for (Iterator fileIterator = AbstractApplication.instance().getFiles().iterator(); fileIterator.hasNext();) {
						AbstractFile file = (AbstractFile) fileIterator.next();
						FileGuiData data = FileGuiDataFactory.getInstance().get(file);
						data.setDirty(false);
					}
				} else {
					exit = true;
					saveAll.actionPerformed(e);
					// A file still dirty after saving everything means its save did not complete,
					// so exit is withdrawn and the application stays open.
					for (Iterator fileIterator = AbstractApplication.instance().getFiles().iterator(); fileIterator.hasNext();) {
						AbstractFile file = (AbstractFile) fileIterator.next();
						FileGuiData data = FileGuiDataFactory.getInstance().get(file);
						if (data.isDirty()) {
							exit = false;
							Log.debug(this, "Save file " + file.getName() + "!!");
							break;
						}
					}
				}
			}
			// Runs whether or not the exit goes ahead, including after a cancel.
			AbstractApplication.instance().saveGuiState();
			Log.debug(this, "Exiting " + exit);

			if (exit) {
				// The main frame is hidden before cleanup and disposed only after every other
				// frame; the null checks cover the case where no main frame instance exists.
				if (AbstractApplicationFrame.instance() != null) {
					AbstractApplicationFrame.instance().setVisible(false);
				}
				AbstractApplication.instance().cleanupAndDisconnect();
				for (Frame frame : Frame.getFrames()) {
					frame.dispose();
				}
				if (AbstractApplicationFrame.instance() != null) {
					AbstractApplicationFrame.instance().dispose();
				}
			}
		} catch (Throwable t) {
			// Any failure during close, including one from a save or the cleanup, forces the
			// process to end with a non-zero status instead of leaving a half-closed application.
			Log.error(this, t, "Exception when closing application ");
			System.exit(1);
		}
	}

	public FileSaveAll getFileSaveAll() {
		return saveAll;
	}

	public void setFileSaveAll(FileSaveAll saveAll) {
		this.saveAll = saveAll;
	}

}
