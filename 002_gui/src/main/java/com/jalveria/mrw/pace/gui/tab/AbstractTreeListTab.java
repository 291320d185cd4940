package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ObservableTreeListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PaceJTable;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.renderers.BigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTreeListTab extends DefaultTab<Object> {
    
    private static final long serialVersionUID = 1L;

    protected PaceJTable table;

    protected ObservableTreeListTableModel tableModel;
    
    private boolean showToolbar = true;

    private boolean useScrollPane = true;

    protected Class<?> clazzT ;

    private VariableMapFactory.VariableMap variableMap;
    
    private AbstractFile rootFile;
    
    public AbstractTreeListTab(
            Class<Object> clazz,
            VariableMapFactory.VariableMap variableMap,
            AbstractFile rootFile) {
        // The tab name is derived from the class. Example: class Foo gives "tab.list.foo", which
        // is also the key for the title label.
        super("tab.list."+clazz.getSimpleName().toLowerCase());
        clazzT = clazz;
        this.variableMap = variableMap;
        this.rootFile = rootFile;
        setTitle(ResourceUtil.getLabel(getName()));
    }

    public ObservableTreeListTableModel getTableModel() {
    	return tableModel;
    }

    public PaceJTable getTable() {
    	return table;
    }
    
    protected final boolean isShowToolbar() {
        return showToolbar;
    }
    
    protected final void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    protected final boolean isUseScrollPane() {
        return useScrollPane;
    }

    public final void setUseScrollPane(boolean useScrollPane) {
        this.useScrollPane = useScrollPane;
    }

    @Override
    public void setup() {
        setLayout(new BorderLayout());

        tableModel = createObservableTreeListTableModel();
        
        // The user object is the root parent of the model, so the model must be created first.
        setUserObject(new GuiSelection<Object>(tableModel.getRootParentObject(), variableMap, rootFile));
        
        // The model is disposed together with the tab.
        addDisposable(tableModel);

        // Subclasses may supply their own table. The default of null falls back to a plain
        // PaceJTable over the model.
        table = createTable();
        if (table == null) {
        	table = new PaceJTable(tableModel);
        }
        // The model is bound to the table before the name and resources are applied.
        tableModel.installTable(table);
        table.setName(getName()+".table");
        ResourceUtil.initComponent(table, this);

        table.getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        
        AbstractTransferHandler.getInstance().addActions(table);
        // requestFocus relies on this String default for selecting single cells.
        table.addForceDefaultForClass(String.class);
        
        if (isUseScrollPane()) {
        	PaceJScrollPane scrollPane = new PaceJScrollPane(table);
            add(BorderLayout.CENTER, scrollPane);
        } else {
        	// Without a scroll pane a JTable does not show its header, so the header is added
        	// above the table by hand.
        	JPanel tablePanel = new JPanel(new BorderLayout());
        	tablePanel.add(BorderLayout.NORTH, table.getTableHeader());
        	tablePanel.add(BorderLayout.CENTER, table);
        	tablePanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("Table.gridColor")));
        	add(BorderLayout.CENTER, tablePanel);
        }

        if(isShowToolbar()) {
            JToolBar buttonPanel = new JToolBar(getName()+".table.toolbar", SwingConstants.VERTICAL);
            ResourceUtil.initComponent(buttonPanel, this);
    
            populateButtonPanel(buttonPanel);
    
            buttonPanel.setFloatable(false);
            add(buttonPanel, BorderLayout.EAST);
        }
        // moet als laatste, want de table moet gecreëerd zijn
        initMoveToTab();
    }

    /**
     * Uses separate instances for renderer and editor. setup does not call this, so subclasses
     * call it once the table exists.
     */
    protected void initBigDecimals() {
        BigDecimalTableEditorAndRenderer bigDecimalTableRenderer = new BigDecimalTableEditorAndRenderer();
        table.setDefaultRenderer(BigDecimal.class, bigDecimalTableRenderer);
        BigDecimalTableEditorAndRenderer bigDecimalTableEditor = new BigDecimalTableEditorAndRenderer();
        table.setDefaultEditor(BigDecimal.class, bigDecimalTableEditor);
    }

    protected abstract ObservableTreeListTableModel createObservableTreeListTableModel();

    protected abstract void populateButtonPanel(JToolBar buttonPanel);

    protected PaceJTable createTable() {
    	return null;
    }

    @Override
    public VariableMapFactory.VariableMap getVariableMap() {
        return variableMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <F extends AbstractFile> F getRootFile() {
        return (F) rootFile;
    }
    
    /**
     * Probeert een dan bezig zijnde edit te stoppen. Als er geen bezig is,
     * gebeurt er niets.
     */
    protected void stopEditing() {
        // Requires the table created in setup.
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }
    
    /**
     * initialiseert de table zodanig dat een regel met dubbelklik of enter geopend kan worden.
     * Dit wordt door {@link #openRow(int)} afgehandeld.
     */
    protected void initMoveToTab() {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                
                if (MouseEvent.BUTTON1 == e.getButton() && e.getClickCount() == 2) {
                	// Double-clicks are ignored while a cell is being edited.
                	if (!table.isEditing() && table.getSelectedRow() >= 0 && table.getSelectedRow() <= tableModel.getRowCount()) {
                		openRow(table.getSelectedRow());
                	}
                }
            }
        });
        table.addKeyListener(new KeyAdapter(){
        	@Override
        	public void keyPressed(KeyEvent e) {        	
        		int selectedRow = table.getSelectedRow();
				if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {        	
					// Enter opens the row, but only when no cell is being edited.
					if (!table.isEditing() && selectedRow >= 0 && selectedRow <= tableModel.getRowCount()) {
						openRow(selectedRow);
					}
				}
        	}
        });
    }
    
    /**
     * opent de rij op positie <code>row</code>.
     * @param row de rij
     */
    protected void openRow(int row) {
        Object object = tableModel.getElementAt(row);
        if (object != null) {
            Object targetObject = getObjectToOpen(object);
            
            // Intentionally empty, so that in the initial situation removed objects are opened as
            // well.
            if (SituationType.INITIAL.equals(getSituationType())) {
                // dit is een 'initial' situatie, dus kun je altijd alles openen
            } else if (targetObject instanceof SituationStatable 
                    && SituationState.REMOVED.equals(((SituationStatable) targetObject).getState())) {
                // verwijderde objecten worden buiten de 'initial' situatie niet geopend
                return;
            }

            // The object is opened with this tab's variable map and root file.
            AbstractApplication.instance().openObject(new GuiSelection<Object>(targetObject, getVariableMap(), getRootFile()));
        }
    }

    /**
     * Bepaalt welk object op een gegeven positie in deze Tree of List te vinden is.
     * 
     * @param x de x waarde in pixels
     * @param y de y waarde in pixels
     * @return het Object waar op geklikt is.
     */
    public Object getObjectAt(int x, int y) {
        int row = table.rowAtPoint(new Point(x, y));
        if(row >= 0) {
            return tableModel.getElementAt(row);
        }
        return null;
    }

    public Object getParentObjectOfObjectAt(int x, int y) {
        int row = table.rowAtPoint(new Point(x, y));
        if(row >= 0) {
            return tableModel.getParentObject(row);
        }
        return null;
    }

    /**
     * Stelt <code>object</code> in als het geselecteerde object in deze table.
     * Als <code>object</code> <code>null</code> is, wordt de tabel 'schoongemaakt',
     * en is / wordt geen object geselecteerd.
     * 
     * @param object het te selecteren object, of <code>null</code> voor 'geen selectie'.
     */
    public void setSelectedObject(Object object) {
        if (object == null) {
            table.clearSelection();
        } else {
            int row = tableModel.getRowIndex(object);
            table.getSelectionModel().setSelectionInterval(row, row);
            // Focus moves to the table so the selection is visible.
            table.requestFocus();
        }
    }

    /**
     * Bepaalt wat het geselecteerde object in deze panel is, anders <code>null</code>.
     * 
     * @return het geselecteerde object, of <code>null</code>
     */
    public Object getSelectedObject() {
        int row = table.getSelectedRow();
        if(row >= 0) {
            return tableModel.getElementAt(row);
        }
        return null;
    }

    /**
     * Bepaalt welk object geopend moet worden als er in de rij het object <code>clickedObject</code> staat. 
     * Default is dit <code>clickedObject</code> zelf, maar dit kan in subklassen overschreven worden.
     * 
     * @param clickedObject het object waarop gedubbelklikt is.
     * @return het te openen object
     */
    protected Object getObjectToOpen(Object clickedObject) {
        return clickedObject;
    }
    
    @Override
    public PaceConfig getGuiState(PaceConfig config) {
        PaceConfig newConfig = super.getGuiState(config);
        newConfig.put("table", AbstractConfigManager.getTableConfig(table));
        return newConfig;
    }
    
    @Override
    public void setGuiState(PaceConfig config) {
        super.setGuiState(config);

        PaceConfig tableConfig = config.getConfig("table");
        // Older saved states without a "table" entry leave the table layout unchanged.
        if(tableConfig != null) {
            AbstractConfigManager.setTableConfig(table, tableConfig);
        }
    }
    
    @Override
    public boolean requestFocus(String property) {
    	// property is zoiets als : "verblijfsobject[EO12345].vbo.vbo-identiticatie"
    	// niet vergeten 'String.class' mee te geven als table-default renderer voor alle eigenschappen die je wilt selecteren.
    	// zonder deze 'renderer' selecteert hij alles-of-niets.
        
        String prop = property;
        int level = 0;
        int rowNr = -1;

        // Example: "a[EO12345].b.c". The '[' is at 1 and the '.' at 10, so rowIdent is
        // "[EO12345]", prop becomes "b.c" and the loop stops.
        int childIndex = prop.indexOf("[");
        // alle [..]-idents aflopen, per niveau
        while (childIndex >= 0) {
        	String rowIdent;
        	int index = prop.indexOf(".");
        	// A '.' before the '[', or no '.' at all, makes the rest of the string the ident and
        	// leaves no property.
        	if (index < childIndex) {
        		rowIdent = prop.substring(childIndex);
        		prop = "";
        	} else {
            	rowIdent = prop.substring(childIndex, index);
            	prop = prop.substring(index + 1);
        	}

        	try {
        		// Everything except digits and '-' is stripped: "[EO12345]" gives 12345 and "[-1]"
        		// gives -1. An ident with no digits throws NumberFormatException.
        		int rowNumber = Integer.parseInt(rowIdent.replaceAll("[^-\\d]", ""));
        		if (rowNumber >= 0) {
                	// Each level looks up the row within the row found at the previous level. It
                	// starts at -1 and level 0.
                	rowNr = tableModel.getRowIndex(rowNumber, level, rowNr);
                	level++;
        		} else {
        			return false;
        		}
        	} catch(NumberFormatException e) {
        		// ident zonder rijnummer wordt overgeslagen
        	}
        	childIndex = prop.indexOf("[");
        }
        
        // rowNr stays -1 when no ident held a usable row number.
        if (rowNr >= 0) {
            int columnIdx = tableModel.getColumnIndexForProperty(rowNr, prop);
            if (columnIdx >= 0) {
                // The model column is converted to a view column because the user may have
                // reordered columns.
                int columnNumber = table.convertColumnIndexToView(columnIdx);
                return doFocusEdit(rowNr, columnNumber);
            }

            // de rij is gevonden, maar geen kolom voor de property:
            // selecteer dan in elk geval de rij.
            table.getSelectionModel().setSelectionInterval(rowNr, rowNr);
            return true;

        } else {
            // property niet in deze tabel gevonden
            return super.requestFocus(property);
        }
    }

    /**
     * Returns true as soon as the edit is scheduled, not when it succeeds. Returns false only for
     * a negative column.
     */
    public boolean doFocusEdit(int rowNumber, int columnNumber) {
    	boolean requestFocus = false;
    	
    	if (columnNumber < 0) return requestFocus;
    	
    	// Deferred so the edit starts after the current event has been handled.
    	SwingUtilities.invokeLater(new Runnable() {
        	@Override
            public void run() {
            	table.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
            	table.editCellAt(rowNumber, columnNumber);
            	
            	Component component = table.getEditorComponent();
            	if (component != null) {
            		component.requestFocusInWindow();
            		if (component instanceof JComboBox) {
            			((JComboBox) component).showPopup();
            		}
            	} else {
                	// Here 'this' is the Runnable, not the tab.
                	Log.error(this, "Cell of table " + table.getName() + "[" + rowNumber + "," + columnNumber + "] cannot be edited.");
            	}
            	table.scrollRectToVisible(table.getCellRect(rowNumber, columnNumber, true));
            }
        });
    	requestFocus = true;
        
        return requestFocus;
    }

}
