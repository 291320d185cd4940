package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.FileTreeCellRenderer;
import com.jalveria.mrw.pace.gui.tree.FileTreeNode;
import com.jalveria.mrw.pace.gui.tree.LabelTreeCellRenderer;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;
import com.jalveria.mrw.pace.gui.tree.PaceTreeCellRenderer;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.gui.util.SwingSafeListDataListener;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.ObjectUtils;

/**
 * The navigation tree: one node per open file of the application, in the order of its file list, each node built
 * by the subclass. Selecting a node selects its object, a double click or Enter opens it.
 */
public abstract class AbstractApplicationTree extends JPanel implements ApplicationComponent, GuiStateComponent {

	private static final long serialVersionUID = 1L;

	private PaceDefaultTreeNode<Object> root;
	private PaceTreeModel treeModel;
	private PaceJTree jtree;
	private ListDataListener filesListener;
	private TreeSelectionListener selectionListener;

	/**
	 * Creates the node of an open file, e.g. a FileTreeNode subclass with a GuiSelection of the file in the default
	 * variable map.
	 */
	protected abstract PaceDefaultTreeNode<?> createFileNode(PaceTreeModel treeModel, AbstractFile file);

	@Override
	public void setup() {
		String name = AbstractApplication.instance().getApplicationCode() + ".tree";
		setName(name + "Panel");
		root = new PaceDefaultTreeNode<Object>(name);
		// The root stands for the application, so every file node has a parent object to select and paste on.
		root.setUserObject(new GuiSelection<Object>(AbstractApplication.instance(), VariableMapUtils.getDefaultVariableMap(), null));
		treeModel = new PaceTreeModel(root);
		jtree = new PaceJTree(treeModel, name);
		jtree.setCellRenderer(createCellRenderer());
		AbstractTransferHandler.getInstance().addActions(jtree);

		// Files are opened only once the frame is set up.
		filesListener = new SwingSafeListDataListener(new FilesListener(), true);
		AbstractApplication.instance().getFiles().addListDataListener(filesListener);

		selectionListener = new SelectionListener();
		jtree.addTreeSelectionListener(selectionListener);
		jtree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					open(jtree.getPath(e));
				}
			}
		});
		jtree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0) {
					open(jtree.getSelectionPath());
				}
			}
		});

		setLayout(new GridLayout(1, 1));
		setPreferredSize(new Dimension(250, 500));
		add(new JScrollPane(jtree));
	}

	/**
	 * File nodes show name, file name and dirty marker, other nodes the label of their name. Subclasses may
	 * register renderers for their own node classes.
	 */
	protected PaceTreeCellRenderer createCellRenderer() {
		PaceTreeCellRenderer renderer = new PaceTreeCellRenderer();
		renderer.addTreeCellRenderer(FileTreeNode.class, new FileTreeCellRenderer());
		renderer.addTreeCellRenderer(PaceDefaultTreeNode.class, new LabelTreeCellRenderer());
		return renderer;
	}

	/**
	 * The selection of the path's node, or null for no path or a node without one.
	 */
	private static GuiSelection<?> getSelection(TreePath path) {
		return path != null && path.getLastPathComponent() instanceof PaceDefaultTreeNode<?>
				? ((PaceDefaultTreeNode<?>) path.getLastPathComponent()).getUserObject() : null;
	}

	private void open(TreePath path) {
		GuiSelection<?> selection = getSelection(path);
		if (selection != null) {
			AbstractApplication.instance().openObject(selection);
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		if (jtree != null) {
			AbstractApplication.instance().getFiles().removeListDataListener(filesListener);
			jtree.removeTreeSelectionListener(selectionListener);
			root.cleanupAndDisconnect();
		}
	}

	/**
	 * Selects (and shows) the node of the selection; null or an object that is not in the tree clears the
	 * selection.
	 */
	public void setSelectedObject(GuiSelection<?> selection) {
		PaceDefaultTreeNode<?> node = getTreeNodeFor(selection);
		if (node == null) {
			jtree.clearSelection();
		} else {
			TreePath path = new TreePath(node.getPath());
			jtree.setSelectionPath(path);
			jtree.scrollPathToVisible(path);
		}
	}

	/**
	 * The node showing this selection (same object and variable map), else null; null for a null selection.
	 */
	public PaceDefaultTreeNode<?> getTreeNodeFor(GuiSelection<?> selection) {
		if (selection == null) {
			return null;
		}
		for (Enumeration<?> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
			Object node = nodes.nextElement();
			if (node instanceof PaceDefaultTreeNode<?> && selection.equals(((PaceDefaultTreeNode<?>) node).getUserObject())) {
				return (PaceDefaultTreeNode<?>) node;
			}
		}
		return null;
	}

	/**
	 * The selection re-based on the variable map of a node showing its object (preferring one with the same
	 * variable map), or null if the object is not in the tree.
	 */
	public <T> GuiSelection<T> correctVariablesToAvailableNodes(GuiSelection<T> selection) {
		if (getTreeNodeFor(selection) != null) {
			return selection;
		}
		if (selection == null) {
			return null;
		}
		for (Enumeration<?> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();) {
			Object node = nodes.nextElement();
			if (node instanceof PaceDefaultTreeNode<?>
					&& ((PaceDefaultTreeNode<?>) node).getUserObject() != null
					&& ObjectUtils.equals(selection.getObject(), ((PaceDefaultTreeNode<?>) node).getSelectionObject())) {
				return selection.createPaceGuiSelection(((PaceDefaultTreeNode<?>) node).getVariableMap());
			}
		}
		return null;
	}

	@Override
	public PaceConfig getGuiState(PaceConfig config) {
		config.put("bounds", AbstractConfigManager.getBounds(this));
		return config;
	}

	@Override
	public void setGuiState(PaceConfig config) {
		AbstractConfigManager.setBounds(this, config.getConfig("bounds"));
	}

	/**
	 * Keeps one child of the root per open file, at the file's index.
	 */
	private final class FilesListener implements ListDataListener {

		@Override
		public void intervalAdded(ListDataEvent e) {
			ObservableList<AbstractFile> files = AbstractApplication.instance().getFiles();
			int[] indices = new int[e.getIndex1() - e.getIndex0() + 1];
			for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
				root.insert(createFileNode(treeModel, files.get(index)), index);
				indices[index - e.getIndex0()] = index;
			}
			treeModel.nodesWereInserted(root, indices);
			jtree.expandPath(new TreePath(root.getPath()));
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			int[] indices = new int[e.getIndex1() - e.getIndex0() + 1];
			Object[] removed = new Object[indices.length];
			for (int index = e.getIndex1(); index >= e.getIndex0(); index--) {
				indices[index - e.getIndex0()] = index;
				removed[index - e.getIndex0()] = root.getChildAt(index);
				root.remove(index);
			}
			treeModel.nodesWereRemoved(root, indices, removed);
			for (Object node : removed) {
				((PaceDefaultTreeNode<?>) node).cleanupAndDisconnect();
			}
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			for (int index = e.getIndex0(); index <= e.getIndex1() && index < root.getChildCount(); index++) {
				treeModel.nodeChanged(root.getChildAt(index));
			}
		}
	}

	/**
	 * A node selected by the user selects its object; a selection that comes from the application is ignored
	 * there.
	 */
	private final class SelectionListener implements TreeSelectionListener {

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			GuiSelection<?> selection = getSelection(e.getNewLeadSelectionPath());
			if (selection != null) {
				AbstractApplication.instance().setSelectedObject(selection);
			}
		}
	}
}
