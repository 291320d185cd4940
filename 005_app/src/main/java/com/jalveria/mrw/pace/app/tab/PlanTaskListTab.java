/*
 * Lists a plan file's tasks in a table whose selection object is the file's observable task list
 * itself, so new, delete and move act on that list directly. After the superclass has built the
 * table model, setup locks the computed columns against editing.
 */
package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.app.model.enums.PlanCategory;
import com.jalveria.mrw.pace.gui.tab.AbstractListTab;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jgoodies.binding.list.ObservableList;

/**
 * The file's task list: new, delete, up and down; a row opens the task.
 */
public class PlanTaskListTab extends AbstractListTab<PlanTask> {

	private static final long serialVersionUID = 1L;

	private static final Object[] COLUMNS = { "name", "category", "hours", "rate", "cost", "done" };

	public PlanTaskListTab() {
		super(PlanTask.class);
	}

	/**
	 * Categories are shown with their labels; rate and cost are computed, so they are not edited.
	 */
	@Override
	public void setup() {
		super.setup();
		setEnumEditor(PlanCategory.class);
		// Columns are looked up by property, so the lock still hits rate and cost if COLUMNS is
		// reordered.
		for (String computed : new String[] { "rate", "cost" }) {
			getTableModel().setColumnDefaultEditable(getTableModel().getColumnIndexForProperty(computed), false);
		}
	}

	@Override
	protected Object[] getColumnProperties() {
		return COLUMNS.clone();
	}

	@Override
	protected Object getIconProperty() {
		return null;
	}

	@SuppressWarnings("unchecked")
	private ObservableList<PlanTask> getTasks() {
		return (ObservableList<PlanTask>) getSelectionObject();
	}

	@Override
	protected void doNew() {
		getTasks().add(FactoryUtil.getFactory(PlanTask.class).createObject(getUserObject().getFileType()));
	}

	@Override
	protected void doDelete(PlanTask task) {
		getTasks().remove(task);
		FactoryUtil.getFactory(PlanTask.class).removeObject(task);
	}

	@Override
	protected void doMove(PlanTask task, int pos) {
		// The insert index counts positions after the removal: moving a to 3 in [a,b,c,d] gives
		// [b,c,d] and then [b,c,d,a].
		getTasks().remove(task);
		getTasks().add(pos, task);
	}
}
