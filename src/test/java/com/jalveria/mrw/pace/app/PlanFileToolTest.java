/*
 * Runs the file tool's main with a command naming the bean and the operation, an input file, an
 * output file and an optional version, then checks the files it writes. One test takes the example
 * plan through unzip, zip and unzip again. The other writes an old 1.0 file and checks that both
 * unzipupdate and update bring it to 1.1#1, with the title moved to name.
 */
package com.jalveria.mrw.pace.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.util.ApplicationContextHelper;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * P2, the file tool run on the start's bean planIO: zip, unzip, unzipupdate and update.
 */
public class PlanFileToolTest {

	private static final String OLD = "<plan id=\"1\"><applicationVersion>1.0#0</applicationVersion><title>Old plan</title></plan>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File run(String command, File in, String out, String... version) throws Exception {
		File outFile = new File(folder.getRoot(), out);
		// Only the first extra version argument is passed on; any further ones are ignored.
		String[] arguments = version.length == 0 ? new String[] { command, in.getPath(), outFile.getPath() }
				: new String[] { command, in.getPath(), outFile.getPath(), version[0] };
		DefaultPaceObjectIO.main(arguments);
		return outFile;
	}

	private String text(File file) throws Exception {
		return FileUtils.readFileToString(file, "UTF-8");
	}

	/** F1, F2: a plain file zipped into the compressed layout and unzipped back unchanged. */
	@Test
	public void zipAndUnzip() throws Exception {
		File plain = run("planIO.unzip", PlanGui.EXAMPLE, "example.xml");
		assertTrue(text(plain).contains("<name>Example plan</name>"));
		File zipped = run("planIO.zip", plain, "zipped.plan");
		// The check starts at index 1, so the first character of the zipped file is not compared.
		assertTrue(text(zipped).startsWith("PLAN<applicationVersion>1.1#1</applicationVersion>", 1));
		assertEquals(text(plain), text(run("planIO.unzip", zipped, "again.xml")));
	}

	/** F3, F4: a version 1.0 file (title) updated through PlanVersionTransformer to 1.1 (name). */
	@Test
	public void updateOldFile() throws Exception {
		File old = folder.newFile("old.xml");
		FileUtils.writeStringToFile(old, OLD, "UTF-8");
		// The old file is zipped first so that unzipupdate has a compressed input to read.
		String updated = text(run("planIO.unzipupdate", run("planIO.zip", old, "old.plan"), "updated.xml"));
		assertTrue(updated, updated.contains("<name id=\"2\">Old plan</name>") && updated.contains(">1.1#1<"));

		File current = run("planIO.update", old, "current.plan", "1.1");
		DefaultPaceObjectIO<PlanFile> io = ApplicationContextHelper.getBean("planIO");
		assertEquals("1.1#1", io.getApplicationVersionFromFile(current));
		assertEquals("Old plan", io.readFile(current).getName());
	}
}
