/*
 * Exercises the plan screens inside the running program, on a copy of the example opened once for
 * the class. `openExample` starts the frame without files only if no test class has started it
 * yet. The helpers open selections as tabs, find showing components by type and button text, click
 * buttons, select table rows, send the clipboard actions and choose items in a context popup,
 * mostly inside `edt`. The tests work on the shared plan in order-independent ways: each compares
 * sizes before and after or resets what it changed. The errors-panel tests poll the errors tree,
 * since its content changes after edits.
 */
package com.jalveria.mrw.pace.app.tab;

import static com.jalveria.mrw.pace.app.PlanGui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.PlanGui;
import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.errors.ObjectPropertyTreeNode;
import com.jalveria.mrw.pace.gui.errors.ValidationFormulaErrorTreeNode;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;
import com.jalveria.mrw.pace.gui.tree.SituationStatableTreeCellRenderer;
import com.jalveria.mrw.pace.gui.util.BigDecimalTextField;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start's screens in the running program, on a copy of the example file: every tab base class
 * reached from the tree and its list actions, copy / cut / paste and the context popup
 * on its objects, the errors panel with its rules, screens of the SECOND situation and
 * a scenario.
 */
public class PlanScreensTest {

	/**
	 * Holds `user.home` and the copied plan; removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The plan from `screens.plan`, shared and edited by all tests.
	 */
	private static PlanFile file;

	@BeforeClass
	public static void openExample() throws Exception {
		// Set before a possible start, so the program's files under `user.home` go into the
		// temporary folder.
		System.setProperty("user.home", folder.newFolder("home").getPath());
		boolean started = false;
		for (Frame frame : Frame.getFrames()) {
			started |= frame instanceof AbstractApplicationFrame && frame.isShowing();
		}
		if (!started) {
			// Started with no arguments; the plan is opened through `PlanGui.open` below, whether
			// this class started the frame or not.
			AbstractApplicationFrame.main(new String[0]);
		}
		file = PlanGui.open(PlanGui.copyExample(folder.getRoot(), "screens.plan"));
		assertNotNull(file);
	}

	/**
	 * Opens the selection as a tab and returns the frame's current tab, which tests take to be the
	 * one just opened.
	 */
	private static ApplicationTab<?> open(final GuiSelection<?> selection) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				AbstractApplication.instance().openObject(selection);
			}
		});
		return AbstractApplicationFrame.instance().getTabs().getCurrentTab();
	}

	/**
	 * Uses the variable map for the given situation and spec, so the same object can be shown in
	 * INITIAL, SECOND or a scenario.
	 */
	private static <T> GuiSelection<T> select(T object, SituationType situation, SpecType spec) {
		return new GuiSelection<T>(object, VariableMapUtils.getVariableMap(situation, spec), file);
	}

	/**
	 * Depth-first search for the first showing component of the type. When `text` is not null it
	 * is compared with the button text, so it is only given with button types; with a null text
	 * the first showing match wins.
	 */
	private static <T extends Component> T find(Component component, Class<T> type, String text) {
		if (type.isInstance(component) && component.isShowing()
				&& (text == null || text.equals(((AbstractButton) component).getText()))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(final Component tab, final String button) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				find(tab, AbstractButton.class, button).doClick();
			}
		});
	}

	private static void selectRow(final JTable table, final int row) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				table.requestFocusInWindow();
				// Focus is requested before selecting, because the clipboard actions and buttons
				// that follow act on the table's selected row.
				table.getSelectionModel().setSelectionInterval(row, row);
			}
		});
	}

	private static Component openTasks() throws Exception {
		// The task list opened as a list selection of the file's tasks under the default variable
		// map.
		return (Component) open(new GuiListSelection<PlanTask>(file.getTasks(), VariableMapUtils.getDefaultVariableMap(), file,
				PlanTask.class, file));
	}

	/** The clipboard key's action (copy, cut or paste) on the component, as Ctrl+C, Ctrl+X, Ctrl+V. */
	private static void clipboard(final Action action, final JComponent component) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				// The action's own name goes in as the command, since the transfer handler's
				// actions look at the command to tell copy, cut and paste apart.
				action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
			}
		});
	}

	/**
	 * The project's members in the given situation, always under the CURRENT_STATE spec.
	 */
	private static Component openMembers(SituationType situation) throws Exception {
		return (Component) open(new GuiSituationListSelection<PlanMember, PlanProject>(file.getProject().getMembers(),
				VariableMapUtils.getVariableMap(situation, SpecType.CURRENT_STATE), file, PlanMember.class));
	}

	private static void setState(final PlanProject project, final SituationState state) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				project.setState(state);
			}
		});
	}

	/** A right click at the place: the popup menu's item with that label is clicked, if it is there. */
	private static boolean popup(final JComponent component, final Rectangle place, final String item) throws Exception {
		// One-element array so the Runnable can report the click back to the caller.
		final boolean[] clicked = new boolean[1];
		edt(new Runnable() {
			@Override
			public void run() {
				// A right-button press with the popup trigger set, at 5 and 3 pixels inside the
				// top-left corner of `place`, so the click lands inside the row.
				component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, place.x + 5, place.y + 3, 1, true, MouseEvent.BUTTON3));
				for (Window window : Window.getWindows()) {
					// Once an item has been clicked, the remaining windows are skipped, so at most
					// one item is clicked.
					JMenuItem menuItem = clicked[0] ? null : find(window, JMenuItem.class, item);
					if (menuItem != null) {
						menuItem.doClick();
						// a real click closes the popup too
						MenuSelectionManager.defaultManager().clearSelectedPath();
						clicked[0] = true;
					}
				}
			}
		});
		return clicked[0];
	}

	private static String tabTitle() {
		JideTabbedPane pane = find(AbstractApplicationFrame.instance().getTabs(), JideTabbedPane.class, null);
		// The title of the selected tab in the frame's first showing `JideTabbedPane`.
		return pane.getTitleAt(pane.getSelectedIndex());
	}

	/** Each tab base class has a screen reached from the tree; the task list's new / up / delete. */
	@Test
	public void everyScreenOpensFromTheTreeAndListsEdit() throws Exception {
		PaceDefaultTreeNode<?> fileNode = AbstractApplicationFrame.instance().getTree()
				.getTreeNodeFor(select(file, SituationType.INITIAL, SpecType.CURRENT_STATE));
		Set<Class<?>> screens = new HashSet<Class<?>>();
		// Breadth first over the file node and everything below it, opening each node's selection
		// and collecting the tab class, so every screen reachable in the tree is opened once.
		for (Enumeration<?> nodes = fileNode.breadthFirstEnumeration(); nodes.hasMoreElements();) {
			screens.add(open(((PaceDefaultTreeNode<?>) nodes.nextElement()).getUserObject()).getClass());
		}
		assertTrue(screens.toString(), screens.containsAll(Arrays.asList(PlanProjectTab.class, PlanTaskListTab.class,
				PlanTaskTab.class, PlanMemberListTab.class, PlanMemberTab.class, PlanTeamTab.class, PlanCostTab.class)));

		Component tasks = openTasks();
		PlanTask first = file.getTasks().get(0);
		int size = file.getTasks().size();
		// "New" adds one task. With row 0 selected, "Down" moves the first task to index 1, and
		// "Delete" then removes that same task, leaving the old count.
		click(tasks, "New");
		assertEquals(size + 1, file.getTasks().size());
		selectRow(find(tasks, JTable.class, null), 0);
		click(tasks, "Down");
		assertSame(first, file.getTasks().get(1));
		click(tasks, "Delete");
		assertEquals(size, file.getTasks().size());
		assertTrue(!file.getTasks().contains(first));
	}

	/** A task row is copied and pasted into the plan's tasks (paste rule), then cut (cut rule: its delete action). */
	@Test
	public void taskIsCopiedPastedAndCut() throws Exception {
		JTable table = find(openTasks(), JTable.class, null);
		int size = file.getTasks().size();
		PlanTask copied = file.getTasks().get(0);
		selectRow(table, 0);
		clipboard(TransferHandler.getCopyAction(), table);
		clipboard(TransferHandler.getPasteAction(), table);
		assertEquals(size + 1, file.getTasks().size());
		// The pasted task is appended at the end, index `size`, as a new object with the copied
		// task's name and cost.
		PlanTask pasted = file.getTasks().get(size);
		assertTrue(pasted != copied);
		assertEquals(copied.getName(), pasted.getName());
		assertEquals(0, copied.getCost().compareTo(pasted.getCost()));
		selectRow(table, size);
		// Cutting the pasted row removes it, taking the count back to `size`.
		clipboard(TransferHandler.getCutAction(), table);
		assertEquals(size, file.getTasks().size());
		assertTrue(!file.getTasks().contains(pasted));
	}

	/** A right click on a task row shows the start's popup actions; "Delete task" deletes that task. */
	@Test
	public void popupActsOnTheClickedTask() throws Exception {
		JTable table = find(openTasks(), JTable.class, null);
		PlanTask task = file.getTasks().get(0);
		int size = file.getTasks().size();
		// The popup is opened over the first cell of row 0, and "Delete task" removes the task of
		// that row.
		assertTrue(popup(table, table.getCellRect(0, 0, true), "Delete task"));
		assertEquals(size - 1, file.getTasks().size());
		assertTrue(!file.getTasks().contains(task));
	}

	/** Leaving the member screen with nothing edited leaves the plan unchanged. */
	@Test
	public void leavingTheMemberScreenLeavesThePlanUnchanged() throws Exception {
		openMembers(SituationType.INITIAL);
		edt(new Runnable() {
			@Override
			public void run() {
				// The dirty mark is cleared after the member screen is open, so only leaving it,
				// by opening the tasks, could set it again.
				FileGuiDataFactory.getInstance().get(file).setDirty(false);
			}
		});
		openTasks();
		assertTrue(!FileGuiDataFactory.getInstance().get(file).isDirty());
	}

	/** While the SECOND situation is not set up, its members take no paste and no popup delete. */
	@Test
	public void secondSituationNotSetUpTakesNoPasteOrDelete() throws Exception {
		// With the project UNCHANGED, SECOND is not set up. A member copied from INITIAL is pasted
		// into SECOND, and "Delete member" is clicked there: the popup item is present, but the
		// INITIAL count must not change.
		setState(file.getProject(), SituationState.UNCHANGED);
		int size = file.getProject().getMembers().getValue(SituationType.INITIAL).size();
		JTable initial = find(openMembers(SituationType.INITIAL), JTable.class, null);
		selectRow(initial, 0);
		clipboard(TransferHandler.getCopyAction(), initial);
		JTable second = find(openMembers(SituationType.SECOND), JTable.class, null);
		selectRow(second, 0);
		clipboard(TransferHandler.getPasteAction(), second);
		assertTrue(popup(second, second.getCellRect(0, 0, true), "Delete member"));
		assertEquals(size, file.getProject().getMembers().getValue(SituationType.INITIAL).size());
	}

	/**
	 * The project's state sets up the SECOND situation, whose member
	 * screen marks a deleted member and restores it; the screens' titles tell situation and scenario.
	 */
	@Test
	public void secondSituationAndScenarioScreens() throws Exception {
		PlanProject project = file.getProject();
		setState(project, SituationState.CHANGED);
		Component members = openMembers(SituationType.SECOND);
		// The SECOND situation shows in the title as "Members - Second".
		assertEquals("Members - Second", tabTitle());
		PlanMember dropped = project.getMembers().getValue(SituationType.INITIAL).get(1);
		JTable table = find(members, JTable.class, null);
		selectRow(table, 1);
		click(members, "Delete");
		// A deleted member in SECOND is marked REMOVED and stays in the table, so there are still
		// 2 rows. Selecting it again and clicking "Restore" makes it UNCHANGED.
		assertEquals(SituationState.REMOVED, dropped.getState());
		assertEquals(2, table.getRowCount());
		selectRow(table, 1);
		click(members, "Restore");
		assertEquals(SituationState.UNCHANGED, dropped.getState());
		// Going back to UNCHANGED removes the SECOND setup again, so later tests start without it.
		setState(project, SituationState.UNCHANGED);
		assertTrue(!project.getMembers().isDefined(SituationType.SECOND));

		open(select(project, SituationType.SECOND, SpecType.SCENARIO_1));
		// A SCENARIO_1 selection shows "Scenario 1" in the project tab's title.
		assertEquals("Project - Scenario 1", tabTitle());
	}

	/** A form edit of a value inside a spec property (the budget) marks the plan changed. */
	@Test
	public void budgetEditMarksThePlanChanged() throws Exception {
		final Component tab = (Component) open(select(file.getProject(), SituationType.INITIAL, SpecType.CURRENT_STATE));
		edt(new Runnable() {
			@Override
			public void run() {
				FileGuiDataFactory.getInstance().get(file).setDirty(false);
				// The first showing `BigDecimalTextField` on the project tab is taken as the
				// budget field. Setting its value must mark the plan dirty, which was cleared just
				// before.
				find(tab, BigDecimalTextField.class, null).setValue(new BigDecimal("4321.50"));
			}
		});
		assertTrue(FileGuiDataFactory.getInstance().get(file).isDirty());
	}

	/** A changed member's row shows its label also after a plain row, whose label the tree's renderer pane took. */
	@Test
	public void changedRowKeepsItsLabelAfterAPlainRow() throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				PlanMember member = new PlanMember();
				member.setState(SituationState.CHANGED);
				SituationStatableTreeCellRenderer renderer = new SituationStatableTreeCellRenderer();
				JTree tree = new JTree();
				// The first call renders a plain row, and the component it returns is placed in a
				// `CellRendererPane`, taking it from where it was.
				new CellRendererPane().add(renderer.getTreeCellRendererComponent(tree, "plain", false, false, true, 0, false));
				Object changed = renderer.getTreeCellRendererComponent(tree, new PaceDefaultTreeNode<PlanMember>("member",
						select(member, SituationType.SECOND, SpecType.CURRENT_STATE)), false, false, true, 1, false);
				// For a changed member the returned component is the renderer's parent, so the
				// renderer is wrapped again in the component returned for this row.
				assertSame(changed, renderer.getParent());
			}
		});
	}

	private static boolean errorsShow(String text) {
		PaceJTree tree = find(AbstractApplicationFrame.instance().getErrors(), PaceJTree.class, null);
		for (Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration(); nodes.hasMoreElements();) {
			Object node = nodes.nextElement();
			// Only formula errors and property errors carry messages; every other node gives "",
			// which matches no non-empty text.
			String message = node instanceof ValidationFormulaErrorTreeNode ? ((ValidationFormulaErrorTreeNode) node).getMessage()
					: node instanceof ObjectPropertyTreeNode ? ((ObjectPropertyTreeNode) node).getMessage() : "";
			if (message.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void waitForErrors(String text, boolean shown) throws Exception {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), until the errors tree shows or
		// no longer shows the text. The final assert reports the text on failure.
		for (int i = 0; i < 100 && errorsShow(text) != shown; i++) {
			Thread.sleep(100);
		}
		assertEquals(text, shown, errorsShow(text));
	}

	private static void setHours(final PlanTask task, final String hours) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				task.setHours(hours == null ? null : new BigDecimal(hours));
			}
		});
	}

	/**
	 * The errors panel shows the task's calculation error with the field's label, its ERROR and
	 * WARNING rules (through the error filter); the warning's popup ignores it.
	 */
	@Test
	public void errorsPanelShowsRulesAndIgnoresWarning() throws Exception {
		PlanTask task = file.getTasks().get(0);
		open(select(task, SituationType.INITIAL, SpecType.CURRENT_STATE));
		// Empty hours give the "Hours is empty" error. 0 breaks the "must be more than 0" rule.
		// 200 clears that rule and breaks "exceed 160", which the popup below ignores.
		setHours(task, null);
		waitForErrors("Hours is empty", true);
		setHours(task, "0");
		waitForErrors("must be more than 0", true);
		setHours(task, "200");
		waitForErrors("must be more than 0", false);
		waitForErrors("exceed 160", true);
		final PaceJTree tree = find(AbstractApplicationFrame.instance().getErrors(), PaceJTree.class, null);
		final boolean[] ignored = new boolean[1];
		// The errors tree may still be rebuilding, so each round waits, takes the bounds of the
		// last formula-error row, and tries the popup on that row until "Ignore this warning" has
		// been clicked or 100 rounds have passed.
		for (int i = 0; i < 100 && !ignored[0]; i++) {
			Thread.sleep(100);
			final Rectangle[] warning = new Rectangle[1];
			edt(new Runnable() {
				@Override
				public void run() {
					for (int row = 0; row < tree.getRowCount(); row++) {
						if (tree.getPathForRow(row).getLastPathComponent() instanceof ValidationFormulaErrorTreeNode) {
							warning[0] = tree.getRowBounds(row);
						}
					}
				}
			});
			ignored[0] = warning[0] != null && popup(tree, warning[0], "Ignore this warning");
		}
		assertTrue(ignored[0]);
		// Once ignored, the warning leaves the errors panel.
		waitForErrors("exceed 160", false);
	}
}
