/*
 * Keeps a menu in step with the application's observable list of recent files. `setup` builds one
 * item per file already in the list and then registers the menu as that list's listener. After
 * that, add and remove events insert or delete items at the matching indices. While the list is
 * empty, a disabled placeholder item is shown instead. Clicking a file item forwards the click to
 * the load action given through `setLoadAction`, with the File as the event source.
 * `cleanupAndDisconnect` unregisters the listener.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationMenu;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jgoodies.binding.list.ObservableList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MostRecentFilesMenu extends ApplicationMenu implements ListDataListener {
	
	private static final long serialVersionUID = 1L;
	private DefaultPaceAction loadAction = null;
	private JMenuItem emptyListItem = null;

	public MostRecentFilesMenu(String name) {
		super(name);
		// The constructor calls the superclass `setActions` with an empty list, because this class
		// overrides `setActions` to do nothing; menu items therefore come only from the
		// recent-files list.
		super.setActions(new ArrayList<Object>());
	}

	public void setup() {
		super.setup();
		emptyListItem = new JMenuItem(ResourceUtil.getLabel(getName()+".empty"));
		
		emptyListItem.setEnabled(false);
		
		ObservableList<File> mostRecentFiles = AbstractApplication.instance().getRecentFiles();
		if (mostRecentFiles.size()>0) {
			// Reuses `intervalAdded` to build items for the whole current list; for example, three
			// files give an interval from 0 to 2.
			intervalAdded(new ListDataEvent(mostRecentFiles, ListDataEvent.INTERVAL_ADDED, 0, mostRecentFiles.size()-1));
		} else {
			add(emptyListItem);
		}
		// The listener is registered only after the initial fill, so existing entries are not
		// inserted a second time.
		mostRecentFiles.addListDataListener(this);
	}
	
	public void cleanupAndDisconnect() {
		AbstractApplication.instance().getRecentFiles().removeListDataListener(this);
		super.cleanupAndDisconnect();
	}

	@Override
	public void contentsChanged(ListDataEvent arg0) {
		
	}

	@Override
	public void intervalAdded(ListDataEvent arg0) {
		// The placeholder can only sit at index 0; removing it first keeps each menu index equal
		// to its list index.
		if (getItem(0)==emptyListItem) {
			//remove emptyListItem:
			remove(0);
		}
		for (int i = arg0.getIndex0(); i<=arg0.getIndex1(); i++) {
			JMenuItem recent = new RecentFileMenuItem(AbstractApplication.instance().getRecentFiles().get(i));
			// Inserting at index i keeps each menu item at the same position as its file in the
			// list.
			insert(recent, i);
		}
		
	}

	@Override
	public void intervalRemoved(ListDataEvent arg0) {
		// Removes from the highest index down so that earlier removals don't shift indices still
		// waiting to be removed; removing 1..2 deletes item 2 and then item 1.
		for (int i = arg0.getIndex1(); i>=arg0.getIndex0(); i--) {
			remove(i);
		}
		if (getItemCount()==0) {
			add(emptyListItem);
		}
	}
	
	private class RecentFileMenuItem extends JMenuItem implements ActionListener {
		private static final long serialVersionUID = 1L;
		private File file = null;
		public RecentFileMenuItem(File file) {
			super(file.getName());
			setToolTipText(file.getAbsolutePath());
			this.file = file;
			addActionListener(this);
		}
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// `loadAction` must have been set through `setLoadAction` before a click. The new
			// event carries the File as its source so the load action can read it.
			loadAction.actionPerformed(new ActionEvent(file, arg0.getID(), arg0.getActionCommand()));
			
		}
		
	}
	
	public void setLoadAction(DefaultPaceAction loadAction) {
		this.loadAction = loadAction;
	}
	
	/**
	 * Deliberately ignores the call, so the superclass cannot replace the recent-file items with a
	 * fixed action list.
	 */
	public void setActions(List<Object> actions) {
		
	}
}
