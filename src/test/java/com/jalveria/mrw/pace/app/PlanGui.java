/*
 * Helpers that let tests drive the application as a user would. Code runs on the event thread with
 * a time limit, actions are fired through the frame's action manager, open files are found by
 * path, and windows are searched depth-first for buttons and components. Answer is a background
 * thread that watches for the next dialog and closes it by choosing a file or pressing a labelled
 * button, so a test can open a blocking dialog from edt without hanging. Timeouts become test
 * failures instead of hangs.
 */
package com.jalveria.mrw.pace.app;

import static org.junit.Assert.fail;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.model.AbstractFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Drives the started program as a user does: actions on the event thread, dialogs answered by
 * their buttons, files chosen in the chooser.
 */
public final class PlanGui {

	static final File EXAMPLE = new File("005_app/examples/example.plan");

	private PlanGui() {
	}

	/** Runs on the event thread; a dialog left open fails the test instead of blocking it. */
	public static void edt(final Runnable runnable) throws Exception {
		// The array and the latch carry the outcome from the event thread back to the caller; an
		// exception thrown there is rethrown here as an AssertionError.
		final Throwable[] error = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					error[0] = t;
				} finally {
					done.countDown();
				}
			}
		});
		// On timeout, every showing dialog is disposed so the event thread can go on, and each
		// dialog's title goes into the failure message.
		if (!done.await(20, TimeUnit.SECONDS)) {
			StringBuilder open = new StringBuilder();
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					open.append(' ').append(((JDialog) window).getTitle());
					window.dispose();
				}
			}
			fail("the event thread was blocked by dialogs:" + open);
		}
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	static void perform(final String action, final Object source) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				DefaultPaceAction paceAction = AbstractApplicationFrame.instance().getActionManager().getAction(action);
				paceAction.actionPerformed(new ActionEvent(source, 1, action));
			}
		});
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times at 100 ms intervals, about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(100);
		}
		fail("waited in vain for " + what);
	}

	public static File copyExample(File dir, String name) throws IOException {
		File file = new File(dir, name);
		FileUtils.copyFile(EXAMPLE, file);
		return file;
	}

	/** Opens the file through the load action (the file as source, as the recent-files menu does). */
	public static PlanFile open(File file) throws Exception {
		perform("action.file.load", file);
		return find(file);
	}

	static PlanFile find(File file) {
		for (AbstractFile open : AbstractApplication.instance().getFiles()) {
			// Compares the absolute path with each open file's name; returns null when the file is
			// not open.
			if (file.getAbsolutePath().equals(open.getFileName())) {
				return (PlanFile) open;
			}
		}
		return null;
	}

	/** Gives the component the keyboard focus, as a click would. */
	static void focus(final Component component) throws Exception {
		edt(new Runnable() {
			@Override
			public void run() {
				// The frame comes to the front first. requestFocus alone gives no guarantee, so
				// the wait below confirms that the component really became focus owner.
				AbstractApplicationFrame.instance().toFront();
				component.requestFocus();
			}
		});
		waitFor("the focus", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return component.isFocusOwner();
			}
		});
	}

	/** The showing button with that text in any window, or null. */
	static AbstractButton findButton(String text) {
		for (Window window : Window.getWindows()) {
			// Hidden windows are skipped, and the first match in window order wins.
			AbstractButton button = window.isShowing() ? findButton(window, text) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	private static AbstractButton findButton(Component component, String text) {
		if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()) && component.isShowing()) {
			return (AbstractButton) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				AbstractButton found = findButton(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T findComponent(Component component, Class<T> type, String name) {
		// A null name matches any component of the type. The search is depth-first and returns the
		// first hit, which can be the starting component itself.
		if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
			return (T) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = findComponent(child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits in the background for the next dialog: a file chooser is given the file, a message
	 * dialog is answered with the button of that label. await() returns the message (or the name of
	 * the error dialog's message label, "plan.errormessage.<error>").
	 */
	static final class Answer extends Thread {
		private final String button;
		private final File file;
		private volatile String dialogName;

		private Answer(String button, File file) {
			this.button = button;
			this.file = file;
			// A daemon thread does not keep the JVM alive, and starting it in the constructor
			// means it is already watching when button or choose returns.
			setDaemon(true);
			start();
		}

		static Answer button(String label) {
			return new Answer(label, null);
		}

		static Answer choose(File file) {
			return new Answer(null, file);
		}

		@Override
		public void run() {
			// Gives up after 150 rounds of 100 ms, about fifteen seconds. Setting dialogName ends
			// the loop, so each Answer handles only one dialog.
			for (int i = 0; i < 150 && dialogName == null; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && dialogName == null) {
						answer(window);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void answer(Window dialog) {
			final JFileChooser chooser = findComponent(dialog, JFileChooser.class, null);
			final JOptionPane pane = findComponent(dialog, JOptionPane.class, null);
			if (file != null && chooser != null) {
				// dialogName is set at once on this thread so the loop stops, while the chooser
				// itself is driven on the event thread.
				dialogName = "chooser";
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					}
				});
			} else if (button != null && pane != null) {
				dialogName = pane.getMessage() instanceof String ? (String) pane.getMessage() : errorName(dialog);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// A pane without custom options is answered with OK. With options, the one
						// equal to the label is chosen; if none matches, the dialog stays open.
						if (pane.getOptions() == null) {
							pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
							return;
						}
						for (Object option : pane.getOptions()) {
							if (button.equals(option)) {
								pane.setValue(option);
							}
						}
					}
				});
			}
		}

		private static String errorName(Component component) {
			if (component.getName() != null && component.getName().startsWith("plan.errormessage.")) {
				return component.getName();
			}
			if (component instanceof Container) {
				for (Component child : ((Container) component).getComponents()) {
					String name = errorName(child);
					if (name != null) {
						return name;
					}
				}
			}
			return null;
		}

		String await() throws InterruptedException {
			// Waits at most 20 seconds; the result is null if no matching dialog was seen.
			join(20000);
			return dialogName;
		}
	}
}
