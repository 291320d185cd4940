/*
 * Saves every dirty open file by making it the selected object and running the frame's
 * "action.file.save" action with that file as the event source. The action is enabled only while
 * some open file is dirty. That state is recomputed on any change to the application's file list
 * and on changes to the current file's dirty flag. setup must run before actionPerformed, because
 * setup looks up the single-file save action.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.NestedProperty;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FileSaveAll extends DefaultPaceAction implements ListDataListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Property on the application, currentFileGuiData.dirty.
	 */
	private NestedProperty isDirtyProperty = null;

	/**
	 * Looked up by key from the frame's action manager in setup; it stays null until then.
	 */
	private DefaultPaceAction fileSave = null;

	public FileSaveAll() {
		super("action.file.saveAll");
	}

	@Override
	public void setup() {
		super.setup();
		fileSave = AbstractApplicationFrame.instance().getActionManager().getAction("action.file.save");

		// Sets the initial state before the listeners are attached, since they only report later
		// changes.
		resetEnabled();
		AbstractApplication.instance().getFiles().addListDataListener(this);
		// Only the current file's dirty flag is observed; together with the file-list events, this
		// is what triggers a recompute.
		isDirtyProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(AbstractApplication.instance(), "currentFileGuiData.dirty");
		((JavaBean) isDirtyProperty).addPropertyChangeListener(this);
	}

	@Override
	public void cleanupAndDisconnect() {
		AbstractApplication.instance().getFiles().removeListDataListener(this);
		// Clearing the property lets a second cleanup skip the listener removal.
		if (isDirtyProperty != null) {
			((JavaBean) isDirtyProperty).removePropertyChangeListener(this);
			isDirtyProperty = null;
		}
		super.cleanupAndDisconnect();
	}

	public void actionPerformed(ActionEvent event) {

		for (Iterator iterator = AbstractApplication.instance().getFiles().iterator(); iterator.hasNext();) {
			AbstractFile file = (AbstractFile) iterator.next();
			FileGuiData data = FileGuiDataFactory.getInstance().get(file);

			if (data.isDirty()) {
				// Each dirty file is selected and then passed as the source of a new event with id
				// 0 and this action's name as command. The selection is left on the last dirty
				// file saved.
				AbstractApplication.instance().setSelectedObject(new GuiSelection<AbstractFile>(file, VariableMapUtils.getDefaultVariableMap(), file));
				fileSave.actionPerformed(new ActionEvent(file, 0, getName()));
			}
		}
	}

	private void resetEnabled() {
		// Stops at the first dirty file, since one is enough to enable the action.
		boolean dirtyFound = false;
		for (Iterator iterator = AbstractApplication.instance().getFiles().iterator(); iterator.hasNext();) {
			AbstractFile file = (AbstractFile) iterator.next();
			FileGuiData data = FileGuiDataFactory.getInstance().get(file);
			if (data.isDirty()) {
				dirtyFound = true;
				break;
			}
		}
		setEnabled(dirtyFound);
	}

	public void contentsChanged(ListDataEvent event) {
		resetEnabled();
	}

	public void intervalAdded(ListDataEvent event) {
		resetEnabled();
	}

	public void intervalRemoved(ListDataEvent event) {
		resetEnabled();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		resetEnabled();
	}

}
