/*
 * Builds two lists of Swing tree nodes as a SwingWorker task: one for formula errors of the
 * objects of interest, one for validator messages at warning level. It then hands them to an
 * ErrorTreeModel. doInBackground runs rebuildErrors and then rebuildValidation, which fill two
 * private root nodes; addValueModel, addError and addProperties call one another to walk each
 * value model's errors or source properties down to the leaf properties. Value models already
 * visited are reused through foundNodes, and every property passes the error filters and the
 * optional situation and spec restriction. Result also gathers each value model and validator
 * touched, so the caller can listen for their changes.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.formula.error.CalculationFormulaError;
import com.jalveria.mrw.pace.formula.error.CombinedValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.DivByZeroFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.PropertyFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.util.Comparison;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.ComparisonTreeNode;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.ComponentMetaDataFactory;
import com.jalveria.mrw.pace.gui.util.GuiVariableMapUtils;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;
import com.jidesoft.utils.SwingWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringUtils;

public class ErrorTreeModelTreeBuilderTask extends SwingWorker<ErrorTreeModelTreeBuilderTask.Result, Void> {

    /**
     * Receives the finished Result in done or doInForeground, and is handed to every error node
     * built here.
     */
    private final ErrorTreeModel treeModel;
    /**
     * Copied into a new HashSet, so the build iterates its own snapshot of the caller's set.
     */
    private final Set<Validator> validators;
    /**
     * Copied into a TreeMap, so the objects are processed in key order.
     */
    private final Map<String, Object> errorsObjectsOfInterest;
    private final GuiSelection<?> rootObject;
    private final ErrorTreeModel.ErrorRendering errorRendering;
    private final List<? extends AbstractErrorFilter> errorFilters;
    private final ComponentMetaData componentMetaData;
    /**
     * Created once per task and returned by doInBackground; the listening sets fill up while the
     * tree is built.
     */
    private final Result result;
    /**
     * Private root for error nodes; tests of parentNode == errorNode mark a node as top level,
     * where HIDETOPLEVEL and SKIPLEVEL filters take effect.
     */
    private final DefaultMutableTreeNode errorNode;
    /**
     * Private root collecting the WARNING pass of each validator.
     */
    private final DefaultMutableTreeNode validationNode;
    /**
     * Simple class names that the filters allow for the tab object; rebuildErrors drops every
     * object whose class is not listed, so when no prefix exists every object is dropped.
     */
    private final Set<String> visibleClassNames;
    /**
     * Filter key prefix for the tab: "list.<simple list class name>." in list mode, "<simple root
     * object class name>." otherwise, and null when there is neither.
     */
    private final String tabObjectFilterPrefix;
    private final SituationType restrictSituationType;
    private final SpecType restrictSpecType;
    private final Object parentObject;
    private final Class<?> listClass;
    /**
     * Sections already built per value model; a value model reached again has its nodes copied
     * under the new parent instead of being walked again.
     */
    private final Map<ValueModel, ErrorTreeSection> foundNodes;
    private final boolean isList;

    /**
     * Copies the collections it is given and works out the filter prefix and visible class names
     * at once, so later changes to the filters do not affect a running build. In list mode
     * listClass must be non-null; otherwise rootObject must be non-null for the error pass.
     */
    public ErrorTreeModelTreeBuilderTask(
        ErrorTreeModel model,
        Set<Validator> validators,
        Map<String, Object> errorsObjectsOfInterest,
        GuiSelection<?> rootObject,
        ErrorTreeModel.ErrorRendering errorRendering,
        List<? extends AbstractErrorFilter> errorFilters,
        SituationType restrictSituationType,
        SpecType restrictSpecType,
        Object parentObject,
        Class<?> listClass,
        boolean isList) {
        this.treeModel = model;
        // A null rootObject passes a null root file to the GUI data lookup.
        this.componentMetaData = ComponentMetaDataFactory.getInstance().newInstance(FileGuiDataFactory.getInstance().get(
            rootObject == null ? null : rootObject.getRootFile()), null);
        this.errorNode = new DefaultMutableTreeNode();
        this.validationNode = new DefaultMutableTreeNode();
        this.result = new Result();
        this.validators = new HashSet<Validator>(validators);
        this.errorsObjectsOfInterest = new TreeMap<String, Object>(errorsObjectsOfInterest);
        this.rootObject = rootObject;
        this.errorRendering = errorRendering;
        this.errorFilters = new ArrayList<AbstractErrorFilter>(errorFilters);
        this.restrictSituationType = restrictSituationType;
        this.restrictSpecType = restrictSpecType;
        this.parentObject = parentObject;
        this.listClass = listClass;
        this.isList = isList;
        this.foundNodes = new HashMap<ValueModel, ErrorTreeSection>();
        this.visibleClassNames = new TreeSet<String>();
        // List mode takes precedence over rootObject; with a list class named Foo the prefix is
        // "list.Foo.".
        if (isList) {
            this.tabObjectFilterPrefix = "list." + listClass.getSimpleName() + ".";
        } else if (rootObject != null) {
            this.tabObjectFilterPrefix = rootObject.getObject().getClass().getSimpleName() + ".";
        } else {
            this.tabObjectFilterPrefix = null;
        }
        // Each filter adds the class names it shows for this prefix; the set stays empty when the
        // prefix is null.
        if (tabObjectFilterPrefix != null) {
            for (AbstractErrorFilter filter : errorFilters) {
                visibleClassNames.addAll(filter.getVisibleClassNamesForTabObject(tabObjectFilterPrefix));
            }
        }
        Log.debug(this, "Visible class names : " + visibleClassNames);
    }

    /**
     * Errors are built before validation, both under errorNode, so validator errors follow formula
     * errors. Only the children of the two private roots are returned; a cancelled task returns
     * null instead of a partial tree.
     */
    @Override
    protected Result doInBackground() throws Exception {
        rebuildErrors();
        rebuildValidation();
        if (!isCancelled()) {
            // Children are copied into lists; they still keep the private roots as their parent.
            List<DefaultMutableTreeNode> errorNodes = new ArrayList<DefaultMutableTreeNode>(errorNode.getChildCount());
            for (Enumeration childEnum = errorNode.children(); childEnum.hasMoreElements();) {
                errorNodes.add((DefaultMutableTreeNode)childEnum.nextElement());
            }
            List<DefaultMutableTreeNode> validationNodes = new ArrayList<DefaultMutableTreeNode>(validationNode.getChildCount());
            for (Enumeration childEnum = validationNode.children(); childEnum.hasMoreElements();) {
                validationNodes.add((DefaultMutableTreeNode)childEnum.nextElement());
            }
            result.setErrorNodes(errorNodes);
            result.setValidationNodes(validationNodes);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Runs the same build on the calling thread and passes the result straight to the model; any
     * exception is only printed, so the model is left unchanged in that case.
     */
    public void doInForeground() {
        try {
            final Result result = doInBackground();
            treeModel.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled task clears the model with null; a build that failed in the background is
     * rethrown wrapped in a RuntimeException.
     */
    @Override
    protected void done() {
        try {
            if (isCancelled()) {
                treeModel.setResult(null);
            } else {
                treeModel.setResult(get());
            }
        } catch (final InterruptedException e) {
            throw new RuntimeException(e);
        } catch (final ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only non-null objects whose simple class name is visible for the tab, then adds their
     * value models under errorNode.
     */
    private void rebuildErrors() {
        TreeMap<String, Object> filteredErrorObjectsOfInterest = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> errorObjectOfInterest : errorsObjectsOfInterest.entrySet()) {
            if (errorObjectOfInterest.getValue() == null) {
                continue;
            }
            String simpleClassName = errorObjectOfInterest.getValue().getClass().getSimpleName();
            if (visibleClassNames.contains(simpleClassName)) {
                filteredErrorObjectsOfInterest.put(errorObjectOfInterest.getKey(), errorObjectOfInterest.getValue());
            } else {
                Log.debug(this, "Not handling " + simpleClassName);
            }
        }
        // Value models from the call with false are only registered for listening and never walked
        // into the tree.
        TreeMap<String, ValueModel> rootValueModels = new TreeMap<String, ValueModel>(FactoryUtil.getValueApplicatorFactory()
            .getValueModelsFor(filteredErrorObjectsOfInterest, false));
        for (Map.Entry<String, ValueModel> entry : rootValueModels.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            result.listeningValueModels.add(entry.getValue());
        }
        // Only these value models, from the call with true, are turned into nodes; each key
        // becomes the property name on the parent object in list mode or on the root object
        // otherwise.
        Map<String, ValueModel> valueModels = FactoryUtil.getValueApplicatorFactory().getValueModelsFor(filteredErrorObjectsOfInterest, true);
        for (Map.Entry<String, ValueModel> entry : valueModels.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            addValueModel(new PropertyDescriptor(isList ? parentObject : rootObject.getObject(), entry.getKey()), entry.getValue(), errorNode);
        }
    }

    /**
     * Each validator is processed twice: once for ERROR messages under errorNode and once for
     * WARNING messages under validationNode.
     */
    private void rebuildValidation() {
        if (validators == null) {
            return;
        }
        for (Validator validator : validators) {
            ValidationValueModel valueModel;
            String validatedPropertyName;
            // Reads the value model and property name under the validator's lock so both come from
            // the same state; validators without a value model are skipped and not listened to.
            synchronized (validator) {
                valueModel = validator.getValueModel();
                if (valueModel == null) {
                    continue;
                }
                validatedPropertyName = validator.getValidatedPropertyName();
            }
            CalculationSourceObject source = valueModel.getSource();
            result.listeningValidators.add(validator);
            // A null property name becomes "", which makes addValidator hang messages directly on
            // the root instead of on a property node.
            addValidator(new PropertyDescriptor(source, validatedPropertyName != null ? validatedPropertyName : ""), validator, errorNode, valueModel,
                ValidationMessageType.ERROR);
            addValidator(new PropertyDescriptor(source, validatedPropertyName != null ? validatedPropertyName : ""), validator, validationNode, valueModel,
                ValidationMessageType.WARNING);
        }

    }

    /**
     * Returns an existing child equal to node, or adds node and returns it; callers compare the
     * return value with node to learn whether it was new. The scan is linear in the parent's child
     * count.
     */
    private DefaultMutableTreeNode addUniqueNode(DefaultMutableTreeNode parentNode, DefaultMutableTreeNode node) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            TreeNode child = parentNode.getChildAt(i);
            if (child.equals(node)) {
                return (DefaultMutableTreeNode)child;
            }
        }
        parentNode.add(node);
        return node;
    }

    /**
     * Starts a walk at the top with no parent error and an empty set of ancestor descriptors.
     */
    private ErrorTreeSection addValueModel(PropertyDescriptor rootDescriptor, ValueModel valueModel, DefaultMutableTreeNode parentNode) {
        return addValueModel(rootDescriptor, rootDescriptor, valueModel, parentNode, null, new HashSet<PropertyDescriptor>());
    }

    /**
     * Returns the section of nodes made for this value model, or EMPTY when nothing is shown.
     * parents holds the descriptors on the current path, which addProperties uses to detect
     * cycles.
     */
    private ErrorTreeSection addValueModel(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, ValueModel valueModel,
        DefaultMutableTreeNode parentNode, FormulaError parentError, Set<PropertyDescriptor> parents) {
        // Returning EMPTY on cancellation lets deep recursion unwind quickly.
        if (isCancelled()) {
            return ErrorTreeSection.EMPTY;
        }
        descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(descriptor);
        AbstractErrorFilter.Type filter = isVisible(descriptor, valueModel.getVariables());
        Object propertyValue = descriptor.getPropertyValue();
        Collection<FormulaError> errors = valueModel.getErrors();
        boolean hasErrors = errors.size() > 0;
        // A value model with no errors and a non-null value is only shown when reached through a
        // parent error other than NullValueFormulaError.
        boolean valueModelIsOkAndNotNull = !hasErrors && propertyValue != null;
        if (filter == AbstractErrorFilter.Type.HIDE) {
            return ErrorTreeSection.EMPTY;
        }
        if (valueModelIsOkAndNotNull && (parentError == null || parentError instanceof NullValueFormulaError)) {
            return ErrorTreeSection.EMPTY;
        }
        // HIDETOPLEVEL hides the property only as a direct child of errorNode; deeper down it is
        // still walked.
        if (filter == AbstractErrorFilter.Type.HIDETOPLEVEL && parentNode == errorNode) {
            return ErrorTreeSection.EMPTY;
        }
        if (ErrorTreeModel.ErrorRendering.SIMPLIFIED.equals(errorRendering) && filter == AbstractErrorFilter.Type.SKIPLEVEL && parentNode == errorNode) {
            return ErrorTreeSection.EMPTY;
        } else {
            // Reuse keeps shared value models from being walked again, and with parents it bounds
            // the recursion.
            ErrorTreeSection section = foundNodes.get(valueModel);
            if (section != null) {
                return duplicateTreeNodes(section, parentNode);
            }
            section = new ErrorTreeSection(null, null);
            parents.add(descriptor);
            // True for a top-level property without errors that would be shown only because its
            // value is null; such a node is dropped below if it gets no children.
            boolean onlyShownBecauseIsNull = parentError == null && !hasErrors && propertyValue == null;
            boolean nodeAdded = false;
            result.listeningValueModels.add(valueModel);
            DefaultMutableTreeNode node = null;
            // Without its own node, the errors and properties of this value model attach straight
            // to parentNode, which flattens SKIPLEVEL entries and every level below the top in
            // simplified rendering.
            if (!filter.isMoreRestrictive(AbstractErrorFilter.Type.HIDETOPLEVEL)
                && (!ErrorTreeModel.ErrorRendering.SIMPLIFIED.equals(errorRendering) || parentNode == errorNode)) {
                node = new ObjectPropertyTreeNode(
                    new GuiSelection<PropertyDescriptor>(
                        rootDescriptor,
                        VariableMapUtils.convertToValidVariableMap(valueModel.getVariables()),
                        rootObject.getRootFile()),
                    descriptor, hasErrors, parentError, componentMetaData);
                // An equal node already under the parent is reused, and then it does not count as
                // added, so the null-only pruning below never removes it.
                DefaultMutableTreeNode newNode = addUniqueNode(parentNode, node);
                if (newNode == node) {
                    nodeAdded = true;
                } else {
                    node = newNode;
                }
                section = new ErrorTreeSection(node, node);
            } else {
                node = parentNode;
            }
            if (errors.size() > 0) {
                // The section starts at the first non-empty result; division-by-zero errors are
                // left out when the property is SKIPLEVEL.
                for (FormulaError error : errors) {
                    if (error instanceof DivByZeroFormulaError && filter == AbstractErrorFilter.Type.SKIPLEVEL) {
                        continue;
                    }
                    ErrorTreeSection addedSection = addError(rootDescriptor, descriptor, valueModel, error, node, parents);
                    if (section.isEmpty()) {
                        section = addedSection;
                    }
                }
            } else {
                Set<String> sourcePropertyNames = valueModel.getSourcePropertyNames();
                // More than 10 source properties are reduced by removing cycles from their paths;
                // for example 11 names where two reduce to the same path leave 10.
                if (sourcePropertyNames.size() > 10) {
                    sourcePropertyNames = simplyfiedProperties(valueModel.getSource(), sourcePropertyNames);
                }
                ErrorTreeSection addedSection = addProperties(rootDescriptor, descriptor, valueModel, node, sourcePropertyNames, null, parents);
                if (section.isEmpty()) {
                    section = addedSection;
                }
            }
            // Removes a node added only for a null value that got no children, so a plain null
            // property does not appear at the top.
            if (onlyShownBecauseIsNull && nodeAdded && node.getChildCount() == 0) {
                node.removeFromParent();
                nodeAdded = false;
                section = ErrorTreeSection.EMPTY;
            }
            // An empty top-level result is not stored, so a later visit to the same value model
            // computes it again.
            if (!section.isEmpty() || parentNode != errorNode) {
                foundNodes.put(valueModel, section);
            }
            return section;
        }
    }

    /**
     * Copies the nodes of an existing section under parent and returns a section of the copies. If
     * any node of the section already hangs under parent, the original section is returned
     * unchanged.
     */
    private ErrorTreeSection duplicateTreeNodes(ErrorTreeSection nodes, DefaultMutableTreeNode parent) {
        ErrorTreeSection duplicateSection = new ErrorTreeSection(null, null);
        for (DefaultMutableTreeNode node : nodes) {
            if (node.getParent() == parent) {
                return nodes;
            }
            // Only DuplicatableErrorNode instances are copied; other nodes are left out of the new
            // section.
            if (node instanceof DuplicatableErrorNode) {
                DefaultMutableTreeNode duplicate = ((DuplicatableErrorNode)node).duplicate();
                DefaultMutableTreeNode added = addUniqueNode(parent, duplicate);
                duplicateSection.moveLastTo(added);
                // Children are copied recursively only into a freshly added copy, using the range
                // from first to last child; a reused equal node keeps its own children.
                if (added == duplicate && node.getChildCount() > 0) {
                    duplicateTreeNodes(new ErrorTreeSection((DefaultMutableTreeNode)node.getFirstChild(), (DefaultMutableTreeNode)node.getLastChild()),
                        duplicate);
                }
            }
        }
        return duplicateSection;
    }

    /**
     * Builds a sorted set of paths with cycles removed, so names that reduce to the same path
     * merge into one entry.
     */
    private static Set<String> simplyfiedProperties(Object rootObject, Set<String> sourcePropertiesNames) {
        Set<String> simplyfied = new TreeSet<String>();
        for (String propertyName : sourcePropertiesNames) {
            PropertyDescriptor descriptor = new PropertyDescriptor(rootObject, propertyName);
            simplyfied.add(descriptor.removeCycles().getPropertyName());
        }
        return simplyfied;
    }

    /**
     * Takes the second element of simplify(1), or null when simplify gives nothing;
     * getSourceValueModel retries with it.
     */
    private static PropertyDescriptor simplifyDescriptor1Level(PropertyDescriptor descriptor) {
        PropertyDescriptor[] simplify = descriptor.simplify(1);
        return simplify == null ? null : simplify[1];
    }

    /**
     * Turns each source property into a descriptor joined onto rootDescriptor, finds its value
     * model and walks it, or adds a leaf property node when none is found. Returns the combined
     * section of everything added.
     */
    private ErrorTreeSection addProperties(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, ValueModel valueModel,
        DefaultMutableTreeNode node, Set<String> sourcePropertyNames, FormulaError parentError, Set<PropertyDescriptor> parents) {
        Set<String> simplifiedSourceProperties = joinMonthlies(sourcePropertyNames);
        ErrorTreeSection section = new ErrorTreeSection(null, null);
        for (String propertyName : simplifiedSourceProperties) {
            if (propertyName == null) {
                Log.error(this, "a property with name null in " + valueModel);
                continue;
            }
            PropertyDescriptor childProperty = new PropertyDescriptor(valueModel.getSource(), propertyName);
            if (rootDescriptor == null) {
                Log.error(this, "rootDescriptor null");
            } else if (rootDescriptor.join(childProperty) == null) {
                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "rootDescriptorjoin null root= " + rootDescriptor + " child " + childProperty);
                }
                continue;
            }
            PropertyDescriptor newRootDescriptor = rootDescriptor.join(childProperty).removeCycles();
            PropertyDescriptor newDescriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(newRootDescriptor);
            // A cycle stops the whole loop, so the remaining properties are not added.
            if (parents.contains(newDescriptor)) {
                Log.error(this, "Found Cycle (error depending on itself : " + newDescriptor + " Parents " + parents);
                return section;
            }
            // Value model lookup goes in order: the bare child property, the joined path when it
            // has more than one level, the child through each object owning its object, and the
            // joined property through each object owning the joined object. The first hit wins and
            // replaces the root descriptor with the path that found it.
            ValueModel childVm = getSourceValueModel(childProperty);
            if (childVm == null && newRootDescriptor.getLevels() > 1) {
                childVm = getSourceValueModel(newRootDescriptor);
            }
            // Look for the value model through the objects owning the child property
            if (childVm == null) {
                Set<PropertyDescriptor> parentObjects = FactoryUtil.getValueApplicatorFactory().getParentObjectsFor(childProperty.getObject());
                if (parentObjects != null) {
                    for (PropertyDescriptor parentObject : parentObjects) {
                        PropertyDescriptor parentDescriptor = parentObject.getDescriptorForChild(childProperty.getPropertyName());
                        childVm = getSourceValueModel(parentDescriptor);
                        if (childVm != null) {
                            newRootDescriptor = parentDescriptor;
                            newDescriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(newRootDescriptor);
                            break;
                        }
                    }
                }
            }
            if (childVm == null) {
                Set<PropertyDescriptor> parentObjects = FactoryUtil.getValueApplicatorFactory().getParentObjectsFor(newRootDescriptor.getObject());
                if (parentObjects != null) {
                    for (PropertyDescriptor parentObject : parentObjects) {
                        PropertyDescriptor parentDescriptor = parentObject.getDescriptorForChild(newRootDescriptor.getPropertyName());
                        childVm = getSourceValueModel(parentDescriptor);
                        if (childVm != null) {
                            newRootDescriptor = parentDescriptor;
                            newDescriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(newRootDescriptor);
                            break;
                        }
                    }
                }
            }
            if (childVm != null) {
                // The descriptor stays in parents only during the recursive call, so siblings are
                // not taken for ancestors of one another.
                parents.add(newDescriptor);
                section.addErrorTreeSection(addValueModel(newRootDescriptor, newDescriptor, childVm, node, parentError, parents));
                parents.remove(newDescriptor);
            } else {
                // No value model found: a leaf node may be added, which addProperty decides and
                // may refuse with null.
                DefaultMutableTreeNode propertyNode = addProperty(newRootDescriptor, newDescriptor, node, parentError,
                    VariableMapUtils.convertToValidVariableMap(valueModel.getVariables()));
                if (propertyNode != null) {
                    section.moveLastTo(propertyNode);
                }
            }
        }
        return section;
    }

    // Keeps only one property per monthly series when there are many source properties
    private Set<String> joinMonthlies(Set<String> sourcePropertyNames) {
        // Fewer than 12 names are returned as the same set instance.
        if (sourcePropertyNames.size() < 12) {
            return sourcePropertyNames;
        }
        Set<String> addMontlyProperties = new HashSet<String>();
        Set<String> resultSourcePropertyNames = new HashSet<String>();
        for (String sourceProperty : sourcePropertyNames) {
            if (sourceProperty.contains(".monthly")) {
                // Keeps the first name seen per stripped series; for example ".monthlyCost[3]" and
                // ".monthlyCost[7]" both strip to ".monthlyCost[]" and only one remains. The input
                // set's order decides which one.
                if (addMontlyProperties.add(removeMonthInfo(sourceProperty))) {
                    resultSourcePropertyNames.add(sourceProperty);
                }
            } else {
                resultSourcePropertyNames.add(sourceProperty);
            }
        }
        return resultSourcePropertyNames;
    }

    // Strips the index between brackets after a monthly property name
    protected static String removeMonthInfo(String sourceProperty) {
        // Each dot-monthly name followed by an opening bracket loses everything up to the next
        // closing bracket, for example "a.monthlyCost(5).b" becomes "a.monthlyCost().b".
        return sourceProperty.replaceAll("\\.(monthly\\w*)([\\(\\[])[^\\)\\]]*([\\)\\]])", "\\.$1$2$3");
    }

    /**
     * Adds a leaf node for a property with no value model. It is shown only when the filter is
     * VISIBLE or is HIDETOPLEVEL below the top level, and only under a division-by-zero error or
     * when the node's value is null; otherwise null is returned.
     */
    private DefaultMutableTreeNode addProperty(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, DefaultMutableTreeNode parentNode,
        FormulaError parentError, VariableMap currentVariableMap) {
        descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(descriptor);
        AbstractErrorFilter.Type filter = isVisible(descriptor, currentVariableMap);
        if (filter.equals(AbstractErrorFilter.Type.VISIBLE) || filter.equals(AbstractErrorFilter.Type.HIDETOPLEVEL) && parentNode != errorNode) {
            ObjectPropertyTreeNode node = new ObjectPropertyTreeNode(
                new GuiSelection<PropertyDescriptor>(
                    rootDescriptor,
                    rootObject.getVariableMap(),
                    rootObject.getRootFile()),
                descriptor, false, parentError, componentMetaData);
            if (parentError instanceof DivByZeroFormulaError || node.getValue() == null) {
                return addUniqueNode(parentNode, node);
            }
        }
        return null;
    }

    private ErrorTreeSection addError(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, ValueModel valueModel, FormulaError error,
        DefaultMutableTreeNode parentNode, Set<PropertyDescriptor> parents) {
        // A property error that lists no properties adds nothing.
        if (error instanceof PropertyFormulaError && ((PropertyFormulaError)error).getErrorProperties() == null) {
            return ErrorTreeSection.EMPTY;
        }
        ErrorTreeSection section = null;
        DefaultMutableTreeNode node = null;
        // NullValueFormulaError gets no node of its own; its null properties hang directly on the
        // parent property node.
        if (!(error instanceof NullValueFormulaError)) {
            node = new FormulaErrorTreeNode(
                treeModel, valueModel, new GuiSelection<FormulaError>(
                    error, VariableMapUtils.convertToValidVariableMap(valueModel.getVariables()), rootObject.getRootFile()));
            node = addUniqueNode(parentNode, node);
        } else {
            node = parentNode;
        }
        Set<String> nullProperties = null;
        if (error instanceof PropertyFormulaError) {
            nullProperties = ((PropertyFormulaError)error).getErrorProperties();
            if (error instanceof DivByZeroFormulaError) {
                if (Log.isDebugEnabled(this)) {
                    Log.debug(this, "error is div by zero : " + error);
                }
            } else {
                // Property errors of the calculation kind other than division by zero add no
                // children and return EMPTY.
                if (error instanceof CalculationFormulaError) {
                    if (Log.isInfoEnabled(this)) {
                        Log.info(
                            this,
                            "Error is a calculation formula error and not a div by zero. Should be also caught by a validation. "
                                + error);
                    }
                    return ErrorTreeSection.EMPTY;
                }
            }
        }
        // Only property errors have properties to expand; other errors keep their node without
        // children.
        if (nullProperties != null) {
            section = addProperties(rootDescriptor, descriptor, valueModel, node, nullProperties, error, parents);
        } else {
            section = ErrorTreeSection.EMPTY;
        }
        // A division-by-zero node that gained no property children is removed again and counts as
        // empty.
        if (error instanceof DivByZeroFormulaError && node.getChildCount() == 0) {
            ((DefaultMutableTreeNode)node.getParent()).remove(node);
            return ErrorTreeSection.EMPTY;
        }
        // When the error has its own node, the section is that node; otherwise it is whatever the
        // property walk added.
        if (node != parentNode) {
            return new ErrorTreeSection(node, node);
        }
        return section;
    }

    /**
     * Tries a direct lookup, then strips one level with simplify and tries again, until a value
     * model is found or simplify gives null.
     */
    private ValueModel getSourceValueModel(PropertyDescriptor descriptor) {
        ValueModel valueModel = FactoryUtil.getValueApplicatorFactory().getValueModelFor(descriptor.getObject(), descriptor.getPropertyName(), true);
        if (valueModel != null) {
            return valueModel;
        }
        PropertyDescriptor simpleDescriptor = simplifyDescriptor1Level(descriptor);
        if (simpleDescriptor == null) {
            return null;
        }
        return getSourceValueModel(simpleDescriptor);
    }

    /**
     * Filters that do not know the property fall back to HIDETOPLEVEL, hiding it only at the top.
     */
    private AbstractErrorFilter.Type isVisible(PropertyDescriptor descriptor, VariableMap currentVariableMap) {
        return isVisible(descriptor, AbstractErrorFilter.Type.HIDETOPLEVEL, currentVariableMap);
    }

    /**
     * Takes the most restrictive answer of all filters and stops early at HIDE. A VISIBLE answer
     * may still become HIDETOPLEVEL through the situation or spec restriction.
     */
    private AbstractErrorFilter.Type isVisible(PropertyDescriptor descriptor, AbstractErrorFilter.Type defaultValue, VariableMap currentVariableMap) {
        String propertyName = convertPropertyToFilterName(descriptor);
        AbstractErrorFilter.Type filter = AbstractErrorFilter.Type.VISIBLE;
        for (AbstractErrorFilter errorFilter : errorFilters) {
            AbstractErrorFilter.Type newFilter = errorFilter.isVisible(propertyName, defaultValue);
            if (newFilter.isMoreRestrictive(filter)) {
                filter = newFilter;
            }
            if (filter == AbstractErrorFilter.Type.HIDE) {
                break;
            }
        }
        if (Log.isDebugEnabled(this)) {
            Log.debug(this, "Checking filter for property " + propertyName + " is " + filter);
        }
        if (filter == AbstractErrorFilter.Type.VISIBLE && (restrictSituationType != null || restrictSpecType != null)) {
            VariableMap improvedVariableMap = GuiVariableMapUtils.getInstance().improveVariableMap(currentVariableMap, descriptor);
            SituationType currentSituationType = VariableMapUtils.getSituationType(improvedVariableMap);
            SpecType currentSpecType = VariableMapUtils.getSpecType(improvedVariableMap);
            // The situation check applies only when the property has no spec type or
            // CURRENT_STATE; a property whose situation differs from a set restriction is hidden
            // at the top level.
            if ((currentSpecType == null || currentSpecType == SpecType.CURRENT_STATE)
                && currentSituationType != null
                && restrictSituationType != null
                && currentSituationType != restrictSituationType) {
                if (Log.isDebugEnabled(this)) {
                    Log.debug(
                        this,
                        "Hiding " +
                            descriptor + ": Situation type of property " + currentSituationType + " doesn't match restricting SituationType "
                            + restrictSituationType);
                }
                return AbstractErrorFilter.Type.HIDETOPLEVEL;
            } else if (currentSpecType != null && restrictSpecType != null && currentSpecType != restrictSpecType) {
                if (Log.isDebugEnabled(this)) {
                    Log.debug(
                        this,
                        "Hiding " + descriptor + ": Spec type of property " + currentSpecType + " doesn't match restricting SpecType "
                            + restrictSpecType);
                }
                return AbstractErrorFilter.Type.HIDETOPLEVEL;
            }
        }
        return filter;
    }

    /**
     * Builds the filter key "list.<list class>.<owner class>.<property>" in list mode or "<root
     * class>.<owner class>.<property>" otherwise, from the simplified descriptor.
     */
    private synchronized String convertPropertyToFilterName(PropertyDescriptor descriptor) {
        PropertyDescriptor simplyfiedDescriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(descriptor);
        if (isList) {
            return ResourceUtil.convertToFieldName("list." + listClass.getSimpleName() + "." + simplyfiedDescriptor.getObject().getClass().getSimpleName() + "."
                + simplyfiedDescriptor.getPropertyName());
        } else {
            return ResourceUtil.convertToFieldName(rootObject.getObject().getClass().getSimpleName() + "." + simplyfiedDescriptor.getObject().getClass().getSimpleName()
                + "." + simplyfiedDescriptor.getPropertyName());
        }
    }

    /**
     * Starts the validator walk with the root descriptor also as the current descriptor.
     */
    private void addValidator(PropertyDescriptor rootDescriptor, Validator validator, DefaultMutableTreeNode parentNode, ValueModel validatorValueModel,
        ValidationMessageType validationMessageType) {
        addValidator(rootDescriptor, rootDescriptor, validator, parentNode, validatorValueModel, validationMessageType);
    }

    private void addValidator(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, Validator validator, DefaultMutableTreeNode parentNode,
        ValueModel validatorValueModel, ValidationMessageType validationMessageType) {
        if (isCancelled()) {
            return;
        }
        descriptor = ErrorPropertySimplifier.instance().simplifyDescriptor(descriptor);
        DefaultMutableTreeNode node = null;
        // Filters that do not know the property default to VISIBLE here, unlike in the error walk.
        AbstractErrorFilter.Type filter = isVisible(descriptor, AbstractErrorFilter.Type.VISIBLE, validatorValueModel.getVariables());
        // HIDETOPLEVEL passes only below both roots; since the shown calls always pass one of the
        // roots, only VISIBLE properties get through.
        if (!filter.equals(AbstractErrorFilter.Type.VISIBLE)
            && (!filter.equals(AbstractErrorFilter.Type.HIDETOPLEVEL) || parentNode == validationNode || parentNode == errorNode)) {
            return;
        }
        Collection<FormulaError> errors = validatorValueModel.getErrors();
        // Nodes are added only for a failing validator that has at least one error of this pass's
        // message type.
        if (!validator.isValidationOk() && hasErrorsOfMessageType(errors, validationMessageType)) {
            result.listeningValidators.add(validator);
            // Messages go under a new property node when a property name exists, otherwise
            // directly under the root; this node is added without the duplicate check.
            if (!StringUtils.isEmpty(descriptor.getPropertyName())) {
                node = new ValidationObjectPropertyTreeNode(new GuiSelection<PropertyDescriptor>(
                    rootDescriptor,
                    VariableMapUtils.convertToValidVariableMap(validatorValueModel.getVariables()),
                    rootObject.getRootFile()), descriptor, componentMetaData);
                parentNode.add(node);
            } else {
                node = parentNode;
            }
            for (FormulaError error : errors) {
                if (error instanceof ValidationFormulaError && validationMessageType.equals(((ValidationFormulaError)error).getMessageType())) {
                    addValidateFormulaError(rootDescriptor, descriptor, validator, validatorValueModel, (ValidationFormulaError)error, node);
                } else if (error instanceof CombinedValidationFormulaError
                    && validationMessageType.equals(((CombinedValidationFormulaError)error).getMessageType())) {
                    addCombinedValidateFormulaError(rootDescriptor, descriptor, validator, validatorValueModel, (CombinedValidationFormulaError)error, node);
                } else if (!(error instanceof ValidationFormulaError) && !(error instanceof CombinedValidationFormulaError)
                    && ValidationMessageType.ERROR.equals(validationMessageType)) {
                    addError(rootDescriptor, descriptor, validatorValueModel, error, node, new HashSet<PropertyDescriptor>());
                }
            }
        }
    }

    /**
     * Every error that is neither kind of validation error counts as an ERROR message.
     */
    private boolean hasErrorsOfMessageType(Collection<FormulaError> errors, ValidationMessageType messageType) {
        for (FormulaError error : errors) {
            if (error instanceof ValidationFormulaError) {
                if (messageType.equals(((ValidationFormulaError)error).getMessageType())) {
                    return true;
                }
            } else if (error instanceof CombinedValidationFormulaError) {
                if (messageType.equals(((CombinedValidationFormulaError)error).getMessageType())) {
                    return true;
                }
            } else if (ValidationMessageType.ERROR.equals(messageType)) {
                return true;
            }
        }
        return false;
    }

    private void addValidateFormulaError(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, Validator validator,
        ValueModel validatorValueModel, ValidationFormulaError error, DefaultMutableTreeNode parentNode) {
        // The variable map is improved with the descriptor before conversion, unlike the combined
        // case below.
        DefaultMutableTreeNode node = new ValidationFormulaErrorTreeNode(treeModel, new GuiSelection<Validator>(
            validator,
            VariableMapUtils.convertToValidVariableMap(GuiVariableMapUtils.getInstance().improveVariableMap(validatorValueModel.getVariables(), descriptor)),
            rootObject.getRootFile()), error, rootDescriptor, componentMetaData);
        parentNode.add(node);
    }

    private void addCombinedValidateFormulaError(PropertyDescriptor rootDescriptor, PropertyDescriptor descriptor, Validator validator,
        ValueModel validatorValueModel, CombinedValidationFormulaError error, DefaultMutableTreeNode parentNode) {
        DefaultMutableTreeNode node = null;
        VariableMap variableMap = VariableMapUtils.convertToValidVariableMap(validatorValueModel.getVariables());
        node =
            new CombinedValidationFormulaErrorTreeNode(treeModel,
                new GuiSelection<Validator>(validator, variableMap, rootObject.getRootFile()),
                error,
                rootDescriptor);
        // Adds one comparison child per comparison, with its property path resolved as a child of
        // the root descriptor.
        for (Comparison comparison : error.getComparisons()) {
            PropertyDescriptor comparisonProperty = rootDescriptor.getDescriptorForChild(comparison.getValidatedPropertyName());
            node.add(new ComparisonTreeNode(treeModel, validator, new GuiSelection<Comparison>(comparison, variableMap, rootObject.getRootFile()),
                comparisonProperty, ErrorPropertySimplifier.instance().simplifyDescriptor(comparisonProperty), componentMetaData));
        }
        parentNode.add(node);
    }

    /**
     * Carries the built nodes and the sets of value models and validators to listen to; only the
     * task can fill it, since its constructor and setters are private.
     */
    public static final class Result {
        private List<DefaultMutableTreeNode> errorNodes;
        private List<DefaultMutableTreeNode> validationNodes;
        private Set<ValueModel> listeningValueModels = new HashSet<ValueModel>();
        private Set<Validator> listeningValidators = new HashSet<Validator>();

        private Result() {
        }

        /**
         * Null until a build finishes without being cancelled.
         */
        public List<DefaultMutableTreeNode> getErrorNodes() {
            return errorNodes;
        }

        private void setErrorNodes(List<DefaultMutableTreeNode> errorNodes) {
            this.errorNodes = errorNodes;
        }

        public List<DefaultMutableTreeNode> getValidationNodes() {
            return validationNodes;
        }

        private void setValidationNodes(List<DefaultMutableTreeNode> validationNodes) {
            this.validationNodes = validationNodes;
        }

        public Set<ValueModel> getListeningValueModels() {
            return listeningValueModels;
        }

        public Set<Validator> getListeningValidators() {
            return listeningValidators;
        }
    }

}
