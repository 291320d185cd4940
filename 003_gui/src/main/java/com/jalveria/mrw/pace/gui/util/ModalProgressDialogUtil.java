/*
 * Shows modal progress dialogs driven by a ProgressMonitor, either at once or after a delay, and
 * can run a SwingWorker behind one. doProgress builds a dialog and monitor through
 * createModalProgressDialog and links the worker's property events to the monitor through
 * TaskProgressMonitorConnector. It then starts the worker and blocks in the modal setVisible call.
 * The dialog listens to the monitor, refreshes its bar and label while the monitor runs, and
 * unregisters and disposes itself once the monitor reports it is not running.
 * createModalProgressMonitor instead returns a bare monitor whose MonitorListener opens a dialog
 * only if the monitor is still running after its wait time.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.ProgressMonitor;
import com.jalveria.util.Log;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.utils.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ModalProgressDialogUtil {

    /**
     * Relays a worker's progress into the monitor and the monitor's cancel state back to the
     * worker. Every event, whatever its name, also checks whether the worker is done or the
     * monitor is canceled.
     */
    private static final class TaskProgressMonitorConnector implements
	    PropertyChangeListener {
	private final SwingWorker<?, ?> task;
	private final ProgressMonitor progressMonitor;

	private TaskProgressMonitorConnector(SwingWorker<?, ?> task,
		ProgressMonitor progressMonitor) {
	    super();
	    this.task = task;
	    this.progressMonitor = progressMonitor;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    // Only "progress" events carry a value to copy. For a SwingWorker these are integers from
	    // 0 to 100, which matches the total of 100 used by the short doProgress overload.
	    if ((evt != null) && "progress".equals(evt.getPropertyName())) {
		Integer newValue = (Integer) evt.getNewValue();
		if (newValue != null) {
		    int progress = newValue.intValue();
		    progressMonitor.setProgress(progress);
		    if (task instanceof StatusTask) {
			progressMonitor
				.setNote(((StatusTask) task).getStatus());
		    }
		}
	    }
	    // Once the worker is done the monitor is stopped, so the dialog can see a monitor that is
	    // not running and close.
	    if (task.isDone()) {
		progressMonitor.stop();
	    }
	    if (progressMonitor.isCanceled() || task.isDone()) {
		// Pressing cancel in the dialog only marks the monitor. The worker is cancelled here, with
		// interruption, on the next event it fires.
		if (progressMonitor.isCanceled()) {
		    Log.debug(this, "Cancelling task ");
		    task.cancel(true);
		}
	    }

	}

	/**
	 * A null event skips the progress branch and runs only the done and cancel checks. doProgress
	 * calls this after the dialog has closed and the listener is removed.
	 */
	public void closeDown() {
	    propertyChange(null);
	}
    }

    /**
     * Puts the status label above the progress bar, a filler panel in the centre and the cancel
     * button, if there is one, at the bottom. It closes by disposing itself when the monitor
     * finishes.
     */
    public static class ProgressDialog extends AbstractProgressDialog {
	private static final long serialVersionUID = 1L;

	public ProgressDialog(final Frame owner,
		final ProgressMonitor monitor, boolean statusFromResource) {
	    super(owner, monitor, statusFromResource);
	    // init must follow the superclass constructor, because that constructor never stores the
	    // monitor or builds the bar, the label text or the cancel button.
	    init(monitor);
	}

	public ProgressDialog(final Dialog owner,
		final ProgressMonitor monitor, boolean statusFromResource) {
	    super(owner, monitor, statusFromResource);
	    init(monitor);
	}

	@Override
	protected void initGui() {
	    JPanel contents = (JPanel) getContentPane();

	    JPanel progressPanel = new JPanel(new BorderLayout());
	    progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
		    10));
	    progressPanel.add(getStatusLabel(), BorderLayout.NORTH);
	    progressPanel.add(getProgressBar(), BorderLayout.CENTER);

	    contents.add(progressPanel, BorderLayout.NORTH);
	    contents.add(new JPanel(), BorderLayout.CENTER);
	    if (getCancelButton() != null) {
		contents.add(getCancelButton(), BorderLayout.SOUTH);
	    }
	}

	@Override
	protected void handleMonitorFinished() {
	    dispose();
	}
    }

    /**
     * Modal dialog base that mirrors a ProgressMonitor. Subclasses call init to build its parts,
     * lay them out in initGui and decide in handleMonitorFinished what happens when the monitor
     * stops running.
     */
    public abstract static class AbstractProgressDialog extends JDialog
	    implements ChangeListener, ActionListener {
	private static final long serialVersionUID = 1L;
	private JLabel statusLabel = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	private ProgressMonitor monitor;
	private boolean statusFromResource;
	private JButton cancelButton;
	private boolean visibleWhenMonitorFinished = false;

	public AbstractProgressDialog(final Frame owner,
		final ProgressMonitor monitor, boolean statusFromResource) {
	    // The title comes from the monitor, but the monitor field stays null until init is called.
	    super(owner, monitor.getTitle(), true);

	    this.statusFromResource = statusFromResource;
	}

	public AbstractProgressDialog(final Dialog owner,
		final ProgressMonitor monitor, boolean statusFromResource) {
	    super(owner, monitor.getTitle(), true);
	    this.statusFromResource = statusFromResource;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    if (e.getSource().equals(getCancelButton())) {
		Log.debug(this, "Cancel pressed");
		// Locks on the dialog, as stateChanged and setVisible do, so a cancel does not interleave
		// with a state update.
		synchronized (this) {
		    Log.debug(this, "Cancelling monitor ");
		    monitor.cancel();
		}
	    }
	}

	protected void init(final ProgressMonitor monitor) {
	    this.monitor = monitor;
	    // A total of zero or less gives an indeterminate bar. A total of 100 gives a range of 0 to
	    // 100, starting at the monitor's current value.
	    if (monitor.getTotal() <= 0) {
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 0);
		progressBar.setIndeterminate(true);
	    } else {
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0,
			monitor.getTotal());
		progressBar.setIndeterminate(false);
		progressBar.setValue(monitor.getCurrent());
	    }
	    progressBar.setName("progressdialog.progressbar");
	    // When statusFromResource is set, the note is passed to ResourceHelper both as the key and
	    // as the second argument.
	    if (statusFromResource) {
		statusLabel.setText(ResourceHelper.getMessage(
			monitor.getNote(), monitor.getNote()));
	    } else {
		statusLabel.setText(monitor.getNote());
	    }

	    // The cancel button exists only when the monitor allows cancelling, so getCancelButton can
	    // return null and layouts must check for that.
	    if (monitor.isCancelAllowed()) {
		cancelButton = new JButton();
		cancelButton.setName("button.cancel");
		ResourceUtil.initComponent(cancelButton);
		cancelButton.addActionListener(this);
	    }
	    // The window's close box does nothing, so the dialog closes only through
	    // handleMonitorFinished.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    initGui();
	    // Registered last, after all parts exist, so a change event never reaches a half-built
	    // dialog.
	    monitor.addChangeListener(this);
	}

	protected abstract void initGui();

	@Override
	// Gets called when monitor's state has changed.
	public void stateChanged(final ChangeEvent ce) {
	    // Monitor events may arrive on any thread. They are re-posted to the event dispatch thread
	    // so that Swing components are touched only there.
	    if (!SwingUtilities.isEventDispatchThread()) {
		SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			stateChanged(ce);
		    }
		});
		return;
	    }

	    synchronized (this) {
		if (monitor.isRunning()) {
		    handleMonitorRunningStateChange();
		} else {
		    // The listener is removed before the finish handling runs, so later monitor events do
		    // not reach a disposed dialog.
		    getProgressMonitor().removeChangeListener(this);
		    handleMonitorFinished();
		}
	    }
	}

	/**
	 * Re-reads the total, note and current value on each change, so the bar can switch between
	 * indeterminate and determinate while the monitor runs.
	 */
	protected void handleMonitorRunningStateChange() {
	    if (monitor.getTotal() <= 0) {
		progressBar.setMaximum(0);
		progressBar.setIndeterminate(true);
	    } else {
		progressBar.setMaximum(monitor.getTotal());
		progressBar.setIndeterminate(false);
	    }
	    if (statusFromResource) {
		statusLabel.setText(ResourceHelper.getMessage(
			monitor.getNote(), monitor.getNote()));
	    } else {
		statusLabel.setText(monitor.getNote());
	    }
	    progressBar.setValue(monitor.getCurrent());
	}

	protected abstract void handleMonitorFinished();

	public ProgressMonitor getProgressMonitor() {
	    return monitor;
	}

	@Override
	public void setVisible(boolean visible) {
	    synchronized (this) {
		// Only a true argument is passed on, and only while the monitor runs or the
		// finished-visible flag is set. If the worker finishes before doProgress shows the dialog,
		// the modal call is skipped and doProgress does not block.
		if (visible
			&& (isVisibleWhenMonitorFinished() || monitor
				.isRunning())) {
		    super.setVisible(visible);
		}
	    }
	}

	public JProgressBar getProgressBar() {
	    return progressBar;
	}

	public JLabel getStatusLabel() {
	    return statusLabel;
	}

	public JButton getCancelButton() {
	    return cancelButton;
	}

	public boolean isVisibleWhenMonitorFinished() {
	    return visibleWhenMonitorFinished;
	}

	public void setVisibleWhenMonitorFinished(
		boolean visibleWhenMonitorFinished) {
	    this.visibleWhenMonitorFinished = visibleWhenMonitorFinished;
	}
    }

    /**
     * Watches a newly created monitor and opens a ProgressDialog only if the monitor keeps running
     * past its wait time.
     */
    private static class MonitorListener implements ChangeListener,
	    ActionListener {
	private ProgressMonitor monitor;
	private Window owner;
	private Timer timer;
	private boolean statusFromResource;

	public MonitorListener(final Window owner, ProgressMonitor monitor,
		boolean statusFromResource) {
	    super();
	    this.owner = owner;
	    this.monitor = monitor;
	    this.statusFromResource = statusFromResource;
	    monitor.addChangeListener(this);
	    Log.error(this, "Adding monitor");
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
	    ProgressMonitor monitor = (ProgressMonitor) ce.getSource();
	    if (monitor.isRunning()) {
		// The timer is created once, on the first running event, and fires a single time after
		// getMilliSecondsToWait.
		if (timer == null) {
		    timer = new Timer(monitor.getMilliSecondsToWait(), this);
		    timer.setRepeats(false);
		    timer.start();
		}
	    } else {
		if (timer != null) {
		    if (timer.isRunning()) {
			// In case monitor was stopped before wait time has
			// reached
			timer.stop();
		    }
		}
		// Once the monitor stops, this listener detaches, so no dialog is opened for that monitor.
		monitor.removeChangeListener(this);
	    }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	    // Detaches before building the dialog, because the dialog registers its own listener on
	    // the monitor and handles the rest of the run.
	    monitor.removeChangeListener(this);
	    ProgressDialog dlg;
	    if (owner instanceof Frame) {
		dlg = new ProgressDialog((Frame) owner, monitor,
			statusFromResource);
	    } else {
		dlg = new ProgressDialog((Dialog) owner, monitor,
			statusFromResource);
	    }
	    dlg.pack();
	    dlg.setLocationRelativeTo(null);
	    dlg.setVisible(true);
	}
    }

    /**
     * The MonitorListener is not kept here; it registers itself on the monitor in its constructor.
     * An owner that is not a window is replaced by its enclosing window.
     */
    public static ProgressMonitor createModalProgressMonitor(Component owner,
	    int total, String title, String status, boolean cancelAllowed,
	    int milliSecondsToWait, boolean statusFromResource) {
	ProgressMonitor monitor = new ProgressMonitor(total, title, status,
		cancelAllowed, milliSecondsToWait);
	Window window;
	if (owner instanceof Window) {
	    window = (Window) owner;
	} else {
	    window = SwingUtilities.getWindowAncestor(owner);
	}
	new MonitorListener(window, monitor, statusFromResource);
	return monitor;
    }

    public static ProgressDialog createModalProgressDialog(Component owner,
	    int total, String title, String status, boolean cancelAllowed,
	    boolean statusFromResource) {
	ProgressMonitor monitor = new ProgressMonitor(total, title, status,
		cancelAllowed, 0);
	Window window;
	if (owner instanceof Window) {
	    window = (Window) owner;
	} else {
	    window = SwingUtilities.getWindowAncestor(owner);
	}
	ProgressDialog dlg;
	// A null window or any other window type matches neither branch and ends in an
	// IllegalArgumentException.
	if (window instanceof Frame) {
	    dlg = new ProgressDialog((Frame) window, monitor, statusFromResource);
	} else if (window instanceof Dialog) {
	    dlg = new ProgressDialog((Dialog) window, monitor, statusFromResource);
	} else {
	    throw new IllegalArgumentException(
		    "Owner should be in a frame or a dialog");
	}
	dlg.pack();
	ComponentUtil.centerOnCurrentScreen(dlg);
	return dlg;
    }

    public static void doProgress(Component owner, String title,
	    String initialStatus, final SwingWorker<?, ?> task, boolean statusFromResource) {
	// Uses a total of 100, matching a SwingWorker's 0 to 100 progress range, and allows
	// cancelling.
	doProgress(owner, title, initialStatus, task, 100, true, statusFromResource);
    }

    public static void doProgress(Component owner, String title,
	    String initialStatus, final SwingWorker<?, ?> task, int total,
	    boolean cancelAllowed, boolean statusFromResource) {
	ProgressDialog progressDialog = ModalProgressDialogUtil
		.createModalProgressDialog(owner, total, title, initialStatus,
			cancelAllowed, statusFromResource);
	ProgressMonitor progressMonitor = progressDialog.getProgressMonitor();
	progressMonitor.setProgress(0);
	TaskProgressMonitorConnector listener = new TaskProgressMonitorConnector(
		task, progressMonitor);
	task.addPropertyChangeListener(listener);
	// The worker starts before the dialog is shown, because setVisible on a modal dialog blocks
	// this thread until the dialog is hidden or disposed.
	task.execute();
	progressDialog.setVisible(true);
	// Runs after the dialog has closed. The final closeDown stops the monitor if the worker is
	// done and cancels the worker if the monitor was cancelled.
	task.removePropertyChangeListener(listener);
	listener.closeDown();
    }

    /**
     * Optional interface for a worker. When a worker implements it, its getStatus text becomes the
     * monitor's note on each progress event.
     */
    public static interface StatusTask {
	public String getStatus();
    }
}
