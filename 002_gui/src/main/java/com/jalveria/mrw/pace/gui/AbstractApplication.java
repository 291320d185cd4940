package com.jalveria.mrw.pace.gui;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.gui.actions.LoadFileTask;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.FileHolder;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jalveria.mrw.pace.util.UnmodifiableObservableList;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ObjectUtils;

/**
 * The application, used as a single shared instance (bean "application"). It holds the open files, the current
 * file with its gui data, the selected object and the recent files, and it opens, selects and closes objects and
 * files for the whole shell. Being observable, its fields "currentFile", "currentFileGuiData" and "selectedObject"
 * fire property changes when they are set.
 */
@Observable
public abstract class AbstractApplication implements FileHolder {

	private static AbstractApplication INSTANCE = null;

	/** Keys in the config: the program section holds the chooser settings, recentFiles the files "file0".. */
	private static final String CONFIG_RECENT_FOLDER = "recentFolder";
	private static final String CONFIG_DEFAULT_FILE_CHOOSER = "defaultFileChooser";
	private static final String CONFIG_RECENT_FILES = "recentFiles";
	private static final int MAX_RECENT_FILES = 10;

	private @Silent ObservableArrayList<AbstractFile> files = new ObservableArrayList<AbstractFile>();
	private @Silent UnmodifiableObservableList<AbstractFile> unmodifiableFiles = new UnmodifiableObservableList<AbstractFile>(files);
	private @Silent ObservableArrayList<File> recentFiles = new ObservableArrayList<File>();
	private @Silent UnmodifiableObservableList<File> unmodifiableRecentFiles = new UnmodifiableObservableList<File>(recentFiles);

	private AbstractFile currentFile;
	private FileGuiData currentFileGuiData;
	private GuiSelection<?> selectedObject;
	/** Set while a selection is spread to tree, tabs and errors, whose call-backs are then ignored. */
	private @Silent boolean selecting = false;

	private @Silent DefaultPaceObjectIO<AbstractFile> fileIO;
	private @Silent String recentFolder;
	private @Silent Boolean defaultFileChooser = Boolean.TRUE;

	/**
	 * The prefix of every component name and resource key of the application, e.g. "pace".
	 */
	public abstract String getApplicationCode();

	/**
	 * Fetched lazily from the context bean "application"; synchronized so that concurrent first calls still see a
	 * single lookup.
	 */
	public static synchronized AbstractApplication instance() {
		if (INSTANCE == null) {
			INSTANCE = (AbstractApplication) ApplicationContextHelper.getBean("application");
		}
		return INSTANCE;
	}

	/**
	 * The open files in tree order, read-only: they change through openFile and removeFile.
	 */
	public ObservableList<AbstractFile> getFiles() {
		return unmodifiableFiles;
	}

	/**
	 * The root file of the selected object, or null when nothing is selected.
	 */
	public AbstractFile getCurrentFile() {
		return currentFile;
	}

	public FileGuiData getCurrentFileGuiData() {
		return currentFileGuiData;
	}

	public GuiSelection<?> getSelectedObject() {
		return selectedObject;
	}

	/**
	 * Selects an object (null: nothing). Its root file becomes the current file, and the selection is shown in the
	 * tree, the tabs and the errors panel. Equal selections and the call-backs made while showing it are ignored.
	 */
	public void setSelectedObject(GuiSelection<?> selection) {
		if (selecting || ObjectUtils.equals(selection, selectedObject)) {
			return;
		}
		selecting = true;
		try {
			AbstractFile rootFile = selection == null ? null : (AbstractFile) selection.getRootFile();
			currentFile = rootFile;
			currentFileGuiData = rootFile == null ? null : FileGuiDataFactory.getInstance().get(rootFile);
			selectedObject = selection;

			AbstractApplicationFrame frame = AbstractApplicationFrame.instance();
			frame.getTree().setSelectedObject(selection);
			if (selection != null) {
				frame.getTabs().setSelectedObject(selection);
			}
			frame.getErrors().openObject(selection);
		} finally {
			selecting = false;
		}
	}

	/**
	 * Opens the object in a tab and focuses it, then selects what the tab shows (the object itself when no tab
	 * could be opened).
	 */
	public void openObject(GuiSelection<?> selection) {
		ApplicationTab<?> tab = AbstractApplicationFrame.instance().getTabs().openTab(selection);
		setSelectedObject(tab == null || tab.getUserObject() == null ? selection : tab.getUserObject());
	}

	/**
	 * Closes every tab that shows the object, whatever its situation or spec.
	 */
	public void closeObjectInAllStates(Object object) {
		AbstractApplicationFrame.instance().getTabs().closeTab(object);
	}

	/**
	 * Reads the file (with a progress dialog on the event dispatch thread), registers its gui data and adds it to
	 * the open and the recent files. A file that is already open is not read again: the open one is returned. The
	 * reader sets the file name to the absolute path, which saving uses.
	 */
	public AbstractFile openFile(File file) throws IOException {
		AbstractFile newFile = getOpenFile(file);
		if (newFile == null) {
			if (SwingUtilities.isEventDispatchThread()) {
				newFile = new LoadFileTask<AbstractFile>(file, fileIO).runTaskInBackgroundWithProgressDialog();
			} else {
				newFile = fileIO.readFile(file);
			}
			FileGuiDataFactory.getInstance().add(newFile);
			files.add(newFile);
			// Building the tree nodes of its lists marks the file dirty; it is as it was read.
			FileGuiDataFactory.getInstance().get(newFile).setDirty(false);
		}
		addRecentFile(file);
		return newFile;
	}

	/**
	 * Whether an open file has this path; paths are compared case-insensitively, as the save does.
	 */
	public boolean isOpen(File file) {
		return getOpenFile(file) != null;
	}

	private AbstractFile getOpenFile(File file) {
		for (AbstractFile openFile : files) {
			if (openFile.getFileName() != null
					&& new File(openFile.getFileName()).getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
				return openFile;
			}
		}
		return null;
	}

	/**
	 * Removes a closed file from the open files and drops its gui data. The caller has already moved the selection
	 * away from it.
	 */
	@Override
	public void removeFile(AbstractFile file) {
		files.remove(file);
		FileGuiDataFactory.getInstance().remove(file);
	}

	/**
	 * Most recent first, at most MAX_RECENT_FILES entries.
	 */
	public ObservableList<File> getRecentFiles() {
		return unmodifiableRecentFiles;
	}

	/**
	 * Moves the file to the top of the recent files (inserting it when new, dropping the oldest beyond the
	 * maximum) and makes its folder the start folder of the choosers.
	 */
	public void addRecentFile(File file) {
		File recentFile = file.getAbsoluteFile();
		int index = recentFiles.indexOf(recentFile);
		if (index != 0) {
			if (index > 0) {
				recentFiles.remove(index);
			}
			recentFiles.add(0, recentFile);
			while (recentFiles.size() > MAX_RECENT_FILES) {
				recentFiles.remove(recentFiles.size() - 1);
			}
		}
		if (recentFile.getParent() != null) {
			recentFolder = recentFile.getParent();
		}
	}

	public String getRecentFolder() {
		return recentFolder;
	}

	/**
	 * True: JFileChooser, false: the system FileDialog.
	 */
	public Boolean getDefaultFileChooser() {
		return defaultFileChooser;
	}

	/**
	 * Gives the frame its config (tab mode) and reads the recent files and the chooser settings from it.
	 */
	public void restoreConfig() {
		PaceConfig config = AbstractConfigManager.instance().getConfig();
		// The tabs' setConfig leaves a program section in the config.
		AbstractApplicationFrame.instance().setConfig(config);
		PaceConfig programConfig = config.getConfig(AbstractConfigManager.CONFIG_PROGRAM);
		if (programConfig.getString(CONFIG_RECENT_FOLDER) != null) {
			recentFolder = programConfig.getString(CONFIG_RECENT_FOLDER);
		}
		if (programConfig.getBoolean(CONFIG_DEFAULT_FILE_CHOOSER) != null) {
			defaultFileChooser = programConfig.getBoolean(CONFIG_DEFAULT_FILE_CHOOSER);
		}
		PaceConfig recentConfig = config.getConfig(CONFIG_RECENT_FILES);
		if (recentConfig != null) {
			recentFiles.clear();
			for (int i = 0; i < MAX_RECENT_FILES && recentConfig.getString("file" + i) != null; i++) {
				recentFiles.add(new File(recentConfig.getString("file" + i)));
			}
		}
	}

	/**
	 * Restores the frame and, through it, the tree, tabs and errors. Must run before any of them is asked for its
	 * GUI state.
	 */
	public void restoreGuiState() {
		AbstractConfigManager.restoreSubConfig(AbstractApplicationFrame.instance(),
				AbstractConfigManager.instance().getGuiState());
	}

	/**
	 * Stores the GUI state, the frame's config, the recent files and the chooser settings, and writes both files.
	 */
	public void saveGuiState() {
		AbstractConfigManager configManager = AbstractConfigManager.instance();
		AbstractConfigManager.addSubConfig(AbstractApplicationFrame.instance(), configManager.getGuiState());
		// The tabs' getConfig puts the program section in the config.
		PaceConfig config = AbstractApplicationFrame.instance().getConfig(configManager.getConfig());
		PaceConfig programConfig = config.getConfig(AbstractConfigManager.CONFIG_PROGRAM);
		if (recentFolder != null) {
			programConfig.put(CONFIG_RECENT_FOLDER, recentFolder);
		}
		programConfig.put(CONFIG_DEFAULT_FILE_CHOOSER, defaultFileChooser);
		PaceConfig recentConfig = new PaceConfig();
		for (int i = 0; i < recentFiles.size(); i++) {
			recentConfig.put("file" + i, recentFiles.get(i).getPath());
		}
		config.put(CONFIG_RECENT_FILES, recentConfig);
		configManager.save();
	}

	/**
	 * Closes all files without asking and disconnects the frame.
	 */
	public void cleanupAndDisconnect() {
		Log.debug(this, "Closing all files");
		AbstractApplicationFrame.instance().closeAllFiles(true);
		AbstractApplicationFrame.instance().cleanupAndDisconnect();
	}

	/**
	 * No environment is configured: the application runs as production, never as training, and has no environment
	 * name.
	 */
	public String getEnvironment() {
		return null;
	}

	public boolean isProductionEnvironment() {
		return true;
	}

	public boolean isTrainingEnvironment() {
		return false;
	}

	public DefaultPaceObjectIO<AbstractFile> getFileIO() {
		return fileIO;
	}

	public void setFileIO(DefaultPaceObjectIO<AbstractFile> fileIO) {
		this.fileIO = fileIO;
	}
}
