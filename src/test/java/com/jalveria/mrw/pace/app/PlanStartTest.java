/*
 * Starts the program the way a user does, with `main` and `-open` on a copy of the example plan,
 * then drives it through its registered actions in one JUnit class. `start` starts the frame only
 * once per JVM and reuses it when another test class already has it showing. All tests share the
 * static `application` and `frame` and the temporary folder. Each test opens its own copies of the
 * example, acts through `perform` or on the frame's components, and closes what it opened, so the
 * next test sees only the example. The private helpers wrap file renames, closes with their save
 * question, selections and reading a file back from disk.
 */
package com.jalveria.mrw.pace.app;

import static com.jalveria.mrw.pace.app.PlanGui.copyExample;
import static com.jalveria.mrw.pace.app.PlanGui.edt;
import static com.jalveria.mrw.pace.app.PlanGui.find;
import static com.jalveria.mrw.pace.app.PlanGui.findButton;
import static com.jalveria.mrw.pace.app.PlanGui.findComponent;
import static com.jalveria.mrw.pace.app.PlanGui.focus;
import static com.jalveria.mrw.pace.app.PlanGui.open;
import static com.jalveria.mrw.pace.app.PlanGui.perform;
import static com.jalveria.mrw.pace.app.PlanGui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.app.PlanGui.Answer;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.AbstractApplicationTabs;
import com.jalveria.mrw.pace.gui.ApplicationSplash;
import com.jalveria.mrw.pace.gui.actions.MostRecentFilesMenu;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.EmptyTab;
import com.jalveria.mrw.pace.gui.tab.TabUsageModel;
import com.jalveria.mrw.pace.gui.tree.FileTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.ApplicationContextHelper;
import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program started as a user starts it (main with -open, spring.xml, the start's classes),
 * then driven through its actions: one test per job.
 */
public class PlanStartTest {

	/**
	 * Created before `start` runs, so `user.home`, the example and every copy in the tests live
	 * under this folder, which is removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The running program and its main window, read once in `start` and shared by every test.
	 */
	private static AbstractApplication application;
	private static AbstractApplicationFrame frame;
	/**
	 * The example copied into the folder and opened at start; tests compare against its unchanged
	 * name "Example plan" and reopen it by file.
	 */
	private static File example;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the program starts, so anything read from `user.home` while starting and
		// running points into the temporary folder.
		System.setProperty("user.home", folder.newFolder("home").getPath());
		example = copyExample(folder.getRoot(), "example.plan");
		// Becomes true if any window is a showing `AbstractApplicationFrame`; the `|=` keeps a
		// true value once found.
		boolean started = false;
		for (Window window : Window.getWindows()) {
			started |= window instanceof AbstractApplicationFrame && window.isShowing();
		}
		if (started) { // by another test class in this JVM: its files closed, the example opened
			edt(new Runnable() {
				@Override
				public void run() {
					for (AbstractFile file : AbstractApplication.instance().getFiles()) {
						// Clearing the dirty mark first lets `closeAllFiles` close each file
						// without the save question that `close` below expects for a changed plan.
						FileGuiDataFactory.getInstance().get(file).setDirty(false);
					}
					AbstractApplicationFrame.instance().closeAllFiles(true);
				}
			});
			// The frame is already up, so `main` cannot be called again; the example is opened
			// through the helper instead of through `-open`.
			open(example);
		} else {
			// A first start in this JVM goes through `main`, with `-open` followed by the
			// example's path, as on a command line.
			AbstractApplicationFrame.main(new String[] { "-open", example.getPath() });
		}
		application = AbstractApplication.instance();
		frame = AbstractApplicationFrame.instance();
		// Opening by `-open` is not assumed to be finished when `main` returns; the test goes on
		// only once `find` knows the example.
		waitFor("-open", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(example) != null;
			}
		});
	}

	/**
	 * The dirty mark lives in the file's GUI data from `FileGuiDataFactory`, not in the plan
	 * itself.
	 */
	private static boolean dirty(PlanFile file) {
		return FileGuiDataFactory.getInstance().get(file).isDirty();
	}

	/**
	 * The rename goes through `edt` because changing the name marks the plan dirty and updates the
	 * tree and tabs.
	 */
	private static void rename(final PlanFile file, final String name) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				file.setName(name);
			}
		});
	}

	/**
	 * A null `answer` means the close is expected to ask nothing. Otherwise the button is set up
	 * before the action runs, and the dialog's question is checked once it is answered.
	 */
	private static void close(PlanFile file, String answer) throws Exception {
		Answer question = answer == null ? null : Answer.button(answer);
		perform("action.file.close", file);
		if (question != null) {
			assertEquals("The plan has changed. Save it before closing?", question.await());
		}
	}

	/**
	 * Builds a selection of the plan itself under the default variable map; the plan is both the
	 * selected object and its file.
	 */
	private static GuiSelection<PlanFile> select(PlanFile file) {
		return new GuiSelection<PlanFile>(file, VariableMapUtils.getDefaultVariableMap(), file);
	}

	/**
	 * Returns the object shown in the current tab, or null when there is no tab or the tab shows
	 * no object, so tests can compare it with `assertSame`.
	 */
	private static Object currentTabObject() {
		AbstractApplicationTabs tabs = frame.getTabs();
		return tabs.getCurrentTab() == null || tabs.getCurrentTab().getUserObject() == null ? null
				: tabs.getCurrentTab().getUserObject().getObject();
	}

	/**
	 * Reads the file from disk through the `planIO` bean, giving a new object, so asserts see what
	 * was saved and not the open plan in memory.
	 */
	private static PlanFile readBack(File file) throws Exception {
		DefaultPaceObjectIO<PlanFile> io = ApplicationContextHelper.getBean("planIO");
		return io.readFile(file);
	}

	/** Splash gone, frame with tree, tabs, errors, menus, toolbar, light, status bar; -open opened the example (title). */
	@Test
	public void frameAfterStart() throws Exception {
		// The title check below needs the example's own tab, so the test opens it first; the title
		// is "Plan - " plus the plan's name and its absolute path in brackets.
		assertTrue(frame.isShowing());
		for (Window window : Window.getWindows()) {
			assertFalse(window instanceof ApplicationSplash && window.isShowing());
		}
		for (Component part : new Component[] { frame.getTree(), frame.getTabs(), frame.getErrors(), frame.getJMenuBar(),
				frame.getToolBar(), frame.getFileStateLight(), frame.getStatusBar() }) {
			assertTrue(part.isShowing());
		}
		assertEquals("Example plan", find(example).getName());
		edt(new Runnable() {
			@Override
			public void run() {
				application.openObject(select(find(example)));
			}
		});
		assertEquals("Plan - Example plan (" + example.getAbsolutePath() + ")", frame.getTitle());
		assertSame(PlanFileTab.class, findComponent(frame.getTabs(), PlanFileTab.class, null).getClass());
	}

	/** The chooser opens a plan into tree and tab; a broken file shows the load error. */
	@Test
	public void openFromChooser() throws Exception {
		// The chooser answer is set up before `action.file.load` runs, and `await` returns
		// "chooser" once the file has been chosen.
		File chosen = copyExample(folder.getRoot(), "chosen.plan");
		Answer chooser = Answer.choose(chosen);
		perform("action.file.load", frame);
		assertEquals("chooser", chooser.await());
		PlanFile file = find(chosen);
		assertSame(file, currentTabObject());
		assertNotNull(frame.getTree().getTreeNodeFor(select(file)));

		File broken = folder.newFile("broken.plan");
		FileUtils.writeStringToFile(broken, "no plan", "UTF-8");
		// The file count before the broken load; it must be the same afterwards, so a failed load
		// adds no file.
		int open = application.getFiles().size();
		Answer error = Answer.button("OK");
		perform("action.file.load", broken);
		// The error dialog shows the message key `plan.errormessage.file.load` for a file whose
		// text is not a plan.
		assertEquals("plan.errormessage.file.load", error.await());
		assertEquals(open, application.getFiles().size());
		close(file, null);
	}

	/** The recent-files menu lists the opened file and reopens it on click. */
	@Test
	public void recentFiles() throws Exception {
		File recent = copyExample(folder.getRoot(), "recent.plan");
		// Opening and closing the copy puts it into the recent-files list while leaving it closed,
		// so the click below has to reopen it.
		close(open(recent), null);
		assertNull(find(recent));
		MostRecentFilesMenu recentMenu = null;
		// Scans the first menu and keeps the last `MostRecentFilesMenu` found; the test assumes
		// there is one.
		for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
			recentMenu = item instanceof MostRecentFilesMenu ? (MostRecentFilesMenu) item : recentMenu;
		}
		final MostRecentFilesMenu menu = recentMenu;
		// Item 0 is expected to be the file just closed, shown by its file name.
		assertEquals("recent.plan", menu.getItem(0).getText());
		edt(new Runnable() {
			@Override
			public void run() {
				menu.getItem(0).doClick();
			}
		});
		assertNotNull(find(recent));
		close(find(recent), null);
	}

	/** Save writes the file with a .bak and clears the dirty mark; save as refuses an open file and asks before overwriting. */
	@Test
	public void saveAndSaveAs() throws Exception {
		File saved = copyExample(folder.getRoot(), "saved.plan");
		PlanFile file = open(saved);
		rename(file, "Saved plan");
		// The rename alone marks the plan dirty, so the save below has something to clear.
		assertTrue(dirty(file));
		perform("action.file.save", file);
		assertFalse(dirty(file));
		// The backup takes the file's base name with `.bak`: `saved.plan` gives `saved.bak` in the
		// same folder.
		assertTrue(new File(folder.getRoot(), "saved.bak").exists());
		assertEquals("Saved plan", readBack(saved).getName());

		// Save as onto the example, which is still open, must be refused with the save error, and
		// the example on disk keeps its name.
		Answer chooser = Answer.choose(example);
		Answer refusal = Answer.button("OK");
		perform("action.file.saveAs", file);
		chooser.await();
		assertEquals("plan.errormessage.file.save", refusal.await());
		assertEquals("Example plan", readBack(example).getName());

		File other = copyExample(folder.getRoot(), "other.plan");
		chooser = Answer.choose(other);
		// Saving as onto an existing file that is not open asks to overwrite, with the absolute
		// path in the question. After "Yes" the plan points to the new file and the content is
		// written there.
		Answer overwrite = Answer.button("Yes");
		perform("action.file.saveAs", file);
		chooser.await();
		assertEquals("The file " + other.getAbsolutePath() + " exists. Overwrite it?", overwrite.await());
		assertEquals(other.getAbsolutePath(), file.getFileName());
		assertEquals("Saved plan", readBack(other).getName());
		close(file, null);
	}

	/** Save all saves every changed plan. */
	@Test
	public void saveAll() throws Exception {
		PlanFile first = open(copyExample(folder.getRoot(), "all1.plan"));
		PlanFile second = open(copyExample(folder.getRoot(), "all2.plan"));
		rename(first, "First");
		rename(second, "Second");
		perform("action.file.saveAll", frame);
		// Both plans were renamed, so save all has to write both; the second is read back from the
		// file it points to.
		assertFalse(dirty(first) || dirty(second));
		assertEquals("Second", readBack(new File(second.getFileName())).getName());
		close(first, null);
		close(second, null);
	}

	/** Closing a changed plan asks to save, closes its tabs and selects the neighbour. */
	@Test
	public void closeChangedPlan() throws Exception {
		PlanFile neighbour = open(copyExample(folder.getRoot(), "neighbour.plan"));
		PlanFile closing = open(copyExample(folder.getRoot(), "closing.plan"));
		rename(closing, "Not saved");
		// "No" closes without saving, so the file on disk keeps the example's name, as the
		// read-back checks.
		close(closing, "No");
		assertFalse(application.getFiles().contains(closing));
		assertNull(frame.getTree().getTreeNodeFor(select(closing)));
		// With the closing plan gone, the plan opened before it becomes the current file.
		assertSame(neighbour, application.getCurrentFile());
		assertEquals("Example plan", readBack(new File(closing.getFileName())).getName());
		close(neighbour, null);
	}

	/** A node per open plan with the dirty mark; selecting the node selects the plan and opens its tab. */
	@Test
	public void tree() throws Exception {
		final PlanFile file = open(copyExample(folder.getRoot(), "tree.plan"));
		// The tree node is fetched before the rename so the same node can be checked for the dirty
		// mark afterwards.
		final FileTreeNode<?> node = (FileTreeNode<?>) frame.getTree().getTreeNodeFor(select(file));
		rename(file, "Tree plan");
		assertTrue(node.isDirty());
		// Closing all tabs and clearing the selection first means that only the tree selection
		// below can make the plan selected and open its tab.
		perform("action.tab.closeAll", frame);
		edt(new Runnable() {
			@Override
			public void run() {
				application.setSelectedObject(null);
				findComponent(frame.getTree(), PaceJTree.class, null).setSelectionPath(new TreePath(node.getPath()));
			}
		});
		assertSame(file, application.getSelectedObject().getObject());
		assertSame(file, currentTabObject());
		close(file, "No");
	}

	/** New tab, close tab, close all; ECLIPSE mode keeps a tab per object. */
	@Test
	public void tabs() throws Exception {
		AbstractApplicationTabs tabs = frame.getTabs();
		perform("action.tab.closeAll", frame);
		// An empty tab area after close all; `action.tab.new` then opens an `EmptyTab`, and
		// closing it leaves none.
		assertEquals(0, tabs.getTabs().size());
		perform("action.tab.new", frame);
		assertTrue(tabs.getCurrentTab() instanceof EmptyTab);
		perform("action.tab.close", frame);
		assertEquals(0, tabs.getTabs().size());

		// A fresh config whose `program` section sets the ECLIPSE tab usage model, under which
		// each opened plan keeps its own tab, so two plans give two tabs.
		PaceConfig config = new PaceConfig();
		config.put("program", new PaceConfig()).put("tabUsageModel", TabUsageModel.ECLIPSE);
		frame.setConfig(config);
		PlanFile first = open(copyExample(folder.getRoot(), "tab1.plan"));
		PlanFile second = open(copyExample(folder.getRoot(), "tab2.plan"));
		assertEquals(2, tabs.getTabs().size());
		// Set back to BROWSER before the tabs are closed, so the tests that follow run under that
		// model.
		config.getConfig("program").put("tabUsageModel", TabUsageModel.BROWSER);
		frame.setConfig(config);
		perform("action.tab.closeAll", frame);
		assertEquals(0, tabs.getTabs().size());
		close(first, null);
		close(second, null);
	}

	/** Back and forward go through the visited objects. */
	@Test
	public void backAndForward() throws Exception {
		PlanFile first = open(copyExample(folder.getRoot(), "back1.plan"));
		PlanFile second = open(copyExample(folder.getRoot(), "back2.plan"));
		// The second plan was visited last, so back shows the first and forward returns to the
		// second.
		perform("action.navigate.previous", frame);
		assertSame(first, currentTabObject());
		perform("action.navigate.next", frame);
		assertSame(second, currentTabObject());
		close(first, null);
		close(second, null);
	}

	/** The light shows GREEN for a plan without validation messages. */
	@Test
	public void fileStateLight() throws Exception {
		PlanFile file = open(copyExample(folder.getRoot(), "light.plan"));
		// The light's child at index 1 is taken as the green label; the check passes once it is
		// both visible and enabled.
		final JLabel green = (JLabel) frame.getFileStateLight().getComponent(1);
		waitFor("green light", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return green.isVisible() && green.isEnabled();
			}
		});
		close(file, null);
	}

	/**
	 * Help (F1, no toolbar button to take the focus) shows the page of the selected tree node,
	 * also when pressed in the help window.
	 */
	@Test
	public void help() throws Exception {
		PlanFile file = open(copyExample(folder.getRoot(), "help.plan"));
		// No toolbar button labelled "Help" exists, so pressing help leaves the focus on the tree
		// and the page follows the selected tree node.
		assertNull(findButton("Help"));
		focus(findComponent(frame.getTree(), PaceJTree.class, null));
		perform("action.help", frame);
		JDialog help = null;
		// Finds the showing window named "help"; the loop keeps the last match.
		for (Window window : Window.getWindows()) {
			if ("help".equals(window.getName()) && window.isShowing()) {
				help = (JDialog) window;
			}
		}
		JEditorPane page = findComponent(help, JEditorPane.class, null);
		assertTrue(page.getPage().toString().endsWith("/help/pace.tree.file.html"));
		focus(page);
		// Help pressed inside the help window, with its page focused, must stay on the same page.
		perform("action.help", page);
		assertTrue(page.getPage().toString().endsWith("/help/pace.tree.file.html"));
		help.dispose();
		close(file, null);
	}

	/** Shift+Ctrl+click shows the names of the clicked component and its parents. */
	@Test
	public void componentNames() throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				application.openObject(select(find(example)));
				JTextField name = findComponent(frame.getTabs(), JTextField.class, "form.planfile.name");
				// A mouse release at (5, 5) with Shift and Ctrl held, sent straight to the name
				// field on `form.planfile.name`. The buttons found afterwards carry the field's
				// name and its parent's name `plan.tabs`.
				name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
						InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertTrue(findButton("form.planfile.name") instanceof JideButton);
		assertTrue(findButton("plan.tabs") instanceof JideButton);
	}

	/** An uncaught exception shows the error dialog (load and save failures: openFromChooser, saveAndSaveAs). */
	@Test
	public void uncaughtError() throws Exception {
		Answer error = Answer.button("OK");
		// The exception is thrown inside a task on the Swing event queue, where nothing catches
		// it, so the program's handler for uncaught errors shows the dialog.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("test");
			}
		});
		assertEquals("plan.errormessage.uncaught", error.await());
	}

	/** The accelerator of an action in no menu (Alt+Left: back) fires from anywhere. */
	@Test
	public void globalAccelerator() throws Exception {
		PlanFile first = open(copyExample(folder.getRoot(), "key1.plan"));
		PlanFile second = open(copyExample(folder.getRoot(), "key2.plan"));
		final Component anywhere = findComponent(frame.getTree(), PaceJTree.class, null);
		focus(anywhere);
		edt(new Runnable() {
			@Override
			public void run() {
				// Alt+Left is sent to the tree, which is in no menu, and must work as back: the
				// first plan of the two becomes current again.
				anywhere.dispatchEvent(new KeyEvent(anywhere, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
						InputEvent.ALT_DOWN_MASK, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertSame(first, currentTabObject());
		close(first, null);
		close(second, null);
	}
}
