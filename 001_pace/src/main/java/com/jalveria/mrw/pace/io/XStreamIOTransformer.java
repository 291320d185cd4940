package com.jalveria.mrw.pace.io;

import com.jalveria.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * De xstream transformer neemt de te lezen gegevens en achterliggende versie van de applicatie en
 * (re)transformeert deze stapsgewijze naar de huidige versie van de applicatie. 
 */
public class XStreamIOTransformer {

	/**
	 * Comparator die equality en ordening bepaalt op basis van een java string representatie
	 * van een Applicatie versie (bv "1.4") en de volgorde van de applicatie versies zoals, 
	 * geplaatst in een list van applicatie versies (callback).
	 */
	private static class ApplicationVersionComparator implements Comparator<String>, Serializable {

		private static final long serialVersionUID = 1L;

		private List<String> applicationVersions = null;

		public ApplicationVersionComparator(List<String> applicationVersions) {
			this.applicationVersions = applicationVersions;
		}

		@Override
		public int compare(String o1, String o2) {
			// Determine position of versions
			Integer pos1 = applicationVersions.indexOf(o1);
			// An unknown version gives -1 and is rejected below. So TreeMap lookups and putAll
			// with a key outside the list throw IllegalArgumentException.
			Integer pos2 = applicationVersions.indexOf(o2);

			// The inner throws are caught only to wrap the rejected version in one message. A
			// version missing from the list counts as unsupported.
			try {
				// Validate positions
				if (pos1 == -1) {
					throw new IllegalArgumentException(o1);
				}
				if (pos2 == -1) {
					throw new IllegalArgumentException(o2);
				}
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("applicationVersion " + e.getMessage() + " not allowed "
						+ "(list of allowed versions must be set via constructor)");
			}

			// Compare positions
			return pos1.compareTo(pos2);
		}
	}

	/**
	 * Volgorde van alle in de applicatie ondersteunde applicatie versies.
	 * De laatste versie in de lijst is de te gebruiken applicatieve versie.
	 */
	private List<String> applicationVersions = null;

	/**
	 * XStream waarmee XStreamNode's worden aangemaakt of geladen.
	 */
	private XStreamIO xstreamIO = null;

	/**
	 * Map (key=applicatieversie) met een lijst van XStreamNodeTransformers voor de desbetreffende
	 * applicatie versie. Idee is dat de transformers/nodes die in de lijst geplaatst zijn worden 
	 * afgestapt vanaf de doel versie tot dat de laatste transformer uit de laatste versie in de
	 * lijst wordt uitgevoerd.
	 */
	private TreeMap<String, List<XStreamNodeTransformer>> transformers = null;
	
	/**
	 * Initialiseer een nieuwe xstreamtransformer met XStreamIO en de ondersteunde versies.
	 */
	public XStreamIOTransformer(XStreamIO xstreamIO, List<String> applicationVersions) {
		// The list is stored as passed in. Its order defines version order for the comparator, and
		// its last element is the current version.
		this.xstreamIO = xstreamIO;
		this.applicationVersions = applicationVersions;
	}
	
	/**
	 * Deze method transformeert de te lezen gegevens van een specifieke applicatie versie
	 * naar de huidige applicatie versie. Deze method zet de gegevens eerst om naar een XStreamNodeStructuur,
	 * voert de transformaties uit op deze nodestructuur en zet vervolgens de nodestructuur weer om in 
	 * xml die van buitenaf wordt gelezen.
	 * @param reader Reader die gegevens levert van een specifieke en ondersteunde applicatie versie
	 * en omgezet moet worden naar de huidige applicatie versie.
	 * @return Reader over een tempfile met daarin de gegevens getransformeerd (omgezet) naar de huidige
	 * applicatie versie.
	 */
	public Reader transform(String appVersionTransformer, Reader reader)
			throws IOException {
		return transform(appVersionTransformer, reader, null, null);
	}

	/**
	 * Deze method transformeert de te lezen gegevens van een specifieke applicatie versie
	 * naar de huidige applicatie versie. Deze method zet de gegevens eerst om naar een XStreamNodeStructuur,
	 * voert de transformaties uit op deze nodestructuur en zet vervolgens de nodestructuur weer om in 
	 * xml die van buitenaf wordt gelezen.
	 * @param reader Reader die gegevens levert van een specifieke en ondersteunde applicatie versie
	 * en omgezet moet worden naar de huidige applicatie versie.
	 * @param context Context die aan transformers met een context wordt meegegeven.
	 * @return Reader over een tempfile met daarin de gegevens getransformeerd (omgezet) naar de huidige
	 * applicatie versie.
	 */	
	public Reader transform(String appVersionTransformer, Reader reader, AbstractTransformerContext context)
	throws IOException {
		return transform(appVersionTransformer, reader, null, context);
	}
	
	/**
	 * Deze method transformeert de te lezen gegevens van een specifieke applicatie versie
	 * naar <code>transformTo</code> applicatie versie. Deze method zet de gegevens eerst om naar een XStreamNodeStructuur,
	 * voert de transformaties uit op deze nodestructuur en zet vervolgens de nodestructuur weer om in 
	 * xml die van buitenaf wordt gelezen.
	 * @param reader Reader die gegevens levert van een specifieke en ondersteunde applicatie versie
	 * en omgezet moet worden naar a applicatie versie.
	 * @param transformTo Naar welke versie moet er getransformeerd worden.
	 * @return Reader over een tempfile met daarin de gegevens getransformeerd (omgezet) naar <code>transformTo</code>
	 * applicatie versie.
	 */
	public Reader transform(String appVersionTransformer, Reader reader, String transformTo)
			throws IOException {
		return transform(appVersionTransformer, reader, transformTo, null);
	}

	/**
	 * setTransformers must have been called first, because transformers stays null until then.
	 */
	public Reader transform(String appVersionTransformer, Reader reader, String transformTo, AbstractTransformerContext context)
			throws IOException {
		// Lees de Xstream gegevens in om ze in een XStreamNode te bewaren.
		XStreamNode node = xstreamIO.fromXml(reader);
		/*
		 * Determine which appVersion should be used as a start for the transformers. 
		 * The version contained in the file is -1 from the one containing the last transformer 
		 * used for this version. Because the actual file itself already is translated 
		 * using the last transformer in that list.
		 */
		String appVersion;
		/*
		 * Determine which transformer last used in transforming a file 
		 * to the current version.
		 */
		int executedNrOfTransformers;
		// The version read in has the form "version#count". Example with versions [1.0, 1.1, 1.2]:
		// "1.2#3" gives pos 2, so the run starts at 1.1 and skips its first 3 transformers. A
		// plain "1.1" starts at 1.1 and skips nothing.
		String[] aParts = appVersionTransformer.split("#");
		if (aParts.length > 1) {
			int pos = applicationVersions.indexOf(aParts[0]);
			// For the first version (pos 0) there is no earlier list, so the start stays on that
			// version.
			appVersion = applicationVersions.get((pos > 0) ? pos - 1 : pos);
			// A non-numeric count throws NumberFormatException.
			executedNrOfTransformers = Integer.parseInt(aParts[1]);
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "Found a transformer count: Starting from appVersion : " + appVersion
						+ " transformer : " + executedNrOfTransformers);
			}
		} else {
			appVersion = aParts[0];
			executedNrOfTransformers = 0;
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "No transformer count in app version: Starting from appVersion : " + appVersion
						+ " transformer : " + executedNrOfTransformers);
			}
		}
		
		/*
		 * Voer transformaties uit vanaf de desbetreffende applicatie versie tot op
		 * het aller laatste.
		 */
		for (Map.Entry<String, List<XStreamNodeTransformer>> transformerEntry : transformers.tailMap(appVersion)
				.entrySet()) {

			/*
			 * Indien transformatie tot een bepaalde versie wordt uitgevoerd moet er
			 * gestopt worden als het uitvoeren van alle benodigde transformaties
			 * afgerond is voor de versie waarop gestopt moet worden.
			 */
			if (transformTo != null && transformTo.equals(transformerEntry.getKey())) {
				// This check runs before the list, so transformers keyed by transformTo are not
				// run and the data ends at version transformTo.
				Log.warn(this, "Transformation stopped at version " + transformTo 
						+ ". This should only be done in special (developer) cases!");
				break;
			}

			// Each key's list converts data from that version to the next one. tailMap includes
			// appVersion itself.
			List<XStreamNodeTransformer> nodeTransformers = transformerEntry.getValue();
			/*
			 * Execute transformers skipping the ones already executed.
			 */
			int i = 0;
			// i is 1-based, so the first executedNrOfTransformers entries are skipped. The count
			// only applies to the starting version and is reset after its list.
			for (XStreamNodeTransformer nodeTransformer : nodeTransformers) {
				i++;
				if (i > executedNrOfTransformers) {
					if (Log.isDebugEnabled(this)) {
						Log.debug(this, " Executing transformer " + i + " : " + nodeTransformer.getClass().getSimpleName());
					}
					// The context is set before every call and is null when an overload without a
					// context was used.
					if (nodeTransformer instanceof WithTransformerContext) {
						((WithTransformerContext) nodeTransformer).setContext(context);
					}
					// The result replaces the node, so a transformer may return a new root.
					node = nodeTransformer.transform(node);
				} else {
					if (Log.isDebugEnabled(this)) {
						Log.debug(this, " Ignoring already executed transformer " + i + " : " + nodeTransformer.getClass().getSimpleName());
					}
				}
			}
			/*
			 * For all the rest of the versions no transformer has been executed yet
			 */
			executedNrOfTransformers = 0;
		}

		/*
		 * Zet weer een xml om zodat deze omgezet kan
		 * worden in objecten.
		 */
		node.setFieldValue("applicationVersion", ((transformTo == null) ? getCurrentApplicationVersion()
							: transformTo + "#" + getNumberOfTransformers(transformTo)));

		// The output goes to a temporary file, and the caller reads it through the returned
		// reader.
		TemporaryFileReaderWriter tempFileRW = new TemporaryFileReaderWriter("paceTransform", ".pce");

		Writer writer = null;
		try {
			writer = tempFileRW.getWriter();
			xstreamIO.toXml(node, writer);
			// Streams close (while writing buffered output also flushes this)
			writer.flush();
			// The writer is closed before getReader so the reader sees the complete content.
			writer.close();
			return tempFileRW.getReader();
		} catch (IOException e) {
			// The original IOException is rethrown, not one from closing the writer.
			IOUtils.closeQuietly(writer);
			throw e;
		} catch (RuntimeException e) {
			IOUtils.closeQuietly(writer);
			throw e;
		}
	}

	/**
	 * Retourneert de laatste versie. Eventueel opgehoogd met een subversie.
	 * 
	 * @return Laatste versie
	 */
	public String getCurrentApplicationVersion() {
		// An empty version list throws here.
		String currentVersion = applicationVersions.get(applicationVersions.size() - 1);
		if (applicationVersions.size() > 1) {
			// The count comes from the second-to-last version, since the current version has no
			// list. Example: versions [1.0, 1.1, 1.2] with 4 transformers under 1.1 give "1.2#4",
			// which transform reads back as start at 1.1, skip 4.
			int numberOfTransformers = transformers.get(applicationVersions.get(applicationVersions.size() - 2)).size();
			return currentVersion + "#" + numberOfTransformers;
		} else {
			// With a single version there are no transformers, hence count 0.
			return currentVersion + "#" + 0;			
		}
	}

	/**
	 * Returns the size of the list leading into version, which is the list under the preceding
	 * version. Version must not be the first one.
	 */
	public int getNumberOfTransformers(String version) {
		int idx = applicationVersions.indexOf(version);
		return transformers.get(applicationVersions.get(idx - 1)).size();
	}

	/**
	 * Plaatst de transformers in een boom met applicatie versies.
	 * 
	 * @param transformers
	 *            Transformers op volgorde van hun benodigde versie
	 */
	public void setTransformers(Map<String, List<XStreamNodeTransformer>> transformers) {
		// Map with transformers has to be sorted, sort order based upon list
		// with application versions
		this.transformers = new TreeMap<String, List<XStreamNodeTransformer>>(new ApplicationVersionComparator(
				getApplicationVersions()));
		
		// Add transformer list to sorted map
		this.transformers.putAll(transformers);

		// Every version except the last must have a transformer list, even an empty one, and the
		// last must have none. Keys outside the version list were already rejected by the
		// comparator during putAll.
		for (String version : getApplicationVersions()) {
			int idx = applicationVersions.indexOf(version);
			if (idx != applicationVersions.size() - 1) {
				if (!this.transformers.containsKey(version)) {
					throw new IllegalArgumentException("applicationVersion " + version + " not found in transformer list");
				}
			} else {
				if (this.transformers.containsKey(version)) {
					throw new IllegalArgumentException("current applicationVersion " + version + " found in transformer list");
				}
			}
		}
	}

	/**
	 * Vergelijkt de applicatieve versies in de twee meegegeven strings 
	 * en retourneert -1 indien <code>s1</code> ouder (lager) is dan 
	 * <code>s2</code>, 0 indien gelijk en +1 indien <code>s1</code>
	 * jonger (hoger) is dan <code>s2</code>.
	 * 
	 * @param s1 Applicatieve versie die vergeleken moet worden met <code>s2</code>
	 * @param s2 Applicatieve versie waarmee <code>s1</code> moet worden vergeleken.
	 * @return -1, 0 of +1 wanneer <code>s1</code> een lagere, gelijke of hogere applicatieve versie
	 * is dan <code>s2</code>.
	 * @throws IllegalArgumentException indien een van de versies niet ondersteund wordt.
	 */
	public int compareApplicationVersions(String s1, String s2) {
		// Throws IllegalArgumentException for versions not in the list.
		return new ApplicationVersionComparator(getApplicationVersions()).compare(s1, s2);
	}

	/**
	 * Retourneerd de applicatie versies. De laatste in de lijst is de huidige applicatie versie.
	 * @return De applicatie versies. Kan niet aangepast worden.
	 */
	public List<String> getApplicationVersions() {
		// Read-only view that still reflects changes to the list given to the constructor.
		return Collections.unmodifiableList(applicationVersions);
	}
}
