/*
 * Checks, in two separate JVM runs, three things: closing the window with an unsaved change asks
 * before exiting, the JVM then ends with exit code 0, and the window bounds, tab mode and recent
 * file are kept for the next start. Both runs use the temporary folder as user home, and that
 * folder is what carries the saved state from the first run to the second. Program is the main
 * class that each run starts.
 */
package com.jalveria.mrw.pace.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.tab.TabUsageModel;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program, run in its own JVM, is closed by its close box with a
 * changed plan; it asks, the JVM ends, and the next start restores bounds, tab mode and recent files.
 */
public class PlanExitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String runProgram(String... arguments) throws Exception {
		// Seven fixed parts come before the program arguments: the java launcher, the add-opens
		// pair, the user home, the class path pair and the main class.
		String[] command = new String[7 + arguments.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "--add-opens";
		command[2] = "java.base/java.util=ALL-UNNAMED";
		command[3] = "-Duser.home=" + folder.getRoot().getPath();
		command[4] = "-cp";
		command[5] = System.getProperty("java.class.path");
		command[6] = Program.class.getName();
		System.arraycopy(arguments, 0, command, 7, arguments.length);
		File log = folder.newFile();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// The wait lasts at most 90 seconds. destroyForcibly then does nothing to a process that
		// has ended and stops one that is hung, so the assertion below can report it.
		boolean ended = process.waitFor(90, TimeUnit.SECONDS);
		process.destroyForcibly();
		String output = FileUtils.readFileToString(log, "UTF-8");
		assertTrue("the JVM did not end: " + output, ended);
		assertEquals(output, 0, process.exitValue());
		return output;
	}

	@Test
	public void exitSavesStateAndTheJvmEnds() throws Exception {
		File file = PlanGui.copyExample(folder.getRoot(), "exit.plan");
		assertTrue(runProgram("close", file.getPath()).contains("asked: Some plans have changed. Save them before exiting?"));
		String restarted = runProgram("restart", file.getPath());
		assertTrue(restarted, restarted.contains("recent=exit.plan bounds=10,20,600,400 mode=ECLIPSE"));
	}

	/** The program under test: closed by the close box ("close") or started again and exited ("restart"). */
	public static final class Program {
		public static void main(String[] arguments) throws Exception {
			final File file = new File(arguments[1]);
			final boolean close = "close".equals(arguments[0]);
			AbstractApplicationFrame.main(close ? new String[] { "-open", file.getPath() } : new String[0]);
			final AbstractApplicationFrame frame = AbstractApplicationFrame.instance();
			if (close) {
				PlanGui.waitFor("-open", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return PlanGui.find(file) != null;
					}
				});
			}
			// The answering thread starts before the close event, because the dialog opened by
			// that event blocks the runnable until it is answered; started later, edt would time
			// out.
			PlanGui.Answer question = close ? PlanGui.Answer.button("No") : null;
			PlanGui.edt(new Runnable() {
				@Override
				public void run() {
					if (close) {
						// Renaming the plan is the change that makes the close ask about saving.
						PlanGui.find(file).setName("Changed, not saved");
						frame.setBounds(10, 20, 600, 400);
						PaceConfig config = new PaceConfig();
						config.put("program", new PaceConfig()).put("tabUsageModel", TabUsageModel.ECLIPSE);
						frame.setConfig(config);
						frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					} else {
						// The recent file list must hold at least one entry here: the plan opened
						// by the first run.
						PaceConfig program = frame.getConfig(new PaceConfig()).getConfig("program");
						System.out.println("recent=" + AbstractApplication.instance().getRecentFiles().get(0).getName() + " bounds="
								+ frame.getX() + "," + frame.getY() + "," + frame.getWidth() + "," + frame.getHeight() + " mode="
								+ program.getEnum("tabUsageModel", TabUsageModel.class));
						frame.getActionManager().getAction("action.application.exit").actionPerformed(new ActionEvent(frame, 1, "exit"));
					}
				}
			});
			if (close) {
				System.out.println("asked: " + question.await());
			}
		}
	}
}
