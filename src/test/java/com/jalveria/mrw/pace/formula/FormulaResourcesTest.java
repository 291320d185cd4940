/*
 * Exercises engine parts that read or write files. CachedBeanFactory first loads named beans from
 * an XML context and writes them to a cache file. A second construction then reads the edited
 * cache instead. FormulaLevelAnalyser records parent-child links and writes a levels file and a
 * parents file, which both a Spring context and a fresh analyser read back. A small parser
 * subclass turns keyed entries of a properties file into Colour objects.
 */
package com.jalveria.mrw.pace.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.formula.parser.DataTypeConverter;
import com.jalveria.mrw.pace.formula.parser.IntegerConverter;
import com.jalveria.mrw.pace.formula.parser.StringConverter;
import com.jalveria.mrw.pace.formula.parser.base.AbstractBaseObjectParser;
import com.jalveria.mrw.pace.model.PaceConstant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The engine's file jobs: the bean cache, the level analyser's files and constant objects from properties.
 */
public class FormulaResourcesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cachedBeanFactoryWritesItsCacheAndReadsItBack() throws Exception {
		// The cache sits in the rule's temporary folder, so each run starts without one.
		File cache = new File(folder.getRoot(), "beans-cache.xml");
		// the factory places its cache file under user.dir
		String cacheName = Paths.get(System.getProperty("user.dir")).relativize(cache.toPath()).toString();
		// The second argument names the cache file and the third lists the beans to cache.
		CachedBeanFactory fromContext = new CachedBeanFactory("formula/cached-beans.xml", cacheName, Arrays.asList("greeting", "limits"));
		assertEquals("hello", fromContext.getBean("greeting"));
		fromContext.createCache();
		String cached = FileUtils.readFileToString(cache, StandardCharsets.UTF_8);
		// After the edit, "from cache" can only come from the file, never from the XML context, so
		// the next read shows where the bean came from.
		FileUtils.writeStringToFile(cache, cached.replace("hello", "from cache"), StandardCharsets.UTF_8);

		// The arguments are the same as before; now that the cache exists, the values are expected
		// to come from it.
		CachedBeanFactory fromCache = new CachedBeanFactory("formula/cached-beans.xml", cacheName, Arrays.asList("greeting", "limits"));
		assertEquals("from cache", fromCache.getBean("greeting"));
		// The map bean comes back from the cache with its entry value as the string "10".
		assertEquals("10", ((Map<?, ?>) fromCache.getBean("limits")).get("max"));
	}

	@Test
	public void levelAnalyserWritesFilesANewRunReads() {
		String levels = new File(folder.getRoot(), "formula-levels.xml").getAbsolutePath();
		String parents = new File(folder.getRoot(), "formula-parents.properties").getAbsolutePath();
		FormulaLevelAnalyser analyser = new FormulaLevelAnalyser();
		analyser.setLevelsFile(levels);
		analyser.setParentsFile(parents);
		// These two links form the chain total -> twiceB -> b, and levels count from the leaf: b
		// is 1 and total is 3.
		analyser.addParentChild("total", "twiceB");
		analyser.addParentChild("twiceB", "b");
		// The context and the next analyser see the levels only through the files written here.
		analyser.writeLevels(false);

		// the engine takes the levels as the application imports them
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("file:" + levels,
				"classpath:/formula/levels-engine.xml");
		// The levels file loads as a Spring XML context whose formulaLevels map holds the levels
		// as strings, hence "3".
		assertEquals("3", context.getBean("formulaLevels", Map.class).get("total"));
		assertTrue(context.getBean("calculationEngine") instanceof PrioritySingleCalculationCalculationEngineImpl);
		// Closed before the next analyser reads the same files.
		context.close();
		// The new analyser is given no links, so its levels can only come from the files set
		// below.
		FormulaLevelAnalyser nextRun = new FormulaLevelAnalyser();
		nextRun.setLevelsFile(levels);
		nextRun.setParentsFile(parents);
		assertEquals(Integer.valueOf(3), nextRun.getLevel("total"));
		assertEquals(Integer.valueOf(1), nextRun.getLevel("b"));
	}

	/** A constant object as the parser of a test builds it. */
	public static class Colour implements PaceConstant {
		/**
		 * Key set at construction; isSameObject compares against it.
		 */
		private final Integer id;
		private String name;
		/**
		 * There is no setter, so the parser fills the map through the getter; TreeMap keeps the
		 * labels sorted by key.
		 */
		private final Map<String, String> labels = new TreeMap<String, String>();

		public Colour(Integer id) {
			this.id = id;
		}

		public Integer getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Map<String, String> getLabels() {
			return labels;
		}
	}

	/**
	 * Builds Colour objects keyed by Integer id and collects them into the map that parse returns.
	 */
	private static class ColourParser extends AbstractBaseObjectParser<Colour, Integer, Map<Integer, Colour>> {
		@Override
		public boolean isSameObject(Colour object, Integer key) {
			// equals matches the Integer key by value, not by identity.
			return object.getId().equals(key);
		}

		@Override
		public Colour newInstance(Integer key, Map<Integer, Colour> result) {
			// Each new colour also goes into the result map, which is how the map returned by
			// parse gets filled.
			Colour colour = new Colour(key);
			result.put(key, colour);
			return colour;
		}

		@Override
		public Map<String, DataTypeConverter<?>> getPropertyConverters() {
			// A fresh map on each call; both properties are converted as strings, and labels end
			// up as entries of Colour's map, such as "de" -> "rot".
			Map<String, DataTypeConverter<?>> converters = new HashMap<String, DataTypeConverter<?>>();
			converters.put("name", StringConverter.instance());
			converters.put("labels", StringConverter.instance());
			return converters;
		}
	}

	@Test
	public void constantObjectsAreParsedFromProperties() {
		// Entries under the "colour" prefix are read, with keys converted by IntegerConverter; the
		// TreeMap orders the colours by id.
		Map<Integer, Colour> colours = new ColourParser().parse("formula/constants.properties", "colour",
				IntegerConverter.instance(), new TreeMap<Integer, Colour>());
		assertEquals(2, colours.size());
		assertEquals("Red", colours.get(1).getName());
		assertEquals("rot", colours.get(1).getLabels().get("de"));
		assertEquals("Blue", colours.get(2).getName());
		// Colour 2 has no labels, so its map stays empty.
		assertTrue(colours.get(2).getLabels().isEmpty());
	}
}
