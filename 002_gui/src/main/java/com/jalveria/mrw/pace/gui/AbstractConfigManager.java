package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.EnumerationIterator;
import com.jalveria.util.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Holds two PaceConfig trees: the user config and the GUI state. Both are stored as XStream XML in
 * files that the subclass resolves through getPropertyFile.
 */
public abstract class AbstractConfigManager {
	private static AbstractConfigManager INSTANCE = null;

	public static final String CONFIG_PROGRAM = "program";
	public static final String CONFIG_PROGRAM_TAB_USAGE_MODEL = "tabUsageModel";

	private String configDir;
	private String configFileName;
	private File configFile;
	private String guiStateFileName;
	private File guiStateFile;
	private PaceConfig config;
	private PaceConfig guiState;

	/**
	 * Creates the manager and loads the config and guiState files.
	 */
	public AbstractConfigManager(String configDir, String configFileName,
			String guiStateFileName) {
		super();

		this.configDir = configDir;
		this.configFileName = configFileName;
		this.guiStateFileName = guiStateFileName;

		init();
	}

	/**
	 * After init, config and guiState are never null. Any read failure leaves an empty PaceConfig
	 * in place, so a broken file is dropped and overwritten by the next save.
	 */
	private void init() {
		configFile = getPropertyFile(configFileName, configDir);
		guiStateFile = getPropertyFile(guiStateFileName, configDir);
		try {

			// A missing file ends up here as an IOException and is logged as a warning. Malformed
			// XML or a non-PaceConfig root is turned into an IOException by loadConfig, so it also
			// takes this branch.
			config = loadConfig(configFile);

		} catch (IOException e) {
			Log.warn(AbstractConfigManager.class,
					"Failed to read config file " + configFile.getAbsolutePath() + " "
							+ e.getLocalizedMessage()
							+ ". This is normal at first time startup.");

		} catch (RuntimeException e) {
			Log.error(AbstractConfigManager.class,
					"Failed to read config file " + configFile.getAbsolutePath() + " "
							+ e.getLocalizedMessage() + ".");
		}
		if (config == null) {
			config = new PaceConfig();
		}
		try {

			guiState = loadConfig(guiStateFile);

		} catch (IOException e) {
			Log.warn(AbstractConfigManager.class,
					"Failed to read gui state file " + guiStateFile.getAbsolutePath()
							+ " " + e.getLocalizedMessage()
							+ ". This is normal at first time startup.");

		} catch (RuntimeException e) {
			Log.error(AbstractConfigManager.class,
					"Failed to read gui state file " + guiStateFile.getAbsolutePath()
							+ " " + e.getLocalizedMessage() + ".");
		}
		if (guiState == null) {
			guiState = new PaceConfig();
		}

	}

	/**
	 * Saves the config and guiState files.
	 */
	public void save() {
		// The file is resolved again on every save rather than reused from init. Each file is
		// saved on its own, so a failure writing the config still lets the GUI state be written.
		configFile = getPropertyFile(configFileName, configDir);
		try {
			saveConfig(configFile, config);
		} catch (IOException e) {
			e.printStackTrace();
		}

		guiStateFile = getPropertyFile(guiStateFileName, configDir);
		try {
			saveConfig(guiStateFile, guiState);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * create File: property file for storing configuration - to be implemented
	 * by sub classes,
	 * 
	 * @param propertyFileName
	 * @param propertyDirName
	 */
	protected abstract File getPropertyFile(String propertyFileName, String propertyDirName);

	/**
	 * Saves the PaceConfig object to the given file.
	 */
	private static void saveConfig(File file, PaceConfig config) throws IOException {
		XStream xstream = new XStream();

		String fileXml = xstream.toXML(config);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			Log.debug(AbstractConfigManager.class, "Writing " + file);
			writer.write(fileXml);
			// Closing here flushes the buffered XML. Clearing the reference keeps the finally
			// block from closing a second time; that block only closes the writer when write
			// threw.
			writer.close();
			writer = null;
		} finally {
			if (writer != null) {
				writer.close();
				writer = null;
			}
		}
	}

	/**
	 * Loads a PaceConfig object from the given file.
	 */
	private static PaceConfig loadConfig(File file) throws IOException {
		XStream xstream = new XStream();
		// XStream reads only allowed types: PaceConfig and the enums stored in it.
		xstream.allowTypesByWildcard(new String[] { "com.jalveria.**" });

		Reader reader = null;
		try {
			reader = new FileReader(file);
			Log.info(AbstractConfigManager.class, "Reading config file " + file.getAbsolutePath());
			// An XML root that is not a PaceConfig gives ClassCastException, and unparsable XML
			// gives StreamException. Both are rethrown below as IOException with the cause
			// attached.
			return (PaceConfig) xstream.fromXML(reader);
		} catch (ClassCastException e) {
			IOException exception = new IOException("Illegal format");
			exception.initCause(e);
			throw exception;
		} catch (StreamException e) {
			IOException exception = new IOException("Illegal format");
			exception.initCause(e);
			throw exception;
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		}
	}

	/**
	 * @return Returns the config.
	 */
	public PaceConfig getConfig() {
		return config;
	}

	/**
	 * @return Returns the guiState.
	 */
	public PaceConfig getGuiState() {
		return guiState;
	}

	/**
	 * Restores the locale from the loaded config.
	 */
	public abstract void restoreLocale();

	/**
	 * Drops the cached instance, so that the next call to {@link #instance()}
	 * looks it up again via {@link ApplicationContextHelper#getBean(String)}.
	 */
	public static void close() {
		INSTANCE = null;
	}

	/**
	 * Get the config manager instance.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T extends AbstractConfigManager> T instance() {
		if (INSTANCE == null) {
			INSTANCE = (AbstractConfigManager) ApplicationContextHelper.getBean("configManager");
		}
		return (T) INSTANCE;
	}

	/**
	 * Restores location and dimension of the given component from the given
	 * config.
	 */
	public static void setBounds(Component component, PaceConfig boundConfig) {
		if (boundConfig == null) {
			Log.debug(AbstractConfigManager.class, "Restoring bounds on " + component.getName()
					+ ": config is null");
			return;
		}

		Integer x = boundConfig.getInteger("x");
		Integer y = boundConfig.getInteger("y");
		Integer width = boundConfig.getInteger("width");
		Integer height = boundConfig.getInteger("height");

		Log.debug(AbstractConfigManager.class, "Restoring bounds on " + component.getName()
				+ " x:" + x + " y:" + y + " w:" + width + " h:" + height);

		// Location and size are restored independently. If either value of a pair is missing, that
		// aspect of the component stays as it is.
		if (x != null && y != null) {
			component.setLocation(x.intValue(), y.intValue());
		}

		if (width != null && height != null) {
			Dimension dimension = new Dimension(width.intValue(), height.intValue());
			component.setSize(dimension);
			// The preferred size is set too, so a later pack or layout keeps the restored size.
			component.setPreferredSize(dimension);
		}
	}

	/**
	 * Retrieves and store in a PaceConfig object the location and dimension of
	 * the given component.
	 */
	public static PaceConfig getBounds(Component component) {
		PaceConfig config = new PaceConfig();
		Rectangle bounds = component.getBounds();
		config.put("x", Integer.valueOf(bounds.x));
		config.put("y", Integer.valueOf(bounds.y));
		config.put("width", Integer.valueOf(bounds.width));
		config.put("height", Integer.valueOf(bounds.height));
		return config;
	}

	/**
	 * Sets the values of width and prefWidth of a resizable TableColumn given
	 * its associated PaceConfig object.
	 */
	private static void setColumnConfig(TableColumn column, PaceConfig columnConfig) {
		// A null entry leaves the column's current widths untouched.
		if (columnConfig == null) {
			Log.debug(AbstractConfigManager.class, "Restoring column: config is null");
			return;
		}

		Integer modelIndex = columnConfig.getInteger("modelIndex");
		Integer width = columnConfig.getInteger("width");
		Integer prefWidth = columnConfig.getInteger("prefWidth");

		Log.debug(AbstractConfigManager.class, "Restoring column modelIdx:" + modelIndex
				+ " w:" + width + " pw:" + prefWidth);

		// Toggling resizable is just plain stupid, if it is not resizable and we
		// set width and prefWidth it
		// will be forced to take that value.
		if (column.getResizable()) {
			if (width != null)
				column.setWidth(width);
			if (prefWidth != null)
				column.setPreferredWidth(prefWidth);
		}
	}

	/**
	 * Extracts and store in a newly created PaceConfig object the values of
	 * modelIndex, width and prefWidth of a TableColumn.
	 */
	private static PaceConfig getColumnConfig(TableColumn column) {
		PaceConfig config = new PaceConfig();
		config.put("modelIndex", Integer.valueOf(column.getModelIndex()));
		config.put("width", Integer.valueOf(column.getWidth()));
		config.put("prefWidth", Integer.valueOf(column.getPreferredWidth()));
		return config;
	}

	/**
	 * Retrieves and stores in a PaceConfig object layout information about a
	 * JTable.
	 */
	public static PaceConfig getTableConfig(JTable table) {
		PaceConfig config = new PaceConfig();
		int columnIdx = 0;
		// Keys follow the current view order: "column0", "column1", and so on. Each one records
		// its modelIndex so setTableConfig can rebuild the order. Example: if model column 2 was
		// dragged to the front, "column0" holds modelIndex 2.
		for (Iterator iter = new EnumerationIterator(table.getColumnModel().getColumns())
				.iterator(); iter.hasNext();) {
			final String columnKey = "column" + columnIdx;
			columnIdx++;
			TableColumn column = (TableColumn) iter.next();
			PaceConfig columnConfig = getColumnConfig(column);
			config.put(columnKey, columnConfig);
		}
		return config;
	}

	/**
	 * Restores layout information of a JTable given a suitable PaceConfig
	 * object. Beware: if the table is resortable and the configuration is not
	 * corresponding to the current column model - the original columns are
	 * put back.
	 */
	public static void setTableConfig(JTable table, PaceConfig config) {
		if (table.getTableHeader().getReorderingAllowed()) {
			int count = table.getColumnModel().getColumnCount();
			// First of all: create a temporary map to preserve the original
			// column objects
			Map<Integer, TableColumn> oldColumns = new LinkedHashMap<Integer, TableColumn>();

			// Remove columns from TableColumnModel
			while (table.getColumnModel().getColumnCount() > 0) {
				TableColumn column = table.getColumnModel().getColumn(0);
				oldColumns.put(column.getModelIndex(), column);
				table.getColumnModel().removeColumn(column);
			}

			// Restore columns in the configured order
			for (int columnIdx = 0; columnIdx < count; columnIdx++) {
				Integer modelIndex;
				final String columnKey = "column" + columnIdx;
				PaceConfig columnConfig = config.getConfig(columnKey);
				if (columnConfig != null) {
					modelIndex = columnConfig.getInteger("modelIndex");
				} else {
					// A position with no stored entry falls back to the column whose model index
					// equals that position.
					modelIndex = columnIdx;
				}
				// A stored modelIndex that no current column has is skipped. The table then ends
				// up with fewer columns than before, which the count check below detects.
				TableColumn column = oldColumns.get(modelIndex);
				if (column != null) {
					setColumnConfig(column, columnConfig);
					table.getColumnModel().addColumn(column);
				}
			}
			// When the count differs, the whole model is cleared and the original order is put
			// back. Widths already applied by setColumnConfig on the re-added columns stay
			// applied.
			if (table.getColumnModel().getColumnCount() != count) {
				// not valid, restore
				while (table.getColumnModel().getColumnCount() > 0) {
					table.getColumnModel().removeColumn(
							table.getColumnModel().getColumn(
									table.getColumnModel().getColumnCount() - 1));
				}
				for (Map.Entry<Integer,TableColumn> column : oldColumns.entrySet()) {
					table.getColumnModel().addColumn(column.getValue());
				}
				
			}
		} else {
			// Without reordering, entries are matched by view position only, and the stored
			// modelIndex is ignored.
			int count = table.getColumnModel().getColumnCount();
			for (int columnIdx = 0; columnIdx < count; columnIdx++) {
				TableColumn column = table.getColumnModel().getColumn(columnIdx);
				final String columnKey = "column" + columnIdx;
				PaceConfig columnConfig = config.getConfig(columnKey);
				setColumnConfig(column, columnConfig);
			}
		}
	}

	/**
	 * Retrieves guiState information about given component and store it in the
	 * given PaceConfig object with the same name as the component; only if the
	 * component is a {@link GuiStateComponent}, otherwise does nothing.
	 */
	public static void addSubConfig(Component component, PaceConfig config) {
		if (component instanceof GuiStateComponent) {
			addSubConfig((GuiStateComponent) component, component.getName(), config);
		}
	}

	/**
	 * Retrieves guiState information about given component and store it in the
	 * given PaceConfig with the given name.
	 */
	public static void addSubConfig(GuiStateComponent component, String name, PaceConfig config) {
		// Any existing entry is handed to the component, so it can build on earlier state.
		// Whatever the component returns replaces the entry under that name.
		PaceConfig subConfig = config.getConfig(name);
		if (subConfig == null) {
			subConfig = new PaceConfig();
		}
		subConfig = component.getGuiState(subConfig);
		config.put(name, subConfig);
	}

	/**
	 * Remove the sub config for the given component.
	 */
	public static void removeSubConfig(Component component, PaceConfig config) {
		PaceConfig subConfig = config.getConfig(component.getName());
		if (subConfig != null) {
			config.remove(component.getName());
		}
	}

	/**
	 * Restores the state of the given GuiStateComponent, from the given
	 * PaceConfig object from the information under the given name. If no such
	 * information is available, the default state is restored.
	 */
	public static void restoreSubConfig(GuiStateComponent component, String name, PaceConfig config) {
		PaceConfig subConfig = config.getConfig(name);
		if (subConfig == null) {
			// This is quite tricky. Since GuiStateComponent are supposed to
			// take an empty guiState config and restore
			// the default there's no need by the configManager to do it. Just
			// pass an empty configuration and that's it.
			subConfig = new PaceConfig();
		}
		component.setGuiState(subConfig);
	}

	/**
	 * Restores the state of the given component if that component is a
	 * GuiStateComponent, using the PaceConfig object, retrieving the
	 * information under the name of the component.
	 * 
	 * @see GuiStateComponent#setGuiState(PaceConfig)
	 */
	public static void restoreSubConfig(Component component, PaceConfig config) {
		// Unlike the named overload, a null config is tolerated here and does nothing.
		if (component instanceof GuiStateComponent && config != null) {
			restoreSubConfig((GuiStateComponent) component, component.getName(), config);
		}
	}

}
