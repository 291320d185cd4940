/*
 * Loads an existing file into the application and opens it for editing. actionPerformed takes the
 * file from the event source when that source is a File; otherwise it asks the user with a file
 * chooser that uses the filters from getFileFilters, which subclasses supply. The chosen file is
 * opened by the application singleton and then shown as a GuiSelection with the default variable
 * map. If opening throws an IOException or RuntimeException, handleException restores the cursor,
 * logs the error and shows an error dialog.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.ApplicationErrorDialog;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.FileChooserHelper;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Action die een bestaand dossier laadt en opent als op de juiste knop is gedrukt.
 */
public abstract class AbstractFileLoad extends DefaultPaceAction {

   private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
   public AbstractFileLoad() {
      super("action.file.load");
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Log.debug(this, "Load File");
      File loadFile = null;
      // A File as the event source lets a caller open that file directly without showing the
      // chooser.
      if (e.getSource() instanceof File) {
      	loadFile = (File) e.getSource();
      } else {
         loadFile = FileChooserHelper.selectFile(
                  AbstractApplicationFrame.instance(),
                  ResourceUtil.getLabel(getName() + ".dialog"),
                  ResourceUtil.getLabel(getName() + ".dialog.ok"), true,
                  getFileFilters(),
                  AbstractApplication.instance().getRecentFolder(),
                  null, false, AbstractApplication.instance().getDefaultFileChooser().booleanValue());
      }
      // The chooser returns null when the user cancels, and then nothing is loaded.
      if (loadFile != null) {
         try {
            AbstractApplicationFrame.instance().setCursor(waitCursor);
            AbstractFile newFile = AbstractApplication.instance().openFile(loadFile);
            // openFile may return null, and then no selection is opened, but the cursor is still
            // reset below.
            if (newFile != null) {

               AbstractApplication.instance().openObject(new GuiSelection<AbstractFile>(newFile,
                       VariableMapUtils.getDefaultVariableMap(), newFile));
            }
            // An exception skips this reset, so handleException resets the cursor itself.
            AbstractApplicationFrame.instance().setCursor(normalCursor);
         } catch (IOException ex) {
            this.handleException(ex);
         } catch (RuntimeException ex) {
            this.handleException(ex);
         }
      }
      Log.debug(this, "Finished load");
   }

  /**
   * Geeft eventueel een lijst meegegeven bestandsfilter. 
   * 
   * @return Meegegeven filter
   */
   public abstract List<? extends FileFilter> getFileFilters();

  /**
   * Foutafhandeling.
   * 
   * @param e
   *          De opgetreden fout
   */
   private void handleException(Throwable e) {
      AbstractApplicationFrame.instance().setCursor(normalCursor);
      String errorName = "file.load";
      Log.error(this, e, "Problems loading file");
      ApplicationErrorDialog errorDialog = new ApplicationErrorDialog(errorName, e);
      errorDialog.doShow();
   }
}
