package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.renderers.BoundBigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.JTableRendererComponentAlterer;
import com.jalveria.util.EnumerationIterator;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table with a footer providing totals across columns.
 * 
 * @param <RESULTT> the results class
 */
public class ResultWithTotalsTable<RESULTT> extends AbstractListTab<RESULTT> {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    
    /** The properties for the columns. */
    private final Object[] columnProperties;

    /** The properties for the totals row. */
    private final Object[][] totalProperties;

    /** The classes for the totals row. */
    Class<? extends RESULTT>[] classes;

	/** The results of the filter. */
    private final ObservableList<? extends RESULTT> results;

	/** The variables. */
    private final VariableMapFactory.VariableMap variables;

	/** The bean. */
    private final Object parent;
    
	/** row alterer (makes total row bold). */
    private final JTableRendererComponentAlterer totalRowAlterer;

    /**
     * The Class.
     */
    Class<RESULTT> clazz;

    /**
     * Instantiates a new result Table with a fixed amount of totals.
     *
     * @param name the name
     * @param results the results
     * @param clazz the result class
     * @param classes the classes for the totals
     * @param colProperties the property names
     * @param totals the total properties name
     * @param variables the variables
     * @param parent the bean containing the list!
     */
    public ResultWithTotalsTable(final String name, final ObservableList<? extends RESULTT> results, 
    		final Class<RESULTT> clazz, final Class<? extends RESULTT>[] classes, 
    		final Object[] colProperties, final Object[][] totals,
    		final VariableMapFactory.VariableMap variables, final Object parent) {
    	// Defaults to the alterer that renders total rows bold on their own background.
    	this(name, results, clazz, classes, colProperties, totals, variables, parent, new TotalRowAlterer());
    }

    /**
     * Instantiates a new result Table with a fixed amount of totals.
     *
     * @param name the name
     * @param results the results
     * @param clazz the result class
     * @param classes the classes for the totals
     * @param colProperties the property names
     * @param totals the total properties name
     * @param variables the variables
     * @param parent the bean containing the list!
     * @param componentAlterer the component alterer used for totals row
     */
    public ResultWithTotalsTable(final String name, final ObservableList<? extends RESULTT> results, 
    		final Class<RESULTT> clazz, final Class<? extends RESULTT>[] classes, 
    		final Object[] colProperties, final Object[][] totals,
    		final VariableMapFactory.VariableMap variables, final Object parent, 
    		final JTableRendererComponentAlterer componentAlterer) {
    	// Every field is assigned before super.setup(), because createObservableListTableModel
    	// reads results, clazz, classes, columnProperties, totalProperties and variables.
    	super(name, clazz);
        this.columnProperties = colProperties;
        this.totalProperties = totals;
        this.results = results;
        this.parent = parent;
        this.variables = variables;
        this.classes = classes;
        this.clazz = clazz;
        this.totalRowAlterer = componentAlterer;
        
        setName(name);
        setUserObject(new GuiListSelection<RESULTT>(results, 
        		variables, getRootFile(), clazz, this.parent));
        setShowToolbar(false);
        setUseScrollPane(false);
        setAddCopyPasteActions(false);
        // Runs the inherited setup directly, not the override below.
        super.setup();
        // make sure there is no opener
        getTable().setRowOpener(null);
        getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        getTableModel().setReadOnly(readOnly);
        initBoundBigDecimals();
        initBigDecimals();
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#createObservableListTableModel()
     */
    @SuppressWarnings("PMD.UnnecessaryCaseChange")
	@Override
    protected ObservableListTableModel<RESULTT> createObservableListTableModel() {
        // Built from the fields, so overriding initTableModel does not change this model.
        final ResultWithTotalsTableModel<RESULTT> model = 
        	new ResultWithTotalsTableModel<RESULTT>(getName(), 
             results, clazz, 
             columnProperties, classes, totalProperties,
             variables, getRootFile());
		return model;
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.gui.tab.AbstractListTab#createIconedObservableListTableModel()
     */
    @Override
    protected ObservableListTableModel<RESULTT> createIconedObservableListTableModel() {
        throw new UnsupportedOperationException("createIconedObservableListTableModel not supported");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.jalveria.mrw.pace.gui.tab.AbstractTab#getTableModel()
     */
    @Override
    public ResultWithTotalsTableModel<RESULTT> getTableModel() {
        // The cast holds because createObservableListTableModel always builds a
        // ResultWithTotalsTableModel.
        return (ResultWithTotalsTableModel<RESULTT>) super.getTableModel();
    }

    /**
     * Create new Table Model instance.
     *
     * @param name the name
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the property names
     * @param totalClasses the total classes
     * @param totalProperties the total properties name
     * @return the result with totals Table model
     */
    protected ResultWithTotalsTableModel<RESULTT> initTableModel(final String name, final ObservableList<RESULTT> results, 
            final Class<RESULTT> resultClass, final Object[] columnProperties, 
            final Class<RESULTT>[] totalClasses, final Object[][] totalProperties) {
        return new ResultWithTotalsTableModel<RESULTT>(name, results, resultClass, 
        		columnProperties, totalClasses, totalProperties, getVariableMap(), getRootFile());
    }
    
	/**
	 * The Class TotalRowAlterer.
	 * Makes a total row bold.
	 */
	private static class TotalRowAlterer implements JTableRendererComponentAlterer {
		/** The default font. */
		private Font defaultFont = UIManager.getLookAndFeelDefaults().getFont("Label.font");

		/** The bold font. */
		private Font boldFont = defaultFont.deriveFont(Font.BOLD);

		/**
		 * Instantiates a new total row alterer.
		 */
		public TotalRowAlterer() {
		}

		/**
		* {@inheritDoc}
		* @see com.jalveria.mrw.pace.gui.util.renderers.JTableRendererComponentAlterer#
		* alterComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, 
		* boolean, int, int, java.awt.Component)
		*/
		public Component alterComponent(final JTable table, Object value, 
				final boolean isSelected, final boolean hasFocus, 
				final boolean isEditor, final int row, final int column,
				final Component component) {
			// Usable only on tables whose model is a ResultWithTotalsTableModel. Any other model
			// fails this cast.
			final ResultWithTotalsTableModel<?> model = (ResultWithTotalsTableModel<?>) table.getModel();
			if (model.isTotalRow(row)) {
				// bold this font!
				if (isSelected) {
					// Selection colours are the same for all rows. Total rows differ only in
					// unselected background and font.
					component.setForeground(PaceColor.getColor("pace.color.selectionForeground"));
					component.setBackground(PaceColor.getColor("pace.color.selectionBackground"));
				} else {
					component.setForeground(PaceColor.getColor("pace.color.foreground"));
					component.setBackground(PaceColor.getColor("pace.color.titleColumnBackground"));
				}
				// Renderer components are reused across cells, so both branches always set font
				// and colours. Otherwise a total row's bold font and background would carry over
				// into the next cell.
				component.setFont(boldFont);
				PaceColor.setAutomaticOpacity(component, table);
			} else {
				if (isSelected) {
					component.setForeground(PaceColor.getColor("pace.color.selectionForeground"));
					component.setBackground(PaceColor.getColor("pace.color.selectionBackground"));
				} else {
					component.setForeground(PaceColor.getColor("pace.color.foreground"));
					component.setBackground(PaceColor.getColor("pace.color.background"));
				}
				component.setFont(defaultFont);
				PaceColor.setAutomaticOpacity(component, table);
			}
			return component;
		}
	}

    /**
     * Make cells editable.
     */
    public void setShowEditable() {
        // Both the class-wide BoundBigDecimal renderer and each column's own renderer are
        // switched. A column's renderer takes precedence over the class default.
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
     * @see com.jalveria.mrw.pace.gui.tab.AbstractTab#setup()
     */
    @Override
    public void setup() {
    	// The constructor does not call this override, so total rows are styled only once it runs.
    	getTable().addAlterer(totalRowAlterer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.tab.AbstractListTab#getColumnProperties()
     */
    @Override
    protected Object[] getColumnProperties() {
        // Column properties go straight to the model in createObservableListTableModel, so none
        // are supplied here.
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
