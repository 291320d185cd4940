/*
 * Base Swing panel for tabs that show one selected object: it holds the selection, builds a
 * presentation model for it, lays out labelled fields on a JGoodies DefaultFormBuilder and
 * releases resources when the tab closes. A tab receives its selection through setUserObject, and
 * setup then creates the presentation model when the object is a JavaBean. The variable, spec and
 * focus methods all read that selection. Row and column specs stored on the tab drive the newLine
 * helpers, which end each new row by returning to the first column. Every Disposable registered
 * here, including the presentation model, is released in reverse order by cleanupAndDisconnect.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ComponentStateAdapter;
import com.jalveria.mrw.pace.gui.util.ComponentUtil;
import com.jalveria.mrw.pace.gui.util.LabeledComponent;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModelImpl;
import com.jalveria.mrw.pace.gui.util.form.AdaptedComponentFactory;
import com.jalveria.mrw.pace.gui.util.form.CheckBoxFactory;
import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jalveria.mrw.pace.gui.util.form.LabelFactory;
import com.jalveria.mrw.pace.gui.util.form.NumberComponentFactory;
import com.jalveria.mrw.pace.gui.util.form.PaceFormBuilder;
import com.jalveria.mrw.pace.gui.util.form.TextComponentFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.PropertyDescriptor;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

public abstract class DefaultTab<T> extends JPanel implements ApplicationTab<T>, GuiStateComponent, FormBuilder.ColumnNames {

	private static final long serialVersionUID = 1L;
	protected static final int GAP_1 = 1;
	protected static final int GAP_BEFORE = 8;
	protected static final int GAP_AFTER = 3;
	protected static final int DEFAULT_TABLE_HEIGHT = 100;
	
	/**
	 * Resources released by cleanupAndDisconnect, kept in registration order so they can be
	 * released newest first.
	 */
	private List<Disposable> disposables = new ArrayList<Disposable>();

	/** the object(s) that this TabPanel represents */
	protected GuiSelection<T> userObject = null;
	/** the presentation model for the object(s) that in this case must be {@link JavaBean} */
	protected SwingSafePresentationModel<T> presentationModel = null;

	private ImageIcon icon = null;

	private String title = null;
	/** used for all keys pointing to Form Resources */
	protected String formPrefix = null;
	/** used for all keys pointing to Action Resources */
	protected String actionPrefix = null;
	/** used for all keys pointing to Class Resources */
	protected String classPrefix = null;
	
	/**
	 * Row height spec inserted as a gap row before each row that a newLine helper starts.
	 */
	private String rowGapSpec = "2dlu";
	/**
	 * Column the newLine helpers return to after starting a row; it stays null until set, and the
	 * separator column falls back to it.
	 */
	private Integer firstColSpec = null;
	private String rowSpec = "pref";
	private String colSpec = null;
	private String separatorRowSpec = null;
	private String separatorColSpec = null;
	private Integer firstSeparatorColSpec = null;
	
	/** If this tab is embedded in another tab */
	private boolean embedded = true;
	

	/** The TabInfo for this component */
	private TabInfo<? extends ApplicationTab<T>> paceTabInfo;
	
	/**
	 * Names the tab directly, so the form, action and class prefixes stay null, unlike with the
	 * class-based constructor.
	 */
	public DefaultTab(String name) {
		super();
		setName(name);
		ResourceUtil.initComponent(this, this);
	}
	
	public DefaultTab(Class<T> clazz) {
		super();
		initNames(clazz);
	}
	
	/**
	 * Derives all names from the lower-cased simple class name, e.g. a class Invoice gives the
	 * name tab.invoice and the prefixes invoice., form.invoice. and action.invoice.; resource
	 * initialisation runs last so it sees the final name and prefixes.
	 */
	protected void initNames(Class<?> clazz) {
		setName("tab."+clazz.getSimpleName().toLowerCase());
		this.classPrefix = clazz.getSimpleName().toLowerCase()+".";
		this.formPrefix = "form."+ this.classPrefix;
		this.actionPrefix = "action."+ this.classPrefix;
		ResourceUtil.initComponent(this, this);
	}
	
	/** 
	 * {@inheritDoc}
	 *
	 * implemented as a bound property "title"
	 */
	public String getTitle() {
		return this.title;
	}
	/**
	 * {@inheritDoc} 
	 * 
	 * Implemented as a bound property "title".
	 */
	public void setTitle(String title) {
		String oldValue = this.title;
		// Null and padded input are normalised, e.g. "  Orders " is stored as "Orders" and null is
		// stored as an empty string.
		this.title = StringUtils.trimToEmpty(title);
		// The event fires only when the stored value changes, so setting the same trimmed text
		// again fires nothing.
		if ((oldValue == null && title != null) || (oldValue != null && !oldValue.equals(this.title))) {
			firePropertyChange("title", oldValue, this.title);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * implemented as a bound property "icon"
	 */
	public ImageIcon getIcon() {
		return icon;
	}
	/**
	 * {@inheritDoc} 
	 * 
	 * Implemented as a bound property "icon".
	 */
	public void setIcon(ImageIcon icon) {
		ImageIcon oldValue = this.icon;
		this.icon = icon;
		// The event fires when an icon replaces null or a different, unequal icon; passing the
		// same instance, or null over null, fires nothing.
		if ((oldValue == null && icon != null) || (oldValue != icon && !oldValue.equals(icon))) {
			firePropertyChange("icon", oldValue, icon);
		}
	}
	
	public GuiSelection<T> getUserObject() {
		return userObject;
	}
	
	/**
	 * Needs a selection set through setUserObject first; this and the variable and spec accessors
	 * below dereference it directly, while getRootFile returns null when no selection is set.
	 */
	public T getSelectionObject() {
		return userObject.getObject();
	}
	
	public VariableMapFactory.VariableMap getVariableMap() {
		return userObject.getVariableMap();
	}
	
	public String getSpecTypeString() {
		return VariableMapUtils.getSpecTypeString(getVariableMap());
	}

	public String getSituationTypeString() {
		return VariableMapUtils.getSituationTypeString(getVariableMap());
	}

	public SituationType getSituationType() {
		return VariableMapUtils.getSituationType(getVariableMap());
	}

	public SpecType getSpecType() {
		return VariableMapUtils.getSpecType(getVariableMap());
	}

	public <F extends AbstractFile> F getRootFile() {
		return userObject == null ? null : userObject.getRootFile();
	}
	
	/**
	 * Resolves variables in the text against the given class or object, using the variable map of
	 * the current selection.
	 */
	public String resolveVariables(Object classOrObject, String property) {
		return FactoryUtil.getFormulaFactory().getVariableResolver().resolveVariables(property, classOrObject, getVariableMap());
	}

	/**
	 * Uses the selected object as the context for resolution.
	 */
	public String resolveVariables(String property) {
		return resolveVariables(getSelectionObject(), property);
	}


	/**
	 * The default implementation is not a (observable) bound property.
	 */
	public void setUserObject(GuiSelection<T> o) {
		userObject = o;
	}
	
	/**
	 * Return the presentationModel for this object. If the userObject is not a {@link JavaBean}
	 * the presentationModel will be <code>null</code>.
	 * @return the presentationModel or <code>null</code>
	 */
	protected SwingSafePresentationModel<T> getPresentationModel() {
		return presentationModel;
	}

	/**
	 * Create the presentationModel if userObject is not null and a {@link JavaBean}
	 */
	public void setup() {
		// Only JavaBean objects get a model; for other objects, or with no selection,
		// presentationModel keeps its current value.
		if (userObject != null && userObject.getObject() instanceof JavaBean) {
			presentationModel = SwingSafePresentationModelImpl.newInstance(userObject.getObject(), getVariableMap(), getRootFile());
			presentationModel.setVariables(userObject.getVariableMap());
			// Registering the model makes cleanupAndDisconnect release it; each call of setup
			// creates and registers another model.
			disposables.add(presentationModel);
		}
	}

	/**
	 * The default implementation always allows closing of a tab.
	 * 
	 * @return return <code>true</code> if closing is allowed
	 */
	public boolean isCloseAllowed() {
		return true;
	}

	/**
	 * disconnect and cleanup the presentationModel, form, tabs etc.
	 */
	public void cleanupAndDisconnect() {
		// Last added first, so a table model lets go of its lists before they empty themselves.
		for(int i = disposables.size() - 1; i >= 0; i--) {
			disposables.get(i).cleanupAndDisconnect();
		}
		// Clearing the list means a second call releases nothing again.
		disposables.clear();
	}
	
	/**
	 * Find the component for a named property and focus on it. If there is no component for the property,
	 * the component of the first <code>null</code> property on its path is tried.
	 * @param property the name the bean property
	 * @return <code>true</code> if the focus has been attached to a property. <code>false</code> if the property could not be focused upon either
	 *         because the property does not exist or there is no component for that property on the form (p.ex. it is not yet there).
	 *         
	 */
	public boolean requestFocus(String property) {
		// An empty or null property counts as focused, so callers see success with nothing to do.
		if (StringUtils.isEmpty(property)) {
			return true;
		} else {
			// Looks up a component whose name is derived from the property exactly as given.
			Component component = getComponent(createFieldNameFromProperty(property));
			if (component == null) {
				try {
					// Otherwise falls back to the component of the first property on the path
					// whose value is null; if the path has no null value, false results.
					@SuppressWarnings("unchecked")
					PropertyDescriptor descriptor = new PropertyDescriptor(userObject.getObject(), property).getDescriptorForFirstNull();
					
					if (descriptor != null) {
						component = getComponent(createFieldNameFromProperty(descriptor.getPropertyName()));
					}
				} catch (IllegalArgumentException e) {
					// Failures of the descriptor lookup surface as unchecked exceptions rather
					// than as a false result.
					throw new RuntimeException(e);
				}
			}
			if (component != null) {
				// Focus moves only when either lookup found a component.
				ComponentUtil.focusInComponent(component);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Create the field name as a String that can be used to get the named
	 * component from the tabPanel Form (i.e. the name of the component). Result must be like <code>form.projectdossier.closingDate</code> 
	 * @param property the name of the property like <code>closingDate</code>
	 * @return the name of the component like <code>form.projectdossier.closingDate</code>
	 */
	protected String createFieldNameFromProperty(String property) {
		// Uses the runtime class of the selected object rather than the formPrefix field, so an
		// object of a subclass yields its own class name in the key.
		return ResourceUtil.convertToFieldName("form."+getUserObject().getObject().getClass().getSimpleName().toLowerCase()+"."+property);
	}
	
	protected Component getComponent(String componentName) {
		Container container = this;
		// This panel is passed as the container, so the search is rooted at the tab.
		return ComponentUtil.getComponent(componentName, container);
	}
	
	protected static final JComponent withAdapter(JComponent component, ComponentStateAdapter componentStateAdapter) {
		return withAdapters(component, componentStateAdapter);
	}

	/**
	 * Each adapter wraps the result of the previous one, so the last adapter given is outermost;
	 * with no adapters the component is returned as is.
	 */
	protected static final JComponent withAdapters(JComponent component, ComponentStateAdapter... componentStateAdapters) {
		JComponent adaptedComponent = component;
		for(ComponentStateAdapter componentStateAdapter : componentStateAdapters) {
			adaptedComponent = AdaptedComponentFactory.withComponentStateAdapter(adaptedComponent, componentStateAdapter);	
		}
		return adaptedComponent;
	}
	/**
	 * Builds one adapter from the state applier and the value model that drives it, then wraps the
	 * component.
	 */
	protected static final JComponent withNewAdapter(ComponentStateAdapter.StateApplier adapterStateApplier, JComponent component, ValueModel stateValueModel) {
		return AdaptedComponentFactory.withComponentStateAdapter(component,new ComponentStateAdapter(adapterStateApplier, stateValueModel));
	}

	protected static final LabeledComponent withAdapter(LabeledComponent component, ComponentStateAdapter componentStateAdapter) {
		return withAdapters(component, componentStateAdapter);
	}

	/**
	 * Same chaining as the JComponent variant, applied to a label and field pair.
	 */
	protected static final LabeledComponent withAdapters(LabeledComponent component, ComponentStateAdapter... componentStateAdapters) {
		LabeledComponent adaptedComponent = component;
		for(ComponentStateAdapter componentStateAdapter : componentStateAdapters) {
			adaptedComponent =  AdaptedComponentFactory.withComponentStateAdapter(adaptedComponent, componentStateAdapter);	
		}
		return adaptedComponent;
	}
	protected static final LabeledComponent withNewAdapter(ComponentStateAdapter.StateApplier adapterStateApplier, LabeledComponent component, ValueModel stateValueModel) {
		return AdaptedComponentFactory.withComponentStateAdapter(component,new ComponentStateAdapter(adapterStateApplier, stateValueModel));
	}

	
	
	/**
	 * Appends the label and then the number field, so they take consecutive cells; the span
	 * applies to the field only.
	 */
	protected LabeledComponent appendLabeledBigDecimal(final DefaultFormBuilder builder, final SwingSafePresentationModel<?> model, final String prefix, final String property, final String suffix, final Integer span, final Boolean enabled, FocusListener focusListener) {
		JLabel lbl = LabelFactory.createLabel(this, prefix, property, suffix);
		builder.append(lbl);
		JTextComponent txt = appendBigDecimal(builder,model,prefix, property,suffix,span, enabled, focusListener);
		return new LabeledComponent(lbl,txt);
	}
	
	protected JTextComponent appendBigDecimal(final DefaultFormBuilder builder, final SwingSafePresentationModel<?> model, final String prefix, final String property, final String suffix, final Integer span, final Boolean enabled, FocusListener focusListener) {
		// The focus listener is attached to the new number field before the field is placed in the
		// builder.
		JTextComponent txt = AdaptedComponentFactory.withFocusListener(NumberComponentFactory.createBigDecimalComponent(this,model, prefix, property, suffix, enabled), focusListener);
		builder.append(txt, span);
		return txt;
	}

	protected LabeledComponent appendLabeledText(final PaceFormBuilder builder, final SwingSafePresentationModel<?> model, final String prefix, final String property, final String suffix, final Integer span, final Boolean enabled, FocusListener focusListener) {
		// Leaves placing label and field to the PaceFormBuilder, unlike the BigDecimal and check
		// box helpers, which append the label themselves.
		return builder.addLabeledWithSpan(this, AdaptedComponentFactory.withFocusListener(TextComponentFactory.createTextComponent(this, model,prefix, property, suffix, enabled), focusListener),span);
	}
	
	/**
	 * Same as the previous variant but also passes a maximum text length to the field factory.
	 */
	protected LabeledComponent appendLabeledText(final PaceFormBuilder builder, final SwingSafePresentationModel<?> model, final String prefix, final String property, final String suffix, final Integer span, final Integer maxLength, final Boolean enabled, FocusListener focusListener) {
		return builder.addLabeledWithSpan(this, AdaptedComponentFactory.withFocusListener(TextComponentFactory.createTextComponent(this, model, prefix, property, suffix, enabled, maxLength), focusListener),span);
	}
	
	protected LabeledComponent appendLabeledCheckBox(DefaultFormBuilder builder, SwingSafePresentationModel<?> model, String prefix, String property, String suffix, Integer span, Boolean enabled, FocusListener focusListener) {
		JLabel lbl = LabelFactory.createLabel(this, prefix, property, suffix);
		builder.append(lbl);
		// The check box is bound to the model property and wrapped with the focus listener like
		// the other fields.
		JComponent chkBox = AdaptedComponentFactory.withFocusListener(CheckBoxFactory.createCheckBoxComponent(this, model, prefix, property, suffix, enabled), focusListener) ;
		builder.append(chkBox, span);
		return new LabeledComponent(lbl,chkBox);
	}

	
	public String getRowGapSpec() {
		return rowGapSpec;
	}
	public void setRowGapSpec(String rowGapSpec) {
		this.rowGapSpec = rowGapSpec;
	}
	
	public Integer getFirstColSpec() {
		return firstColSpec;
	}
	public void setFirstColSpec(Integer firstColSpec) {
		this.firstColSpec = firstColSpec;
	}
	
	public String getRowSpec() {
		return rowSpec;
	}
	public void setRowSpec(String rowSpec) {
		this.rowSpec = rowSpec;
	}
	
	public String getColSpec() {
		return colSpec;
	}
	
	public void setColSpec(String colSpec) {
		this.colSpec = colSpec;
	}

	public void setSeparatorRowSpec(String separatorRowSpec) {
		this.separatorRowSpec = separatorRowSpec;
	}
	
	public String getSeparatorRowSpec() {
		return this.separatorRowSpec;
	}
	
	public void setSeparatorColSpec(String separatorColSpec) {
		this.separatorColSpec = separatorColSpec;
	}
	public String getSeparatorColSpec() {
		return separatorColSpec;
	}
	
	/**
	 * Falls back to the first column spec, so separators line up with fields unless a separate
	 * value is set.
	 */
	public Integer getFirstSeparatorColSpec() {
		if (this.firstSeparatorColSpec == null) {
			return getFirstColSpec();
		} else {
			return firstSeparatorColSpec;
		}
	}

	public void setFirstSeparatorColSpec(Integer firstSeparatorColSpec) {
		this.firstSeparatorColSpec = firstSeparatorColSpec;
	}
	
	/**
	 * Starts exactly one content row with the default row spec.
	 */
	protected void newLine(DefaultFormBuilder builder) {
		newLine(builder, Integer.valueOf(1));
	}
	
	/**
	 * Starts a new row and spans the separator from colSeparator over the remaining columns, e.g.
	 * with 7 columns and colSeparator 2 the width is 5, covering columns 2 to 6.
	 */
	protected JComponent addSeparator(DefaultFormBuilder builder, String label, Integer colSeparator) {
		newLine(builder);
		return builder.addSeparator(label, new CellConstraints().xyw(colSeparator, builder.getRow(), builder.getColumnCount() - colSeparator));
	}

	/**
	 * Adds a row of the given height without the gap row that the newLine helpers insert.
	 */
	protected void emptyLine(DefaultFormBuilder builder, String height) {
		builder.appendRow(height);
		builder.nextLine();
	}

	/**
	 * Inserts a gap row and then one content row, 100dlu high when no height is given, and moves
	 * to the first column.
	 */
	protected void newLine(DefaultFormBuilder builder, String height) {
		builder.appendRow(getRowGapSpec());
		builder.nextLine();
		if (height == null) {
			builder.appendRow("100dlu");
		} else {
			builder.appendRow(height);
		}
		builder.nextLine();
		builder.setColumn(getFirstColSpec());
	}
	
	protected void newLine(DefaultFormBuilder builder, Integer cnt) {
		newLine(builder, cnt, getRowSpec());
	}
	
	/**
	 * Inserts the gap row, then cnt rows of rowSpec, moving onto the first of them only when cnt
	 * is above zero; e.g. cnt 3 with pref adds a 2dlu gap and three pref rows and leaves the
	 * builder on the first pref row, while cnt 0 leaves it on the gap row.
	 */
	protected void newLine(DefaultFormBuilder builder, Integer cnt, String rowSpec) {
		builder.appendRow(getRowGapSpec());
		builder.nextLine();
		for(int i=0; i<cnt;i++) {			
			builder.appendRow(rowSpec);
		}
		if (cnt > 0)
			builder.nextLine();
		builder.setColumn(getFirstColSpec());
	}


	@Override
	public PaceConfig getGuiState(PaceConfig config) {
		return config;
	}


	@Override
	public void setGuiState(PaceConfig state) {
	}

	/**
	 * Registered resources are released newest first by cleanupAndDisconnect.
	 */
	public void addDisposable(Disposable disposable) {
		this.disposables.add(disposable);
	}

	/**
	 * Returns the live list, so anything added through it is also released on cleanup.
	 */
	protected Collection<Disposable> getDisposables() {
		return disposables;
	}
	public String getFormPrefix() {
		return formPrefix;
	}
	public String getActionPrefix() {
		return actionPrefix;
	}

	@Override
	public boolean isEmbedded() {
		return embedded;
	}
	
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	@Override
	public TabInfo<? extends ApplicationTab<T>> getPaceTabInfo() {
		return paceTabInfo;
	}

	@Override
	public void setPaceTabInfo(TabInfo<? extends ApplicationTab<T>> tabInfo) {
		this.paceTabInfo = tabInfo;
	}
	
	@Override
	public boolean isShowSpecAndSituationInTitle() {
		return true;
	}
	
}
