/*
 * Maintains a Swing tree of formula errors and validation results for one selected GUI object,
 * under a root whose user object is this model. setRootObject clears the tree, stores the
 * selection with its list context and restrictions, and collects validators for the validation
 * objects. It then starts a rebuild, either at once or through a 500 ms coalescing timer. A
 * rebuild hands the stored state to an ErrorTreeModelTreeBuilderTask, and setResult fills the
 * errors and validations group nodes and registers both listeners on every validator and value
 * model the result names. Any change from those beans drops every registration and schedules the
 * next rebuild, so the tree follows the data without reacting to each single event.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.util.PropertyDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ErrorTreeModel extends DefaultTreeModel {

	/**
	 * The chosen rendering is only stored here and handed to each builder task.
	 */
	public enum ErrorRendering {
		DETAILED, SIMPLIFIED
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds the timer waits after the last change before rebuilding.
	 */
	private static final int ERROR_CALCULATION_DELAY = 500;

	/**
	 * Both listeners are added to each watched bean in setResult and removed together in
	 * clearAllListeners.
	 */
	private DelayedPropertyChangeListener listener = new DelayedPropertyChangeListener();
	private ClearPropertyChangeListener clearListener = new ClearPropertyChangeListener();
	/**
	 * Null until setRootObject runs; while validators, errorsObjectsOfInterest or errorFilters is
	 * null, rebuildErrorTree builds nothing.
	 */
	private Set<Validator> validators = null;
	private Map<String, Object> errorsObjectsOfInterest = null;
	private Set<Object> validationObjectsOfInterest = null;
	/**
	 * Beans currently carrying clearListener and listener, kept so clearAllListeners can detach
	 * them.
	 */
	private Set<ValueModel> listeningValueModels = new HashSet<ValueModel>();
	private Set<Validator> listeningValidators = new HashSet<Validator>();
	private GuiSelection<?> rootObject = null;
	private ErrorRendering errorRendering = null;
	private List<? extends AbstractErrorFilter> errorFilters;

	private DefaultMutableTreeNode rootNode;
	/**
	 * The two group nodes live as long as the model and are attached to rootNode only while they
	 * have children.
	 */
	private DefaultMutableTreeNode errorNode;
	private DefaultMutableTreeNode validationNode;
	/**
	 * Its user object is a resource key string; clear detaches it from the root when it is
	 * attached.
	 */
	private DefaultMutableTreeNode calculatingNode;

	private SituationType restrictSituationType;
	private SpecType restrictSpecType;

	// parent object and list class, set when rootObject is a list selection
	private Object parentObject;
	private Class<?> listClass;

	/**
	 * Read only by setRootObject: true skips the timer delay.
	 */
	private boolean buildErrorTreeImmediately = false;
	private ErrorTreeModelTreeBuilderTask rebuildTreeTask;

	/**
	 * True when rootObject is one of the two list selection kinds; then parentObject and listClass
	 * are set, otherwise both are null.
	 */
	private boolean isList;

	public ErrorTreeModel(ErrorRendering errorRendering) {
		// The placeholder root is replaced by setRoot at the end, once rootNode exists.
		super(new DefaultMutableTreeNode());
		this.errorRendering = errorRendering;
		rootNode = new DefaultMutableTreeNode(this);
		errorNode = new DefaultMutableTreeNode(null);
		validationNode = new DefaultMutableTreeNode(null);
		// Labels are set here because both group nodes were created with null user objects.
		refreshErrorAndValidationNodesLabel();
		calculatingNode = new PaceDefaultTreeNode<String>(
				AbstractApplication.instance().getApplicationCode()
						+ ".errors.calculation.busy");
		setRoot(rootNode);
	}

	private synchronized void setErrorsObjectsOfInterest(
			Map<String, Object> sourceObjects) {
		errorsObjectsOfInterest = sourceObjects;
	}

	/**
	 * validationObjects must not be null: every element is passed to the validator factory, and
	 * the union of all returned validators replaces the previous set.
	 */
	private synchronized void setValidationObjectsOfInterest(Set<Object> sourceObjects) {
		validationObjectsOfInterest = sourceObjects;
		validators = new HashSet<Validator>();
		for (Object objectOfInterest : validationObjectsOfInterest) {

			validators.addAll(
					FactoryUtil.getValidatorFactory()
					.getValidatorsFor(objectOfInterest));
		}
	}

	private synchronized void rebuildErrorTree() {
		cancelRebuildTreeTask();
		// Without filters, validators and error objects there is nothing to build, so the tree
		// stays as clear left it; setErrorFilters must be called before a rebuild can show
		// anything.
		if (errorFilters == null || validators == null
				|| errorsObjectsOfInterest == null) {
			return;
		}

		// The task receives the current field values, so later changes to restrictions or list
		// context show only after another rebuild.
		rebuildTreeTask = new ErrorTreeModelTreeBuilderTask(this, validators,
				errorsObjectsOfInterest, rootObject, errorRendering,
				errorFilters, restrictSituationType, restrictSpecType,
				parentObject, listClass, isList);
		rebuildTreeTask.doInForeground();
	}

	private synchronized void cancelRebuildTreeTask() {
		// A finished task stays referenced; only a running one is asked to stop and then dropped.
		if (rebuildTreeTask != null && !rebuildTreeTask.isDone()) {
			rebuildTreeTask.cancel(false);
			rebuildTreeTask = null;
		}
	}

	protected void setResult(ErrorTreeModelTreeBuilderTask.Result result) {
		// clear runs first so the previous result's nodes and registrations never mix with the new
		// ones; a null result leaves an empty tree.
		this.clear();
		if (result == null) {
			return;
		}
		
		listeningValidators.addAll(result.getListeningValidators());
		// clearListener is added before listener on each bean, for validators and value models
		// alike.
		for (Validator validator : result.getListeningValidators()) {
			((JavaBean) validator).addPropertyChangeListener(clearListener);
			((JavaBean) validator).addPropertyChangeListener(listener);
		}
		listeningValueModels.addAll(result.getListeningValueModels());
		for (ValueModel valueModel : result.getListeningValueModels()) {
			((JavaBean) valueModel).addPropertyChangeListener(clearListener);
			((JavaBean) valueModel).addPropertyChangeListener(listener);
		}
		for (DefaultMutableTreeNode node : result.getErrorNodes()) {
			this.errorNode.add(node);
		}

		for (DefaultMutableTreeNode node : result.getValidationNodes()) {
			this.validationNode.add(node);
		}

		// Validations go in at index 0, so when both groups are attached in the same pass the
		// validations group shows above the errors group.
		this.fireStructureChanged(errorNode, false);
		this.fireStructureChanged(validationNode, true);
	}

	/**
	 * Keeps a group's attachment in line with its child count and tells the tree which part
	 * changed. An empty attached group is detached and the whole root reloaded; a filled detached
	 * group is attached, at index 0 when first is true, and the root reloaded; a filled attached
	 * group reloads only its own subtree. An empty detached group fires nothing.
	 */
	private void fireStructureChanged(DefaultMutableTreeNode node,
			boolean first) {
		if (node.getChildCount() == 0 && node.getParent() == rootNode) {
			rootNode.remove(node); // remove from root
			node.setParent(null);
			// Empty index and child arrays report that the whole subtree under the path changed.
			fireTreeStructureChanged(this, new Object[] { rootNode },
					new int[] {}, new Object[] {});
		} else if (node.getChildCount() > 0 && node.getParent() != rootNode) {
			if (first)
				rootNode.insert(node, 0); // add to root at index 0
			else
				rootNode.add(node);
			fireTreeStructureChanged(this, new Object[] { rootNode },
					new int[] {}, new Object[] {});
		} else if (node.getParent() == rootNode) {
			fireTreeStructureChanged(this, new Object[] { node },
					new int[] {}, new Object[] {});
		}
	}

	/**
	 * Leaves both groups empty and, through fireStructureChanged, detached from the root, and
	 * removes the calculating node; the running task is cancelled first and the stored selection
	 * fields are kept.
	 */
	private synchronized void clear() {
		cancelRebuildTreeTask();
		clearAllListeners();
		errorNode.removeAllChildren();
		validationNode.removeAllChildren();
		if (calculatingNode.getParent() != null) {
			rootNode.remove(calculatingNode);
			fireTreeStructureChanged(this, new Object[] { rootNode },
					new int[] {}, new Object[] {});
		}
		fireStructureChanged(errorNode, false);
		fireStructureChanged(validationNode, true);
	}

	/**
	 * Detaches both listeners from every recorded bean and empties the records, so no further
	 * change from those beans reaches this model until setResult registers again.
	 */
	private synchronized void clearAllListeners() {
		if (listeningValueModels != null) {
			for (ValueModel valueModel : listeningValueModels) {
				((JavaBean) valueModel).removePropertyChangeListener(clearListener);
				((JavaBean) valueModel).removePropertyChangeListener(listener);
			}
			listeningValueModels.clear();
		}

		if (listeningValidators != null) {
			for (Validator validator : listeningValidators) {
				((JavaBean) validator).removePropertyChangeListener(clearListener);
				((JavaBean) validator).removePropertyChangeListener(listener);
			}
			listeningValidators.clear();
		}

	}

	/**
	 * Called by the delayed listener: empties the tree, then rebuilds it from the stored state.
	 */
	private void reset() {
		clear();
		rebuildErrorTree();
	}

	private static PropertyDescriptor simplifyDescriptor1Level(PropertyDescriptor descriptor) {
		// Takes the second entry of the array simplify(1) produces, or null when simplify returns
		// null, which ends the recursion in getSourceValueModel.
		PropertyDescriptor[] simplify = descriptor.simplify(1);
		if (simplify == null) {
			return null;
		}
		return simplify[1];
	}

	/**
	 * Get the value model for a PropertyDescriptor. In case the
	 * PropertyDescriptor is not resolvable, recursively resolve the
	 * PropertyDescriptor simplified by 1 level until a value model is found or
	 * the descriptor can no longer be simplified.
	 */
	public ValueModel getSourceValueModel(PropertyDescriptor descriptor) {
		ValueModel valueModel = FactoryUtil.getValueApplicatorFactory()
				.getValueModelFor(descriptor.getObject(),
						descriptor.getPropertyName(), true);
		if (valueModel != null) {
			return valueModel;
		} else {
			PropertyDescriptor simpleDescriptor = simplifyDescriptor1Level(descriptor);
			if (simpleDescriptor == null) {
				return null;
			} else {
				return getSourceValueModel(simpleDescriptor);
			}
		}

	}

	public synchronized void setRootObject(GuiSelection<?> object,
			Map<String, Object> errorObjects, Set<Object> validationObjects,
			SituationType situationType, SpecType specType) {
		// Clearing first removes the listeners from the old selection's beans before any field
		// changes.
		clear();
		rootObject = object;
		restrictSituationType = situationType;
		restrictSpecType = specType;
		// Both list selection kinds supply a parent object and list class for the builder task;
		// for the situation list, the parent comes from the ObservableSituationListProperty the
		// selection wraps.
		if (rootObject instanceof GuiListSelection<?>) {
			parentObject = ((GuiListSelection<?>) rootObject)
					.getParentObject();
			listClass = ((GuiListSelection<?>) rootObject).getListClass();
			isList = true;
		} else if (rootObject instanceof GuiSituationListSelection) {
			parentObject = ((ObservableSituationListProperty) ((GuiSituationListSelection) rootObject)
					.getObject()).getParent();
			listClass = ((GuiSituationListSelection) rootObject)
					.getListClass();
			isList = true;
		} else {
			parentObject = null;
			listClass = null;
			isList = false;
		}
		setErrorsObjectsOfInterest(errorObjects);
		setValidationObjectsOfInterest(validationObjects);
		// Immediate mode runs reset at once on the event dispatch thread, or queues it there.
		// Otherwise a new timer starts only when none is running; a running timer is left alone
		// and, when it fires, rebuilds from the fields just set.
		if (buildErrorTreeImmediately) {
			listener.delayedPropertyChange(new PropertyChangeEvent(this,
					"rootObject", object, object));
		} else if (!listener.isPending()) {
			listener.propertyChange(new PropertyChangeEvent(this,
					"rootObject", object, object));
		}
	}

	public synchronized <T extends AbstractErrorFilter> void setErrorFilters(
			List<T> errorFilters) {
		this.errorFilters = errorFilters;
	}

	public DefaultMutableTreeNode getErrorNode() {
		return errorNode;
	}

	public DefaultMutableTreeNode getValidationNode() {
		return validationNode;
	}

	public void expandErrorAndValidationNodes(JTree tree) {

		// Only attached groups are expanded, because a path through a detached group would not
		// lead to a node in this tree.
		if (errorNode.getParent() != null)
			tree.expandPath(new TreePath(new Object[] { rootNode, errorNode }));
		if (validationNode.getParent() != null)
			tree.expandPath(new TreePath(new Object[] { rootNode,
					validationNode }));
	}

	public void refreshErrorAndValidationNodesLabel() {
		// Keys are the application code plus .errors or .validations.
		errorNode.setUserObject(ResourceUtil.getLabel(AbstractApplication
				.instance().getApplicationCode()
				+ ".errors"));
		validationNode.setUserObject(ResourceUtil
				.getLabel(AbstractApplication.instance().getApplicationCode()
						+ ".validations"));
	}

	/**
	 * Coalesces the events within the delay into one delayedPropertyChange, as binding's
	 * DelayedPropertyChangeHandler does; its 2.0.1 version cannot tell whether a call is pending.
	 */
	private class DelayedPropertyChangeListener implements PropertyChangeListener, ActionListener {

		/**
		 * A Swing Timer fires on the event dispatch thread, so the reset started by
		 * actionPerformed runs there.
		 */
		private final Timer timer = new Timer(ERROR_CALCULATION_DELAY, this);
		/**
		 * Only the latest event is kept, and reset does not read it.
		 */
		private PropertyChangeEvent pendingEvt;

		private DelayedPropertyChangeListener() {
			// Each event restarts the delay, so a burst of events gives a single call.
			timer.setRepeats(false);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			pendingEvt = evt;
			timer.restart();
		}

		public boolean isPending() {
			// True from the first event until the timer fires; callers use it to avoid restarting
			// a delay already under way.
			return timer.isRunning();
		}

		public void actionPerformed(ActionEvent e) {
			delayedPropertyChange(pendingEvt);
		}

		public void delayedPropertyChange(PropertyChangeEvent evt) {
			// Tree changes and their events belong on the event dispatch thread, so other callers
			// get the reset queued there.
			if (SwingUtilities.isEventDispatchThread()) {
				reset();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						reset();
					}
				});
			}
		}

	}

	/**
	 * On the first change from a watched bean, drops all registrations at once so later events
	 * from the same beans in this cycle do not arrive, then starts the delay unless one is already
	 * running.
	 */
	private class ClearPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			clearAllListeners();
			if (!listener.isPending()) {
				listener.propertyChange(evt);
			}
		}

	}

	/**
	 * Takes effect at the next setRootObject call.
	 */
	public boolean isBuildErrorTreeImmediately() {
		return buildErrorTreeImmediately;
	}

	public void setBuildErrorTreeImmediately(boolean buildErrorTreeImmediately) {
		this.buildErrorTreeImmediately = buildErrorTreeImmediately;
	}

}
