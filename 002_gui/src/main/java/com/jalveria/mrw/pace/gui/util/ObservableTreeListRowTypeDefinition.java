/*
 * Describes the columns for one row class in a tree table, and reads and writes cell values on row
 * objects. The constructor resolves the column specs, checks plain property names against the row
 * class's bean properties, and puts an icon column at index 0. Every index below fixedColumnCount
 * is a fixed column. Each index from there up goes to the dynamic ValueManager, which reads
 * dynamicColumnList at an offset, so setDynamicColumnList must be called before dynamic cells are
 * used. getValueAt and setValueAt choose how to handle a cell by its descriptor type. getList and
 * createListInfo fetch the child list of a parent element through parentListProperty.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.model.BoundManualAutomaticValue;
import com.jalveria.mrw.pace.gui.model.BoundValue;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedObservableList;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * defines the columns shown for an object in an observable tree list
 */
public class ObservableTreeListRowTypeDefinition<C, R> {

    /**
     * used in column definitions to denote that the row object is used in the cell. That means, the object itself is
     * used as value for the cell and this value also changes of the object changes
     */
    public static final Object THIS = new Object();
    /**
     * Marker stored as both the resolved and the unresolved property of column 0; getObjectValue
     * returns null for it, and the column's own flags are false, but isColumnValid and
     * isColumnEditable answer for index 0 before looking at them.
     */
    private static final Object ICON_COLUMN = new Object();
    /**
     * when used, the column gets a description of the received object.
     * No setting of a new value is possible
     */
    public static final Object DESCRIPTION = new Object();
    /**
     * the value returned for cells whose property type is not known
     */
    private static final Object EMPTY_CELL = "";

    /**
     * Linear search by exact name; returns null when nothing matches. A dotted path never equals a
     * simple bean property name, so it always gives null here, which is why the callers only throw
     * for undotted names.
     */
    private static PropertyDescriptor getPropertyDescriptor(final PropertyDescriptor[] propertyDescriptors, final String propertyName) {
        for (final PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if (propertyName.equals(propertyDescriptor.getName())) {
                return propertyDescriptor;
            }
        }
        return null;
    }

    /**
     * the resolved property name of the parent list
     */
    private final String parentListProperty;
    /**
     * the indent shown for this row type
     */
    private final int level;
    /**
     * the columns used for displaying an object of the rowClass type. The first column is the icon column, each other
     * column may have a property from the object, THIS, DESCRIPTION or a descriptor
     */
    private final List<ColumnDefinition> columns;
    /**
     * an icon used to display this row
     */
    private final String rowIcon;
    /**
     * the first number of columns are fixed (the normal columns associated with the objects). If this table contains
     * dynamic columns, fixedColumns is less then columnCount
     */
    private final int fixedColumnCount;
    /**
     * the property name of the parent list before variables are resolved
     */
    private final String unresolvedParentListProperty;

    /**
     * the class of the row objects
     */
    private final Class<R> rowClass;

    /**
     * Only stored and returned here; setValueAt in this class throws for THIS columns, so a write
     * to such a column has to go through whatever setter is held in this field.
     */
    private ThisValueSetter thisValueSetter = null;
    /**
     * When set, isColumnEditable passes the column's own editable flag as the suggestion and
     * returns the checker's answer instead, for fixed columns after the icon column.
     */
    private IsEditableChecker<R> isEditableChecker = null;

    /**
     * Gives the same constant answer for every row object and column index.
     */
    public static final class FixedValueIsValidChecker<R> implements IsValidChecker<R> {
        private final boolean isValid;

        public FixedValueIsValidChecker(boolean isValid) {
            this.isValid = isValid;
        }

        @Override
        public boolean isColumnValid(R rowObject, int columnIndex) {
            return isValid;
        }

    }

    /**
     * Gives the same constant answer for every row and column and ignores the suggested flag from
     * the column definition.
     */
    public static final class FixedValueIsEditableChecker<R> implements IsEditableChecker<R> {
        private final boolean isEditable;

        public FixedValueIsEditableChecker(boolean isEditable) {
            this.isEditable = isEditable;
        }

        @Override
        public boolean isColumnEditable(R rowObject, int columnIndex, boolean suggestedEditable) {
            return isEditable;
        }

    }

    private IsValidChecker<R> isValidChecker = null;
    /**
     * Consulted only for DESCRIPTION columns; while null, those cells read as null.
     */
    private DescriptionMaker<R> descriptionMaker = null;
    /**
     * Null when the seven-argument constructor is used alone; then dynamic columns read as null
     * and as neither editable nor valid.
     */
    private DoubleListTableModel.ValueManager<C, R> dynamicColumnValueManager;

    /**
     * the spec type taken from the variable map
     */
    private SpecType specType;

    /**
     * the list of dynamic columns objects - may be null if the table does not contain a dynamic columns part
     */
    private List<C> dynamicColumnList;

    /**
     * constructs the row type definition with a manager for dynamic columns.
     * <p>
     * The first column is the icon column.
     * </p>
     *
     * @param parentListProperty the property name of the parent list element for this kind of elements
     * @param parentElementClass the class of the element holding the parent list property
     * @param level              the indent of this type relative to the root of the tree
     * @param rowClass           the class of the row
     * @param columns            the columns for this row-property
     * @param iconName           the name of the row icon
     * @param variableMap        the variable map used to resolve variables in the properties
     * @param dynamicValueFactory the manager handling dynamic columns
     */
    public ObservableTreeListRowTypeDefinition(final String parentListProperty, final Class<?> parentElementClass, final Integer level, final Class<R> rowClass, final Object[] columns, final String iconName, final VariableMapFactory.VariableMap variableMap,
            final DoubleListTableModel.ValueManager<C, R> dynamicValueFactory) {
        // The other constructor runs first, so columns and fixedColumnCount are fixed before the
        // manager is assigned; adding the manager never changes fixedColumnCount.
        this(parentListProperty, parentElementClass, level, rowClass, columns, iconName, variableMap);
        Log.debug(this, "setRowIcon " + ResourceUtil.getSmallIconName(iconName));
        dynamicColumnValueManager = dynamicValueFactory;
    }

    /**
     * constructs the row type definition.
     * <p>
     * The first column is the icon column.
     * </p>
     *
     * @param parentListProperty the property name of the parent list element for this kind of elements
     * @param parentListClass    the class of the element holding the parent list property
     * @param level              the indent of this type relative to the root of the tree
     * @param rowClass           the class of the row
     * @param columns            the columns for this row-property
     * @param iconName           the name of the row icon
     * @param variableMap        the variable map used to resolve variables in the properties
     */
    public ObservableTreeListRowTypeDefinition(String parentListProperty, Class<?> parentListClass, Integer level, Class<R> rowClass, Object[] columns, String iconName, VariableMapFactory.VariableMap variableMap) {
        unresolvedParentListProperty = parentListProperty;
        // The resolved name is used for list lookups; the raw string is kept beside it for
        // reference.
        this.parentListProperty = FactoryUtil.getFormulaFactory().getVariableResolver().resolveVariables(unresolvedParentListProperty, parentListClass, variableMap);
        this.level = level;
        this.rowClass = rowClass;
        rowIcon = ResourceUtil.getSmallIconName(iconName);
        // specType is read again later for spec-reference columns in getObjectValue, setValueAt
        // and addNestedProperties.
        specType = VariableMapUtils.getSpecType(variableMap);
        // The loop below indexes this array and the original columns array with the same i, so
        // resolved entry i is paired with spec i, which is kept as the unresolved property for
        // lookups by name.
        Object[] resolvedColumns = ObservableListTableModel.resolveVariables(columns, rowClass, variableMap, true);
        // One extra slot for the icon column, which shifts every spec by one: columns[0] becomes
        // table column 1.
        this.columns = new ArrayList<>(columns.length + 1);
        this.columns.add(new ColumnDefinition(ICON_COLUMN, ICON_COLUMN, false));
        // Fetched once for the row class and reused to check each simple property name below.
        PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(rowClass);
        for (int i = 0; i < resolvedColumns.length; i++) {
            // A null spec gives a column that is neither valid nor editable; getObjectValue
            // matches no branch for a null property and shows EMPTY_CELL.
            if (resolvedColumns[ i] == null) {
                this.columns.add(new ColumnDefinition(resolvedColumns[ i], columns[ i], false));
            } else if (resolvedColumns[ i] == THIS) {
                // THIS and DESCRIPTION columns are valid but start out not editable;
                // setColumnEditable can still change that flag.
                this.columns.add(new ColumnDefinition(THIS, THIS, true, false));
            } else if (resolvedColumns[ i] == DESCRIPTION) {
                this.columns.add(new ColumnDefinition(DESCRIPTION, DESCRIPTION, true, false));
            } else if (resolvedColumns[ i] instanceof ObservableListTableModel.NestedPropertyDescriptor) {
                ObservableListTableModel.NestedPropertyDescriptor nestedDescriptor = (ObservableListTableModel.NestedPropertyDescriptor) resolvedColumns[ i];
                // Nested and spec-reference columns take their editable flag from their descriptor
                // and are always valid.
                this.columns.add(new ColumnDefinition(nestedDescriptor, columns[ i], true, nestedDescriptor.isEditable()));
            } else if (resolvedColumns[ i] instanceof ObservableListTableModel.SpecReferencePropertyDescriptor) {
                ObservableListTableModel.SpecReferencePropertyDescriptor specReferenceDescriptor = (ObservableListTableModel.SpecReferencePropertyDescriptor) resolvedColumns[ i];
                this.columns.add(new ColumnDefinition(specReferenceDescriptor, columns[ i], true, specReferenceDescriptor.isEditable()));
            } else if (resolvedColumns[ i] instanceof String) {
                String propertyName = (String) resolvedColumns[ i];
                // An unknown simple name fails construction. With the three-argument
                // ColumnDefinition, both valid and editable come from whether a setter exists, so
                // a read-only getter gives a column that is neither valid nor editable.
                PropertyDescriptor propertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
                if (propertyDescriptor == null) {
                    throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + rowClass);
                }
                this.columns.add(new ColumnDefinition(resolvedColumns[ i], columns[ i], propertyDescriptor.getWriteMethod() != null));
            } else if (resolvedColumns[ i] instanceof BoundBigDecimal.Descriptor) {
                BoundBigDecimal.Descriptor bbdDescriptor = (BoundBigDecimal.Descriptor) resolvedColumns[ i];
                String propertyName = bbdDescriptor.getProperty();
                // A dotted property is not checked. If the value property is dotted, the
                // manual/automatic property is not checked either.
                boolean isNested = propertyName.contains(".");
                // For a dotted name this lookup yields null and is not used, because the check
                // below only runs for undotted names.
                PropertyDescriptor propertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
                if (!isNested) {
                    if (propertyDescriptor == null) {
                        throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + rowClass);
                    }
                }
                // The manual/automatic property is optional. When it is present, it is checked
                // only if neither it nor the value property contains a dot.
                String boolProperty = bbdDescriptor.getManualAutomaticProperty();
                if (boolProperty != null) {
                    PropertyDescriptor manualAutomaticPropertyDescriptor = getPropertyDescriptor(propertyDescriptors, boolProperty);
                    if (!isNested && !boolProperty.contains(".")) {
                        if (manualAutomaticPropertyDescriptor == null) {
                            throw new IllegalArgumentException("property " + boolProperty + " not found in object of class " + rowClass);
                        }
                    }
                }
                // Every bound-decimal column that gets past the checks is valid and editable.
                this.columns.add(new ColumnDefinition(resolvedColumns[ i], columns[ i], true));
            } else if (resolvedColumns[ i] instanceof BoundValue.Descriptor) {
                BoundValue.Descriptor bbdDescriptor = (BoundValue.Descriptor) resolvedColumns[ i];
                // Same checks as for the bound-decimal case, but the checked name comes from
                // getValueProperty.
                String propertyName = bbdDescriptor.getValueProperty();
                boolean isNested = propertyName.contains(".");
                PropertyDescriptor propertyDescriptor = getPropertyDescriptor(propertyDescriptors, propertyName);
                if (!isNested) {
                    if (propertyDescriptor == null) {
                        throw new IllegalArgumentException("property " + propertyName + " not found in object of class " + rowClass);
                    }
                }
                String boolProperty = bbdDescriptor.getManualAutomaticProperty();
                if (boolProperty != null) {
                    PropertyDescriptor manualAutomaticPropertyDescriptor = getPropertyDescriptor(propertyDescriptors, boolProperty);
                    if (!isNested && !boolProperty.contains(".")) {
                        if (manualAutomaticPropertyDescriptor == null) {
                            throw new IllegalArgumentException("property " + boolProperty + " not found in object of class " + rowClass);
                        }
                    }
                }
                this.columns.add(new ColumnDefinition(resolvedColumns[ i], columns[ i], true));
            } else if (resolvedColumns[ i] instanceof BoundManualAutomaticValue.Descriptor) {
                // All three property names are checked independently, unlike the two cases above,
                // so a dotted manual value property does not turn off the checks of the other two.
                // Each getter must return a non-null string, because contains is called on it.
                BoundManualAutomaticValue.Descriptor descriptor = (BoundManualAutomaticValue.Descriptor) resolvedColumns[ i];
                if (!descriptor.getManualValueProperty().contains(".")) {
                    if (getPropertyDescriptor(propertyDescriptors, descriptor.getManualValueProperty()) == null) {
                        throw new IllegalArgumentException("property " + descriptor.getManualValueProperty() + " not found in object of class " + rowClass);
                    }
                }
                if (!descriptor.getAutomaticValueProperty().contains(".")) {
                    if (getPropertyDescriptor(propertyDescriptors, descriptor.getAutomaticValueProperty()) == null) {
                        throw new IllegalArgumentException("property " + descriptor.getAutomaticValueProperty() + " not found in object of class " + rowClass);
                    }
                }
                if (!descriptor.getManualAutomaticProperty().contains(".")) {
                    if (getPropertyDescriptor(propertyDescriptors, descriptor.getManualAutomaticProperty()) == null) {
                        throw new IllegalArgumentException("property " + descriptor.getManualAutomaticProperty() + " not found in object of class " + rowClass);
                    }
                }
                this.columns.add(new ColumnDefinition(resolvedColumns[ i], columns[ i], true));
            } else {
                // Any other spec type rejects the whole row definition, not just that column.
                throw new IllegalArgumentException("property " + i + " not a String, BoundBigDecimal.Descriptor or BoundManualAutomaticValue.Descriptor");
            }
        }
        // Counts the icon column plus one per spec. Example: three specs give 4, so the first
        // dynamic column is index 4 and maps to dynamicColumnList.get(0).
        fixedColumnCount = this.columns.size();
    }

    /**
     * Finds the first column whose resolved or original spec matches. For an unknown name the
     * index is -1 and columns.get throws IndexOutOfBoundsException. The new flag becomes the
     * suggested value given to an editable checker.
     */
    public void setColumnEditable(String property, boolean isPropertyEditable) {
        ColumnDefinition prop = columns.get(getColumnIndexForProperty(property));
        prop.setEditable(isPropertyEditable);
    }

    /*-------------------------------------------------------------------------------------*
     | main methods
     |-------------------------------------------------------------------------------------*/
    public boolean isColumnEditable(final R object, final int columnIndex) {
        // The icon column is never editable, whatever checker is installed.
        if (columnIndex == 0) {
            return false;
        }
        if (columnIndex < fixedColumnCount) {
            boolean suggestedEditable = columns.get(columnIndex).isEditable();
            // A checker gets the column's flag and may override it in either direction.
            if (hasIsEditableChecker()) {
                return getIsEditableChecker().isColumnEditable(object, columnIndex, suggestedEditable);
            } else {
                return suggestedEditable;
            }
        } else {
            // Dynamic index offset: with fixedColumnCount 4, column 6 reads
            // dynamicColumnList.get(2), so the list must already be set.
            if (dynamicColumnValueManager != null) {
                return dynamicColumnValueManager.isEditable(dynamicColumnList.get(columnIndex - fixedColumnCount), object);
            }
        }
        // Reached only when a dynamic index is asked for but no manager exists.
        return false;
    }

    public boolean isColumnValid(final R object, final int columnIndex) {
        // Always valid, although the icon column's definition was built with valid false.
        if (columnIndex == 0) {
            return true;
        }
        if (columnIndex < fixedColumnCount) {
            // Uses the flag fixed at construction, which is false for null specs and for simple
            // properties without a setter.
            return columns.get(columnIndex).isValid();
        } else {
            if (dynamicColumnValueManager != null) {
                // Same offset from fixedColumnCount as in isColumnEditable.
                return dynamicColumnValueManager.isValid(dynamicColumnList.get(columnIndex - fixedColumnCount), object);
            }
        }
        return false;
    }

    public boolean isThisColumn(final int columnIndex) {
        // Only fixed columns can be THIS columns; dynamic indexes always give false.
        if (columnIndex < fixedColumnCount) {
            Object property = columns.get(columnIndex).getProperty();
            if (property == THIS) {
                return true;
            }
            return false;
        }
        return false;
    }

    public Object getValueAt(final R object, final Integer columnIndex) {

        // Negative indexes give null; indexes at or past fixedColumnCount go to the manager when
        // one exists and give null otherwise.
        if (columnIndex <  0) {
            return null;
        }
        if (columnIndex < fixedColumnCount) {
            Object property = columns.get(columnIndex).getProperty();
            return getObjectValue(object, property);
        } else {
            if (dynamicColumnValueManager != null) {
                return dynamicColumnValueManager.getValue(dynamicColumnList.get(columnIndex - fixedColumnCount), object);
            }
        }
        return null;
    }

    /**
     * A nested descriptor is unwrapped to its path string first, so it falls into the String
     * branch and is read with getNestedProperty. The order matters: the unwrap must come before
     * the String test. Bound descriptors give a new wrapper bound to the row on each call, and
     * unknown or null properties give EMPTY_CELL.
     */
    private Object getObjectValue(final R object, Object property) {
        if (property instanceof ObservableListTableModel.NestedPropertyDescriptor) {
            property = ((ObservableListTableModel.NestedPropertyDescriptor) property).property;
        }
        if (property instanceof String) {
            try {
                // getNestedProperty follows dotted paths such as a.b.c; the reflective checked
                // exceptions are wrapped as unchecked ones.
                return PropertyUtils.getNestedProperty(object, (String) property);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (NestedNullException e) {
                // an intermediate element of the nested property was null
                return null;
            }
        } else if (property instanceof BoundBigDecimal.Descriptor) {
            // A new wrapper is made on each call; setValueAt relies on this to get a wrapper bound
            // to the row and write through it.
            return new BoundBigDecimal(object, ((BoundBigDecimal.Descriptor) property));
        } else if (property instanceof ObservableListTableModel.FixedValueDescriptor) {
            return ((ObservableListTableModel.FixedValueDescriptor) property).getValue();
        } else if (property instanceof ObservableListTableModel.SpecReferencePropertyDescriptor) {
            // Uses the spec type taken from the variable map at construction.
            return ((ObservableListTableModel.SpecReferencePropertyDescriptor) property).getValue(object, specType);
        } else if (property instanceof ObservableListTableModel.CustomPropertyDescriptor) {
            return ((ObservableListTableModel.CustomPropertyDescriptor) property).getValue(object);
        } else if (property == THIS) {
            return object;
        } else if (property == ICON_COLUMN) {
            return null;
        } else if (property == DESCRIPTION) {
            // Without a description maker, a DESCRIPTION cell is null rather than EMPTY_CELL.
            if (hasDescriptionMaker()) {
                return getDescriptionMaker().getDescription(object);
            } else {
                return null;
            }
        } else if (property instanceof BoundValue.Descriptor) {
            return new BoundValue(object, ((BoundValue.Descriptor) property));
        } else if (property instanceof BoundManualAutomaticValue.Descriptor) {
            return new BoundManualAutomaticValue(object, ((BoundManualAutomaticValue.Descriptor) property));
        } else {
            return EMPTY_CELL;
        }
    }

    /**
     * Mirrors getObjectValue, with one difference: simple names use setProperty while nested
     * descriptors use setNestedProperty. Column 0 matches no branch, so writing to the icon column
     * does nothing. Dynamic indexes need both the manager and dynamicColumnList to be set, because
     * neither is checked for null on that path.
     */
    public void setValueAt(final Object value, final R object, final Integer columnIndex) {
        if (columnIndex < fixedColumnCount) {
            Object property = columns.get(columnIndex).getProperty();
            if (property instanceof String) {
                try {
                    PropertyUtils.setProperty(object, (String) property, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            } else if (property instanceof BoundBigDecimal.Descriptor) {
                // The incoming value must be a BoundBigDecimal, or a ClassCastException follows.
                // Its number and its manual/automatic flag are copied into a fresh wrapper for the
                // row; the given object itself is not kept.
                BoundBigDecimal newValues = (BoundBigDecimal) value;
                BoundBigDecimal currentValues = (BoundBigDecimal) getValueAt(object, columnIndex);
                currentValues.setBigDecimal(newValues.getBigDecimal());
                currentValues.setManualAutomatic(newValues.getManualAutomatic());
            } else if (property instanceof ObservableListTableModel.NestedPropertyDescriptor) {
                String nestedProperty = ((ObservableListTableModel.NestedPropertyDescriptor) property).getProperty();
                try {
                    // Both a null intermediate element and any other runtime failure are rethrown
                    // wrapped in a RuntimeException. The read path behaves differently:
                    // getObjectValue returns null when it meets a null intermediate element.
                    PropertyUtils.setNestedProperty(object, nestedProperty, value);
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
            } else if (property instanceof ObservableListTableModel.CustomPropertyDescriptor) {
                ((ObservableListTableModel.CustomPropertyDescriptor) property).setValue(object, value);
            } else if (property instanceof ObservableListTableModel.SpecReferencePropertyDescriptor) {
                ((ObservableListTableModel.SpecReferencePropertyDescriptor) property).setValue(object, specType, value);

            } else if (property == THIS) {
                // Refused here: THIS cells must be written through ThisValueSetter or the table
                // model.
                throw new IllegalStateException(
                        "THIS values should not be set at this level, but at the setValueAt method of ObservableTreeListTableModel");
            } else if (property == DESCRIPTION) {
                throw new IllegalStateException("DESCRIPTION values should not be set ");
            } else if (property instanceof BoundValue.Descriptor) {
                BoundValue newValue = (BoundValue) value;
                BoundValue currentValues = (BoundValue) getValueAt(object, columnIndex);
                currentValues.setValue(newValue.getValue());
                currentValues.setManualAutomatic(newValue.getManualAutomatic());

            } else if (property instanceof BoundManualAutomaticValue.Descriptor) {
                // Only the manual value and the flag are copied; the automatic value is not
                // written.
                BoundManualAutomaticValue newValue = (BoundManualAutomaticValue) value;
                BoundManualAutomaticValue currentValues = (BoundManualAutomaticValue) getValueAt(object, columnIndex);
                currentValues.setManualValue(newValue.getManualValue());
                currentValues.setManualAutomatic(newValue.getManualAutomatic());

            }
        } else {
            // Uses the same offset from fixedColumnCount as the read path.
            dynamicColumnValueManager.setValue(dynamicColumnList.get(columnIndex - fixedColumnCount), object, value);
        }
    }

    /**
     * Returns the table index including the icon offset, so the first spec is found at 1; returns
     * -1 when nothing matches. When several columns match, the first one wins.
     */
    public int getColumnIndexForProperty(final String property) {
        int index = 0;
        for (final ColumnDefinition columnDefinition : columns) {
            if (isColumnDefinitionForProperty(columnDefinition, property)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    private boolean isColumnDefinitionForProperty(final ColumnDefinition columnDefinition, final String property) {
        // Tests the original spec as well, so callers can look up a column by the unresolved name,
        // variables included.
        return isColumnPropertyForProperty(columnDefinition.property, property)
                || isColumnPropertyForProperty(columnDefinition.unresolvedProperty, property);
    }

    /**
     * THIS columns match a null or empty name, because StringUtils.isEmpty accepts null. Bound
     * descriptors match any of their property names. Example: a bound-value column matches both
     * its value property and its manual/automatic property.
     */
    private boolean isColumnPropertyForProperty(Object columnProperty, final String property) {
        boolean equals = false;
        if (columnProperty == THIS && StringUtils.isEmpty(property)) {
            equals = true;
        } else if (columnProperty instanceof String && property.equals(columnProperty)) {
            equals = true;
        } else if (columnProperty instanceof BoundBigDecimal.Descriptor) {
            if (property.equals(((BoundBigDecimal.Descriptor) columnProperty).getProperty())
                    || property.equals(((BoundBigDecimal.Descriptor) columnProperty).getManualAutomaticProperty())) {
                equals = true;
            }
        } else if (columnProperty instanceof ObservableListTableModel.NestedPropertyDescriptor) {
            if (property.equals(((ObservableListTableModel.NestedPropertyDescriptor) columnProperty).getProperty())) {
                equals = true;
            }
        } else if (columnProperty instanceof ObservableListTableModel.SituationReferencePropertyDescriptor) {
            if (property.equals(((ObservableListTableModel.SituationReferencePropertyDescriptor) columnProperty).getProperty())) {
                equals = true;
            }
        } else if (columnProperty instanceof BoundValue.Descriptor) {
            if (property.equals(((BoundValue.Descriptor) columnProperty).getValueProperty())
                    || property.equals(((BoundValue.Descriptor) columnProperty).getManualAutomaticProperty())) {
                equals = true;
            }
        } else if (columnProperty instanceof BoundManualAutomaticValue.Descriptor) {
            if (property.equals(((BoundManualAutomaticValue.Descriptor) columnProperty).getManualValueProperty())
                    || property.equals(((BoundManualAutomaticValue.Descriptor) columnProperty).getAutomaticValueProperty())
                    || property.equals(((BoundManualAutomaticValue.Descriptor) columnProperty).getManualAutomaticProperty())) {
                equals = true;
            }
        }
        return equals;
    }

    public boolean hasIsEditableChecker() {
        if (isEditableChecker != null) {
            return true;
        }
        return false;
    }

    public boolean hasIsValidChecker() {
        if (isValidChecker != null) {
            return true;
        }
        return false;
    }

    public boolean hasDescriptionMaker() {
        return (descriptionMaker != null);
    }

    /*-------------------------------------------------------------------------------------*
     | helper methods
     |-------------------------------------------------------------------------------------*/

    protected void openRow(final R object, final VariableMapFactory.VariableMap variableMap, final AbstractFile abstractFile) {
        // Wraps the row, the variable map and the file in a GuiSelection and passes it to the
        // application-wide instance to open.
        AbstractApplication.instance().openObject(new GuiSelection<>(object, variableMap, abstractFile));
    }

    /**
     * Ignores the row object and returns the small icon name resolved at construction, so every
     * row of this type shows the same icon.
     */
    protected String getRowIcon(final R object) {
        return rowIcon;
    }

    /**
     * The name after variable resolution; getList uses this form.
     */
    public String getParentListProperty() {
        return parentListProperty;
    }

    public Class<R> getRowClass() {
        return rowClass;
    }

    public int getLevel() {
        return level;
    }

    public ThisValueSetter getThisValueSetter() {
        return thisValueSetter;
    }

    public void setThisValueSetter(final ThisValueSetter thisValueSetter) {
        this.thisValueSetter = thisValueSetter;
    }

    public IsEditableChecker<R> getIsEditableChecker() {
        return isEditableChecker;
    }

    public void setIsEditableChecker(final IsEditableChecker<R> isEditableChecker) {
        this.isEditableChecker = isEditableChecker;
    }

    public IsValidChecker<R> getIsValidChecker() {
        return isValidChecker;
    }

    public void setIsValidChecker(final IsValidChecker<R> isValidChecker) {
        this.isValidChecker = isValidChecker;
    }

    public DescriptionMaker<R> getDescriptionMaker() {
        return descriptionMaker;
    }

    public void setDescriptionMaker(final DescriptionMaker<R> descriptionMaker) {
        this.descriptionMaker = descriptionMaker;
    }

    public DoubleListTableModel.ValueManager<C, R> getDynamicColumnValueManager() {
        return dynamicColumnValueManager;
    }

    public List<C> getDynamicColumnList() {
        return dynamicColumnList;
    }

    /**
     * The list order sets the order of dynamic columns from fixedColumnCount on. It has to be set
     * before any dynamic index is read, written or checked.
     */
    public void setDynamicColumnList(final List<C> dynamicColumnList) {
        this.dynamicColumnList = dynamicColumnList;
    }

    /**
     * Holds the write for THIS columns, which setValueAt in this class refuses. It takes untyped
     * value and row arguments.
     */
    public interface ThisValueSetter {

        void setValueAt(Object value, Object object, int columnIndex);
    }

    public interface IsValidChecker<R> {

        /**
         * checks if the column is valid to be shown for the object
         *
         * @param rowObject
         *         the object
         * @param columnIndex
         *         the column index
         *
         * @return true if the object in this column is valid
         */
        boolean isColumnValid(R rowObject, int columnIndex);

    }

    /**
     * isColumnEditable consults this only for fixed columns after the icon column.
     */
    public interface IsEditableChecker<R> {

        /**
         * checks if the column is editable for the object
         *
         * @param rowObject
         *         the object
         * @param columnIndex
         *         the column index
         * @param suggestedEditable
         *         the editable flag of the column definition
         *
         * @return true if the object in this column is editable
         */
        boolean isColumnEditable(R rowObject, int columnIndex, boolean suggestedEditable);

    }

    /**
     * Used only when a cell's property is DESCRIPTION.
     */
    public interface DescriptionMaker<R> {

        /**
         * create a description of the object
         *
         * @param rowObject
         *         the object
         *
         * @return the description
         */
        String getDescription(R rowObject);

    }

    /**
     * Pairs the resolved property with the original spec, so lookups by name can match either one.
     * Only the editable flag can change after construction, through setColumnEditable.
     */
    private static class ColumnDefinition {
        private final Object property; // this is the computed property name
        private final Object unresolvedProperty; // the original property name
        private final boolean isValid; // valid flag
        private boolean isEditable; // true if the property is editable

        public ColumnDefinition(final Object property, final Object unresolvedProperty, final boolean valid) {
            // Uses the single flag for both validity and editability, so these columns are either
            // valid and editable or neither.
            this(property, unresolvedProperty, valid, valid);
        }

        public ColumnDefinition(final Object property, final Object unresolvedProperty, final boolean valid, final boolean editable) {
            this.property = property;
            this.unresolvedProperty = unresolvedProperty;
            isValid = valid;
            isEditable = editable;
        }

        public Object getProperty() {
            return property;
        }

        public boolean isValid() {
            return isValid;
        }

        public boolean isEditable() {
            return isEditable;
        }

        public void setEditable(final boolean editable) {
            isEditable = editable;
        }

    }

    /**
     * Returns null when the child list is not an ObservableList. Wrappers created for dotted paths
     * are collected and handed to the ListInfo together with the list, along with the situation
     * type from the variable map.
     */
    public ObservableTreeListTableModel.ListInfo<R> createListInfo(final ObservableTreeListTableModel treeListTableModel, final VariableMapFactory.VariableMap variableMap, final Object parentList) {
        Collection<Disposable> nestedObservableLists = new ArrayList<Disposable>();
        // Must run before the ListInfo is built, because this call fills nestedObservableLists.
        Object listObject = getList(parentList, nestedObservableLists);
        if (listObject instanceof ObservableList) {
            ObservableList<R> list = (ObservableList<R>) listObject;
            return new ObservableTreeListTableModel.ListInfo<R>(list, treeListTableModel, this, parentList, nestedObservableLists, VariableMapUtils.getSituationType(variableMap));
        }
        return null;
    }

    /**
     * A dotted path gets a NestedObservableList wrapper, which is added to disposables so the
     * caller can release it. An undotted name is read directly as a bean property.
     */
    public Object getList(final Object parentElement, Collection<Disposable> disposables) {
        try {
            String parentListProperty = getParentListProperty();
            Object listObject;
            if (parentListProperty.contains(".")) {
                NestedObservableList<R> nestedObservableList = new NestedObservableList<R>(parentElement, parentListProperty);
                disposables.add(nestedObservableList);
                listObject = nestedObservableList;
            } else {
                listObject = PropertyUtils.getNestedProperty(parentElement, parentListProperty);
            }
            return listObject;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isLastElementInList(final ObservableTreeListTableModel.ListInfo<?> listInfo, final Object element) {
        // Compares by identity, not equals, so an equal but different object at the end gives
        // false; an empty list always gives false.
        if (listInfo.getList().size() > 0 && listInfo.getList().get(listInfo.getList().size() - 1) == element) {
            return true;
        }
        return false;
    }

    /**
     * Adds a NestedProperty for the row for each observable nested column and for each
     * spec-reference column, whose path is resolved with specType. Other column types add nothing.
     */
    public void addNestedProperties(final R rowElement, final Set<NestedProperty> nestedPropertyForAddedRow) {
        for (final ColumnDefinition columnDefinition : columns) {
            if (columnDefinition.getProperty() instanceof ObservableListTableModel.NestedPropertyDescriptor) {
                if (((ObservableListTableModel.NestedPropertyDescriptor) columnDefinition.getProperty()).isObservable) {
                    String property = ((ObservableListTableModel.NestedPropertyDescriptor) columnDefinition.getProperty()).property;
                    NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(rowElement, property);
                    nestedPropertyForAddedRow.add(nestedProperty);
                }
            } else if (columnDefinition.getProperty() instanceof ObservableListTableModel.SpecReferencePropertyDescriptor) {
                String property = ((ObservableListTableModel.SpecReferencePropertyDescriptor) columnDefinition.getProperty()).getResolvedProperty(specType);
                NestedProperty nestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(rowElement, property);
                nestedPropertyForAddedRow.add(nestedProperty);
            }
        } 
    }

}
