package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.SwingSafePropertyChangeListener;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Results with a bean containing totals.
 *
 * @param <TOTALT> the bean class
 * @param <RESULTT> the results class
 */
public class ResultWithMultipleTotalsTableModel<TOTALT, RESULTT> extends ObservableListTableModel<RESULTT> {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Column model defining multiple totals for the columns.
     */
    private ArrayList<List<Object>> totalProperties = new ArrayList<List<Object>>();

    /**
     * Bean containing the totals.
     */
    private TOTALT totalObject = null;

    /** Number of totals rows.
     */
    private int nrTotals = 0;
    
    /** Number of totals rows above.
     */
    private int nrTopTotals = 0;
    
    /**
     * Listens for changes on the totals object.
     */
    private PropertyChangeListener totalObjectListener;
        
    /** Private inner class.
	 *  Triggers model changes when totals object changes.
	 *  
	 */
	private final class TotalObjectListener implements PropertyChangeListener {
		/*
		 * (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.
		 * PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// change on total object
			if (nrTopTotals > 0) {
				// Only total rows are refreshed, because data rows follow the results list's own
				// events. Top totals occupy rows 0 to nrTopTotals - 1.
				fireTableRowsUpdated(0, nrTopTotals - 1);
			}
			// Skipped when every total sits above the results.
			if (nrTopTotals != nrTotals) {
				// super.getRowCount() is the result count without totals. With 10 results and 2
				// top totals, bottom totals start at row 12.
				final int rowCount = ResultWithMultipleTotalsTableModel.super.getRowCount();
				fireTableRowsUpdated(rowCount + nrTopTotals, rowCount + nrTotals - 1);
			}
		}
	}

    /**
     * Instantiates a new model with total rows.
     *
     * @param name the name
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the property names
     * @param resultBean the result bean
     * @param totalProperties the properties for the total rows
     * @param variables the variables
     * @param rootFile the root file
     */
    public ResultWithMultipleTotalsTableModel(final String name, final ObservableList<? extends RESULTT> results,
            final Class<RESULTT> resultClass, final Object[] columnProperties, 
            final TOTALT resultBean, final Object[][] totalProperties, 
            final VariableMapFactory.VariableMap variables, final AbstractFile rootFile) {
        // The totals listener is attached only in this constructor and only for a JavaBean totals
        // bean. cleanupAndDisconnect relies on that pairing.
        this(name, results, resultClass, columnProperties, resultBean, totalProperties, variables, null, rootFile);
        if (resultBean instanceof JavaBean) {
        	// be sure to respond on the change of totals immediately!
        	totalObjectListener = new SwingSafePropertyChangeListener(new TotalObjectListener(), true);
        	((JavaBean) resultBean).addPropertyChangeListener(totalObjectListener);
        }
    }
    
    /**
     * Instantiates a new model with total rows.
     *
     * @param name the name
     * @param results the results
     * @param resultClass the result class
     * @param columnProperties the property names
     * @param resultBean the result bean
     * @param totalProperties the properties for the total rows
     * @param variables the variables
     * @param variableFiller the variable filler
     * @param rootFile the root file
     */
    public ResultWithMultipleTotalsTableModel(final String name, final ObservableList<? extends RESULTT> results,
            final Class<RESULTT> resultClass, final Object[] columnProperties, 
            final TOTALT resultBean, final Object[][] totalProperties, 
            final VariableMapFactory.VariableMap variables, final VariableFiller<RESULTT> variableFiller,
            final AbstractFile rootFile) {
        super(name, results, resultClass, columnProperties, variables, variableFiller, rootFile);

        // the footer configuration
        if (totalProperties != null) {
        	// Null rows, and rows whose resolved entries are all null, are dropped and not
        	// counted. Totals indices therefore refer to kept rows only.
        	for (final Object[] nextProperties : totalProperties) {
        		if (nextProperties != null) {
        			// Each row is resolved against the totals bean's class, so resultBean must be
        			// non-null whenever a non-null total row is given.
        			Object[] currentProperties = resolveVariables(nextProperties, resultBean.getClass(), variables, false);
		        	for (final Object property : currentProperties) {
		        		if (property != null) {
		        			// A missing first-column label becomes a fixed descriptor holding the
		        			// message "<name>.total<k>", where k is the number of rows kept so
		        			// far. For name "x", the second kept row looks up "x.total1".
		        			if (currentProperties[0] == null) {
		        				currentProperties[0] = new FixedValueDescriptor(new StringBuilder(String.valueOf(name)).append("totals").toString(), 
		        						ResourceHelper.getMessage(new StringBuilder(String.valueOf(name)).append(".total").append(nrTotals).toString()));
		        			}
		        			// The break stores and counts a row once, at its first non-null entry.
		        			nrTotals++;
		        			// Arrays.asList wraps the resolved array, including any label put in
		        			// place above.
		        			this.totalProperties.add(Arrays.asList(currentProperties));
		        			break;
		        		}
		        	}
        		}
        	}
        }
        this.totalObject = resultBean;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.util.ObservableListTableModel#getValueAt(int,
     * int)
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        // Row layout is [top totals][results][bottom totals]. Negative indices yield null.
        if (row >= 0 && col >= 0) {
	        if (isTotalRow(row)) {
	            int totalsIndex = getTotalsIndex(row);
	            return getTotalAt(totalsIndex, col);
	        } else {
	            return super.getValueAt(row - nrTopTotals, col);
	        }
        }
        return null;
    }

     /**
     * Checks if a row is a total row.
     *
     * @param rowIndex the row index
     * @return true, if is a total row.
     */
    public boolean isTotalRow(final int rowIndex) {
    	// Every index outside the result block is a total row, including indices past getRowCount.
    	// With 2 top totals and 10 results, rows 0-1 and 12 onward are totals.
    	if (rowIndex >= nrTopTotals && rowIndex - nrTopTotals < super.getRowCount()) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Get the index in the totals collection.
     *
     * @param rowIndex the row index
     * @return the totals index or -1 if a row is not a total row.
     */
    public int getTotalsIndex(int rowIndex) {
    	// Totals are stored with the top ones first, so top rows map one to one.
    	if (rowIndex < nrTopTotals) {
    		return rowIndex;
    	}
    	if (rowIndex >= nrTopTotals + super.getRowCount()) {
    		// Bottom rows drop the result count. With 2 top totals and 10 results, row 12 maps to
    		// total 2.
    		return rowIndex - super.getRowCount();
    	}    	
    	return -1;
    }
    
    /**
     * count the totals! We have a collection!
     * {@inheritDoc}
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
    	// super counts only the results list, so the kept totals are added.
    	return super.getRowCount() + nrTotals;  
    }    
    
    /**
     * Get the bean result object at a row.
     *
     * @param rowIndex the row index
     * @return this can be null if we have a total row.
     */
    @Override
	public RESULTT getObjectAt(final int rowIndex) {
        // A total row has no list element behind it.
        if (isTotalRow(rowIndex)) {
        	return null;
        }    
    	// Result rows are shifted past the top totals before the list is indexed.
    	return super.getObjectAt(rowIndex - nrTopTotals);
    }    
    
    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.gui.util.ObservableListTableModel#getColumnProperty(int, int)
     */
    @Override
    protected <S> S getColumnProperty(final int row, final int col) {
        if (isTotalRow(row)) {
            int totalsIndex = getTotalsIndex(row);
        	// col must lie within the stored total row's length.
        	return (S) this.totalProperties.get(totalsIndex).get(col);
        }
        return super.getColumnProperty(row, col);
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.util.ObservableListTableModel#getColumnProperty
     * (int)
     */
    @Override
    protected <S> S getColumnProperty(final int col) {
        return super.getColumnProperty(col);
    }    

    /**
     * Gets the total at.
     *
     * @param totalsIndex the totals index
     * @param col the col
     * @return the total at
     */
    protected Object getTotalAt(final int totalsIndex, final int col) {
        // Total values are read from the single totals bean, using the descriptor stored for that
        // total row and column.
        return getAssistorValueAt(col, null, getObjectPropertyValue(totalObject, getTotalsProperty(totalsIndex, col)));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalveria.mrw.pace.gui.util.ObservableListTableModel#isCellEditable(
     * int, int)
     */
    public boolean isCellEditable(final int row, final int col) {
    	
        if (isTotalRow(row)) {
			// A total cell is editable only on a writable model and only for descriptors accepted
			// by isTotalsEditable.
			if (!isReadOnly() && isTotalsEditable(getTotalsProperty(getTotalsIndex(row), col))) {
			    return true;
			}
			return false;
    	}
        // Shifted past the top totals to address the list row.
        return super.isCellEditable(row - nrTopTotals, col);
    }

   /**
 	* Tests whether a cell for these totals are editable.
 	*
 	* @param totalProperty the total field name
 	* @return true, if is totals editable
 	*/
	private boolean isTotalsEditable(final Object totalProperty) {
		// A nested descriptor decides for itself and a BoundBigDecimal descriptor always allows
		// editing. Every other kind never does, including plain String properties and the
		// situation-reference and custom descriptors that setValueAt handles.
		if (totalProperty instanceof NestedPropertyDescriptor) {
			return ((NestedPropertyDescriptor) totalProperty).isEditable();
		} 
		if (totalProperty instanceof BoundBigDecimal.Descriptor) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the corresponding totals property.
	 * @param totalsIndex totals index
	 * @param columnIndex column index
	 * @return property or null
	 */
	public Object getTotalsProperty(final int totalsIndex, final int columnIndex) {
		// Returns null for an index past the kept totals, or for a column beyond a total row's
		// length when that row has fewer entries than the table has columns.
		if ((this.totalProperties.size() > totalsIndex) && (this.totalProperties.get(totalsIndex) != null) 
	    		&& (this.totalProperties.get(totalsIndex).size() > columnIndex)) {
			return this.totalProperties.get(totalsIndex).get(columnIndex);
	    }
		return null;
	}

	/**
	 * Set number of total rows shown above the results.
	 * @param nr top totals
	 */
	public void setNrTopTotals(final int nr) {
		// Fires no table event, although every row index shifts by nr.
		nrTopTotals = nr;
	}

	/**
	 * Clean up model from listener to totals object.
	 */
	public void cleanupAndDisconnect() {
		// Set only when the totals bean is a JavaBean, so the cast below matches it.
		if (totalObjectListener != null) {
			((JavaBean) totalObject).removePropertyChangeListener(totalObjectListener);
		}
		super.cleanupAndDisconnect();
	}
	
	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.gui.util.ObservableListTableModel#setValueAt(java.lang.Object, int, int)
	 */
    public void setValueAt(final Object value, final int row, final int col) {
        if (isTotalRow(row)) {
			// For a total row this is the stored total descriptor.
			Object totalProperty = getColumnProperty(row, col);
			if (totalProperty instanceof String) {
				setProperty(totalObject, (String) totalProperty, value);
	        	return;
			}
			if (totalProperty instanceof BoundBigDecimal.Descriptor) {
				// The incoming value must be a BoundBigDecimal. It is applied together with the
				// BoundBigDecimal currently shown in the cell.
				BoundBigDecimal newValues = (BoundBigDecimal) value;
				BoundBigDecimal current = (BoundBigDecimal) getValueAt(row, col);
	        	if (Log.isDebugEnabled(this)) {
	        		Log.debug(this, "Setting values at " + row + " " + col);
					Log.debug(this, "Values becomes : " 
	 							+ current.getBigDecimal() + " to " + newValues.getBigDecimal() 
	 							+ " and " + current.getManualAutomatic() + " to " + newValues.getManualAutomatic());
		        }
	        	setBoundBigDecimal(current, newValues);
	        	return;
			}
			if (totalProperty instanceof NestedPropertyDescriptor) {
				final TOTALT target = totalObject;
				final String property = ((NestedPropertyDescriptor) totalProperty).getProperty();
				setNestedProperty(target, property, value);
	        	return;
			}
			if (totalProperty instanceof SituationReferencePropertyDescriptor) {
				final TOTALT target = totalObject;
				final String property = ((SituationReferencePropertyDescriptor) totalProperty).getProperty();
				// Reflection failures are rethrown unchecked, carrying row, column, bean class and
				// property for context.
				try {
					final ObservableSituationReferenceProperty<?,?> situationReferenceProperty =
						(ObservableSituationReferenceProperty<?, ?>) PropertyUtils.getNestedProperty(target, property);
    			    SituationReferencePropertyDescriptor.setValue(situationReferenceProperty, getSituationType(), value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Set value on row "
						+ row + " col " + col + " " + target.getClass() + " prop " + property, e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Set value on row "
						+ row + " col " + col + " " + target.getClass() + " prop " + property, e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException("Set value on row "
						+ row + " col " + col + " " + target.getClass() + " prop " + property, e);
				} catch (NestedNullException e) {
					throw new RuntimeException("Set value on row "
						+ row + " col " + col + " " + target.getClass() + " prop " + property, e);
				} catch (RuntimeException e) {
					throw new RuntimeException("Set value on row "
						+ row + " col " + col + " " + target.getClass() + " prop " + property, e);
				}
	        	return;
			}
			if (totalProperty instanceof CustomPropertyDescriptor) {
				final TOTALT target = totalObject;
				((CustomPropertyDescriptor) totalProperty).setValue(target, value);
	        	return;
			}
			
    	} else {
    		// Shifted past the top totals to address the list row.
    		super.setValueAt(value, row - nrTopTotals, col);
    	}
    }
}
