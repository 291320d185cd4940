/*
 * Checks the application shell through GuiTestSupport: current file from the selection, the
 * recent-files list, and navigation history. Each test starts the application and creates files in
 * a temporary folder. Tests that open pace files remove them at the end. Property-change listeners
 * record published values, so the tests check both the order of events and the final state. The
 * frame's tabs and errors are cast to GuiTestSupport's recording types so the tests can read what
 * they were shown.
 */
package com.jalveria.mrw.pace.gui;

import static com.jalveria.mrw.pace.gui.GuiTestSupport.select;
import static com.jalveria.mrw.pace.gui.GuiTestSupport.selectChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.GuiTestSupport.TestApplication;
import com.jalveria.mrw.pace.gui.GuiTestSupport.TestErrors;
import com.jalveria.mrw.pace.gui.GuiTestSupport.TestTabs;
import com.jalveria.mrw.pace.gui.actions.MostRecentFilesMenu;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.model.AbstractFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The application: selection and current file, recent files, navigation history over the tree.
 */
public class ApplicationShellTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Registers for one named property, so no name filter is needed, and values are kept in
	 * arrival order.
	 */
	private static List<Object> newValues(JavaBean bean, String property) {
		final List<Object> values = new ArrayList<Object>();
		bean.addPropertyChangeListener(property, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				values.add(evt.getNewValue());
			}
		});
		return values;
	}

	@Test
	public void selectedObjectMakesItsRootFileCurrentAndIsShown() throws Exception {
		TestApplication application = GuiTestSupport.start();
		AbstractFile file = application.openFile(new File(folder.getRoot(), "a.pace"));
		// Listening starts after opening, so only changes caused by the selection are recorded.
		List<Object> currentFiles = newValues((JavaBean) application, "currentFile");
		GuiSelection<String> child = selectChild(file);

		// Selecting a child of the file must make that file current and show the child in the
		// tabs, the errors view and the tree.
		application.setSelectedObject(child);

		assertSame(file, application.getCurrentFile());
		assertEquals(Arrays.<Object>asList(file), currentFiles);
		assertSame(FileGuiDataFactory.getInstance().get(file), application.getCurrentFileGuiData());
		AbstractApplicationFrame frame = AbstractApplicationFrame.instance();
		// The last entry is the newest selection the tabs recorded.
		assertEquals(child, ((TestTabs) frame.getTabs()).selected.get(((TestTabs) frame.getTabs()).selected.size() - 1));
		assertEquals(child, ((TestErrors) frame.getErrors()).opened.get(((TestErrors) frame.getErrors()).opened.size() - 1));
		// The tree panel's first component is a scroll pane whose view is the JTree; its selected
		// node must carry the selection.
		JTree jtree = (JTree) ((JScrollPane) frame.getTree().getComponent(0)).getViewport().getView();
		assertEquals(child, ((PaceDefaultTreeNode<?>) jtree.getSelectionPath().getLastPathComponent()).getUserObject());

		// Clearing the selection clears the current file, so null is published after the file.
		application.setSelectedObject(null);
		assertNull(application.getCurrentFile());
		assertEquals(Arrays.<Object>asList(file, null), currentFiles);
		// Tabs are closed before the file is removed, so later tests find no open file.
		frame.getTabs().closeTabsForFile(file);
		application.removeFile(file);
	}

	@Test
	public void recentFilesKeepTheirOrderAndCap() throws Exception {
		TestApplication application = GuiTestSupport.start();
		MostRecentFilesMenu menu = new MostRecentFilesMenu("menu.recent");
		menu.setup();
		// Eleven files, r0 to r10, are added in order, then r4 again.
		for (int i = 0; i <= 10; i++) {
			application.addRecentFile(new File(folder.getRoot(), "r" + i));
		}
		application.addRecentFile(new File(folder.getRoot(), "r4"));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			shown.add(menu.getItem(i).getText());
		}
		menu.cleanupAndDisconnect();
		// Ten entries are shown, so the oldest, r0, drops out; the re-added r4 moves to the front
		// without a duplicate.
		assertEquals(Arrays.asList("r4", "r10", "r9", "r8", "r7", "r6", "r5", "r3", "r2", "r1"), shown);
		// Recent files are stored as absolute paths.
		assertEquals(new File(folder.getRoot(), "r4").getAbsoluteFile(), application.getRecentFiles().get(0));
		// The recent folder follows the parent of the last added file.
		assertEquals(folder.getRoot().getAbsolutePath(), application.getRecentFolder());
	}

	@Test
	public void navigationHistoryGoesBackAndForwardAndDropsClosedFiles() throws Exception {
		TestApplication application = GuiTestSupport.start();
		AbstractFile[] files = new AbstractFile[3];
		// Each move pops an action and re-adds it with addNavigation, as a step back or forward.
		NavigationHistory history = new NavigationHistory();
		List<Object> withNext = newValues((JavaBean) history, "withNext");
		for (int i = 0; i < files.length; i++) {
			files[i] = application.openFile(new File(folder.getRoot(), "n" + i + ".pace"));
			history.addNavigation("n" + i, select(files[i]));
		}

		// Starting at n2, back gives n1, and n2 becomes the next entry.
		NavigationHistory.NavigationAction back = history.popPrevious();
		history.addNavigation(back.getName(), back.getGuiSelection());
		assertEquals(select(files[1]), back.getGuiSelection());
		assertEquals(select(files[2]), history.peekNext().getGuiSelection());
		NavigationHistory.NavigationAction forward = history.popNext();
		history.addNavigation(forward.getName(), forward.getGuiSelection());
		// After stepping forward to n2 again, nothing lies ahead.
		assertFalse(history.isWithNext());
		back = history.popPrevious();
		history.addNavigation(back.getName(), back.getGuiSelection());
		assertTrue(history.isWithNext());

		// The removed file's entry becomes unreachable in the tree; pruning drops it, so there is
		// no next entry and n0 is the previous one.
		application.removeFile(files[2]);
		history.removeUnreachableObjects(AbstractApplicationFrame.instance().getTree());
		assertFalse(history.isWithNext());
		assertNull(history.peekNext());
		assertEquals(select(files[0]), history.peekPrevious().getGuiSelection());
		assertTrue(withNext.contains(Boolean.TRUE));
		// The flag turned true at some point and its last change was to false.
		assertEquals(Boolean.FALSE, withNext.get(withNext.size() - 1));
		application.removeFile(files[0]);
		application.removeFile(files[1]);
	}
}
