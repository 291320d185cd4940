package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.renderers.BoundBigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.HeaderFooterAlterer;
import com.jalveria.util.EnumerationIterator;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table representation of a list of beans, with totals of each column type (like balance, value etc)
 *
 * @param <BEANT> the bean class
 * @param <RESULTT> the class of the values in the list
 */
@SuppressWarnings("PMD.LongVariable")
public class ResultWithMultipleTotalsTable<BEANT, RESULTT> extends AbstractListTab<RESULTT> {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    
    /** The properties for the columns. */
    private final Object[] columnProperties;

    /** The properties for the totals. */
    private final Object[][] totalProperties;

    /**
     * Instantiates a new result table.
     *
     * @param name the name
     * @param resultBean the result bean
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the column properties
     * @param totalProperties totals properties
     */
    public ResultWithMultipleTotalsTable(final String name, final GuiSelection<BEANT> resultBean, 
    		final ObservableList<RESULTT> results, final Class<RESULTT> resultClass, 
            final Object[] columnProperties, final Object[][] totalProperties) {
    	this(name, resultBean, results, resultClass, columnProperties, totalProperties, true, 0);
    }

    /**
     * Instantiates a new result table.
     *
     * @param name the name
     * @param resultBean the result bean
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the column properties
     * @param totalProperties totals properties
     * @param readOnly whether the table is read-only (default true)
     */
    public ResultWithMultipleTotalsTable(final String name, final GuiSelection<BEANT> resultBean, 
    		final ObservableList<RESULTT> results, final Class<RESULTT> resultClass, 
            final Object[] columnProperties, final Object[][] totalProperties, final boolean readOnly) {
    	this(name, resultBean, results, resultClass, columnProperties, totalProperties, readOnly, 0);
    }
    
    /**
     * Instantiates a new result table.
     *
     * @param name the name
     * @param resultBean the result bean
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the column properties
     * @param totalProperties totals properties
     * @param readOnly whether the table is read-only (default true)
     * @param nrOfTopTotals number of Top total rows, (0 is default)
     */
    public ResultWithMultipleTotalsTable(final String name, final GuiSelection<BEANT> resultBean, 
    		final ObservableList<RESULTT> results, final Class<RESULTT> resultClass, 
            final Object[] columnProperties, final Object[][] totalProperties, final boolean readOnly, final int nrOfTopTotals) {
    	// setup() is overridden to do nothing, so the inherited setup runs once through the
    	// explicit super.setup() below. That happens only after the fields and the user object it
    	// depends on are in place.
    	super(name, resultClass);
        this.columnProperties = columnProperties;
        this.totalProperties = totalProperties;
        setName(name);
        // The user object carries the results list and the bean's own object.
        // createObservableListTableModel reads them back as the list and the totals bean.
        setUserObject(new GuiListSelection<RESULTT>(results, resultBean.getVariableMap(), 
        		resultBean.getRootFile(), resultClass, resultBean.getObject()));
        setShowToolbar(false);
        setUseScrollPane(false);
        setAddCopyPasteActions(false);
        super.setup();
        // make sure there is no opener
        getTable().setRowOpener(null);
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // On a read-only model the total cells are not editable either, whatever their descriptor.
        getTableModel().setReadOnly(readOnly);
        initBoundBigDecimals();
        initBigDecimals();
        // This check runs only after the model exists. A null totals array allows zero top totals
        // only. With 3 total rows, 4 top totals is rejected and 3 puts every total above the
        // results.
        if (nrOfTopTotals > 0 && (totalProperties == null || nrOfTopTotals > totalProperties.length)) {
        	throw new IllegalArgumentException(new StringBuilder("Nr of top totals : ").append(nrOfTopTotals).
        			append(" is more than number of total rows ").
        			append(totalProperties == null ? "null" : totalProperties.length).toString());
        }
        // This must follow model creation. Until it is set, the model treats every total row as a
        // bottom row.
        getTableModel().setNrTopTotals(nrOfTopTotals);
        if (totalProperties != null) {
        	addHeaderFooterAlterer(totalProperties, nrOfTopTotals);
        }
    }
    
    
    /**
     * add header/footer alterer.
     * @param totalProperties totals properties
     * @param nrOfTopTotals number of top totals
     */
    protected void addHeaderFooterAlterer(final Object[][] totalProperties, final int nrOfTopTotals) {
    	// Bottom totals get the values -1, -2, ... and top totals 0, 1, .... For 3 total rows with
    	// 1 on top the list is [-1, -2, 0].
    	final ArrayList<Integer> footerRows = new ArrayList<Integer>();
    	for (int i = 0; i < totalProperties.length - nrOfTopTotals; i++) {
    		footerRows.add(-1 - i);
    	}
    	for (int i = 0; i < nrOfTopTotals; i++) {
    		footerRows.add(i);
    	}
    	getTable().addAlterer(new HeaderFooterAlterer(footerRows, null));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#
     * createObservableListTableModel()
     */
    @Override
    @SuppressWarnings({"unchecked", "PMD.UnnecessaryCaseChange"})
    protected ObservableListTableModel<RESULTT> createObservableListTableModel() {
        // The casts rely on the user object set in the constructor. Its object is the results list
        // and its parent object becomes the totals bean.
        final ResultWithMultipleTotalsTableModel<BEANT, RESULTT> model = initTableModel(getName(), 
        		(BEANT) getUserObject().getParentObject(),
                ((ObservableList<RESULTT>) getUserObject().getObject()), 
                getListClass(), columnProperties, totalProperties);
        return model;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#
     * createIconedObservableListTableModel()
     */
    @Override
    protected ObservableListTableModel<RESULTT> createIconedObservableListTableModel() {
        // Only the plain model is built. This table has no icon property.
        throw new UnsupportedOperationException("createIconedObservableListTableModel not supported");
    }

    /**
     * Create new Table Model instance.
     *
     * @param name the name
     * @param resultBean the result bean
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the column properties
     * @param totalProperties the totals properties
     * @return the result with multiple totals table model
     */
    protected ResultWithMultipleTotalsTableModel<BEANT, RESULTT> initTableModel(final String name, final BEANT resultBean, 
    		final ObservableList<RESULTT> results, final Class<RESULTT> resultClass, final Object[] columnProperties,
            final Object[][] totalProperties) {
        // The variable map and root file come from this tab, not from the caller.
        return new ResultWithMultipleTotalsTableModel<BEANT, RESULTT>(name, 
        		results, resultClass, columnProperties, resultBean, totalProperties, getVariableMap(), getRootFile());
    }

    /**
     * Make cells editable.
     */
    public void setShowEditable() {
        // Both the class-wide BoundBigDecimal renderer and each column's own renderer are
        // switched. A column's renderer takes precedence over the class default in a JTable.
        setShowEditable(getTable().getDefaultRenderer(BoundBigDecimal.class));
        for (Iterator<?> iterator = new EnumerationIterator(getTable().getColumnModel().getColumns()).iterator();
                iterator.hasNext();) {
            final TableColumn column = (TableColumn) iterator.next();
            setShowEditable(column.getCellRenderer());
        }
    }

    /**
     * Make editable.
     * @param rendererEditor the renderer editor
     */
    private void setShowEditable(final TableCellRenderer rendererEditor) {
        // A column without its own renderer yields null here, which instanceof rejects.
        if (rendererEditor instanceof BoundBigDecimalTableEditorAndRenderer) {
            ((BoundBigDecimalTableEditorAndRenderer) rendererEditor).setShowEditable();
        }
    }
    
    /**
     * Make rows clickable so they can be opened.
     */
    public void setClickable() {
        // Reverses the null opener set in the constructor.
        getTable().setRowOpener(this);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractTab#getTableModel()
     */
    @Override
    public ResultWithMultipleTotalsTableModel<BEANT, RESULTT> getTableModel() {
        // The cast holds because the model is always created through initTableModel, whose return
        // type is this model.
        return (ResultWithMultipleTotalsTableModel<BEANT, RESULTT>) super.getTableModel();
    }

    /**
     * Left empty so the setup already done in the constructor is not repeated through this method.
     */
    @Override
    public void setup() {
    	// nothing to do
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.tab.AbstractListTab#getColumnProperties()
     */
    @Override
    protected Object[] getColumnProperties() {
        // Column properties go straight to the model through initTableModel, so none are supplied
        // here.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#getIconProperty()
     */
    @Override
    protected Object getIconProperty() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.tab.AbstractListTab#doNew()
     */
    @Override
    protected void doNew() {
        // The rows are results. This table does not create, delete or move them.
        throw new UnsupportedOperationException("doNew not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.tab.AbstractListTab#doDelete(java.lang.Object)
     */
    @Override
    protected void doDelete(final RESULTT object2Delete) {
        throw new UnsupportedOperationException("doDelete not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#doMove(java.lang.Object,
     * int)
     */
    @Override
    protected void doMove(final RESULTT object2Move, final int newIndex) {
        throw new UnsupportedOperationException("doMove not supported");
    }

}
