package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.SystemUtils;

/**
 * Helper class for the JFileChooser and FileDialog components of Swing/AWT.
 * It uses the JFileChooser when the default file chooser is requested, except
 * on Mac OS X, where it always uses the FileDialog class.
 * 
 *
 */
public class FileChooserHelper {

	/**
	 * Will select a file using one of the techniques (JFileChooser, FileDialog).
	 * 
	 * @param parent
	 * @param title
	 * @param okButton
	 * @param open
	 *            whether this is an open dialog. If false, this is a save
	 *            dialog
	 * @param fileFilter
	 * @param selectFolder
	 * @param selectFile
	 * @param imagePreview whether to create an image preview (only supported on some techniques)
	 * @return the file, or null if no file has been selected by the user
	 */
	public static File selectFile(JFrame parent, String title, String okButton,
			boolean open, FileFilter fileFilter, String selectFolder,
			File selectFile, boolean imagePreview, boolean defaultFileChooser) {
		// A null filter becomes an empty list, so no filter is applied.
		if (fileFilter == null) {
			return selectFile(parent, title, okButton,
					open, Collections.<FileFilter>emptyList(), 
					selectFolder, selectFile, imagePreview, defaultFileChooser);
		} else {
			return selectFile(parent, title, okButton,
					open, Collections.singletonList(fileFilter), 
					selectFolder, selectFile, imagePreview, defaultFileChooser);
		}
	}

	/**
	 * Will select a file using one of the techniques (JFileChooser, FileDialog).
	 * 
	 * @param parent
	 * @param title
	 * @param okButton
	 * @param open
	 *            whether this is an open dialog. If false, this is a save
	 *            dialog
	 * @param fileFilters
	 * @param selectFolder
	 * @param selectFile
	 * @param imagePreview whether to create an image preview (only supported on some techniques)

	 * @return the file, or null if no file has been selected by the user
	 */	
	public static File selectFile(JFrame parent, String title, String okButton,
			boolean open, List<? extends FileFilter> fileFilters,
			String selectFolder, File selectFile, boolean imagePreview, boolean defaultFileChooser) {
        // When the system property PACEGUITEST is "true", JFileChooser is always used, whatever
        // the platform or the defaultFileChooser flag.
        if ("true".equals(System.getProperty("PACEGUITEST"))) {
            return selectFileWithJFileChooser(title, okButton, 
                    open, fileFilters, selectFolder, selectFile, imagePreview);
        } else if (SystemUtils.IS_OS_MAC || !defaultFileChooser) {
			return selectFileWithFileDialog(title, okButton, 
					open, fileFilters, selectFolder, selectFile, imagePreview);
		} else {
			return selectFileWithJFileChooser(title, okButton, 
					open, fileFilters, selectFolder, selectFile, imagePreview);
		}
	}

	/*
	 * Helper method to pick a file using the JFileChooser
	 */
	private static File selectFileWithJFileChooser(String title,
			String okButton, boolean open, List<? extends FileFilter> fileFilters,
			String selectFolder, File selectFile, boolean imagePreview) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setApproveButtonText(okButton);
		fileChooser.setDialogTitle(title);
		for (FileFilter fileFilter : fileFilters) {
			fileChooser.addChoosableFileFilter(fileFilter);
		}
        // The first filter is preselected.
        if (fileFilters.size() > 0) {
            fileChooser.setFileFilter(fileFilters.get(0));
        }
		// The "All files" choice is removed, so only the given filters are offered.
		fileChooser.setAcceptAllFileFilterUsed(false);
		if (selectFolder != null) {
			fileChooser.setCurrentDirectory(new File(selectFolder));
		}
		if (selectFile != null) {
			fileChooser.setSelectedFile(selectFile);
		}
		if (imagePreview) {
			fileChooser.setAccessory(new ImagePreview(fileChooser));
		}
		int returnValue;
		if (open) {
			returnValue = fileChooser.showOpenDialog(AbstractApplicationFrame.instance());
		} else {
			returnValue = fileChooser.showSaveDialog(AbstractApplicationFrame.instance());
		}
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		} else {
			return null;
		}
	}

	/*
	 * Helper method to pick a file using the FileDialog
	 */
	private static File selectFileWithFileDialog(String title,
			String okButton, boolean open, List<? extends FileFilter> fileFilters,
			String selectFolder, File selectFile, boolean imagePreview) {
		FileDialog fileChooser = new FileDialog(AbstractApplicationFrame.instance(), title,
				open ? FileDialog.LOAD : FileDialog.SAVE);	
		// FileDialog takes a single FilenameFilter, so the first one wins and ends the loop.
		// WindowsFilenameFilter entries seen before it only prefill the file name, on Windows and
		// when no file was given; the last such entry wins.
		for (FileFilter fileFilter : fileFilters) {
			if (fileFilter instanceof FilenameFilter) {
				fileChooser.setFilenameFilter((FilenameFilter)fileFilter);
				break;
			} else if (SystemUtils.IS_OS_WINDOWS && selectFile == null 
					&& fileFilter instanceof WindowsFilenameFilter) {
				fileChooser.setFile(((WindowsFilenameFilter)fileFilter).getFile());
			}
		}
		if (selectFolder != null) {
			fileChooser.setDirectory(selectFolder);
		}
		// A given file name replaces any name prefilled by a filter above.
		if (selectFile != null) {
			fileChooser.setFile(selectFile.getName());
		}
		// FileDialog is modal, so this call returns only after the dialog is closed.
		fileChooser.setVisible(true);
		// On cancel, getFile() is null and the method returns null.
		if (fileChooser.getFile() != null
				&& fileChooser.getDirectory() != null) {
			return new File(fileChooser.getDirectory(), fileChooser.getFile());
		} else {
			return null;
		}
	}
}
