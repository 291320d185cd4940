/*
 * Adapts an ObservableList of beans to a Swing table model, one row per list element. Each column
 * comes from one entry of a spec array: a plain property name, the ROW_ELEMENT or ROW_NUMBER
 * marker, or one of several descriptor types. The constructor resolves the specs against a
 * variable map and fills parallel per-column lists of class, id, label, tooltip and editability.
 * Cell reads and writes go through Commons BeanUtils on the resolved path, which a VariableFiller
 * may rewrite per row and a ValueAndEditableAssistor may override. Two lists, indexed in step with
 * the rows, hold per-row sets of NestedProperty and sub-list listeners; list events rebuild,
 * insert or drop these sets and fire the matching table event, and cleanupAndDisconnect detaches
 * every listener the model registered.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.ObservableSpecReferenceProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.PropertyNameUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jalveria.mrw.pace.model.metadata.TypeDetails;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * 
 * A generic TableModel for ObservableList instances that have Java Beans as
 * their elements.
 * Columns are created from an Object[] of property names, variables or descriptors.
 * In addition to the rows of the list, the rows of the table have listeners on
 * NestedProperty instances, to translate changes in nested objects to changes
 * in the table.
 * 
 */
public class ObservableListTableModel<T> extends DefaultTableModel
		implements ListDataListener, PropertyChangeListener, ToolTipTableModel, Disposable {
	
	/**
	 * Optional hook used by isCellEditable and both getValueAt overloads. It receives the column's
	 * current editable flag or the raw property value, plus the row object, and returns what the
	 * table actually uses, so it can lock single cells or transform values per row.
	 */
	public static interface ValueAndEditableAssistor<S> {
		boolean isEditable(int columnIndex, S object, boolean suggestedEditable);
		
		Object getValue(int columnIndex, S object, Object propertyValue);
	}
	
	/**
	 * Rewrites a column's property path for one specific row object before that path is read,
	 * written or observed. The model calls it in initNestedPropertiesForRow, getPropertyValue and
	 * setValueAt, so all three use the same filled path.
	 */
	public static interface VariableFiller<T> {
		String fillVariables(String propertyName, T object, ObservableListTableModel<T> tableModel);
	}
	
	/**
	 * Default filler installed by the field initializer and kept when the constructor gets a null
	 * filler; it returns the path unchanged.
	 */
	public static final class DefaultVariableFiller<T> implements VariableFiller<T> {

		@Override
		public String fillVariables(String propertyName, T object, ObservableListTableModel<T> tableModel) {
			return propertyName;
		}
		
	}
	
	/**
	 * Column spec for a dotted property path whose column class is declared rather than looked up
	 * on the bean. When isObservable is false the column can still be read, but
	 * initNestedPropertiesForRow installs no NestedProperty for it, so changes under that path do
	 * not refresh the row.
	 */
	public static final class NestedPropertyDescriptor {
		
		final String property;
		
		final Class<?> clazz;
		
		final boolean isEditable;
		final boolean isObservable;
		
		/**
		 * Defaults to a read-only column.
		 */
		public NestedPropertyDescriptor(String property, Class<?> clazz) {
			this(property, clazz, false);
		}
		
		/**
		 * Defaults to an observable column.
		 */
		public NestedPropertyDescriptor(String property, Class<?> clazz, boolean isEditable) {
			this(property, clazz, isEditable, true);
		}
		
		public NestedPropertyDescriptor(String property, Class<?> clazz, boolean isEditable, boolean isObservable) {
			this.property = property;
			this.clazz = clazz;
			this.isEditable = isEditable;
			this.isObservable = isObservable;
		}

		public String getProperty() {
			return property;
		}

		public Class<?> getClazz() {
			return clazz;
		}

		public boolean isEditable() {
			return isEditable;
		}
		
		
	}
	
	/**
	 * Column spec whose cell is read from the path property + ".situation(<type>).value", where
	 * the type string comes from the model's variable map, and written through
	 * ObservableSituationReferenceProperty.setValue for the model's situation type.
	 */
	public static final class SituationReferencePropertyDescriptor {
		
		final String property;
		
		final Class<?> clazz;
		
		final boolean isEditable;
		
		public SituationReferencePropertyDescriptor(String property, Class<?> clazz) {
			this(property, clazz, false);
		}
		
		public SituationReferencePropertyDescriptor(String property, Class<?> clazz, boolean isEditable) {
			this.property = property;
			this.clazz = clazz;
			this.isEditable = isEditable;
		}

		public String getProperty() {
			return property;
		}

		public Class<?> getClazz() {
			return clazz;
		}

		public boolean isEditable() {
			return isEditable;
		}
		
		/**
		 * The cast to T is unchecked, so a value of the wrong type is not caught here.
		 */
		public static <T, P> void setValue(ObservableSituationReferenceProperty<T, P> observableSituationReferenceProperty, SituationType situationType, Object value) {
			observableSituationReferenceProperty.setValue(situationType, (T) value);
		}
	}
	
	/**
	 * Column spec for a property holding an ObservableSpecReferenceProperty. Reads use the
	 * property name joined with a SpecType by PropertyNameUtil.join; writes fetch the reference
	 * property object itself and set the value for the given spec type.
	 */
	public static final class SpecReferencePropertyDescriptor {
		
		final String property;
		
		final Class<?> clazz;
		
		final boolean isEditable;
		
		public SpecReferencePropertyDescriptor(String property, Class<?> clazz) {
			this(property, clazz, false);
		}
		
		public SpecReferencePropertyDescriptor(String property, Class<?> clazz, boolean isEditable) {
			this.property = property;
			this.clazz = clazz;
			this.isEditable = isEditable;
		}

		public String getProperty() {
			return property;
		}

		public String getResolvedProperty(SpecType specType) {
			return PropertyNameUtil.join(property, specType);
		}
		
		public Class<?> getClazz() {
			return clazz;
		}

		public boolean isEditable() {
			return isEditable;
		}
		
		/**
		 * Looks up the reference property with a single-level property name, not the joined path,
		 * then stores the value under the given spec type. Reflection failures are rethrown
		 * unchecked.
		 */
		public <T, P> void setValue(Object object, SpecType specType, Object value) {
			try {
				ObservableSpecReferenceProperty<T, ?> observableSpecReferenceProperty = (ObservableSpecReferenceProperty<T, ?>)PropertyUtils.getProperty(object, property);
				observableSpecReferenceProperty.setValue(specType, (T) value);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		
		
		/**
		 * Reads the joined path for the spec type, so a null link anywhere along that path yields
		 * null instead of an exception.
		 */
		public Object getValue(Object object, SpecType specType) {
			try {
				return PropertyUtils.getNestedProperty(object, getResolvedProperty(specType));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				//missing value is null...
				return null;
			}
		}
		
	}
	
	/**
	 * Column spec that shows the same value in every row and is never editable; the id becomes
	 * part of the column id.
	 */
	public static final class FixedValueDescriptor {
		
		final String id;
		final Object value;
		
		/**
		 * Uses the resource label for the id as the displayed value. initColumn then types the
		 * column as String when the value is null, otherwise as the value's runtime class.
		 */
		public FixedValueDescriptor(String id) {
			this(id, ResourceUtil.getLabel(id));
		}
	
		public FixedValueDescriptor(String id, Object fixedValue) {
			this.id = id;
			this.value = fixedValue;
		}

		public String getId() {
			return id;
		}

		public Object getValue() {
			return value;
		}
		
	}
	
	/**
	 * Caller-supplied column spec that controls reading, writing, the column class, the column id
	 * and how getColumnIndexForProperty matches a property name.
	 */
	public interface CustomPropertyDescriptor {
		
		Object getValue(Object object);
		
		Class<?> getClazz();
		
		boolean isEditable();
		
		String getColumnId(String tableId);
		
		void setValue(Object object, Object value);
		
		boolean isForColumnProperty(String columnProperty);
		
	}
	
	/**
	 * validate is called once per column from initColumn with the row class's bean descriptors,
	 * before any column list is extended; throwing there rejects the column.
	 */
	public interface ValidatableCustomPropertyDescriptor extends CustomPropertyDescriptor {
		
		void validate(PropertyDescriptor[] propertyDescriptors, Class<?> objectClass);
		
	}
	
	
	
	
	/**
	 * Marker compared by identity: a column with this spec shows the row bean itself and is typed
	 * as the row class.
	 */
	public static final Object ROW_ELEMENT = new Object();
	
	/**
	 * Marker compared by identity: the cell shows the 1-based row index computed in getValueAt, so
	 * row 0 shows 1, and the list element is not read.
	 */
	public static final Object ROW_NUMBER = new Object();
	
	/**
	 * Used both to build the ROW_ELEMENT column id and as the name getColumnIndexForProperty
	 * matches that column by.
	 */
	private static final String ROW_ELEMENT_POSTFIX = "rowElement";

	protected ObservableList<? extends T> list;
	
	private static final long serialVersionUID = 1L;
	
	// Columns data
	private List<String> columnNames = new ArrayList<String>();
	private List<String> columnToolTips = new ArrayList<String>();
	private List<Class<?>> columnClasses = new ArrayList<Class<?>>();
	/**
	 * Resolved column specs, one per column; index i here lines up with index i of every other
	 * per-column list, and getColumnCount counts columnNames.
	 */
	private List<Object> columnProperties = new ArrayList<Object>();
	private List<Boolean> columnIsEditable = new ArrayList<Boolean>();
	/**
	 * Baseline editability per column, kept apart from columnIsEditable so setReadOnly(false) and
	 * resetColumnEditable can restore it.
	 */
	private List<Boolean> columnWasOriginallyEditable = new ArrayList<Boolean>();
	
	/**
	 * One set per row, same index as the row. A slot is set to null while it is being rebuilt or
	 * just before it is removed.
	 */
	private List<Set<NestedProperty>> nestedProperties = new ArrayList<Set<NestedProperty>>();
	
	/**
	 * Observable sub-lists found in each row's cells, indexed like nestedProperties; the shared
	 * listPropertyListener is registered on each.
	 */
	private List<Set<ObservableList<?>>> observableLists = new ArrayList<Set<ObservableList<?>>>();
	
	private List<String> columnIds = new ArrayList<String>();
	
	protected final String name;
	
	/**
	 * Null means cells use the column flags and raw property values unchanged.
	 */
	private ValueAndEditableAssistor<T> valueAndEditableAssistor = null;
	private VariableFiller<T> variableFiller = new DefaultVariableFiller<T>();

	/**
	 * Created on first use in initListPropertiesForRow; one instance serves every sub-list of
	 * every row, so removal must use this same reference.
	 */
	private ListDataListener listPropertyListener = null;
	
	//for setReadOnly(), not for isCellEditable()
	private boolean readOnly = false;
	
	/**
	 * Kept so cleanupAndDisconnect removes the exact instance that was added to the list.
	 */
	private ListDataListener safeListener;

	/**
	 * Uses the default variable map and no root file, so fileData stays null and edits never mark
	 * any file dirty.
	 */
	@SuppressWarnings("unchecked")
	public ObservableListTableModel(final String name, ObservableList<? extends T> list, Class<T> objectClass, Object[] propertyNames) {
		this(name, list, objectClass, propertyNames, VariableMapUtils.getDefaultVariableMap(), null);
	}
	
	@SuppressWarnings("unchecked")
	public ObservableListTableModel(final String name, ObservableList<? extends T> list, Class<T> objectClass, Object[] propertyNames, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		this(name, list, objectClass, propertyNames, variableMap, null, rootFile);
	}

	/**
	 * Order matters: filler, fileData and variableMap are set first because resolveVariables and
	 * initColumn use them; columnProperties must be filled before initNestedProperties and
	 * initListProperties, which read it for every row. A missing or unsupported property makes
	 * initColumn throw IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	public ObservableListTableModel(final String name, ObservableList<? extends T> list, final Class<T> objectClass, Object[] unresolvedProperties, VariableMapFactory.VariableMap variableMap, VariableFiller<T> variableFiller, AbstractFile rootFile) {
		super();
		// A null filler keeps the default pass-through filler.
		if (variableFiller != null) {
			this.variableFiller = variableFiller;
		}
		if (rootFile != null) {
			fileData = FileGuiDataFactory.getInstance().get(rootFile);
		}
		this.list = list;
		this.name = name;
		this.variableMap = variableMap;
		safeListener = new SwingSafeListDataListener(this, true);
		list.addListDataListener(safeListener);

		// The original specs are kept so getColumnIndexForProperty can still find a column by the
		// name it was declared with.
		this.unresolvedProperties = new ArrayList<Object>(Arrays.asList(unresolvedProperties));
		// defaultEditable is true here, so a plain string that resolves to a dotted path becomes
		// an editable NestedPropertyDescriptor.
		Object[] resolvedProperties = resolveVariables(unresolvedProperties, objectClass, variableMap, true);
		this.columnProperties = new ArrayList<Object>(Arrays.asList(resolvedProperties));
		
		for (int column = 0; column < resolvedProperties.length; column++) {
			initColumn(resolvedProperties[column], column, objectClass);
		}
		
		// Builds listener sets only for the rows present now; rows added later get theirs in
		// intervalAdded.
		initNestedProperties();
		initListProperties();
	}

	
	/**
	 * Adds one entry to each per-column list. The constructor calls it in ascending index order,
	 * so columnIndex always equals the current list size and each insert lands at the end. Throws
	 * IllegalArgumentException for a spec type it does not handle or for a plain or
	 * BoundBigDecimal property missing from the class.
	 */
	@SuppressWarnings("unchecked")
	protected void initColumn(Object property, int columnIndex, Class<T> objectClass) {
		
		// Bean descriptors of the row class, used to check plain property names and passed to
		// validating custom descriptors.
		PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(objectClass);
		
		// Built from fileData and the variable map and passed to every label and tooltip lookup in
		// this method.
		ComponentMetaData componentMetaData = ComponentMetaDataFactory.getInstance().newInstance(fileData, variableMap);
		
		// A null spec yields a blank, read-only Object column with an empty id; getColumnName
		// later shows its empty name as a single space.
		if (property == null) {
			columnClasses.add(columnIndex, Object.class);
			String columnId = "";
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, "");
			columnToolTips.add(columnIndex, null);
			columnIsEditable.add(columnIndex, false);
		} else if (property == ROW_ELEMENT) {
			columnClasses.add(objectClass);
			// For a model named "orders" the id is "orders.rowElement".
			String columnId = this.name + "." + ROW_ELEMENT_POSTFIX;
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, false);
		} else if (property == ROW_NUMBER) {
			columnClasses.add(Integer.class);
			String columnId = this.name + ".rowNumber";
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, false);
		} else if (property instanceof String) {
			String propertyName = (String) property; 
			PropertyDescriptor propertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
			
			if (propertyDescriptor == null) {
				throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + objectClass);
			}
			
			columnClasses.add(columnIndex, propertyDescriptor.getPropertyType());
			// For a model named "orders" and property "amount", the id is "orders.amount" passed
			// through ResourceUtil.convertToFieldName.
			String columnId = this.name + "." + propertyName;
			columnId = ResourceUtil.convertToFieldName(columnId);
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, propertyDescriptor.getWriteMethod() != null);
			columnWasOriginallyEditable.add(columnIndex, columnIsEditable.get(columnIndex));

			if (propertyDescriptor.getWriteMethod() == null) {
				Log.debug(this, "PROPERTY " + propertyName + " in class " + objectClass.getName() + " is readyOnly : " + propertyDescriptor );
			}
		} else if (property instanceof NestedPropertyDescriptor) {
			NestedPropertyDescriptor propertyDescriptor = (NestedPropertyDescriptor)property;
			columnClasses.add(columnIndex, propertyDescriptor.clazz);
			String columnId = this.name + "." + propertyDescriptor.property;
			columnId = ResourceUtil.convertToFieldName(columnId);
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, propertyDescriptor.isEditable);

		} else if (property instanceof BoundBigDecimal.Descriptor) {
			BoundBigDecimal.Descriptor bbdDescriptor = (BoundBigDecimal.Descriptor)property;
			String propertyName = bbdDescriptor.getProperty(); 
			boolean isNested = propertyName.contains(".");
			PropertyDescriptor propertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
			
			if (!isNested && propertyDescriptor == null) {
				throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + objectClass);
			}
			columnClasses.add(columnIndex, BoundBigDecimal.class);
			String columnId = this.name + "." + propertyName;
			columnId = ResourceUtil.convertToFieldName(columnId);
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, true);
			// The manual/automatic path is checked only when neither it nor the value path
			// contains a dot; a null path is allowed.
			propertyName = bbdDescriptor.getManualAutomaticProperty();
			if (propertyName != null) {
				PropertyDescriptor manualAutomaticPropertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
				if (!isNested && !propertyName.contains(".") && manualAutomaticPropertyDescriptor == null) {
					throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + objectClass);
				}
			}
		} else if (property instanceof FixedValueDescriptor) {
			FixedValueDescriptor fixedValueDescriptor = (FixedValueDescriptor)property;
			if (fixedValueDescriptor.getValue() == null) {
				columnClasses.add(String.class);				
			} else {
				columnClasses.add(fixedValueDescriptor.getValue().getClass());				
			}
			String columnId = this.name + "." + fixedValueDescriptor.getId();
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, false);
		} else if (property instanceof SituationReferencePropertyDescriptor) {
			SituationReferencePropertyDescriptor propertyDescriptor = (SituationReferencePropertyDescriptor)property;
			columnClasses.add(columnIndex, propertyDescriptor.clazz);
			String columnId = this.name + "." + propertyDescriptor.property;
			columnId = ResourceUtil.convertToFieldName(columnId);
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, propertyDescriptor.isEditable);

		} else if (property instanceof CustomPropertyDescriptor) {
			CustomPropertyDescriptor customPropertyDescriptor = (CustomPropertyDescriptor)property;
			if (customPropertyDescriptor instanceof ValidatableCustomPropertyDescriptor) {
				((ValidatableCustomPropertyDescriptor)customPropertyDescriptor).validate(propertyDescriptors, objectClass);
			}
			columnClasses.add(columnIndex, customPropertyDescriptor.getClazz());
			String columnId = customPropertyDescriptor.getColumnId(this.name);
			columnIds.add(columnIndex, columnId);
			columnNames.add(columnIndex, ResourceUtil.getLabel(columnId, componentMetaData));
			columnToolTips.add(columnIndex, ResourceUtil.getShortDescription(columnId, componentMetaData));
			columnIsEditable.add(columnIndex, customPropertyDescriptor.isEditable());
			
		} else {
			throw new IllegalArgumentException("property " + columnIndex + " not a String or a BoundBigDecimal.Descriptor");
		}
		
		// Records the starting editability for resetColumnEditable and setReadOnly(false).
		columnWasOriginallyEditable.add(columnIndex, columnIsEditable.get(columnIndex));

	}
	
	/**
	 * Appends one listener set per current row, in row order, so index and row stay aligned.
	 */
	private void initNestedProperties() {
		
		for (int row = 0; row < list.size(); row++) {
			nestedProperties.add(initNestedPropertiesForRow(row));
		}
	}
	
	private void initListProperties() {
		
		for (int row = 0; row < list.size(); row++) {
			observableLists.add(initListPropertiesForRow(row));
		}
	}

	/**
	 * Creates a NestedProperty for each observable nested path and for each BoundBigDecimal value
	 * and manual/automatic path of this row, with paths filled for the row object. This model is
	 * added as listener only when the set did not already hold an equal entry, so a path used by
	 * two columns is listened to once.
	 */
	protected Set<NestedProperty> initNestedPropertiesForRow(int row) {
		Set<NestedProperty> rowNestedProperties = new HashSet<NestedProperty>();
		
		for (Object property : columnProperties) {
			if (property instanceof NestedPropertyDescriptor) {
				// Unobservable nested columns get no listener.
				if (!((NestedPropertyDescriptor)property).isObservable) {
					continue;
				}
				T rowObject = list.get(row);
				String unresolvedProperty = ((NestedPropertyDescriptor) property).property;
				NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(rowObject, variableFiller.fillVariables(unresolvedProperty, rowObject, this));
				if (rowNestedProperties.add(nestedProperty)) {
					((JavaBean)nestedProperty).addPropertyChangeListener(this);
				}
			} else if (property instanceof BoundBigDecimal.Descriptor) {
				BoundBigDecimal.Descriptor descriptor = (BoundBigDecimal.Descriptor)property;
				T rowObject = list.get(row);
				NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(rowObject, variableFiller.fillVariables(descriptor.getProperty(), rowObject, this));
				if (rowNestedProperties.add(nestedProperty)) {
					((JavaBean)nestedProperty).addPropertyChangeListener(this);
				}
				// This descriptor is built from a fixed value rather than a second path (see
				// resolveColumnVariables), so only the value path is watched.
				if (descriptor instanceof BoundBigDecimal.DescriptorFixedManualAutomatic) {
					continue;
				}
				nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(rowObject, variableFiller.fillVariables(descriptor.getManualAutomaticProperty(), rowObject, this));
				if (rowNestedProperties.add(nestedProperty)) {
					((JavaBean)nestedProperty).addPropertyChangeListener(this);
				}
			}
		}
		
		return rowNestedProperties;
		
	}

	/**
	 * Scans the column classes for ObservableList subtypes and reads each such cell through
	 * getValueAt, so an assistor's replacement value is what gets observed. Null cells are
	 * skipped, and a list appearing in two columns of the row is registered once.
	 */
	private Set<ObservableList<?>> initListPropertiesForRow(int row) {
		Set<ObservableList<?>> rowListProperties = new HashSet<ObservableList<?>>();
		
		int columnIdx = 0;
		for (Class<?> clazz : columnClasses) {
			if (ObservableList.class.isAssignableFrom(clazz)) {
				ObservableList<?> list = (ObservableList<?>)getValueAt(row, columnIdx);
				if (list != null && rowListProperties.add(list)) {
					if (listPropertyListener == null) {
						listPropertyListener = new ListPropertyListener();
					}
					list.addListDataListener(listPropertyListener);
				}
			}
			columnIdx++;
		}
		
		return rowListProperties;
		
	}

	/**
	 * Rows never initialised are ignored. Otherwise detaches this model from each NestedProperty
	 * and leaves a null slot that the caller then replaces or removes.
	 */
	private void removeNestedPropertiesForRow(int row) {
		if (nestedProperties.size() <= row) {
			return;
		}
		Set<NestedProperty> nestedRowProperties = nestedProperties.get(row);
		if (nestedRowProperties == null) {
			return;
		}
		for (NestedProperty nestedProperty : nestedRowProperties) {
			((JavaBean)nestedProperty).removePropertyChangeListener(this);
		}
		nestedRowProperties.clear();
		nestedProperties.set(row, null);
	}
	
	/**
	 * Same pattern as removeNestedPropertiesForRow, detaching the shared list listener from each
	 * sub-list of the row.
	 */
	private void removeListPropertiesForRow(int row) {
		if (observableLists.size() <= row) {
			return;
		}
		Set<ObservableList<?>> rowListProperties = observableLists.get(row);
		if (rowListProperties == null) {
			return;
		}
		for (ObservableList<?> listProperty : rowListProperties) {
			listProperty.removeListDataListener(listPropertyListener);
		}
		rowListProperties.clear();
		observableLists.set(row, null);
	}

	/**
	 * Linear scan by name; returns the first match, or null when the class has no such property.
	 */
	public static PropertyDescriptor getPropertyDescriptor(PropertyDescriptor[] propertyDescriptors, String propertyName) {
		PropertyDescriptor propertyDescriptor = null;
		for (PropertyDescriptor propertyDescriptorTest : propertyDescriptors) {
			if (propertyName.equals(propertyDescriptorTest.getName())) {
				propertyDescriptor = propertyDescriptorTest;
				break;
			}
		}
		return propertyDescriptor;
	}

	/**
	 * The column's current flag is the suggestion; an assistor may override it for the row object.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return getAssistorEditable(column, getObjectAt(row), columnIsEditable.get(column));
	}

	protected boolean getAssistorEditable(int column, T object, boolean isEditable) {
		if (valueAndEditableAssistor != null) {
			return valueAndEditableAssistor.isEditable(column, object, isEditable);
		}
		return isEditable;
	}
	
	/**
	 * Changes only the current flag; resetColumnEditable or setReadOnly(false) later restores the
	 * baseline.
	 */
	public void setColumnEditable(int columnIndex, boolean editable) {
		columnIsEditable.set(columnIndex, editable);
	}
	
	public void setColumnEditable(String columnProperty, boolean editable) {
		int columnIndex = getColumnIndexForProperty(columnProperty);
		setColumnEditable(columnIndex, editable);
	}
	
	/**
	 * Updates the baseline; while read-only the current flag stays false and the new baseline
	 * takes effect on setReadOnly(false).
	 */
	public void setColumnDefaultEditable(int columnIndex, boolean editable) {
		columnWasOriginallyEditable.set(columnIndex, editable);
		if (!readOnly) {
			columnIsEditable.set(columnIndex, editable);
		}
	}

	public void resetColumnEditable(int columnIndex) {
		setColumnEditable(columnIndex, columnWasOriginallyEditable.get(columnIndex));
	}

	/**
	 * Switching off read-only restores every column from its baseline, discarding any
	 * setColumnEditable changes made in between.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly) {
			for (int col = 0; col < getColumnCount(); col++) {
				columnIsEditable.set(col, false);
			}
		} else {
			for (int col = 0; col < getColumnCount(); col++) {
				resetColumnEditable(col);
			}
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public String getColumnName(int column) {
		/*
		 * An empty column name will be replaced by the default name (eg. A, B, ...).
		 * SO we fake this to be one space.
		 */
		if (columnNames.get(column) != null && columnNames.get(column).length() == 0) {
			return " ";
		}
		return columnNames.get(column);
	}
	
	public void setColumnName(int column, String columnName) {
		columnNames.set(column, columnName);
	}

	/**
	 * The row is ignored; each column has one fixed tooltip.
	 */
	public String getToolTip(int col, int row) {
		return columnToolTips.get(col);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClasses.get(column);
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public int getRowCount() {
		// A null list gives an empty table.
		return list != null ? list.size() : 0;
	}
	
	public T getObjectAt(int row) {
		return list.get(row);
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Negative indices, such as those returned when nothing is selected, yield null instead of
		// an exception.
		if (row < 0 || column < 0) {
			return null;
		}
		// Computed from the index and not passed to the assistor; row 4 shows 5.
		if (columnProperties.get(column) == ROW_NUMBER) {
			return row + 1;
		}
		T object = list.get(row);
		return getValueAt(object, column);
	}

	/**
	 * Linear scan; ObjectUtils.equals allows a null argument. Returns -1 when no row matches.
	 */
	public int indexOf(T object) {
		for (int i = 0; i < getRowCount(); i++) {
			if (ObjectUtils.equals(object, getObjectAt(i))) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Reads the raw value and passes it through the assistor. For a ROW_NUMBER column this
	 * overload gives the assistor null, since getPropertyValue has no row index to number.
	 */
	public Object getValueAt(T object, int column) {
		Object property = columnProperties.get(column);
		return getAssistorValueAt(column, object, getPropertyValue(object, property));
	}
	
	/**
	 * Turns nested and situation descriptors into string paths filled for this row, then reads the
	 * path with BeanUtils. A situation column on property "rate" reads "rate.situation(S).value",
	 * S being the situation string from the variable map. Null specs and ROW_NUMBER fall through
	 * to null.
	 */
	protected Object getPropertyValue(T object, Object property) {
		
		if (property == ROW_ELEMENT) {
			return object;
		}
		
		if (property instanceof NestedPropertyDescriptor) {
			String stringProperty = ((NestedPropertyDescriptor)property).property;
			if (variableFiller != null) {
				stringProperty = variableFiller.fillVariables(stringProperty, object, this);
			}
			property = stringProperty;
		} else 	if (property instanceof SituationReferencePropertyDescriptor) {
			String stringProperty = ((SituationReferencePropertyDescriptor)property).property + ".situation(" + getSituationTypeString() + ").value";
			if (variableFiller != null) {
				stringProperty = variableFiller.fillVariables(stringProperty, object, this);
			}
			property = stringProperty;
		}
		if (property instanceof String) {
			
			try {
				return PropertyUtils.getNestedProperty(object, (String) property);
			} catch (IllegalAccessException e) {
				// Reflection failures other than a null link on the path are rethrown unchecked.
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				//missing value is null...
				return null;
			}

		} else if (property instanceof BoundBigDecimal.Descriptor) {
			return new BoundBigDecimal(object, (BoundBigDecimal.Descriptor)property);
		} else if (property instanceof FixedValueDescriptor) {
			return ((FixedValueDescriptor)property).getValue(); 
		} else if (property instanceof CustomPropertyDescriptor) {
			return ((CustomPropertyDescriptor)property).getValue(object); 		
		}
		
		return null;
	}

	/**
	 * Same as getPropertyValue, except that it has no Variables...
	 */
	public static <S> Object getObjectPropertyValue(S object, Object property) {
		
		if (property == ROW_ELEMENT) {
			return object;
		}
		
		if (property instanceof NestedPropertyDescriptor) {
			property = ((NestedPropertyDescriptor)property).property;
		}
		
		if (property instanceof String) {
			
			try {
				return PropertyUtils.getNestedProperty(object, (String) property);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				//missing value is null...
				return null;
			}

		} else if (property instanceof BoundBigDecimal.Descriptor) {
			return new BoundBigDecimal(object, (BoundBigDecimal.Descriptor)property);
		} else if (property instanceof FixedValueDescriptor) {
			return ((FixedValueDescriptor)property).getValue(); 
		} else if (property instanceof CustomPropertyDescriptor) {
			return ((CustomPropertyDescriptor)property).getValue(object); 		
		}		
		
		return null;
	}

	protected Object getAssistorValueAt(int column, T object, Object propertyValue) {
		if (valueAndEditableAssistor != null) {
			return valueAndEditableAssistor.getValue(column, object, propertyValue);
		}
		return propertyValue;
	}
	
	/**
	 * The row is ignored here; subclasses may override this to vary the spec per row.
	 */
	protected <S> S getColumnProperty(int row, int column) {
		return getColumnProperty(column);
	}

	@SuppressWarnings("unchecked")
	protected <S> S getColumnProperty(int column) {
		return (S) columnProperties.get(column);
	}
	
	/**
	 * Single-level set; reflection failures are rethrown unchecked.
	 */
	protected <S> void setProperty(S object, String property, Object value){
		try {
			PropertyUtils.setProperty(object, property, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Every failure, including a null link along the path and any RuntimeException from the
	 * setter, is wrapped in a new RuntimeException.
	 */
	protected <S> void setNestedProperty(S object, String property, Object value) {
		try {
			PropertyUtils.setNestedProperty(object, property, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies both the number and the manual/automatic flag onto the existing bound object instead
	 * of replacing it.
	 */
	protected void setBoundBigDecimal(BoundBigDecimal object, BoundBigDecimal value) {
		object.setBigDecimal(value.getBigDecimal());
		object.setManualAutomatic(value.getManualAutomatic());
	}

	/**
	 * Dispatches on the column spec's type; ROW_ELEMENT, ROW_NUMBER, fixed-value and null columns
	 * are ignored. No table event is fired here; the row refreshes when an observed NestedProperty
	 * or list reports the change.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		Object property = getColumnProperty(row, column);

		if (property instanceof String) {
			setProperty(getObjectAt(row), (String)property, value);
		} else if (property instanceof BoundBigDecimal.Descriptor) {
			// The edited value must be a BoundBigDecimal; the current cell value is fetched
			// through getValueAt, so any assistor applies, and then overwritten in place.
			BoundBigDecimal boundBigdecimalValue = ((BoundBigDecimal)value);

			BoundBigDecimal boundBigdecimal = (BoundBigDecimal)getValueAt(row, column);
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "Setting values at " + row + " " + column);
				Log.debug(this, "Values becomes : " + boundBigdecimal.getBigDecimal() + " to " + boundBigdecimalValue.getBigDecimal() + " and " + boundBigdecimal.getManualAutomatic() + " to " + boundBigdecimalValue.getManualAutomatic());
			}
			setBoundBigDecimal(boundBigdecimal, boundBigdecimalValue);
			
		} else if (property instanceof NestedPropertyDescriptor) {
			T object = getObjectAt(row);
			String unresolvedProperty = ((NestedPropertyDescriptor)property).property;
			// Filled for the row so the write hits the same path the row's NestedProperty
			// observes.
			String resolvedProperty = variableFiller.fillVariables(unresolvedProperty, object, this);
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + resolvedProperty);
			}
			setNestedProperty(object, resolvedProperty, value);
			
		} else if (property instanceof SituationReferencePropertyDescriptor) {
			// Fetches the reference property object at the filled path, not the
			// ".situation(...).value" path used for reading, and sets the value for the variable
			// map's situation type. Every failure is rethrown with row, column and path in the
			// message.
			T object = getObjectAt(row);
			String unresolvedProperty = ((SituationReferencePropertyDescriptor)property).property;
			String stringProperty = variableFiller.fillVariables(unresolvedProperty, object, this);
			try {
				ObservableSituationReferenceProperty<?, ?> situationReferenceProperty = (ObservableSituationReferenceProperty<?, ?>)PropertyUtils.getNestedProperty(object, stringProperty);
				SituationReferencePropertyDescriptor.setValue(situationReferenceProperty, getSituationType(), value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + stringProperty, e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + stringProperty, e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + stringProperty, e);
			} catch (NestedNullException e) {
				throw new RuntimeException("Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + stringProperty, e);
			} catch (RuntimeException e) {
				throw new RuntimeException("Set value on row " + row + " col " + column + " " + object.getClass() + " prop " + stringProperty, e);
			}
		} else if (property instanceof CustomPropertyDescriptor) {
			T object = getObjectAt(row);
			((CustomPropertyDescriptor)property).setValue(object, value);
		}
	}

	/**
	 * Taken from the variable map given at construction, so it is fixed for the model's lifetime.
	 */
	protected SituationType getSituationType() {
		return VariableMapUtils.getSituationType(variableMap);
	}

	protected String getSituationTypeString() {
		return VariableMapUtils.getSituationTypeString(variableMap);
	}

	/**
	 * For CONTENTS_CHANGED each row in the inclusive range gets fresh listener sets, since the
	 * element there may now be another object; the old ones are detached first so no listener
	 * stays on the replaced element. Any other event type only marks the file dirty and fires the
	 * update.
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
		if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
			// contents is set...
			for (int row = e.getIndex0(); row <= e.getIndex1(); row++) {
				removeNestedPropertiesForRow(row);
				nestedProperties.set(row, initNestedPropertiesForRow(row));
				removeListPropertiesForRow(row);
				observableLists.set(row, initListPropertiesForRow(row));
			}
		}
		if (fileData != null && !fileData.isDirty()) {
			fileData.setDirty(true);
		}
		fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
	}

	/**
	 * Sets are inserted in ascending order at the new rows' indices, shifting later rows' sets
	 * along with their rows. For index0 2 and index1 3, sets go in at 2 and then 3, read from the
	 * elements already in the list.
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		for (int row = e.getIndex0(); row <= e.getIndex1(); row++) {
			nestedProperties.add(row, initNestedPropertiesForRow(row));
			observableLists.add(row, initListPropertiesForRow(row));
		}
		if (fileData != null && !fileData.isDirty()) {
			fileData.setDirty(true);
		}
		fireTableRowsInserted(e.getIndex0(), e.getIndex1());
	}

	/**
	 * Walks the range from the top down so each removal index stays valid: for 2..3 it removes 3
	 * then 2. Only the stored sets are used, since the elements are already gone from the list.
	 */
	@Override
	public void intervalRemoved(ListDataEvent e) {
		for (int row = e.getIndex1(); row >= e.getIndex0(); row--) {
			removeNestedPropertiesForRow(row);
			nestedProperties.remove(row);
			removeListPropertiesForRow(row);
			observableLists.remove(row);
		}
		if (fileData != null && !fileData.isDirty()) {
			fileData.setDirty(true);
		}
		fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
	}

	/**
	 * Stops list events first, then detaches every per-row listener and empties both per-row
	 * lists.
	 */
	@Override
	public void cleanupAndDisconnect() {
		
		list.removeListDataListener(safeListener);

		for (int row = 0; row < nestedProperties.size(); row++) {
			removeNestedPropertiesForRow(row);
		}
		for (int row = 0; row < observableLists.size(); row++) {
			removeListPropertiesForRow(row);
		}
		nestedProperties.clear();
		observableLists.clear();

	}

	
	/**
	 * Returns the first column whose resolved or original spec matches, or -1. Checking the
	 * original spec lets a dotted string that was turned into a NestedPropertyDescriptor still be
	 * found by that string.
	 */
	public int getColumnIndexForProperty(String property) {
		
		for (int i = 0; i < columnProperties.size(); i++) {
			if (isColumnPropertyForProperty(columnProperties.get(i), property)) {
				return i;
			}
			if (isColumnPropertyForProperty(unresolvedProperties.get(i), property)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * ROW_ELEMENT matches "rowElement"; a BoundBigDecimal column matches either its value or its
	 * manual/automatic path; a custom descriptor decides itself. ROW_NUMBER, fixed-value and null
	 * specs never match.
	 */
	private boolean isColumnPropertyForProperty(Object property, String columnProperty) {
		boolean isForProperty = false;
		if (property == ROW_ELEMENT && columnProperty.equals(ROW_ELEMENT_POSTFIX)) {
			isForProperty = true;
		} else if (property instanceof String) {
			if (columnProperty.equals((String)property)) {
				isForProperty = true;
			}				
		} else if (property instanceof BoundBigDecimal.Descriptor) {
			if (columnProperty.equals(((BoundBigDecimal.Descriptor)property).getProperty()) ||
				columnProperty.equals(((BoundBigDecimal.Descriptor)property).getManualAutomaticProperty())) {
				isForProperty = true;
			}				
		} else if (property instanceof NestedPropertyDescriptor) {
			if (columnProperty.equals(((NestedPropertyDescriptor)property).getProperty())) {
				isForProperty = true;
			}				
		} else if (property instanceof SituationReferencePropertyDescriptor) {
			if (columnProperty.equals(((SituationReferencePropertyDescriptor)property).getProperty())) {
				isForProperty = true;
			}				
		} else if (property instanceof CustomPropertyDescriptor) {
			return ((CustomPropertyDescriptor)property).isForColumnProperty(columnProperty);
		} 
		return isForProperty;
	}

	public String getColumnId(int column) {
		return columnIds.get(column);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from sources not held in any row's set give -1 and are ignored.
		int rowNr = getRowNrForEvent(evt);
		if (rowNr >= 0) {
			if (fileData != null && !fileData.isDirty()) {
				fileData.setDirty(true);
			}
			fireTableRowsUpdated(rowNr, rowNr);
		}
	}

	/**
	 * Linear search over every row's NestedProperty set; the first one that reports having fired
	 * the event decides the row.
	 */
	private int getRowNrForEvent(PropertyChangeEvent evt) {
		for (int rowNr = 0; rowNr < nestedProperties.size(); rowNr++) {
			for (NestedProperty nestedProperty : nestedProperties.get(rowNr)) {
				if (nestedProperty.hasFired(evt)) {
					return rowNr;
				}
			}
		}
		return -1;
	}

	public ValueAndEditableAssistor<T> getValueAndEditableAssistor() {
		return valueAndEditableAssistor;
	}

	public String getName() {
		return name;
	}

	public void setValueAndEditableAssistor(ValueAndEditableAssistor<T> valueAndEditableAssistor) {
		this.valueAndEditableAssistor = valueAndEditableAssistor;
	}
	
	public VariableFiller<T> getVariableFiller() {
		return variableFiller;
	}

	public void setVariableFiller(VariableFiller<T> variableFiller) {
		this.variableFiller = variableFiller;
	}
	
	/**
	 * Refreshes the owning row for any change inside a cell's sub-list; unlike the main list
	 * events it does not mark the file dirty.
	 */
	private class ListPropertyListener implements ListDataListener {

		@Override
		public void contentsChanged(ListDataEvent e) {
			int row = getRowForList(e.getSource());
			if (row >= 0) {
				fireTableRowsUpdated(row, row);
			}
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			int row = getRowForList(e.getSource());
			if (row >= 0) {
				fireTableRowsUpdated(row, row);
			}
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			int row = getRowForList(e.getSource());
			if (row >= 0) {
				fireTableRowsUpdated(row, row);
			}
		}
		
		/**
		 * Returns the first row whose set holds the source list, so a list shared by two rows
		 * refreshes only the earlier one.
		 */
		private int getRowForList(Object list) {
			int row = 0;
			for (Set<ObservableList<?>> rowListProperties : observableLists) {
				if (rowListProperties.contains(list)) {
					return row;
				}
				row++;
			}
			return -1;
		}
	}
	
	private List<Object> unresolvedProperties;

	private VariableMapFactory.VariableMap variableMap;

	/**
	 * Null when no root file was given; every dirty-flag update checks for that.
	 */
	private FileGuiData fileData;
	
	/**
	 * Resolves each spec in order into an array of the same length, fetching one resolver for all
	 * of them.
	 */
	public static Object[] resolveVariables(Object[] unresolved, Class<?> objectClass, VariableMapFactory.VariableMap variableMap, boolean defaultEditable) {
		VariableResolver resolver = FactoryUtil.getFormulaFactory().getVariableResolver();
		int columnCount = 0;
		Object[] resolvedVariables = new Object[unresolved.length];
		for (Object descriptor : unresolved) {
			Object resolvedValue = resolveColumnVariables(descriptor, objectClass, variableMap, resolver, defaultEditable);
			resolvedVariables[columnCount++] = resolvedValue;
		}
		return resolvedVariables;
	}
	
	public static Object resolveVariables(Object unresolved, Class<?> objectClass, VariableMapFactory.VariableMap variableMap, boolean defaultEditable) {
		VariableResolver resolver = FactoryUtil.getFormulaFactory().getVariableResolver();
		return resolveColumnVariables(unresolved, objectClass, variableMap, resolver, defaultEditable);
	}
	
	/**
	 * Strings are resolved; a result containing a dot becomes a NestedPropertyDescriptor typed
	 * from metadata and editable per defaultEditable, so "amount" stays a string while
	 * "item.amount" becomes a descriptor. BoundBigDecimal subtypes are checked before the base
	 * Descriptor, which would also match them. Every other spec passes through unchanged.
	 */
	protected static Object resolveColumnVariables(Object unresolved, Class<?> objectClass, VariableMapFactory.VariableMap variableMap, VariableResolver resolver, boolean defaultEditable) {
		Object resolvedValue = null;

		if (unresolved instanceof String) {
			String unresolvedString = (String)unresolved;
			String resolvedString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);
			if (resolvedString.indexOf('.') >= 0) {
				TypeDetails typeDetails = PaceObjectMetadataProvider.getTypeDetails(resolvedString, objectClass);
				resolvedValue = new NestedPropertyDescriptor(resolvedString, typeDetails.getType(), defaultEditable);
			} else {
				resolvedValue = resolvedString;
			}
		} else if (unresolved instanceof NestedPropertyDescriptor) {
			NestedPropertyDescriptor descriptor = (NestedPropertyDescriptor)unresolved;
			String unresolvedString = descriptor.getProperty();
			String resolvedString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			resolvedValue = new NestedPropertyDescriptor(resolvedString, descriptor.getClazz(), descriptor.isEditable(), descriptor.isObservable);
		} else if (unresolved instanceof BoundBigDecimal.DescriptorFixedManualAutomatic) {
			BoundBigDecimal.DescriptorFixedManualAutomatic descriptor = (BoundBigDecimal.DescriptorFixedManualAutomatic)unresolved;
			String unresolvedString = descriptor.getProperty();
			String resolvedString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			resolvedValue = new BoundBigDecimal.DescriptorFixedManualAutomatic(resolvedString, descriptor.getManualAutomaticValue(null));
		} else if (unresolved instanceof BoundBigDecimal.DescriptorInvertManualAutomatic) {
			BoundBigDecimal.DescriptorInvertManualAutomatic descriptor = (BoundBigDecimal.DescriptorInvertManualAutomatic)unresolved;
			String unresolvedString = descriptor.getProperty();
			String resolvedString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			unresolvedString = descriptor.getManualAutomaticProperty();
			String resolvedManualAutomaticString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			resolvedValue = new BoundBigDecimal.DescriptorInvertManualAutomatic(resolvedString, resolvedManualAutomaticString);
		} else if (unresolved instanceof BoundBigDecimal.Descriptor) {
			BoundBigDecimal.Descriptor descriptor = (BoundBigDecimal.Descriptor)unresolved;
			String unresolvedString = descriptor.getProperty();
			String resolvedString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			unresolvedString = descriptor.getManualAutomaticProperty();
			String resolvedManualAutomaticString = resolver.resolveVariables(unresolvedString, objectClass, variableMap);			
			resolvedValue = new BoundBigDecimal.Descriptor(resolvedString, resolvedManualAutomaticString);
		} else {
			resolvedValue = unresolved;
		}
		return resolvedValue;
	}
	

}
