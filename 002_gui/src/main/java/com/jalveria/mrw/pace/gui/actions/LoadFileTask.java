package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.util.ModalProgressDialogUtil;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.utils.SwingWorker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Task to load a file in a background process with {@link ModalProgressDialogUtil.ProgressDialog}.
 * 
 * @param <T>
 *            {@link AbstractFile} class.
 */
public final class LoadFileTask<T extends AbstractFile> extends SwingWorker<T, Void> {

    /** File to load. */
    private final File file;
    /** IO. */
    private final DefaultPaceObjectIO<T> fileIO;
    /** Dialog. */
    private final ModalProgressDialogUtil.ProgressDialog progressDialog;

    /**
     * Constructor.
     * 
     * @param file
     *            {@link File} to load.
     * @param fileIO
     *            IO.
     */
    public LoadFileTask(File file, DefaultPaceObjectIO<T> fileIO) {
        super();
        this.file = file;
        this.fileIO = fileIO;
        // The title carries the file name. The dialog is created here, so the constructor needs
        // the application frame.
        this.progressDialog = ModalProgressDialogUtil.createModalProgressDialog(AbstractApplicationFrame.instance(), -2,
                ResourceHelper.getMessage("action.file.load.progress.title.label", new Object[] {file.getName()}), "file.io.progress.start",
                false, true);
    }

    /**
     * Run the task in it's own thread and show the dialog.
     * 
     * @return Loaded {@link AbstractFile}.
     * @throws IOException
     *             if the loading fails.
     */
    public T runTaskInBackgroundWithProgressDialog() throws IOException {
        // set initial size
        progressDialog.setSize(500, (int) progressDialog.getPreferredSize().getHeight());
        // start background process
        this.execute();
        // show dialog
        progressDialog.setVisible(true);

        // get result
        if (!isCancelled()) {
            try {
                // get() returns the loaded file and waits if the worker has not finished.
                return get();
            } catch (InterruptedException e) {
                Log.error(this, e, "Load file task interrupted : " + e.getMessage());
                // Wrapped unchecked because this method declares only IOException.
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                // An IOException from readFile is unwrapped so callers receive the original
                // exception. Any other cause is wrapped in a RuntimeException.
                if (e.getCause() instanceof IOException) {
                    // if this used to be an IOException, throw this exception
                    Log.error(this, e.getCause(), "Load file task execution failed : " + e.getCause().getMessage());
                    throw (IOException) e.getCause();
                } else {
                    Log.error(this, e, "Load file task execution failed : " + e.getMessage());
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        // A cancelled load never returns a value and always ends in this exception.
        throw new RuntimeException("Load file cancelled. Not allowed!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected T doInBackground() throws Exception {
        // set initial progress to 0
        setProgress(0);
        // The worker's progress and the dialog's monitor both start at 0 before reading.
        progressDialog.getProgressMonitor().setProgress(0);
        try {
            return fileIO.readFile(file, progressDialog.getProgressMonitor());
        } finally {
            // mark this task as completed so listeners are notified
            setProgress(100);
            // Also in finally, so the monitor is stopped even when readFile throws.
            progressDialog.getProgressMonitor().stop();
        }
    }

}
