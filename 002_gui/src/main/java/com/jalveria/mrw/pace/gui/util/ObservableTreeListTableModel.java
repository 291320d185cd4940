/*
 * Presents a tree of observable lists as a flat Swing table, where each row holds one list element
 * together with the ListInfo of the list it came from. The constructor walks the root object level
 * by level through the row type definitions. It inserts each element followed by its descendants,
 * so the rows form a depth-first, pre-order listing. Each ListInfo listens to its list and to
 * nested properties of its elements, then inserts, deletes or refreshes the matching rows in place
 * and marks the root file dirty. Column 0 holds the row icon, followed by the fixed columns and
 * then one column per entry of an optional dynamic column list. installTable must run before
 * rendering, because the renderers and isParentSelected read the table field it sets.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.renderers.AbstractValidColoredComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.BigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.BlancoTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.DelegatingTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.EnumStateActionEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.JTableRendererComponentAlterer;
import com.jalveria.mrw.pace.gui.util.renderers.MultiplePropertyListAndTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.PaceBooleanTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.PaceDefaultTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.StrikeThroughComboBoxCellRenderer;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.ImprovedListDataEvent;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.ArraysUtil;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Tree list table model for presentation of trees with varying row types.
 * 
 * Each row type is defined by a {@link ObservableTreeListRowTypeDefinition}.
 * 
 *
 */
public class ObservableTreeListTableModel extends AbstractTableModel implements ListSelectionListener, ToolTipTableModel, Disposable {
    private static final long serialVersionUID = 1L;

    /**
     * Naam voor de tree list en voor de naam van de icoon. 
     */
    private final String name;
    /**
     * Object whose lists form the top level; it is not itself a row, so parent lookups for
     * top-level rows normally find no row.
     */
    private final Object rootParentObject; 
    
    /**
     * Row type definitions in the given order; getRowModel returns the first one for a level,
     * while init uses every one whose level matches.
     */
    private final List<ObservableTreeListRowTypeDefinition<?, ?>> rowModelList;
    /**
     * The column lists run in parallel: index 0 is the icon column and index i+1 belongs to entry
     * i of the constructor's columnNames array.
     */
    private final List<String> columnIds;
    private final List<String> columnNames;
    private final List<String> columnProperties;
    private final List<String> columnToolTips;
    private final List<Class<?>> columnClasses;
    
    /**
     * Set by installTable; isParentSelected, reinitColumns and the enum and combo box setters use
     * it, so they need installTable to have run first.
     */
    private PaceJTable table;
    /**
     * Icon name derived from the model name, used in the icon column whenever a row definition
     * gives no icon of its own or the row index is out of range.
     */
    private final String defaultRowIcon;

    /**
     * Icon column renderer that shows each row's own icon in the tree colors; the icon set in the
     * constructor is replaced as soon as the first cell is painted.
     */
    private class TreeListIconRenderer extends PaceDefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        public TreeListIconRenderer(String defaultIcon) {
            setIcon(ApplicationIconsFactory.getImageIcon(defaultIcon));
        }
        
        @Override
        public JLabel getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
            // Looked up per cell because rows of different levels and definitions carry different
            // icons.
            setIcon(ApplicationIconsFactory.getImageIcon(getRowIcon(rowIndex)));
            setBorder(BorderFactory.createEmptyBorder());
            // Selection comes from isParentSelected rather than isSelected, so rows below a
            // selected row are colored as selected too.
            adaptColors(this, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
            return this;
        }
    };

    /**
     * Starts empty so that every column index computation also works when no dynamic columns are
     * given; only the second constructor replaces it.
     */
    private List<?> dynamicColumnList = Collections.emptyList();
    /**
     * Only set when the dynamic list is observable; cleanupAndDisconnect removes it from the list
     * and clears it.
     */
    private ListDataListener dynamicColumnListener;

    /**
     * Bean property read from each dynamic list entry to produce that column's title and tool tip.
     */
    private String dynamicColumnTitleProperty;
    
    private Class<?> dynamicColumnClass;
    private VariableMapFactory.VariableMap variableMap;
    private AbstractFile rootFile;
    /**
     * GUI state of the root file, whose dirty flag setRootFileDirty raises after rows are
     * inserted, deleted or refreshed.
     */
    private FileGuiData fileData;
    /**
     * When true, level 0 rows are painted with the second level colors as well.
     */
    private boolean renderFirstLevelAsSecondLevel = false;
    /**
     * Columns whose index is below this count get the title column colors in adaptColors.
     */
    private int numberOfHeaderColumns = 0;
    /**
     * When true every cell is reported as not editable, whatever the row definition says.
     */
    private boolean readOnly = false;
    /**
     * Every ListInfo currently listening; getListInfo returns the first match for a parent and
     * list property, so one entry per such pair is expected.
     */
    private List<ListInfo<?>> listInfoList;

    /**
     * Binds one observable list owned by one parent element to the rows it produced. It listens to
     * the list for additions, removals and content changes, and to nested properties of each
     * element, and keeps the model's flat row list in step. Its nestedProperties list runs
     * parallel to the list: entry i holds the property listeners registered for element i.
     */
    public static class ListInfo<R> implements ListDataListener, PropertyChangeListener, Disposable {
        private ObservableTreeListTableModel treeListModel;
        private final ObservableList<R> list;
        private final ObservableTreeListRowTypeDefinition<?, R> rowModel;
        private final Object parentElement;
        private final String listPropertyName;
        private final Collection<Disposable> disposables;
        private final List<Set<NestedProperty>> nestedProperties = new ArrayList<Set<NestedProperty>>(); 

        public ListInfo(ObservableList<R> list, ObservableTreeListTableModel treeListModel, ObservableTreeListRowTypeDefinition<?, R> rowModel,
                Object parentElement, Collection<Disposable> disposables, SituationType situationType) {
            this.list = list;
            this.treeListModel = treeListModel;
            this.rowModel = rowModel;
            this.parentElement = parentElement;
            this.listPropertyName = rowModel.getParentListProperty();
            // Listeners for the existing elements are registered before the list listener, so
            // nestedProperties already matches the list size when the first list event arrives.
            initNestedProperties();
            list.addListDataListener(this);
            // The disposables are only used in cleanupAndDisconnect, so assigning them after the
            // listener registration has no effect on event handling.
            this.disposables = disposables;
        }

        private void initNestedProperties() {
            for (int i = 0; i < list.size(); i++) {
                addNestedListenersForRow(i);
            }
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            // The event may name indexes beyond the current list size, so each index is
            // bounds-checked before its element is fetched.
            for (int ix = e.getIndex0(); ix <= e.getIndex1(); ix++) {
                if (ix >=0 && ix < ((List<?>) e.getSource()).size()) {
                    // Only the first row holding this element, compared by identity, is refreshed;
                    // a row index outside the rows is only logged.
                    int rowIndex = treeListModel.getRowIndex(((List<?>) e.getSource()).get(ix));
                    if (rowIndex >= 0 && rowIndex < treeListModel.getRows().size()){
                        treeListModel.fireTableRowsUpdated(rowIndex, rowIndex);
                        treeListModel.setRootFileDirty();
                    } else {
                        Log.error(this, "contentsChanged of rowIndex "+rowIndex+"???");
                    }
                }
            }
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // A nested list can be shown under several rows holding the same parent object, so the
            // new rows are inserted under each of them. The search resumes after the parent row
            // just handled, which also finds rows shifted by the insertion. Example: with the
            // parent at rows 2 and 9, one childless element goes in at row 3, the second parent
            // row moves to 10, and the search from 3 finds it.
            if (rowModel.getLevel() != 0) {
                for (int parentIndex = treeListModel.getRowIndex(parentElement); parentIndex >= 0; parentIndex = treeListModel.getRowIndex(parentElement, parentIndex+1)) {
                    insertChildRowsInParent(e, parentIndex);
                }
            } else {
                // Top-level lists belong to the root object, which has no row, so -1 makes the
                // insertion count from row 0.
                insertChildRowsInParent(e, -1);
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // Removal visits the same parent rows as insertion; rows under each copy of the parent
            // are deleted separately.
            if (rowModel.getLevel() != 0) {
                for (int parentIndex = treeListModel.getRowIndex(parentElement); parentIndex >= 0; parentIndex = treeListModel.getRowIndex(parentElement, parentIndex+1)) {
                    deleteChildRowsFromParent(e, parentIndex);
                }
            } else {
                deleteChildRowsFromParent(e, -1);
            }
        }
        
        /**
         * Inserts the rows for list indexes index0..index1 below the parent row at parentIndex,
         * each followed by its descendants via init, and fires one insertion event for the whole
         * block. A parentIndex of -1 stands for the root object.
         */
        private void insertChildRowsInParent(ListDataEvent e, int parentIndex) {
            int insertAtRowIndex;
            // Later positions go after the preceding element and all of its descendants; the
            // preceding element is still found at list index index0-1 because the new elements
            // have no rows yet. Example: parent at row 2, preceding element at row 5 with children
            // at 6 and 7, and a level 1 row at 8, so insertion starts at row 8.
            if (e.getIndex0() > 0) {
                int level = rowModel.getLevel();                
                insertAtRowIndex = 1 + treeListModel.getRowIndex(e.getIndex0()-1, level, parentIndex);
                
                // skip the child rows of the preceding element
                for (; insertAtRowIndex < treeListModel.getRows().size(); insertAtRowIndex++) {
                    ListInfo <?> rowInfo = treeListModel.getRows().get(insertAtRowIndex).getListInfo();
                    if (rowInfo.rowModel.getLevel() <= level) {
                        break;
                    }
                }
            } else {
                // The list's first element goes directly after its parent, or to row 0 at the top
                // level.
                insertAtRowIndex = 1 + parentIndex;
            }
            int nextRowIndex = insertAtRowIndex;
            for (int addedIndex = e.getIndex0(); addedIndex <= e.getIndex1(); addedIndex++) {
                // Nested listeners are registered once per element even when the list appears
                // under several parents: after the first pass the sizes match and later passes
                // skip this.
                if (nestedProperties.size() < list.size()) {
                    addNestedListenersForRow(addedIndex);
                }
                treeListModel.getRows().add(nextRowIndex, new Row(list.get(addedIndex), this));
                // init inserts the element's descendants and returns the row index after them,
                // where the next added element goes.
                nextRowIndex = treeListModel.init(list.get(addedIndex), rowModel.getLevel()+1, 1+nextRowIndex);
            }
            // An event whose range adds no rows fires nothing and leaves the dirty flag untouched.
            if (nextRowIndex > insertAtRowIndex) {
                treeListModel.fireTableRowsInserted(insertAtRowIndex,  nextRowIndex-1);            
                treeListModel.setRootFileDirty();
            }
        }
        
        /**
         * Creates the listener set for element index and inserts it at the same index in
         * nestedProperties, keeping both lists aligned, then lets the row definition fill it
         * before subscribing to each property.
         */
        private void addNestedListenersForRow(int index) {
            HashSet<NestedProperty> nestedPropertyForAddedRow = new HashSet<NestedProperty>();
            nestedProperties.add(index, nestedPropertyForAddedRow);
            rowModel.addNestedProperties(list.get(index), nestedPropertyForAddedRow);
            for (NestedProperty nestedProperty : nestedPropertyForAddedRow) {
                nestedProperty.addPropertyChangeListener(this);
            }
        }
        
        private void removeNestedListenersForRow(int index) {
            // An index beyond nestedProperties is only logged and nothing is detached, so a second
            // call for an already removed element changes nothing.
            if (index < nestedProperties.size()) {
                Set<NestedProperty> nestedPropertyForRemovedRow = nestedProperties.remove(index);
                for (NestedProperty nestedProperty : nestedPropertyForRemovedRow) {
                    nestedProperty.removePropertyChangeListener(this);
                }
                nestedPropertyForRemovedRow.clear();
            } else {
                Log.info(this, "Listeners for index "+index+" were already removed ");
            }
        }
        
        /**
         * Removes the rows of list indexes index0..index1 under the parent row at parentIndex,
         * each with its descendants. The rows still reflect the list before the removal, so index0
         * locates the first row to delete. After each removal the next row to delete shifts into
         * the same row index. Rows belonging to other ListInfos are stepped over.
         */
        private void deleteChildRowsFromParent(ListDataEvent e, int parentIndex) {
            int rowsToDelete = e.getIndex1()- e.getIndex0()+1;
            int rowIndex = treeListModel.getRowIndex(e.getIndex0(), getRowModel().getLevel(), parentIndex);
            int rowsDeleted = 0;
            int level = rowModel.getLevel();
            while (rowIndex < treeListModel.getRows().size() && rowsDeleted<rowsToDelete) {
                if (treeListModel.getRows().get(rowIndex).getListInfo() == this) {
                    // Nested listeners are removed only while nestedProperties is longer than the
                    // list, so a list shown under several parents detaches them once. Each call
                    // removes index0 again because later entries shift down; removing indexes 1..2
                    // removes entry 1 twice.
                    if (nestedProperties.size() > list.size()) {
                        removeNestedListenersForRow(e.getIndex0());
                    }
                    Row<?> removedRow = treeListModel.getRows().remove(rowIndex);
                    int lastRemovedRowIndex;
                    // A definition for the next level means the removed row may have descendant
                    // rows and a ListInfo of its own.
                    ObservableTreeListRowTypeDefinition<?, ?> childRowDefinition = treeListModel.getRowModel(level+1);
                    if (childRowDefinition != null) {
                        ListInfo<?> listInfoForRowChildren = treeListModel.getListInfo(removedRow.getElement(), childRowDefinition.getParentListProperty());
                        // deleteChildren starts at rowIndex because the children have moved up
                        // into the removed row's place; adding its count gives the last row of the
                        // block. Example: row 4 with two child rows fires a deletion of rows 4 to
                        // 6.
                        lastRemovedRowIndex = rowIndex + deleteChildren(rowIndex, level);
                        // The child ListInfo is dropped only after its rows are gone, because
                        // removeListInfo keeps any ListInfo that a row still uses.
                        treeListModel.removeListInfo(listInfoForRowChildren);
                    } else {
                        lastRemovedRowIndex = rowIndex;
                    }
                    rowsDeleted++;                    
                    // One deletion event per removed element and its descendants keeps the table's
                    // row indexes consistent after each step of the loop.
                    treeListModel.fireTableRowsDeleted(rowIndex, lastRemovedRowIndex);                
                    treeListModel.setRootFileDirty();
                } else {
                    rowIndex++;
                }
            }
        }

        /**
         * Removes the consecutive rows at rowIndex whose level is deeper than parentLevel and
         * returns how many were removed. The child ListInfos of removed rows are collected first
         * and released only after the loop, when no removed row can still refer to them.
         */
        private int deleteChildren(int rowIndex, int parentLevel) {
            int deletedRows = 0;
            List<ListInfo<?>> childListInfos = new ArrayList<ListInfo<?>>();
            while (rowIndex < treeListModel.getRows().size()) {
                Row<?> row = treeListModel.getRows().get(rowIndex);
                ListInfo<?> rowInfo = row.getListInfo();
                int level = rowInfo.rowModel.getLevel();
                if (level <= parentLevel) {
                    break;
                }
                ObservableTreeListRowTypeDefinition<?, ?> childRowDefinition = treeListModel.getRowModel(level+1);
                if (childRowDefinition != null) {
                    ListInfo<?> childListInfo = treeListModel.getListInfo(row.getElement(), childRowDefinition.getParentListProperty());
                    // A row whose definition has a next level may still have no ListInfo, as when
                    // the definition created none for its element.
                    if (childListInfo != null) {
                        childListInfos.add(childListInfo);
                    }
                }
                treeListModel.getRows().remove(rowIndex);
                deletedRows++;
            }                    
            for (ListInfo<?> removedChildListInfo : childListInfos) {
                treeListModel.removeListInfo(removedChildListInfo);
            }
            return deletedRows;
        }

        /**
         * Detaches from the list first so no further events arrive, then drops the nested
         * listeners from the last index down so each removal leaves the lower indexes in place,
         * and finally disposes the objects passed to the constructor.
         */
        @Override
        public void cleanupAndDisconnect() {
            list.removeListDataListener(this);
            for (int i = list.size()-1; i>=0; i--) {
                removeNestedListenersForRow(i);
            }
            for (Disposable disposable : disposables) {
                disposable.cleanupAndDisconnect();
            }
        }
        public String getListPropertyName() {
            return listPropertyName;
        }

        public ObservableList<R> getList() {
            return list;
        }

        /**
         * @return de rij defnitie waarvan dit de lijst is.
         */
        public ObservableTreeListRowTypeDefinition<?, R> getRowModel() {
            return rowModel;
        }

        /**
         * @return the parent object containing the list descripted by this ListInfo.
         */
        public Object getParentElement() {
            return parentElement;
        }
        
        /**
         * Matches parent and property name by equals, whereas the row lookups of the model compare
         * elements by identity.
         */
        public boolean isFor(Object parentElement, String listPropertyName) {
            if (getParentElement().equals(parentElement) && getListPropertyName().equals(listPropertyName)) {
                return true;
            }
            return false;
        }

        /**
         * Maps a nested property event back to its row: the position of a set in nestedProperties
         * is the element's list index, which contentsChanged turns into a row update. A row is
         * refreshed once for each of its properties that reports having fired.
         */
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            int row = 0;
            for (Set<NestedProperty> propertiesForRow : nestedProperties) {
                for (NestedProperty property : propertiesForRow) {
                    if (property.hasFired(event)) {
                        contentsChanged(new ListDataEvent(list, ImprovedListDataEvent.CONTENT_DATA_CHANGED, row, row));
                    } 
                }
                row++;
            }
        }
    }

    /**
     * Linear search returning null when no list of that parent and property is being listened to;
     * addChildRows takes null as the signal to create one.
     */
    private ListInfo<?> getListInfo(Object parentElement, String listPropertyName) {
        for (ListInfo<?> listInfo: listInfoList) {
            if (listInfo.isFor(parentElement, listPropertyName)) {
                return listInfo;
            }
        }
        return null;
    }
    
    /**
     * The flag is written only when it is not yet set; without file data nothing is marked.
     */
    private void setRootFileDirty() {
        if (fileData != null && !fileData.isDirty()) {
            fileData.setDirty(true);
        }
    }
    
    /**
     * A ListInfo is kept while any row belongs to it or while its parent element, compared by
     * equals, is still shown as a row. Only a ListInfo actually removed from listInfoList is
     * cleaned up, so a repeated call does nothing further.
     */
    private void removeListInfo(ListInfo <?> listInfo) {
        /**
         *  Afkoppelen van de remove listeners, omdat de rijen verwijderd worden.
         *  Echter na het vewrwijderen van een regel te kunnen de parent van de nog onverwijderde regels
         *  het ListInfo object verwijderd worden uit de listInfoList.
         *  
         *  Door het ListInfo object pas te verwijderen nadat alle rijen van dat object verwijderd zijn 
         *  wordt dit voorkomen.
         */
        if (listInfo != null) {        
            boolean isReUsed = false;
            for (Row <?> r : getRows()) {
                if (listInfo.equals(r.getListInfo())) {
                    isReUsed = true;
                    break;
                } else if (r.getElement().equals(listInfo.parentElement)) {
                    isReUsed = true;
                    break;
                }
            }
            if (!isReUsed) {
                if (listInfoList.remove(listInfo)) {
                    listInfo.cleanupAndDisconnect();
                }
            }
        }
    }
    /**
     * The row definition builds the ListInfo, whose constructor registers it on the list; a null
     * result means no list to show, and no rows are added.
     */
    private <R> ListInfo<R> createListInfo(Object parentElement, ObservableTreeListRowTypeDefinition<?, R> childRowModel) {
        ListInfo<R> listInfo = childRowModel.createListInfo(this, variableMap, parentElement);
        if (listInfo != null) {
            listInfoList.add(listInfo);
        }
        return listInfo;
    }
    
    /**
     * The flattened tree in display order: every row is directly followed by its descendants, so a
     * subtree is a contiguous block ending at the next row whose level is not deeper.
     */
    private ArrayList<Row<?>> rows = new ArrayList<>();


    /**
     * Pairs a displayed element with the ListInfo of its list; the element is mutable because
     * setTypedValueAt can replace the element itself.
     */
    private static final class Row<R> {
        private R element;
        private final ListInfo<R> listInfo;

        public Row(R element, ListInfo<R> listInfo) {
            this.element = element;
            this.listInfo = listInfo;
        }
        
        public R getElement() {
            return element;
        }
        
        public void setElement(R element) {
            this.element = element;
        }
        
        public ListInfo<R> getListInfo() {
            return listInfo;
        }
    };

    /**
     * @param element
     * @return index of element.
     */
    public int getRowIndex(Object element) {
        return getRowIndex(element, 0);
    }

    /**
     * @param element
     * @return index of element, starting from startIdx.
     */
    public int getRowIndex(Object element, int startIdx) {
        // Compares by identity, so an equal but distinct object is not found; returns -1 when no
        // row from startIdx on matches.
        for (int rowIndex = startIdx; rowIndex < getRows().size(); rowIndex++) {
            if (getRows().get(rowIndex).getElement() == element) {
                return rowIndex;
            }
        }
        return -1;
    }

    /**
     * Finds the row of list position listIndex below the parent row at parentIndex by counting
     * only rows at the given level, and gives -1 once a shallower row ends the parent's subtree.
     * Example: parent at row 2, level 1 rows at 3 and 6 with level 2 rows between them, so
     * listIndex 1 returns row 6.
     */
    public int getRowIndex(int listIndex, int level, int parentIndex) {
        int index = 0;
        for (int rowIndex = 1+parentIndex; rowIndex < getRows().size(); rowIndex++) {
            int rowLevel = getRows().get(rowIndex).getListInfo().getRowModel().getLevel();
            if (rowLevel == level && index == listIndex) {
                return rowIndex;
            } else if (rowLevel == level) {
                index++;
            } else if (rowLevel < level) {
                return -1;
            }
        }
        return -1;
    }

	/**
	 * Builds the column lists with the icon column at index 0, reads translated titles and tool
	 * tips for every named column, and fills the rows from parentObject last. Example: prefix
	 * "p.", name "tree" and columnNames {"amount", ""} give the ids "p.tree.icon", "p.tree.amount"
	 * and "p.tree.1".
	 */
	public ObservableTreeListTableModel(String prefix, String name, String columnNames[], Class<?> columnClasses[], Object parentObject,  VariableMapFactory.VariableMap variableMap, AbstractFile rootFile, ObservableTreeListRowTypeDefinition<?, ?>[] rowModels) {
    	this.name = name;
    	this.rootParentObject = parentObject;
		this.defaultRowIcon =  ResourceUtil.getSmallIconName(name);
		this.variableMap = variableMap;
		this.rootFile = rootFile;
		// The GUI data of the root file is fetched once here and marked by setRootFileDirty
		// afterwards.
		this.fileData = FileGuiDataFactory.getInstance().get(rootFile);
		this.rowModelList = Arrays.asList(rowModels);
		this.listInfoList = new ArrayList<ListInfo<?>>(rowModels.length);
	    // One extra slot in each list holds the icon column.
	    this.columnClasses = new ArrayList<Class<?>>(columnClasses.length+1);
	    this.columnProperties = new ArrayList<String>(columnClasses.length+1);
	    this.columnNames = new ArrayList<String>(columnClasses.length+1);
	    this.columnIds = new ArrayList<String>(columnClasses.length+1);
	    this.columnToolTips = new ArrayList<String>(columnClasses.length+1);
	    this.columnClasses.add(Icon.class);
	    this.columnProperties.add("");
	    this.columnNames.add("");
	    this.columnIds.add(prefix+this.name+".icon");
	    this.columnToolTips.add("");
	    this.columnClasses.addAll(Arrays.asList(columnClasses));
	
	    for (int column=0; column<columnNames.length; column++) {
	    	// An unnamed column gets no resource lookup; its id uses its position in columnNames
	    	// and its property stays empty.
	    	if  (columnNames[column].equals("")) {
	            this.columnProperties.add(columnNames[column]);
				this.columnNames.add("");
				this.columnIds.add(prefix+this.name+"."+column);
			    this.columnToolTips.add("");
			} else {
	    		this.columnProperties.add(columnNames[column]);
	    		// retrieve translated column title
				this.columnNames.add(ResourceUtil.getLabel(prefix+this.name+"."+columnNames[column]));
				this.columnIds.add(prefix+this.name+"."+columnNames[column]);
			    this.columnToolTips.add(ResourceUtil.getShortDescription(prefix+this.name+"."+columnNames[column]));
			}
	    }
	    
	    // Row building runs last because it needs rowModelList, listInfoList and variableMap to be
	    // set.
	    init(parentObject, 0, 0);
    }

	/**
	 * Adds dynamic columns after the fixed ones. The rows are already built by the other
	 * constructor before the dynamic list is handed to the row definitions.
	 */
	public <DC, C> ObservableTreeListTableModel(String prefix, String name, String columnNames[], Class<?> columnClasses[],
	        Object parentObject, VariableMapFactory.VariableMap variableMap,
			AbstractFile rootFile, ObservableTreeListRowTypeDefinition<DC, ?>[] rowModels, List<DC> dynamicColumnList, String dynamicColumnTitleProperty, Class<C> dynamicColumnClass) {
		this(prefix, name, columnNames, columnClasses, parentObject, variableMap, rootFile, rowModels);
		this.dynamicColumnList = dynamicColumnList;
		this.dynamicColumnTitleProperty = dynamicColumnTitleProperty;
		// A plain list gets no listener, so its changes raise no table events.
		if (dynamicColumnList instanceof ObservableList) {
		    this.dynamicColumnListener = new DynamicColumnListDataListener();
		    ((ObservableList<DC>) dynamicColumnList).addListDataListener(dynamicColumnListener);
		}
		this.dynamicColumnClass = dynamicColumnClass;
		
		for (ObservableTreeListRowTypeDefinition<DC, ?> rowModel : rowModels) {
		    rowModel.setDynamicColumnList(dynamicColumnList);
		}
	}

	/**
	 * Inserts, from rowIndex on, the rows of every list parentObject holds for definitions at this
	 * level, each followed by its descendants, and returns the index after the last inserted row.
	 * Definitions with an empty parent list property add nothing. Both the constructor and
	 * ListInfo use it to build subtrees.
	 */
	private int init(Object parentObject, int level, int rowIndex) {
	    int newRowIndex = rowIndex;
        for (ObservableTreeListRowTypeDefinition<?, ?> childRowModel : rowModelList) {
	        if (childRowModel.getLevel() == level && !childRowModel.getParentListProperty().equals("")) {
	            newRowIndex = addChildRows(parentObject, level,
										   newRowIndex, childRowModel);
	        }
        }
	    return newRowIndex;
	}

    /**
     * @param level
     * @return rowModel corresponding to level or null if no rowModel for this level exist.
     */
    public ObservableTreeListRowTypeDefinition<?, ?> getRowModel(int level) {
        for (ObservableTreeListRowTypeDefinition<?, ?> childRowModel : rowModelList) {
	        if (childRowModel.getLevel() == level) {
	            return childRowModel;
	        }
        }	    
	    return null;
	}

	public int getNumberOfLevels() {
	    return rowModelList.size();
	}

	/**
	 * Reuses an existing ListInfo for this parent and list, so a parent shown twice shares one
	 * listener; otherwise a new one is created, and without one no rows are added.
	 */
	private <R> int addChildRows(Object parentObject, int level, int newRowIndex, ObservableTreeListRowTypeDefinition<?, R> childRowModel) {
		ListInfo<R> listInfo = (ListInfo<R>) getListInfo(parentObject, childRowModel.getParentListProperty());
		if (listInfo == null) {
		    listInfo = createListInfo(parentObject, childRowModel);
		}
		if (listInfo == null) {
		    return newRowIndex;
		}
		for (R childRowElement : listInfo.getList()) {
			// Each element is inserted and immediately followed by its descendants, which gives
			// the pre-order layout of the rows.
			getRows().add(newRowIndex++, new Row(childRowElement, listInfo));								    
		    newRowIndex = init(childRowElement, level+1, newRowIndex);
		}
		return newRowIndex;
    }	

	/**
	 * Fixed columns take their translated names; indexes beyond them map to dynamic list entries,
	 * whose title is read as a bean property. A null title or a null in the property path gives an
	 * empty title, and other reflection failures are rethrown unchecked.
	 */
	public String getColumnName(int columnIndex) {
	    if (columnIndex < columnClasses.size()) {
	        // omdat lege titels gereset worden
	        if (columnNames.get(columnIndex) != null && columnNames.get(columnIndex).length() == 0) {
	        	return " ";
	        } else {
	        	return columnNames.get(columnIndex);
	        }
	    } else if (columnIndex-columnClasses.size() < dynamicColumnList.size()) {
	        try {
                Object property = PropertyUtils.getProperty(dynamicColumnList.get(columnIndex-columnClasses.size()), dynamicColumnTitleProperty);
                return property == null ? "" : property.toString();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (NestedNullException e) {
                return "";
            }
	    }

        return "";
	}

	/**
	 * Every dynamic column shares the title property name as its id; TreeListBigDecimalRenderer
	 * uses the id to look up number formats.
	 */
	private String getColumnId(int columnIndex) {
	    if (columnIndex < columnClasses.size()) {
	        return columnIds.get(columnIndex);
	    } else if (columnIndex-columnClasses.size() < dynamicColumnList.size()) {
	        return dynamicColumnTitleProperty;
	    }
        return "";
	}
	
    /**
     * The row index is not used: tool tips depend only on the column, and a dynamic column's tip
     * is its title.
     */
    public String getToolTip(int columnIndex, int rowIndex) {
        if (columnIndex < columnClasses.size()) {
            // omdat lege titels gereset worden
            if (columnToolTips.get(columnIndex) != null && columnToolTips.get(columnIndex).length() == 0) {
                return " ";
            } else {
                return columnToolTips.get(columnIndex);
            }
        } else if (columnIndex-columnClasses.size() < dynamicColumnList.size()) {
            try {
                Object dynamicProperty = PropertyUtils.getProperty(dynamicColumnList.get(columnIndex-columnClasses.size()), dynamicColumnTitleProperty);
                return dynamicProperty == null ? "" : dynamicProperty.toString();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (NestedNullException e) {
                return "";
            }
        }

        return "";
    }
    
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        // readOnly is checked before the row is fetched, so it overrides every row definition.
        if (readOnly) { 
            return false;
	    } else {
	        Row<?> row = getRows().get(rowIndex);
	        return isCellEditable(row, columnIndex);
	    }
    }

    /**
     * Generic helper so the element and its definition share the row type R.
     */
    private <R> boolean isCellEditable(Row<R> row, int columnIndex) {
        return row.getListInfo().getRowModel().isColumnEditable(row.getElement(), columnIndex);
    }


    @Override
	public Class<?> getColumnClass(int columnIndex) {
	    if (columnIndex < columnClasses.size()) {
	        return columnClasses.get(columnIndex);
	    } else if (columnIndex-columnClasses.size() < dynamicColumnList.size()) {
	        return dynamicColumnClass;
	    }
	    // Indexes past every fixed and dynamic column report Boolean.
	    return Boolean.class;
	}

	@Override
	public int getColumnCount() {
	    // Counts the fixed names, icon column included, plus the current dynamic list size; the
	    // other lookups use columnClasses for the fixed count, so the names and classes given to
	    // the constructor are expected to have equal length.
	    return columnNames.size()+dynamicColumnList.size();
	}

	@Override
	public int getRowCount() {
		if (getRows()!= null) {
			return getRows().size();
		} else {
			return 0;
		}
	}

    /**
     * Out-of-range indexes fall back to the default icon instead of failing.
     */
    private String getRowIcon(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            return getRowIcon(getRows().get(rowIndex));
        }
        return defaultRowIcon;
    }

    private <R> String getRowIcon(Row<R> row) {
        String rowIcon = row.getListInfo().getRowModel().getRowIcon(row.getElement());
        if (rowIcon != null) {
            return rowIcon;
        } else {
            return defaultRowIcon;
        }
    }

    /**
     * Adds double-click and Enter handling that opens the object behind a row or a dynamic column;
     * each call adds a fresh set of listeners to the table.
     */
    public void initMoveToTab(final JTable table) {
        // create the listener
        table.getTableHeader().addMouseListener(new MouseAdapter() {
             @Override
            public void mouseClicked(MouseEvent e) {
                 super.mouseClicked(e);
                 // getColumnIndexAtX gives a view index, used here as a model index; installTable
                 // turns off column reordering. Column 0, the icon column, is excluded.
                 int colIx = table.getColumnModel().getColumnIndexAtX(e.getX());
                 if (MouseEvent.BUTTON1==e.getButton() && e.getClickCount() == 2 && (colIx > 0 && colIx < table.getModel().getColumnCount())) {
                     openColumn(colIx);
                 }
             }
         });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // Ignored while a cell is being edited or when no row is selected.
                if (MouseEvent.BUTTON1==e.getButton() && e.getClickCount() == 2 && !table.isEditing() && table.getSelectedRow() >= 0) {
                    openRow(table.getSelectedRow());
                }
            }
        });        
        table.addKeyListener(new KeyAdapter() {
           @Override
            public void keyPressed(KeyEvent e) {
               int selectedRow = table.getSelectedRow();
               // Enter opens the selected row only when no cell is being edited.
               if (e.getKeyCode() == KeyEvent.VK_ENTER && !table.isEditing() && selectedRow >= 0) {
                    openRow(selectedRow);
               }
            }
        });        
   }

    private void openRow(int selectedRow) {
        openRow(getRows().get(selectedRow));
    }


    /**
     * The row definition opens its own element with the model's variable map and root file.
     */
    private <R> void openRow(Row<R> row) {
        row.getListInfo().getRowModel().openRow(row.getElement(), variableMap, rootFile);
    }

   /**
    * @param col the column to be opened
    */
    private void openColumn(int col) {
        // Only dynamic columns open anything; fixed column indexes and null entries are ignored.
        if (col >= columnClasses.size()) {
            int dynamicIx = col-columnClasses.size();
            if ((dynamicIx < dynamicColumnList.size()) && dynamicColumnList.get(dynamicIx) != null) {
                AbstractApplication.instance().openObject(new GuiSelection<>(dynamicColumnList.get(dynamicIx), variableMap, rootFile));
            }
        }
    }
    
	/**
	 * Returns null for out-of-range indexes, which isRowOfClass reports as no match.
	 */
	public Object getElementAt(int rowIndex) {
	    if (rowIndex >=0 && rowIndex < getRows().size()) {
	        return getRows().get(rowIndex).getElement();
	    }
	    return null;
	}

	/**
	 * @param rowIndex
     * @param clazz 
	 * @return true if element for rowIndex is of class.. Not even a sub class is accepted!
	 */
	public boolean isRowOfClass(int rowIndex, Class<?> clazz) {
	    Object rowElement = getElementAt(rowIndex);
	    if (rowElement != null) {
	        // Exact class comparison, so an instance of a subclass gives false.
	        if (rowElement.getClass() == clazz) {
	            return true;
	        } else {
	            return false;
	        }
        } else {
            return false;
        }
    }

    /**
     * @param rowIndex index of row to be tested.
     * @return true if item is first item in it's list.
     */
    public boolean isFirstInList(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            Row<?> row = getRows().get(rowIndex);
            if (row.getListInfo().getList().size() > 0) {
                // Identity check against the list's first entry; an empty list gives false.
                if (row.getListInfo().getList().get(0) == row.getElement()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @param rowIndex index of row to be tested.
     * @return true if item is last item in it's list.
     */
    public boolean isLastInList(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            Row<?> row = getRows().get(rowIndex);
            // The row definition decides, given the row's ListInfo and element.
            return row.getListInfo().getRowModel().isLastElementInList(row.getListInfo(), row.getElement());
        } else {
            return false;
        }
    }

    /**
     * @param rowIndex index of row to be tested.
     * @return index in list that contains the row for index rowIndex.
     */
    public int getIndexInList(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            Row<?> row = getRows().get(rowIndex);
            List<?> list = row.getListInfo().getList();
            // indexOf compares by equals, so among equal elements the first position is returned.
            return list.indexOf(row.getElement());
        } else {
            return -1;
        }
    }

    /**
     * @param rowIndex index of row to be tested.
     * @return true if parent element of the row of rowIndex is selected
     */
    public boolean isParentSelected(int rowIndex) {
        // Walks up through the parent rows until a selected one is found; the chain ends with
        // false at a top-level row, whose parent is the root object without a row. Example: a
        // level 2 row whose level 0 grandparent is selected returns true after two steps up.
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            if (table.isRowSelected(rowIndex)) {
                return true; // rowIndex was already teste for 'selected'.
            } else {
                ListInfo<?> rowInfo = getRows().get(rowIndex).getListInfo();
                int parentIx = this.getRowIndex(rowInfo.parentElement);
                return isParentSelected(parentIx);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the object owning the row's list, which for top-level rows is the root object.
     */
    public Object getParentObject(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRows().size()) {
            ListInfo<?> rowInfo = getRows().get(rowIndex).getListInfo();
            return rowInfo.parentElement;
        } else {
            return null;
        }
    }    
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (getRows() != null && getRows().size() > 0) {
		    return getValueAt(getRows().get(rowIndex), columnIndex);
		}
		return "";
	}
	
    private <R> Object getValueAt(Row<R> row, int columnIndex) {
        ObservableTreeListRowTypeDefinition<?, R> rowModel = row.getListInfo().getRowModel();
		return rowModel.getValueAt(row.getElement(), columnIndex);
    }

    @Override
	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
	    Row<?> row = getRows().get(rowIndex);
        setTypedValueAt(row, newValue, rowIndex, columnIndex);
	}
	
    /**
     * For the column that shows the element itself, the new value replaces the element at its list
     * position in the parent, and the Row points at the new object so identity lookups find it;
     * cast throws ClassCastException for a value of another class. Other columns are written into
     * the element by its definition.
     */
    private <R> void setTypedValueAt(Row<R> row, Object newValue, int rowIndex, int columnIndex) {
        ObservableTreeListRowTypeDefinition<?, R> rowModel = row.getListInfo().getRowModel();
		R object = row.getElement();
        if (rowModel.isThisColumn(columnIndex)) {
		    List<?> list = row.getListInfo().getList();
		    int listIndex = list.indexOf(object);
		    rowModel.getThisValueSetter().setValueAt(getParentObject(rowIndex), newValue, listIndex);
	        row.setElement(rowModel.getRowClass().cast(newValue));
		} else {
		    rowModel.setValueAt(newValue, object, columnIndex);
		}
	}
	
    /**
     * @param rowIndex rowIndex of row whose row model is to be queried for column index for given property.
     * @param property
     * @return column index of column corresponding to property in row indicated by rowIndex
     *         of -1 if such column is not available.
     */
    public int getColumnIndexForProperty(int rowIndex, String property) {
        // Delegates to the definition of that row; -1 means that definition has no such column.
        Row<?> row = getRows().get(rowIndex);
        ObservableTreeListRowTypeDefinition<?, ?> rowModel = row.getListInfo().getRowModel();
        return rowModel.getColumnIndexForProperty(property);
    }
    
    /**
     * @param  property
     * @return overall column index of the column corresponding to the property
     * @return overall column index of -1 if there is no such column.
     */
    public int getColumnIndexForProperty(String property) {
        // Searches the fixed columns only; index 0 has an empty property, so an empty string
        // matches the icon column.
        for (int i = 0; i< columnProperties.size(); i++) {
            if (columnProperties.get(i).equals(property)) {
                return i;
            }
        }
        return -1;
    }

	@Override
    public void cleanupAndDisconnect() {
	    for (ListInfo <?> listInfo: listInfoList) {
	        listInfo.cleanupAndDisconnect();
	    }
	    if (dynamicColumnListener != null) {
	        ((ObservableList<?>) dynamicColumnList).removeListDataListener(dynamicColumnListener);
	        dynamicColumnListener = null;
	    }
	}

    private boolean isValid(int rowIndex, int colIndex) {
        return isValid(getRows().get(rowIndex), colIndex);
    }
    
    public Object getRootParentObject() {
        return rootParentObject;
    }

    /**
     * A dedicated checker on the definition takes precedence over the definition's own column
     * check.
     */
    private <R> boolean isValid(Row<R> row, int colIndex) {
        if (row.getListInfo().getRowModel().hasIsValidChecker()) {
            ObservableTreeListRowTypeDefinition<?, R> rowModel = row.getListInfo().getRowModel();
            R object = row.getElement();
            return rowModel.getIsValidChecker().isColumnValid(object, colIndex);
        } else {
            R rowObject = row.getElement();
            return row.getListInfo().getRowModel().isColumnValid(rowObject, colIndex);
        }
    }

    /**
     * Chooses colors in three cases: header columns get the title colors, selected cells the
     * selection colors and other cells the tree background. First level colors apply only to level
     * 0 rows unless renderFirstLevelAsSecondLevel is set, and isEnabled only switches the
     * foreground. Example: an unselected, non-editable level 1 cell past the header columns gets
     * the second level background and the disabled foreground.
     */
    public void adaptColors(Component component, Component parent, boolean isSelected, boolean isEnabled, int rowIndex, int colIndex) {
        boolean isFirstLevel = (!renderFirstLevelAsSecondLevel && getRows().get(rowIndex).getListInfo().rowModel.getLevel() == 0);
        
        if (colIndex < numberOfHeaderColumns) {
            if (isSelected) {
                component.setForeground(PaceColor.getColor("pace.color.selectionForeground"));
                component.setBackground(PaceColor.getColor("pace.color.selectionBackground"));
            } else { 
                component.setForeground(PaceColor.getColor("pace.color.foreground"));
                component.setBackground(PaceColor.getColor("pace.color.titleColumnBackground"));
            }
   		} else if (isSelected) {
            component.setBackground(PaceColor.getColor(isFirstLevel ? "pace.color.selectionBackground" : "pace.color.treeSecondLevelSelectionBackground"));
            component.setForeground(PaceColor.getColor(isEnabled ? "pace.color.selectionForeground" : "pace.color.selectionDisabledForeground"));
        } else { 
            component.setBackground(PaceColor.getColor(isFirstLevel ? "pace.color.treeFirstLevelBackground" : "pace.color.treeSecondLevelBackground"));
            component.setForeground(PaceColor.getColor(isEnabled ? "pace.color.foreground" : "pace.color.disabledForeground"));
        }
        PaceColor.setAutomaticOpacity(component, parent);    
    }

    /**
     * Default renderer for String cells; it passes ancestor selection to the base renderer as well
     * as to adaptColors, so a selected row's whole subtree looks selected.
     */
    private class TreeListTextRenderer extends PaceDefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
    	@Override
    	public Component getTableCellRendererComponent(JTable table, Object value,
    			boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
    	    Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isParentSelected(rowIndex), hasFocus, rowIndex, colIndex);
            adaptColors(tableCellRendererComponent, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
    	    return tableCellRendererComponent;
    	}
    };
    
    /**
     * Renders any value as an empty cell in the tree colors; used for Boolean cells that are not
     * valid.
     */
    private class TreeListEmptyRenderer extends PaceDefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value,
	        boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
            Component tableCellRendererComponent = super.getTableCellRendererComponent(table, "", isParentSelected(rowIndex), hasFocus, rowIndex, colIndex);
            adaptColors(tableCellRendererComponent, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
            return tableCellRendererComponent;
    	}
    }
    
    private class TreeListBigDecimalRenderer extends BigDecimalTableEditorAndRenderer {
		private static final long serialVersionUID = 1L;

		@Override
    	public Component getTableCellRendererComponent(JTable table, Object value,
    			boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
		    // Formats are read per cell by column id, so all dynamic columns share one lookup;
		    // without a format the formatter set earlier stays in place.
		    BigDecimalFormatter[] formats = ResourceUtil.getFormat(getColumnId(colIndex));
		    if (formats != null && formats.length > 0) {
		        setBigDecimalFormatter(formats[0]);
		    }
    		setValue(value);
            Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isParentSelected(rowIndex), hasFocus, rowIndex, colIndex);
            adaptColors(tableCellRendererComponent, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
            return tableCellRendererComponent;
    	}
    }

    /**
     * Picks per cell between the check box and the empty renderer by the model's validity, so
     * invalid Boolean cells show nothing; both renderers are created once and reused.
     */
    private class TreeListCheckBoxTableCellRendererProvider implements DelegatingTableCellRenderer.TableCellRendererProvider {
        private TreeListCheckBoxTableCellRenderer checkboxRenderer;
        private TreeListEmptyRenderer labelRenderer;
        
        private TreeListCheckBoxTableCellRendererProvider() {
            this.checkboxRenderer = new TreeListCheckBoxTableCellRenderer();
            this.labelRenderer = new TreeListEmptyRenderer();
        }

        @Override
        public TableCellRenderer getTableCellRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isValid(row, column)) {
                return checkboxRenderer;
            } else {
                return labelRenderer;
            }
        }
    }

    private class TreeListCheckBoxTableCellRenderer extends PaceBooleanTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
    	public Component getTableCellRendererComponent(JTable table, Object value,
    			boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
            Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isParentSelected(rowIndex), hasFocus, rowIndex, colIndex);
            adaptColors(tableCellRendererComponent, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
            return tableCellRendererComponent;
    	}
    }

    /**
     * Combo box used for enum and bean columns; its colors and validity both come from the model
     * so it matches the other tree cells.
     */
    private class TreeListComboBoxTableCellEditorAndRenderer extends AbstractValidColoredComboBoxTableCellEditorAndRenderer {
		private static final long serialVersionUID = 1L;

		public TreeListComboBoxTableCellEditorAndRenderer(Object[] values, String nullValueName) {
			super(values, nullValueName);
		}

		public TreeListComboBoxTableCellEditorAndRenderer(ObservableList<?> values, String nullValueName) {
			super(values, nullValueName);
		}
        
        @Override
        protected void setComboBoxColor(JComboBox<?> comboBox, int rowIndex, int colIndex, JTable table) {
            adaptColors(comboBox, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
        }

        @Override
        protected void setLabelColor(JLabel label, int rowIndex, int colIndex, JTable table) {
            adaptColors(label, table, isParentSelected(rowIndex), table.isCellEditable(rowIndex, colIndex), rowIndex, colIndex);
        }

        @Override
        protected Boolean isValid(JTable table, int rowIndex, int colIndex) {
	        return ObservableTreeListTableModel.this.isValid(rowIndex, colIndex);
	    }
    }
    
    /**
     * Registers the tree renderers per column class, listens to selection so rows below a selected
     * row repaint, and turns off column reordering so view and model column indexes stay equal. It
     * ends with reinitColumns and a repaint of all rows.
     */
    public void installTable(PaceJTable table) {
    	this.table = table;
        this.table.setDefaultRenderer(String.class, new TreeListTextRenderer());
        this.table.setDefaultRenderer(BigDecimal.class, new TreeListBigDecimalRenderer());
        this.table.setDefaultRenderer(Boolean.class, new DelegatingTableCellRenderer(new TreeListCheckBoxTableCellRendererProvider()));
        TreeListIconRenderer iconRenderer = new TreeListIconRenderer(defaultRowIcon);
		this.table.setDefaultRenderer(Icon.class, iconRenderer);
        this.table.setDefaultRenderer(SituationState.class, new EnumStateActionEditorAndRenderer<SituationState>("situationStateActionEditorAndRenderer", EnumStateActionEditorAndRenderer.SITUATIONSTATE_VALUE_TRANSLATION));
        this.table.setDefaultEditor(SituationState.class, new EnumStateActionEditorAndRenderer<SituationState>("situationStateActionEditorAndRenderer", EnumStateActionEditorAndRenderer.SITUATIONSTATE_VALUE_TRANSLATION));
        this.table.getSelectionModel().addListSelectionListener(this);
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.addAlterer(new TreeListComponentAlterer());
        reinitColumns();
		// A null event is enough, because valueChanged only repaints.
		valueChanged(null);
	}

	/**
	 * Sets up the empty icon column header unless column 0 already has one; the dynamic column
	 * listener calls this again after structure changes.
	 */
	protected void reinitColumns() {
	    if (! (table.getColumnModel().getColumn(0).getHeaderRenderer() instanceof BlancoTableCellRenderer)) {
	        table.initEmptyFirstColumnHeader(PaceJTable.ICON_COLUMN_WIDTH);
	    }
    }

	/**
	 * zet voor een ennum de renderer en de editor.
	 * 
	 * @param clazz de ennum waarvoor de renderer en editor gezet moet worden  
	 */
	public void setDefaultEnumRendererAndEditor(Class<? extends Enum<?>> clazz) {
		// The null choice is named after the enum's simple name, so a class named Kind gives
		// Kind.null.
		setDefaultEnumRendererAndEditor(clazz, clazz.getEnumConstants(), clazz.getSimpleName()+".null");
	}

	/**
	 * zet voor een enum de renderer en de editor.
	 * 
	 * @param clazz de ennum waarvoor de renderer en editor gezet moet worden  
	 * @param enumValues de value opties die met de editor gekozen kunnen worden
	 * @param nullValue de waardenaam voor de lege keuze.
	 */
	public void setDefaultEnumRendererAndEditor(Class<? extends Enum<?>> clazz, Object[] enumValues, String nullValue) {
		// Renderer and editor are separate instances built from the same values.
		setDefaultEnumRenderer(clazz, enumValues, nullValue);
		setDefaultEnumEditor(clazz, enumValues, nullValue);
	}

	/**
	 * zet voor een enum de renderer en de editor.
	 * 
	 * @param clazz de ennum waarvoor de renderer en editor gezet moet worden  
	 * @param enumValues de value opties die met de editor gekozen kunnen worden
	 * @param nullValue de waardenaam voor de lege keuze.
	 */
	public <E extends Enum<?>> void setDefaultEnumRendererAndEditor(Class<E> clazz, List <E> enumValues, String nullValue) {
	    // The list is copied into an array of the enum type so the array-based setters can be
	    // reused.
	    @SuppressWarnings("unchecked")
        Enum<?> enumArray[] = enumValues.toArray(ArraysUtil.fromList(enumValues, clazz));
		setDefaultEnumRenderer(clazz, enumArray, nullValue);
		setDefaultEnumEditor(clazz, enumArray, nullValue);
	}

	/**
	 * zet voor de enum values van clazz de editor.
	 * 
	 * @param clazz de enum waarvoor de editor moet worden gedefinieerd.  
	 * @param enumValues de value opties van de editor
	 * @param nullValue de name van de null option die bij de editor gehoord. 
	 */
	public void setDefaultEnumEditor(Class<? extends Enum<?>> clazz, Object[] enumValues, String nullValue) {
		TreeListComboBoxTableCellEditorAndRenderer editor = new TreeListComboBoxTableCellEditorAndRenderer(enumValues, nullValue);
		table.setDefaultEditor(clazz, editor);
	}

	/**
	 * zet voor de enum values van clazz de renderer.
	 * 
	 * @param clazz de enum waarvoor de renderer moet worden gedefinieerd.  
	 * @param enumValues de values die met de renderer getoond zullen worden.
	 * @param nullValue de naam die voor de null optie zal worden gebruikt
	 */
	public void setDefaultEnumRenderer(Class<? extends Enum<?>> clazz, Object[] enumValues, String  nullValue) {
		TreeListComboBoxTableCellEditorAndRenderer renderer = new TreeListComboBoxTableCellEditorAndRenderer(enumValues, nullValue);
		table.setDefaultRenderer(clazz, renderer);
	}

	/**
	 * Definieert voor beans van clazz de property waarvoor de enum waard gedefinieerd wordt.
	 * 
	 * @param clazz
	 * @param values
	 * @param properties
	 * @param separator
	 * @param disposables
	 */
	public void setDefaultMultiplePropertyComboBoxRendererAndEditor(Class<?> clazz, ObservableList<?> values, String[] properties, String separator, Collection<Disposable> disposables) {
		setDefaultMultiplePropertyComboBoxRenderer(clazz, values, properties, separator, disposables);
		setDefaultMultiplePropertyComboBoxEditor(clazz, values, properties, separator, disposables);
	}

	/**
	 * Definieert voor beans van clazz de property waarvoor de enum waard gedefinieerd wordt.
	 * 
	 * @param clazz
	 * @param values
	 * @param properties
	 * @param separator
	 * @param disposables
	 */
	@SuppressWarnings("unchecked")
	public void setDefaultMultiplePropertyComboBoxRenderer(Class<?> clazz, ObservableList<?> values, String properties[], String separator, Collection<Disposable> disposables) {
		String nullValue = clazz.getSimpleName()+".null";
		TreeListComboBoxTableCellEditorAndRenderer typeRenderer = new TreeListComboBoxTableCellEditorAndRenderer(values, nullValue);
		disposables.add(typeRenderer);
	    MultiplePropertyListAndTableCellRenderer typeRendererCellRenderer = new MultiplePropertyListAndTableCellRenderer(clazz, properties, separator, nullValue);
	    StrikeThroughComboBoxCellRenderer renderer = new StrikeThroughComboBoxCellRenderer(typeRendererCellRenderer, values);
	    typeRenderer.setRenderer(renderer);
	    table.setDefaultRenderer(clazz, typeRenderer);
	}

	/**
	 * Definieert voor beans van clazz de property waarvoor de enum waard gedefinieerd wordt.
	 * 
	 * @param clazz
	 * @param values
	 * @param properties
	 * @param separator
	 * @param disposables
	 */
	public void setDefaultMultiplePropertyComboBoxEditor(Class<?> clazz, ObservableList<?> values, String properties[], String separator, Collection<Disposable> disposables) {
		String nullValue = clazz.getSimpleName()+".null";
		TreeListComboBoxTableCellEditorAndRenderer typeEditor = new TreeListComboBoxTableCellEditorAndRenderer(values, nullValue);
		disposables.add(typeEditor);
	    MultiplePropertyListAndTableCellRenderer typeEditorCellRenderer = new MultiplePropertyListAndTableCellRenderer(clazz, properties, separator, nullValue);
	    typeEditor.setRenderer(typeEditorCellRenderer);
		table.setDefaultEditor(clazz, typeEditor);
	}

	/**
	 * Repaints every row on any selection change, because isParentSelected makes a row's colors
	 * depend on the selection of its ancestors.
	 */
	@Override
    public void valueChanged(ListSelectionEvent e) {
		fireTableRowsUpdated(0, getRows().size());
    }
	
    /**
     * Content changes of the dynamic list only refresh data, while additions and removals change
     * the column count and therefore need a structure change.
     */
    private class DynamicColumnListDataListener implements ListDataListener {

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // A structure change can make JTable rebuild its columns, which is why reinitColumns
            // follows to restore the icon column header.
            fireTableStructureChanged();
            reinitColumns();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            fireTableStructureChanged();
            reinitColumns();
        }
        
    }

    public boolean isRenderFirstLevelAsSecondLevel() {
        return renderFirstLevelAsSecondLevel;
    }

    public void setRenderFirstLevelAsSecondLevel(boolean renderFirstLevelAsSecondLevel) {
        this.renderFirstLevelAsSecondLevel = renderFirstLevelAsSecondLevel;
    }

    public int getNumberOfHeaderColumns() {
        return numberOfHeaderColumns;
    }

    public void setNumberOfHeaderColumns(int numberOfHeaderColumns) {
        this.numberOfHeaderColumns = numberOfHeaderColumns;
    }

    /**
     * Returns the live row list; ListInfo edits it directly, so every change to it must be matched
     * by a table event.
     */
    public ArrayList<Row<?>> getRows() {
        return rows;
    }

    /**
     * Level of the row's definition, 0 for top-level rows.
     */
    public int getRowLevel(int index) {
        return rows.get(index).getListInfo().getRowModel().getLevel();
    }

    /**
     * Gives -1 when the parent is not shown as a row, as for top-level rows whose parent is the
     * root object.
     */
    public int getParentRowIndex(int index) {
        return getRowIndex(rows.get(index).getListInfo().parentElement);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Applied by the table to rendered components to give them the tree colors; editor components
     * are left unchanged.
     */
    private class TreeListComponentAlterer implements JTableRendererComponentAlterer {
        public Component alterComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, boolean isEditor, int row,
                int column, Component component) {
            if (!isEditor) {
                adaptColors(component, table, isParentSelected(row), table.isCellEditable(row, column), row, column);
            }
            return component;
        }
        
    }
}
