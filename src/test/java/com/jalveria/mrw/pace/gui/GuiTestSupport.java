/*
 * Starts one shared application shell for GUI tests and supplies the test subclasses that the
 * shell's context wires in. start() loads the test context when none is loaded or the loaded one
 * lacks an applicationFrame bean. Only on its first successful call does it set up the frame's
 * tree and tabs on the event dispatch thread and apply an empty PaceConfig as GUI state. TestTree
 * turns each file into a TestFileNode, which carries one String child built by selectChild.
 * TestTabs gives only String selections a RefusingTab and records every selection, TestErrors
 * records objects instead of opening them, and TestFileIO makes a TestFile from the path alone
 * without reading the disk.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.errors.AbstractErrorFilter;
import com.jalveria.mrw.pace.gui.errors.ErrorTreeModel;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.tab.TabInfo;
import com.jalveria.mrw.pace.gui.transfer.AbstractTransferable;
import com.jalveria.mrw.pace.gui.transfer.PaceTransferCutAction;
import com.jalveria.mrw.pace.gui.transfer.TransferPasteAction;
import com.jalveria.mrw.pace.gui.tree.FileTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.io.ObjectReflectionConverter;
import com.jalveria.mrw.pace.io.testmodel.TestFile;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.ApplicationContextHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The shell started on the beans of gui/gui-test-context.xml: a frame whose tree and tabs are set up, with test
 * subclasses of the shell's abstract classes. Files are "read" by a file IO that makes a TestFile per path.
 */
public final class GuiTestSupport {

	/**
	 * Guarded by the synchronized start(), so the tree and tab setup runs at most once per loaded
	 * class, even when tests call start() repeatedly.
	 */
	private static boolean started = false;

	private GuiTestSupport() {
	}

	public static synchronized TestApplication start() throws Exception {
		// Reloads the context when another test context without the applicationFrame bean is
		// installed, for example one used by widget-layer tests.
		if (!ApplicationContextHelper.isContextInitialised()
				|| !ApplicationContextHelper.getApplicationContext().containsBean("applicationFrame")) {
			ApplicationContextHelper.initApplicationContext(new String[] { "classpath:/gui/gui-test-context.xml" });
		}
		if (!started) {
			// invokeAndWait keeps the Swing setup on the event dispatch thread and ensures it has
			// finished before start() returns. The tree is set up first, then the tabs, then their
			// GUI state.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					AbstractApplicationFrame.instance().getTree().setup();
					AbstractApplicationFrame.instance().getTabs().setup();
					// as restoreGuiState does, with no state saved yet
					AbstractApplicationFrame.instance().getTabs().setGuiState(new PaceConfig());
				}
			});
			// Set only after invokeAndWait returns normally, so a failing setup is tried again on
			// the next call.
			started = true;
		}
		// The cast throws ClassCastException unless the context's application is a
		// TestApplication.
		return (TestApplication) AbstractApplication.instance();
	}

	/** The file and its one child, a String, in the default variable map. */
	public static GuiSelection<AbstractFile> select(AbstractFile file) {
		// The same file is passed as both the selected object and the third argument.
		return new GuiSelection<AbstractFile>(file, VariableMapUtils.getDefaultVariableMap(), file);
	}

	public static GuiSelection<String> selectChild(AbstractFile file) {
		// The child object is a string derived from the file name; a file "t.pace" gives "child of
		// t.pace". Each call builds a new selection, and ShellSlipsTest compares the results of
		// separate calls with equals.
		return new GuiSelection<String>("child of " + file.getName(), VariableMapUtils.getDefaultVariableMap(), file);
	}

	public static class TestApplication extends AbstractApplication {
		@Override
		public String getApplicationCode() {
			return "pace";
		}
	}

	public static class TestFrame extends AbstractApplicationFrame {
		private static final long serialVersionUID = 1L;
	}

	public static class TestTree extends AbstractApplicationTree {
		private static final long serialVersionUID = 1L;

		@Override
		protected PaceDefaultTreeNode<?> createFileNode(PaceTreeModel treeModel, AbstractFile file) {
			// Every file node the tree creates is a TestFileNode over select(file).
			return new TestFileNode(treeModel, select(file));
		}
	}

	public static class TestFileNode extends FileTreeNode<AbstractFile> {
		private static final long serialVersionUID = 1L;

		public TestFileNode(PaceTreeModel treeModel, GuiSelection<AbstractFile> selection) {
			super(treeModel, selection);
			// Adds the single String child, so each file node has exactly one child, and that
			// child is something TestTabs can open.
			add(new PaceDefaultTreeNode<String>("pace.tree.child", selectChild(selection.getObject())));
		}
	}

	/** Opens every String in a RefusingTab; records what the application selects. */
	public static class TestTabs extends AbstractApplicationTabs {
		private static final long serialVersionUID = 1L;
		/**
		 * Public so tests can inspect it. It is filled before the superclass handles the
		 * selection, so selections that the superclass rejects are recorded too.
		 */
		public final List<GuiSelection<?>> selected = new ArrayList<GuiSelection<?>>();

		@Override
		protected void registerTabs() {
		}

		@SuppressWarnings("unchecked")
		@Override
		protected <T, TAB extends ApplicationTab<T>> TabInfo<TAB> getTabInfoForClass(GuiSelection<T> selection) {
			// Returns null for any object that is not a String, so strings are the only objects
			// that get a tab class. The cast is unchecked because RefusingTab is not tied to the
			// caller's TAB type.
			return selection.getObject() instanceof String ? (TabInfo<TAB>) new TabInfo<RefusingTab>(RefusingTab.class) : null;
		}

		@Override
		public <T> boolean setSelectedObject(GuiSelection<T> object) {
			selected.add(object);
			return super.setSelectedObject(object);
		}
	}

	/** Records the objects the application shows. */
	public static class TestErrors extends AbstractApplicationErrors {
		private static final long serialVersionUID = 1L;
		public final List<GuiSelection<?>> opened = new ArrayList<GuiSelection<?>>();

		@Override
		public ErrorTreeModel.ErrorRendering getGlobalErrorRendering() {
			return ErrorTreeModel.ErrorRendering.SIMPLIFIED;
		}

		@Override
		protected List<AbstractErrorFilter> getErrorFilters(AbstractFile file) {
			return Collections.emptyList();
		}

		@Override
		public void openObject(GuiSelection<?> object) {
			// Only records the selection; nothing is shown, so tests can check what would have
			// been opened.
			opened.add(object);
		}
	}

	/** A tab that refuses to be closed by the user. */
	public static class RefusingTab extends DefaultTab<Object> {
		private static final long serialVersionUID = 1L;

		public RefusingTab() {
			super("tab.refusing");
		}

		@Override
		public boolean isCloseAllowed() {
			// Always false, so a tab of this kind disappears only through application-driven
			// closing paths such as closing its file or object.
			return false;
		}
	}

	public static class TestAction extends DefaultPaceAction {
		private static final long serialVersionUID = 1L;

		public TestAction() {
			super("action.test");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}
	}

	public static class TestTransferHandler extends AbstractTransferHandler<AbstractTransferable<?>> {
		private static final long serialVersionUID = 1L;

		public TestTransferHandler() {
			super(null);
		}

		@Override
		public List<TransferPasteAction> getPasteActions() {
			return Collections.emptyList();
		}

		@Override
		public List<PaceTransferCutAction> getCutActions() {
			return Collections.emptyList();
		}
	}

	public static class TestFileIO extends DefaultPaceObjectIO<AbstractFile> {
		public TestFileIO() {
			// The package name is the only configuration given; the alias map, converter list and
			// last list are all empty.
			super("com.jalveria.mrw.pace.gui", Collections.<String, Class<?>>emptyMap(),
					Collections.<Class<? extends ObjectReflectionConverter>>emptyList(), Collections.emptyList());
		}

		@Override
		public synchronized AbstractFile readFile(File loadFile) {
			TestFile file = new TestFile();
			file.setName(loadFile.getName());
			file.setFileName(loadFile.getAbsolutePath());
			return file;
		}
	}
}
