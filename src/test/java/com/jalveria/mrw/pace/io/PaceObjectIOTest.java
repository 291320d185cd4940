/*
 * Exercises DefaultPaceObjectIO, taken from the Spring context that TestModelContext starts, on a
 * two-item TestFile built by newFile. Saving with writeFile produces a length-prefixed header
 * followed by gzip XML, and leaves a .bak file beside the target once a save replaces an existing
 * file. Loading with readFile sets the current version and the path on the result, and the loaded
 * items are watched by their factory again. Other tests turn the stored XML into an older version
 * and check that it is transformed, both on load and through main. They also copy a single item
 * with cut references and paste it back, and they check a failed copy, a locked target and a large
 * image attachment.
 */
package com.jalveria.mrw.pace.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalveria.mrw.pace.io.testmodel.TestFile;
import com.jalveria.mrw.pace.io.testmodel.TestIOParts;
import com.jalveria.mrw.pace.io.testmodel.TestItem;
import com.jalveria.mrw.pace.io.testmodel.TestModelContext;
import com.jalveria.mrw.pace.model.UndefinedFileType;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.util.ApplicationContextHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving, loading, migrating and copying the test model through DefaultPaceObjectIO (bean paceIO of
 * paceio/pace-io-test.xml).
 */
public class PaceObjectIOTest {

	/**
	 * The rule gives each test a fresh directory that JUnit deletes afterwards, so .pce and .bak
	 * files never carry over from one test to another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DefaultPaceObjectIO<TestFile> io;

	@Before
	public void setUp() {
		TestModelContext.start();
		// The context must be started before this lookup, because the bean is fetched from
		// whatever context ApplicationContextHelper currently holds.
		io = ApplicationContextHelper.getBean("paceIO");
	}

	private static TestFile newFile() {
		// File and items come from FactoryUtil factories with UndefinedFileType rather than from
		// constructors, so the factory's situation handling of price applies to them.
		TestFile file = FactoryUtil.getFactory(TestFile.class).createObject(UndefinedFileType.instance());
		file.setName("plan");
		for (String code : new String[] { "A", "B" }) {
			TestItem item = FactoryUtil.getFactory(TestItem.class).createObject(UndefinedFileType.instance());
			item.setCode(code);
			// Only INITIAL is set here, so reading SECOND falls back to 1.5 until a state change
			// gives the item its own SECOND value.
			item.getPrice().setValue(SituationType.INITIAL, new BigDecimal("1.5"));
			item.getNote().setValue(SpecType.CURRENT_STATE, "now");
			file.addItem(item);
		}
		// A's partner is B in INITIAL. Because B is in the same file, a full save keeps the
		// reference, but a copy of A alone has to cut it.
		file.getItems().get(0).getPartner().setValue(SituationType.INITIAL, file.getItems().get(1));
		return file;
	}

	@Test
	public void savedFileKeepsHeaderGzipBackupAndSituations() throws IOException {
		TestFile file = newFile();
		TestItem a = file.getItems().get(0);
		a.setState(SituationState.CHANGED); // the factory splits SECOND off
		a.getPrice().setValue(SituationType.SECOND, new BigDecimal("2"));
		// Only SCENARIO_1 is initialised, so after the round trip SCENARIO_2 is still reported
		// undefined.
		a.getNote().init(SpecType.SCENARIO_1);
		a.getNote().setValue(SpecType.SCENARIO_1, "later");
		File target = new File(folder.getRoot(), "plan.pce");

		io.writeFile(target, file);
		// The second save finds plan.pce already there, and that is what produces the plan.bak
		// checked below.
		io.writeFile(target, file);

		byte[] bytes = FileUtils.readFileToByteArray(target);
		// The first byte holds the header length and the UTF-8 header text follows it. Here the
		// header is PACETEST (8) plus the 47-character version element, so bytes[0] is 55 and the
		// gzip data starts at offset 56.
		String header = new String(bytes, 1, bytes[0], StandardCharsets.UTF_8);
		assertEquals(TestIOParts.ZIP_PREFIX + "<applicationVersion>1.10#1</applicationVersion>", header);
		// The length argument overshoots the data, but ByteArrayInputStream caps the end at the
		// array's end, so the stream covers everything after the header.
		String xml = IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(bytes, 1 + bytes[0], bytes.length)), StandardCharsets.UTF_8);
		// The price gets a SECOND entry only because A's state is CHANGED, which split that
		// situation off.
		assertTrue(xml, xml.contains("<SECOND class=\"big-decimal\""));
		assertTrue(new File(folder.getRoot(), "plan.bak").exists());
		// writeFile also stores the current version on the in-memory file, not only in the header.
		assertEquals("1.10#1", file.getApplicationVersion());

		TestFile read = io.readFile(target);
		assertEquals("plan", read.getName());
		// readFile records the absolute path it read from.
		assertEquals(target.getAbsolutePath(), read.getFileName());
		TestItem readA = read.getItems().get(0);
		TestItem readB = read.getItems().get(1);
		assertEquals(SituationState.CHANGED, readA.getState());
		assertEquals(new BigDecimal("1.5"), readA.getPrice().getValue(SituationType.INITIAL));
		assertEquals(new BigDecimal("2"), readA.getPrice().getValue(SituationType.SECOND));
		assertEquals("later", readA.getNote().getValue(SpecType.SCENARIO_1));
		assertFalse(readA.getNote().isDefined(SpecType.SCENARIO_2));
		assertSame(readB, readA.getPartner().getValue(SituationType.SECOND)); // SECOND shares INITIAL
		// B stayed UNCHANGED, so only A's price has its own SECOND value.
		assertFalse(readB.getPrice().isDefined(SituationType.SECOND));
		// loaded items are watched by their factory again: going back to UNCHANGED resets SECOND
		readA.setState(SituationState.UNCHANGED);
		// Going back to UNCHANGED drops the own SECOND value, and reading SECOND then yields
		// INITIAL's 1.5.
		assertFalse(readA.getPrice().isDefined(SituationType.SECOND));
		assertEquals(new BigDecimal("1.5"), readA.getPrice().getValue(SituationType.SECOND));
	}

	/** also the slip of comparing versions as strings: "1.10#1" sorts before "1.9#0" */
	@Test
	public void olderVersionIsTransformedOnLoad() throws IOException {
		File target = new File(folder.getRoot(), "old.pce");
		io.writeFile(target, newFile());
		// The XML is rewritten as a 1.9 file would look: the version becomes 1.9#0 and the name
		// sits in a title element, which TitleToNameTransformer maps back to name.
		String xml = io.readStringFromCompressedFile(target).replace("1.10#1", "1.9#0").replace("<name>plan</name>", "<title>old plan</title>");
		io.writeXmlToCompressedFile(target, xml);
		// This reads the version stored in the file, before any transformation.
		assertEquals("1.9#0", io.getApplicationVersionFromFile(target));

		TestFile read = io.readFile(target);

		assertEquals("old plan", read.getName());
		// After transformation the loaded object carries the current version, not the one found in
		// the file.
		assertEquals("1.10#1", read.getApplicationVersion());
	}

	@Test
	public void copyCutsReferencesOutsideAndPasteResolvesThem() throws IOException {
		TestFile file = newFile();
		TestItem a = file.getItems().get(0);
		TestItem b = file.getItems().get(1);

		// Only A is copied, so B lies outside the copied set and the partner is written as a cut
		// reference holding B's code.
		byte[] copy = io.toZippedXmlForCopy(a);

		String xml = IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(copy)), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("isCut=\"true\" uniqueReference=\"B\""));
		List<IsCutUniqueReference> cut = new ArrayList<IsCutUniqueReference>();
		// Pasting puts each cut reference into the given list and leaves the property null until
		// the caller resolves it. The copy has no file, because the file was not part of what was
		// copied.
		TestItem pasted = (TestItem) io.fromZippedXml(UndefinedFileType.instance(), copy, false, cut);
		assertNotSame(a, pasted);
		assertEquals("A", pasted.getCode());
		assertEquals(null, pasted.getFile());
		assertEquals(null, pasted.getPartner().getValue(SituationType.INITIAL));
		assertEquals(1, cut.size());
		assertEquals("B", cut.get(0).getReference(SituationType.INITIAL).getUniqueReference());
		// Setting the resolved item on the cut reference writes it into the pasted item's partner
		// for INITIAL.
		cut.get(0).setValue(b, SituationType.INITIAL);
		assertSame(b, pasted.getPartner().getValue(SituationType.INITIAL));
	}

	/** slip: after a failed copy the shared strategy kept the copy's object set */
	@Test
	public void failedCopyDoesNotCutTheNextSave() throws IOException {
		TestFile file = newFile();
		// BombConverter throws while marshalling the Bomb attachment, so the copy fails part way
		// through.
		file.getItems().get(0).setAttachment(new TestIOParts.Bomb());
		try {
			io.toZippedXmlForCopy(file.getItems().get(0));
			fail("copy of a bomb");
		} catch (RuntimeException expected) {
			// the converter refused
		}
		// With the attachment removed, the next full save must succeed and write every reference
		// plainly, with no isCut marker left over from the aborted copy.
		file.getItems().get(0).setAttachment(null);

		String xml = IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(io.toZippedXml(file))), StandardCharsets.UTF_8);

		assertFalse(xml, xml.contains("isCut"));
	}

	/** slip: a file locked in this JVM was left empty and the save reported no error */
	@Test
	public void writeWithLockOnLockedFileFailsAndKeepsTheFile() throws IOException {
		File target = new File(folder.getRoot(), "locked.pce");
		io.writeFile(target, newFile());
		byte[] before = FileUtils.readFileToByteArray(target);
		// A second channel in this JVM takes an exclusive lock on the whole file before the locked
		// write is tried.
		RandomAccessFile other = new RandomAccessFile(target, "rw");
		FileLock lock = other.getChannel().lock();
		try {
			io.writeFileWithLock(target, newFile());
			fail("locked file written");
		} catch (IOException expected) {
			// The failed write must leave the bytes of the earlier save untouched.
			assertTrue(Arrays.equals(before, FileUtils.readFileToByteArray(target)));
		} finally {
			// The lock is released and the file closed so that TemporaryFolder can delete it.
			lock.release();
			other.close();
		}
	}

	/** slip: "update" without a version failed after transforming and wrote nothing */
	@Test
	public void mainUpdateWithoutVersionWritesCurrentVersion() throws IOException {
		File in = new File(folder.getRoot(), "in.pce");
		File out = new File(folder.getRoot(), "out.pce");
		io.writeFile(in, newFile());
		// This is the same downgrade as in the load test, with the opening and closing name tags
		// replaced separately.
		io.writeXmlToCompressedFile(in, io.readStringFromCompressedFile(in).replace("1.10#1", "1.9#0").replace("<name>", "<title>").replace("</name>", "</title>"));

		// main gets the bean name with .update, an input path and an output path, and no target
		// version. The output must come out transformed and at the current version.
		DefaultPaceObjectIO.main(new String[] { "paceIO.update", in.getPath(), out.getPath() });

		assertEquals("1.10#1", io.getApplicationVersionFromFile(out));
		assertEquals("plan", io.readFile(out).getName());
	}

	/** A large image with alpha, which no JPEG writer takes, is kept as PNG on save. */
	@Test
	public void largeImageWithAlphaSurvivesSaveAndLoad() throws IOException {
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				image.setRGB(x, y, random.nextInt()); // noise: the PNG exceeds the 100000 byte limit
			}
		}
		TestFile file = newFile();
		file.getItems().get(0).setAttachment(image);
		File target = new File(folder.getRoot(), "image.pce");
		io.writeFile(target, file);

		Object read = io.readFile(target).getItems().get(0).getAttachment();

		assertTrue(String.valueOf(read), read instanceof BufferedImage);
		// getRGB returns ARGB, so this pixel check includes alpha, which only a lossless format
		// such as PNG keeps exactly.
		assertEquals(image.getRGB(7, 11), ((BufferedImage) read).getRGB(7, 11));
	}
}
