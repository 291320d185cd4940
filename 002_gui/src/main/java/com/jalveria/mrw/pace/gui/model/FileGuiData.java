package com.jalveria.mrw.pace.gui.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.io.FileTypeUtilsFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.util.Disposable;

/**
 * GUI file container.
 * <br>
 * Purpose: To associate a file instance to a specific set of gui properties.
 */
@Observable
public class FileGuiData implements Disposable {
	
	private AbstractFile file;
	private FileType fileType;
	private boolean dirty;

	public FileGuiData(AbstractFile file) {
		super();
		setFile(file);
	}
	
	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
	 * the result.
	 */
	public <T extends AbstractFile> T getFile() {
		return (T) file;
	}

	/**
	 * Connects this gui file structure to the underlying {@link AbstractFile}-object.
	 */
	public void setFile(AbstractFile file) {
		this.file = file;
		// The file type is recomputed on every setFile, so file and fileType always describe the
		// same object.
		this.fileType = FileTypeUtilsFactory.instance().get(file);
	}

	public <T extends FileType> T getFileType() {
		return (T) fileType;
	}

	/**
	 * Does this file contain unsaved updates/mutations?
	 */
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * FileGuiDataFactory.remove calls this before dropping the entry.
	 */
	@Override
	public void cleanupAndDisconnect() {
	}
}
