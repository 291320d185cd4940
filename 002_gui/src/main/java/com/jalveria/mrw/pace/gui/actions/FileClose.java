/*
 * Closes one file, taken from the event source if that is an AbstractFile and otherwise from the
 * application's current file, and asks whether to save when the file's GUI data is dirty. A "yes"
 * answer runs the injected save action and abandons the close if the file is still dirty
 * afterwards, but an event whose id is FORCE_CLOSE closes the file even after a cancel or an
 * unsuccessful save. Closing removes the file's tabs, selects a neighbouring file, and removes the
 * file from the application and the navigation history. For files that are not DummyFile, the file
 * is also removed from the factory and the file holders, with the after-close handler called
 * before and after that removal. setup listens to the application's currentFile property so that
 * the action is enabled only while a file is current.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.DummyFile;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.FileHolder;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Default file close action. Asks for save if the file is changed.
 * 
 */
public class FileClose extends DefaultPaceAction implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private NestedProperty currentFileProperty = null;
	private AbstractObjectFactory<AbstractFile> fileFactory = null;
	/**
	 * Needed only when the user chooses to save; set through setFileSave.
	 */
	private AbstractFileSave fileSave = null;
	/** after-close handler **/
	private AfterFileCloseHandler afterFileCloseHandler = null;

	/**
	 * These are compared with the ActionEvent id; only FORCE_CLOSE is tested, and any other id
	 * follows the normal prompt result.
	 */
	public final static int NORMAL_CLOSE = 1;
	public final static int FORCE_CLOSE = 2;
	/** fileholders - list of factories that hold file **/
	private List<FileHolder> fileHolders = null;

	public FileClose() {
		super("action.file.close");
	}

	/**
	 * Perform the close file routine, asks for save if file is changed.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		Log.debug(this, "Close file ");

		AbstractFile file = null;
		if (e.getSource() instanceof AbstractFile) {
			file = (AbstractFile) e.getSource();
		} else {
			file = AbstractApplication.instance().getCurrentFile();
			// With neither a file source nor a current file there is nothing to close, so the
			// method logs and returns.
			if (file == null) {
				Log.error(this, "SaveFile , maar paceApplication heeft geen selected dossier ");
				return;
			}
		}

		boolean close = false;
		FileGuiData data = FileGuiDataFactory.getInstance().get(file);

		// A DummyFile is marked clean so it never triggers the save prompt.
		if (file instanceof DummyFile && data != null) {
			data.setDirty(false);
		}

		// Missing GUI data is treated like a clean file, so the close goes ahead without asking.
		if (data != null && data.isDirty()) { // iets veranderd, vraag wat te doen
			String[] options = {ResourceUtil.getLabel("button.yes"), ResourceUtil.getLabel("button.no"), ResourceUtil.getLabel("button.cancel")};

			// The answer is the index into options (0 yes, 1 no, 2 cancel); closing the dialog
			// returns -1 and lands in the save branch.
			int answer = JOptionPane.showOptionDialog(AbstractApplicationFrame.instance(), ResourceUtil.getLabel("action.file.close.save"),
													  ResourceUtil.getLabel("action.file.close.title"), JOptionPane.YES_NO_CANCEL_OPTION,
													  JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if (answer == 2) { // annuleer
				close = false;
			} else if (answer == 1) { // nee, sluiten zonder te saven
				close = true;
			} else {
				// save
				close = true;
				// The save receives the same event; afterwards the dirty flag is the only success
				// check, as the next lines show.
				fileSave.actionPerformed(e);

				// kijk of het save ok is gegaan
				if (data.isDirty()) {
					close = false;
					Log.debug(this, "Save file " + file.getName() + "!!");
				}
			}
		} else {
			close = true;
		}

		// nu gaan we echt sluiten, maar alleen als er niet gecanceld is
		if (close || e.getID() == FORCE_CLOSE) {
			// The file's tabs are closed before it leaves the application's file list.
			closeTabsForFile(file);

			// Picks the file after the closed one, or the one before it if the closed file was
			// last. Example: with files [A,B,C], closing C (index 2) gives 3, which is not below
			// size 3, so index 1 selects B. Closing the only file gives index -1, and the
			// selection is cleared.
			int fileIndex = AbstractApplication.instance().getFiles().indexOf(file);
			int nextFileIndex = fileIndex + 1;
			if (nextFileIndex >= AbstractApplication.instance().getFiles().size()) {
				nextFileIndex = fileIndex - 1;
			}
			if (nextFileIndex >= 0) {
				AbstractFile nextFile = AbstractApplication.instance().getFiles().get(nextFileIndex);
				AbstractApplication.instance().setSelectedObject(new GuiSelection<AbstractFile>(nextFile, VariableMapUtils.getDefaultVariableMap(), nextFile));
			} else {
				AbstractApplication.instance().setSelectedObject(null);
			}

			// Removal comes after the new selection, because the neighbour index was computed from
			// the list that still contains the file.
			AbstractApplication.instance().removeFile(file);
			// Runs after removal so that history entries pointing into the closed file are no
			// longer reachable from the tree and get dropped.
			AbstractApplicationFrame.instance().getTabs().getNavigationHistory().removeUnreachableObjects(AbstractApplicationFrame.instance().getTree());

			// dummy files are never registered in the factories
			if (!(file instanceof DummyFile)) {
				// afterFileCloseHandler and fileFactory must be set for non-dummy files; the
				// objects reported here are handed back to the handler once factory and holder
				// removal is done.
				Set<AbstractPaceObject> removedObjects = afterFileCloseHandler.handleAfterRemoveFromGUI(file);
				fileFactory.removeObject(file);
				// fileHolders is optional, and a null list is skipped.
				if (fileHolders != null) {
					for (FileHolder holder : fileHolders) {
						holder.removeFile(file);
					}
				}
				afterFileCloseHandler.handleAfterRemoveFromFactories(removedObjects);
			}
		}
		return;
	}

	private void closeTabsForFile(AbstractFile file) {
		AbstractApplicationFrame.instance().getTabs().closeTabsForFile(file);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setup() {
		super.setup();
		// Observes the application's currentFile so that resetEnabled runs whenever it changes.
		currentFileProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(AbstractApplication.instance(), "currentFile");
		((JavaBean) currentFileProperty).addPropertyChangeListener(this);
		resetEnabled();
	}

	private void resetEnabled() {
		// A null current file fails the instanceof test, which disables the action.
		setEnabled(currentFileProperty.getValue() instanceof AbstractFile);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		resetEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanupAndDisconnect() {
		((JavaBean) currentFileProperty).removePropertyChangeListener(this);
		// Detaches the listener added in setup, so setup must have run first.
		super.cleanupAndDisconnect();
	}

	/**
	 * Set save action.
	 * 
	 * @param aSave
	 *            {@link AbstractFileSave}
	 */
	public void setFileSave(AbstractFileSave aSave) {
		fileSave = aSave;
	}

	/**
	 * Set file factory.
	 */
	public void setFileFactory(AbstractObjectFactory<AbstractFile> aFactory) {
		fileFactory = aFactory;
	}

	/** file holders */
	public void setFileHolders(List<FileHolder> fileHolders) {
		// May be null, in which case no holder is told about a closed file.
		this.fileHolders = fileHolders;
	}

	/** after-close handler **/
	public void setAfterFileCloseHandler(AfterFileCloseHandler handler) {
		this.afterFileCloseHandler = handler;
	}

}
