/*
 * Regression tests for the application shell, each started through GuiTestSupport.start() on the
 * shared frame, tree and tabs. They cover the popup menu and the shared action it wraps, the size
 * of the error dialog, closing tabs that refuse closing, tab order on reload, the file-state
 * light's thread, title events, focus requests and Ctrl+Space. Because the shell is shared across
 * tests, every test that opens a file closes its tabs or removes the file at the end, and tests
 * that change the tab usage model switch back to BROWSER.
 */
package com.jalveria.mrw.pace.gui;

import static com.jalveria.mrw.pace.gui.GuiTestSupport.select;
import static com.jalveria.mrw.pace.gui.GuiTestSupport.selectChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.gui.GuiTestSupport.RefusingTab;
import com.jalveria.mrw.pace.gui.GuiTestSupport.TestAction;
import com.jalveria.mrw.pace.gui.GuiTestSupport.TestApplication;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.popup.PopupAction;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.gui.tab.TabUsageModel;
import com.jalveria.mrw.pace.gui.util.ComponentUtil;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemHolder;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.PropertyDescriptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per mended slip of the application shell.
 */
public class ShellSlipsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void closingThePopupCleansItsWrappersOfTheSharedAction() throws Exception {
		GuiTestSupport.start();
		// The test action is looked up in the frame's action manager by its id. The popup menu
		// built below wraps this same instance.
		final TestAction action = AbstractApplicationFrame.instance().getActionManager().getAction("action.test");
		// The listener count before any popup exists is the baseline. After cleanup it must be the
		// same again, which shows the popup's wrappers have unregistered from the action.
		int listeners = action.getPropertyChangeListeners().length;
		final AbstractApplicationPopupMenu popupMenu = newPopupMenu();
		final JFrame window = new JFrame();
		final JPanel holder = new ItemPanel();
		window.add(holder);
		window.setSize(200, 200);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				window.setVisible(true);
				// The last MouseEvent argument marks the press as a popup trigger at (10, 10). The
				// ItemPanel's PaceItem then supplies the object the action acts on.
				holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 10, 1, true));
			}
		});
		assertNotNull(popupMenu.getPopup());
		// "actual" is the fourth argument of the PaceItem that ItemPanel returns.
		assertEquals("actual", action.getActualObject());

		// The popup is closed first and then disconnected. Only after both steps must the actual
		// object be cleared and the listeners be back to the baseline.
		popupMenu.closePopup();
		popupMenu.cleanupAndDisconnect();
		window.dispose();
		assertNull(action.getActualObject());
		assertEquals(listeners, action.getPropertyChangeListeners().length);
	}

	/** A popup menu of the test action on the actual object. */
	private static AbstractApplicationPopupMenu newPopupMenu() {
		// An anonymous subclass with one popup action on the id "action.test", the same action the
		// tests read from the manager.
		AbstractApplicationPopupMenu popupMenu = new AbstractApplicationPopupMenu() {
			@Override
			public List<PopupAction> getPopupActions() {
				return Arrays.asList(new PopupAction("-action.test"));
			}
		};
		// The action manager is set before setup(), because setup resolves the popup actions
		// through it.
		popupMenu.setActionManager(AbstractApplicationFrame.instance().getActionManager());
		popupMenu.setup();
		return popupMenu;
	}

	private static final class ItemPanel extends JPanel implements PaceItemHolder {
		private static final long serialVersionUID = 1L;

		@Override
		public PaceItem getPaceItem() {
			// A new PaceItem is built on each call; only its fourth argument, "actual", is checked
			// by the tests.
			return new PaceItem(null, "user", null, "actual", null);
		}
	}

	@Test
	public void errorDetailIsAtMostFourHundredWideAndTwoHundredFiftyHigh() throws Exception {
		GuiTestSupport.start();
		StringBuilder detail = new StringBuilder();
		// Forty short lines such as "at a.Class.method(Class.java:0)" make the text much taller
		// than it is wide.
		for (int i = 0; i < 40; i++) {
			detail.append("at a.Class.method(Class.java:").append(i).append(")\n");
		}
		new ApplicationErrorDialog("uncaught", detail.toString(), true, false);
		Window[] windows = Window.getWindows();
		// Takes the last window in Window.getWindows() as the dialog just created.
		Window dialog = windows[windows.length - 1];
		// forty lines are far higher than wide: the height is capped, the width (at most 400) follows the text
		Dimension size = null;
		// The first PaceJScrollPane found in the dialog gives the size. If there is none, size
		// stays null and the height check throws NullPointerException.
		for (Component component : ComponentUtil.getAllComponents(dialog)) {
			if (component instanceof PaceJScrollPane) {
				size = component.getPreferredSize();
				break;
			}
		}
		assertEquals(250, size.height);
		assertTrue(size.width <= 400);
		dialog.dispose();
	}

	@Test(timeout = 30000)
	public void closingAFileOrObjectClosesTabsThatRefuseClosing() throws Exception {
		TestApplication application = GuiTestSupport.start();
		AbstractApplicationTabs tabs = AbstractApplicationFrame.instance().getTabs();
		AbstractFile file = application.openFile(new File(folder.getRoot(), "t.pace"));
		GuiSelection<String> child = selectChild(file);

		tabs.openTab(child);
		// In the default BROWSER mode, closing the file must also remove the RefusingTab that
		// shows its child.
		tabs.closeTabsForFile(file);
		assertEquals(0, tabsShowing(tabs, child));

		// The same check in ECLIPSE mode, this time by closing the child object itself rather than
		// its file.
		tabs.setConfig(tabMode(TabUsageModel.ECLIPSE));
		tabs.openTab(child);
		application.closeObjectInAllStates(child.getObject());
		// BROWSER is restored before the assertion, so a failing count still leaves the shared
		// tabs in the mode other tests expect.
		tabs.setConfig(tabMode(TabUsageModel.BROWSER));
		assertEquals(0, tabsShowing(tabs, child));
		application.removeFile(file);
	}

	/** Without tab reuse (ECLIPSE), reloading all tabs keeps each tab in its place. */
	@Test(timeout = 30000)
	public void reloadingAllTabsWithoutTabReuseKeepsEachTabInItsPlace() throws Exception {
		TestApplication application = GuiTestSupport.start();
		AbstractApplicationTabs tabs = AbstractApplicationFrame.instance().getTabs();
		AbstractFile first = application.openFile(new File(folder.getRoot(), "r1.pace"));
		AbstractFile second = application.openFile(new File(folder.getRoot(), "r2.pace"));
		// Clears tabs left by earlier tests, so the two tabs opened below sit at indexes 0 and 1.
		tabs.closeAllTabs(true);
		tabs.setConfig(tabMode(TabUsageModel.ECLIPSE));
		try {
			tabs.openTab(selectChild(first));
			tabs.openTab(selectChild(second));
			// as PlanScenarioAction does after a scenario is set up
			tabs.reloadAllTabs();
			assertEquals(2, tabs.getTabs().size());
			assertEquals(selectChild(first), tabs.getTabs().get(0).getUserObject());
			assertEquals(selectChild(second), tabs.getTabs().get(1).getUserObject());
		} finally {
			tabs.setConfig(tabMode(TabUsageModel.BROWSER));
			tabs.closeAllTabs(true);
			application.removeFile(first);
			application.removeFile(second);
		}
	}

	/**
	 * Counts the tabs whose user object equals the selection; 0 means no open tab shows it.
	 */
	private static int tabsShowing(AbstractApplicationTabs tabs, GuiSelection<?> selection) {
		int count = 0;
		for (ApplicationTab<?> tab : tabs.getTabs()) {
			count += selection.equals(tab.getUserObject()) ? 1 : 0;
		}
		return count;
	}

	private static PaceConfig tabMode(TabUsageModel mode) {
		PaceConfig config = new PaceConfig();
		// Builds a config whose program section holds the requested tab usage model, the form
		// setConfig reads.
		config.put(AbstractConfigManager.CONFIG_PROGRAM, new PaceConfig()).put(AbstractConfigManager.CONFIG_PROGRAM_TAB_USAGE_MODEL, mode);
		return config;
	}

	@Test
	public void fileStateLightChecksInADaemonThread() throws Exception {
		TestApplication application = GuiTestSupport.start();
		// Snapshot of the live threads, so that only threads started later count as new.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// The light observes "currentFile" and always reports results, so selecting a file makes
		// it run a check.
		AbstractFileStateLight<AbstractFile> light = new AbstractFileStateLight<AbstractFile>() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<String> getHasResultsObserveProperties() {
				return Arrays.asList("currentFile");
			}

			@Override
			public boolean hasResults(AbstractFile file) {
				return true;
			}
		};
		light.setup();
		AbstractFile file = application.openFile(new File(folder.getRoot(), "l.pace"));
		application.setSelectedObject(select(file));
		// Waits 1.5 s to give the check thread time to start.
		Thread.sleep(1500);

		List<String> newThreads = new ArrayList<String>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Keeps new threads that either are not daemons or are named "file-state-light", and
			// skips AWT threads. The expected list is therefore just that one daemon thread; a
			// non-daemon one would show as "file-state-light (not daemon)" and fail.
			if (!before.contains(thread) && (!thread.isDaemon() || thread.getName().equals("file-state-light"))
					&& !thread.getName().startsWith("AWT-")) {
				newThreads.add(thread.getName() + (thread.isDaemon() ? "" : " (not daemon)"));
			}
		}
		// The selection is cleared and the file removed before the assertion, so the shared shell
		// is tidied even when the check fails.
		application.setSelectedObject(null);
		AbstractApplicationFrame.instance().getTabs().closeTabsForFile(file);
		application.removeFile(file);
		assertEquals(Arrays.asList("file-state-light"), newThreads);
	}

	@Test
	public void tabTitleFiresTheTrimmedTitleOnlyWhenItChanges() throws Exception {
		GuiTestSupport.start();
		RefusingTab tab = new RefusingTab();
		final List<Object> titles = new ArrayList<Object>();
		tab.addPropertyChangeListener("title", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				titles.add(evt.getNewValue());
			}
		});
		tab.setTitle("Plan");
		// " Plan " trims to the current title "Plan", so it must fire nothing and the listener
		// sees exactly one event.
		tab.setTitle(" Plan ");
		assertEquals(Arrays.<Object>asList("Plan"), titles);
	}

	@Test
	public void focusRequestFromAnEmptyTabOpensTheObjectsTab() throws Exception {
		TestApplication application = GuiTestSupport.start();
		AbstractApplicationTabs tabs = AbstractApplicationFrame.instance().getTabs();
		AbstractFile file = application.openFile(new File(folder.getRoot(), "f.pace"));
		GuiSelection<String> child = selectChild(file);
		// A property of the child string, as an error on that child would point to.
		PropertyDescriptor property = new PropertyDescriptor(child.getObject(), "bytes");
		// Makes an empty tab current, so the request below starts from a tab that shows nothing.
		tabs.newTab();
		// as a double-click on an error of the child does
		tabs.requestFocus(file, property, child.getVariableMap());
		assertEquals(child, tabs.getCurrentTab().getUserObject());
		tabs.closeAllTabs(true);
		// The same request with no tabs open at all must still open a tab for the child.
		tabs.requestFocus(file, property, child.getVariableMap());
		assertEquals(child, tabs.getCurrentTab().getUserObject());
		tabs.closeTabsForFile(file);
		application.removeFile(file);
	}

	@Test
	public void ctrlSpaceShowsThePopupOnTheFocusedComponent() throws Exception {
		GuiTestSupport.start();
		final AbstractApplicationPopupMenu popupMenu = newPopupMenu();
		final JFrame window = new JFrame();
		final JPanel holder = new ItemPanel();
		// A null layout keeps the bounds set below, so the holder sits at (50, 60) inside the
		// frame and its screen position differs from its position in its parent.
		window.setLayout(null);
		window.add(holder);
		holder.setBounds(50, 60, 80, 30);
		holder.setFocusable(true);
		window.setSize(300, 300);
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				window.setVisible(true);
				holder.requestFocus();
			}
		});
		// Polls up to 50 times at 100 ms, at most 5 s, until the holder owns the focus; the key
		// event below goes to the focused component.
		for (int i = 0; i < 50 && !holder.isFocusOwner(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// A KEY_PRESSED event for Space with the Ctrl modifier, sent directly to the
				// holder on the event dispatch thread.
				holder.dispatchEvent(new KeyEvent(holder, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_SPACE, ' '));
			}
		});
		// the popup opens at the focused component, not at its position in its parent
		assertEquals(holder.getLocationOnScreen(), popupMenu.getPopup().getLocationOnScreen());
		// Disconnects the popup menu from the shared action manager before the window goes, as in
		// the first popup test.
		popupMenu.cleanupAndDisconnect();
		window.dispose();
	}
}
