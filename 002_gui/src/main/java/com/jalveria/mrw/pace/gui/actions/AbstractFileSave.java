/*
 * Saves a file, either to its existing path or to a path the user picks; save-as mode always asks
 * for a path. actionPerformed picks the file, returns early for a file that is not dirty (plain
 * save) or a DummyFile, and decides whether a dialog is needed. chooseFileDialog adds the
 * extension and refuses to overwrite a file that is already open or that the user declines to
 * replace. The file is then written through fileIO, its dirty flag is cleared and it is added to
 * the recent files. setup registers listeners so that resetEnabled recomputes the enabled state,
 * and fileIO stays null until setFileIO is called.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.ApplicationErrorDialog;
import com.jalveria.mrw.pace.gui.model.DummyFile;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.util.FileChooserHelper;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileSave extends DefaultPaceAction implements PropertyChangeListener {
  private static final long serialVersionUID = 1L;

  /**
   * Only set for plain save, so that cleanupAndDisconnect can remove the listener it registered.
   */
  private NestedProperty isDirtyProperty = null;

  private final boolean saveAs;

  private DefaultPaceObjectIO<AbstractFile> fileIO = null;

  /**
   * @param saveAs
   *          true voor "opslaan als", false voor gewoon opslaan
   */
  public AbstractFileSave(boolean saveAs) {
    super(saveAs ? "action.file.saveAs" : "action.file.save");
    this.saveAs = saveAs;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Log.debug(this, "Save Dossier");
    AbstractFile file = null;
    // An AbstractFile as the event source saves that file instead of the application's current
    // file.
    if (e.getSource() instanceof AbstractFile) {
      file = (AbstractFile) e.getSource();
    } else {
      file = AbstractApplication.instance().getCurrentFile();
      if (file == null) {
        Log.error(this, "SaveFile , maar paceApplication heeft geen selected dossier ");
        return;
      }
    }

    FileGuiData data = FileGuiDataFactory.getInstance().get(file);

    // als niet dirty, niets opslaan
    if (!data.isDirty() && !saveAs) {
      Log.debug(this, "File is not dirty. Can't save file.");
      return;
    }
    // A DummyFile is never written; only its dirty flag is cleared.
    if (file instanceof DummyFile) {
      data.setDirty(false);
      return;
    }

    boolean showDialog = false;
    File fileToSave = null;
    // fileToSave stays null for a null or blank name, and the first test below catches that case
    // before fileToSave.exists() is reached.
    if (file.getFileName() != null && file.getFileName().trim().length() > 0) {
      fileToSave = new File(file.getFileName());
    }

    // A dialog is needed for save-as, for an unnamed file, for a path that no longer exists, or
    // for a read-only file. For example, a plain save of a file whose path was deleted opens the
    // chooser prefilled with that path.
    if (saveAs || file.getFileName() == null || file.getFileName().trim().length() == 0) {
      showDialog = true;
    } else if (!fileToSave.exists()) {
      showDialog = true;
    } else if (!fileToSave.canWrite()) {
      showDialog = true;
    }

    File saveFile = fileToSave;

    if (showDialog) {
      saveFile = chooseFileDialog(fileToSave, file);
    }
    Log.debug(this, "File to Save " + fileToSave);
    Log.debug(this, "Save File " + saveFile);

    // saveFile is null when the user cancels or chooseFileDialog refuses the target.
    if (saveFile != null) {
      try {
        AbstractApplicationFrame.instance().setCursor(waitCursor);
        // beforeSave runs inside the try, so an exception it throws ends in the save error dialog
        // and the file is not written.
        beforeSave(e, file);

        fileIO.writeFileWithLock(saveFile, file);

        // The dirty flag is cleared only after the write succeeds; on an exception the file stays
        // dirty.
        data.setDirty(false);
        AbstractApplication.instance().addRecentFile(saveFile);

        AbstractApplicationFrame.instance().setCursor(normalCursor);
      } catch (IOException ex) {
        AbstractApplicationFrame.instance().setCursor(normalCursor);
        ApplicationErrorDialog errorDialog = new ApplicationErrorDialog("file.save", ex);
        errorDialog.doShow();
      } catch (Exception ex) {
        // Unlike an IOException, any other exception is also logged before the dialog is shown.
        AbstractApplicationFrame.instance().setCursor(normalCursor);
        Log.error(this, ex, "Exception during save");
        ApplicationErrorDialog errorDialog = new ApplicationErrorDialog("file.save", ex);
        errorDialog.doShow();
      }
    }
    Log.debug(this, "Finished save");
  }

  /**
   * Hook for subclasses that runs just before writing; it does nothing by default.
   */
  public void beforeSave(ActionEvent e, AbstractFile file) {

  }

  public abstract FileFilter getFileFilter(AbstractFile file);

  /**
   * chooseFileDialog calls this with dot true and appends the result unchanged, so the result must
   * then include the leading dot.
   */
  public abstract String getFileExtension(AbstractFile file, boolean dot);

  /**
   * @param fileToSave
   */
  private File chooseFileDialog(File fileToSave, AbstractFile file) {
    File saveFile;
    saveFile =
        FileChooserHelper.selectFile(AbstractApplicationFrame.instance(),
            ResourceUtil.getLabel(getName() + ".dialog"),
            ResourceUtil.getLabel(getName() + ".dialog.ok"), false, getFileFilter(file),
            AbstractApplication.instance().getRecentFolder(), fileToSave, false, AbstractApplication.instance().getDefaultFileChooser().booleanValue());
    if (saveFile == null) {
      return null;
    }
    // For example, with extension ".xyz", a typed name "report" becomes "report.xyz". endsWith is
    // case-sensitive, so "REPORT.XYZ" gets ".xyz" appended as well.
    if (!saveFile.getName().endsWith(getFileExtension(file, true))) {
      saveFile = new File(saveFile.getAbsolutePath() + getFileExtension(file, true));
    }
    // The paths are compared without case, so saving to the same path written in a different case
    // does not count as a new name.
    boolean nameChanged =
        fileToSave == null
            || !fileToSave.getAbsolutePath().toLowerCase()
                .equals(saveFile.getAbsolutePath().toLowerCase());
    // Writing over another file that is open in the application is refused. Keeping the file's own
    // path is allowed.
    if (nameChanged && AbstractApplication.instance().isOpen(saveFile)) {
      ApplicationErrorDialog errorDialog =
          new ApplicationErrorDialog(
              "file.save",
              ResourceUtil.getLabel(AbstractApplication.instance().getApplicationCode() + ".errormessage.file.save.overwriteOpenedFile")
                  + '\n');
      errorDialog.doShow();
      return null;
    }
    // An existing target must be confirmed, including the file's own path in save-as.
    if (saveFile.exists()) {
      String[] options =
          new String[] {ResourceUtil.getLabel("button.yes"), ResourceUtil.getLabel("button.cancel")};
      int resultaat =
          JOptionPane.showOptionDialog(AbstractApplicationFrame.instance(),
              ResourceHelper.getMessage("action.file.save.exists", new Object[] {saveFile.getAbsolutePath()}),
              ResourceHelper.getMessage("action.file.save.dialog.label"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      // showOptionDialog returns the index of the chosen option, and index 0, the yes button,
      // equals YES_OPTION. Cancel or closing the dialog aborts the save.
      if (resultaat != JOptionPane.YES_OPTION) {
        return null;
      }

    }
    return saveFile;
  }

  @Override
  public void setup() {
    super.setup();
    // Save-as only depends on whether a current file exists. Plain save also follows the dirty
    // flag, reached through the path currentFileGuiData.dirty.
    if (saveAs) {
      AbstractApplication.instance().addPropertyChangeListener("currentFile", this);

      isDirtyProperty = null;
    } else {
      isDirtyProperty =
          FactoryUtil.getNestedPropertyFactory().getNestedProperty(AbstractApplication.instance(),
              "currentFileGuiData.dirty");
      ((JavaBean) isDirtyProperty).addPropertyChangeListener(this);
    }
    // Sets the initial enabled state, because no change event has fired yet.
    resetEnabled();
  }

  private void resetEnabled() {
    if (saveAs) {
      setEnabled(AbstractApplication.instance().getCurrentFile() != null
          && !(AbstractApplication.instance().getCurrentFile() instanceof DummyFile));
    } else {
      // Plain save is enabled only when current data exists, is dirty and does not belong to a
      // DummyFile.
      setEnabled(AbstractApplication.instance().getCurrentFileGuiData() != null
          && AbstractApplication.instance().getCurrentFileGuiData().isDirty()
          && !(AbstractApplication.instance().getCurrentFile() instanceof DummyFile));
    }
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    Log.debug(this, "Property changed from " + evt.getPropertyName() + " from "
        + evt.getOldValue() + "->" + evt.getNewValue());
    resetEnabled();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanupAndDisconnect() {
    // This is null in save-as mode or before setup has run.
    if (isDirtyProperty != null) {
      ((JavaBean) isDirtyProperty).removePropertyChangeListener(this);
    }
    if (saveAs) {
      AbstractApplication.instance().removePropertyChangeListener("currentFile", this);
    }
    super.cleanupAndDisconnect();
  }

  /**
   * @param fileIO
   *          The fileIO to set.
   */
  public void setFileIO(DefaultPaceObjectIO<AbstractFile> fileIO) {
    this.fileIO = fileIO;
  }

}
