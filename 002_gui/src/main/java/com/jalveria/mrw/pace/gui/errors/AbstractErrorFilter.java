package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;

/**
 * Abstract class for a filter of errors to be shown in the error-panel
 * 
 */
public abstract class AbstractErrorFilter {
	/**
	 * The type of filter: visible means "always show field", hidetoplevel
	 * means "only hide top-level properties of field descriptors", skipLevel means
	 * "hide top-level properties and skip level in code-structure, hide means "only hide
	 * if no shown children for deeply nested properties".
	 */
	public enum Type {
		/**
		 * Declaration order matters, since isMoreRestrictive compares ordinals: VISIBLE is least
		 * restrictive and HIDE most.
		 */
		VISIBLE, HIDETOPLEVEL, SKIPLEVEL, HIDE;

		public boolean isMoreRestrictive(Type otherType) {
			if (ordinal() > otherType.ordinal()) {
				return true;
			}
			return false;
		}
		
	}

	//cache of the calculated filter types per property path (null if undefined)
	private Map<String, Type> propertyFilterValues = new HashMap<String, Type>();

	//map of property names to types:
	private Map<String, Type> properties;

	//time of the last reload. If initialised then reload-checks are done every *SECS_PER_RELOAD* seconds:
	// reloadCheck means: check if the some of the properties have been modified in the filter resources 
	private Long lastModified;	
	/**
	 * Stays null until a load succeeds with reloading enabled. checkReload does nothing while it
	 * is null.
	 */
	private Long lastReloadCheck;
	
	// set to false if the file cannot be loaded:
	private boolean useReload = false;
	
	/**
	 * properties stays null until initProperties has run, which must happen before isVisible or
	 * getVisibleClassNamesForTabObject.
	 */
	public AbstractErrorFilter(boolean useReload) {
		this.useReload = useReload;
	}


	/**
	 * Check if the resource for the property with name fullPropertyPath should be shown or not.
	 * Uses *loadFilterResource()* to load the resource for reading the properties.
	 * @param fullPropertyPath - the full path to the property. Ex: machineUseModel.PortSetImpl.portSet.components.aansluiting.leverancerDDD2
	 * @param defaultValue - type of filter to be used if not found.
	 * @return The type of filter.
	 */
	public Type isVisible(String fullPropertyPath, Type defaultValue) {
		// initialize if not set:
		checkReload();
		
		Type retVal;
		// containsKey rather than get, so a cached null ("no rule matched") is not recomputed on
		// every call.
		if (!propertyFilterValues.containsKey(fullPropertyPath)) {
			// if not present in the local filter, add it:
			retVal = calculateIsVisible(fullPropertyPath);
			propertyFilterValues.put(fullPropertyPath, retVal);
		} else {
			retVal = propertyFilterValues.get(fullPropertyPath);
		}
		if (retVal==null) {
			// No matching rule, or a "default" rule, falls back to defaultValue, or to
			// HIDETOPLEVEL when that is null too.
			return (defaultValue==null) ? Type.HIDETOPLEVEL : defaultValue;
		}
		return retVal;
	}

	/**
	 * Calculate the filter type of the given property. 
	 * @param fullPropertyName - the full path to the property. Ex: machineUseModel.PortSetImpl.portSet.components.aansluiting.leverancerDDD2
	 * @return The type of the first matching entry, null if undefined.
	 */
	private Type calculateIsVisible(
		String fullPropertyName) {
		Map.Entry<String, Type> matchedEntry = null;

		//look for property via regexp for key:
		for (Map.Entry<String, Type> entry : properties.entrySet()) {
			String propertyFilterRegexp = entry.getKey();

			// The whole path must match and keys are regexes, so an unescaped '.' in a key matches
			// any character.
			boolean isMatch = fullPropertyName.matches(propertyFilterRegexp);
			//the first match wins
			if (isMatch) {
				matchedEntry = entry;
				break;
			} 
		}
		if (matchedEntry!=null) {
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "Checking property "+fullPropertyName+": matchFound : "+matchedEntry.getValue());
			}
			return matchedEntry.getValue();
		}
		return null;
	}
	
	
	static final long MILLISECS_PER_SECOND = 1000L;
	static final long SECS_PER_RELOAD = 5L;
	
	/**
	 * Check if the filter perhaps needs a reload. Only when enabled and if *SECS_PER_RELOAD* seconds have passed since the last check.
	 */
	private void checkReload() {
		if (useReload && lastReloadCheck!=null) {
			long now = new Date().getTime();
			// Example: last check at 10 000 ms, so calls before 15 000 ms return at once.
			if ((now < lastReloadCheck + (SECS_PER_RELOAD*MILLISECS_PER_SECOND))) {
				//	reloadCheck only every SECS_PER_RELOAD seconds!
				return;
			}
			// Set before loading, so a failing check is retried only after the next interval.
			lastReloadCheck = now;
			Resource filterResource = loadFilterResource();
			long newLastModifiedTime;
			try {
				newLastModifiedTime = filterResource.lastModified();
				if (lastModified==null || lastModified.longValue()!=newLastModifiedTime) {
					Log.info(this, "Reloading "+filterResource.getFilename());
					//clear property filter values:
					propertyFilterValues.clear();
					properties.clear();
					
					initProperties();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
	}

	/**
	 * Load the resource containing the filter properties. The file has to exist!
	 * @return The Resource to be read as properties.
	 */
	public abstract Resource loadFilterResource();

	/** 
	 * Read a filter file. Lines should be properly terminated. Format is <property-or-regex> space* '=' space* (visible|hidetoplevel|skiplevel|hide|default). 
	 * Lines starting with '#' are considered comments and skipped, and empty lines are skipped. 
	 * <br/>'--END--' can be used to skip the rest of the lines.
	 * 
	 */
	protected void initProperties() {
		Resource fileResource = loadFilterResource();
		
		int lineNr = 0;
		
		// LinkedHashMap keeps file order, which the first-match rule in calculateIsVisible depends
		// on.
		properties = new LinkedHashMap<String, Type>();
		BufferedReader reader=null;
		try {
			if (fileResource.exists() && fileResource.isReadable()) {
				reader = new BufferedReader(new InputStreamReader(fileResource.getInputStream()));
			} else {
				throw new IOException("Could not access file "+fileResource.getDescription()+": file does not exist or is not readable.");
			}
			String line;
			while (true) {
				lineNr++;
				line = reader.readLine();
				if (line==null) {
					break;
				}

				line = line.trim();
				//skip commments and empty lines
				if (line.startsWith("#") || line.length()==0) {
					continue;
				};
				if (line.startsWith("--END--"))	{
					break;
				}
				
				// Splits on every '='. A key containing '=' gives three parts, and "key=" gives
				// only ["key"], because trailing empty parts are dropped; both are rejected.
				String[] split = line.split("=");
				//split should be length 2!
				if (split.length==2) {
					//trim to get variable name:
					String propertyName = split[0].trim();
					if (propertyName.length()==0) {
						throw new IOException("Empty key in line "+lineNr+" in "+fileResource.getFilename()+" : "+line);
					}
					//trim to get property type:
					String stype = split[1].trim();
					try {
						// "default" in any case is stored as null. A match on it still ends the
						// search and yields the caller's default.
						if (StringUtils.equalsIgnoreCase("default", stype)) {
							//save the fact that the entry is "default";
							properties.put(propertyName, null);
						} else {
							// Case-insensitive, so "Hide" gives HIDE. Unknown names are reported
							// with their line number.
							Type type = AbstractErrorFilter.Type.valueOf(stype.toUpperCase());
							properties.put(propertyName, type);
						}
					} catch (IllegalArgumentException e) {

						throw new IOException("Wrong value in line "+lineNr+" in "+fileResource.getFilename()+" : "+stype.toUpperCase());
					}
				} else {
					throw new IOException("Wrong format of line "+lineNr+" in "+fileResource.getFilename()+" : "+line);
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// Any read or format error becomes unchecked. Entries read before the bad line stay in
			// properties.
			throw new RuntimeException(e);
		} finally {
			if (reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.error(this, e, "Could not close reader");
				}
			}
		}
		//we don't have to check every time if the filter has changed
		if (useReload) {
			//we only set them here if the file could actually be loaded
			try {
				// The reload timestamps are set only after a successful read. If the modification
				// time cannot be read, reloading is switched off for good.
				lastModified = fileResource.lastModified();
				lastReloadCheck =	new Date().getTime();
			} catch (IOException e) {
				useReload = false;
			}
			
		}
	}


	/**
	 * Get class name for all tab-object classes that are set to VISIBLE in the properties file.
	 * The propertyNames should be of the form <tabclassname>.<ObjectClassName>.<arbitrary-path-or-regex> 
	 * or [^\.]*\.<ObjectClassName>.<arbitrary-path-or-regex> 
	 * @param tabObjectPrefix - *classname*. (ex: AanslFormTab.Aansluiting.)
	 * @return All distinct tab object class names!
	 */
	public Set<String> getVisibleClassNamesForTabObject(String tabObjectPrefix) {
		checkReload();
		Set<String> distinctVisibleClassNames = new HashSet<String>();
		int prefixLen = tabObjectPrefix.length();
		
		int fromIdx;
		for (Map.Entry<String,Type> prop : properties.entrySet()) {
			if (!AbstractErrorFilter.Type.VISIBLE.equals(prop.getValue())) {
				continue;
			}
			// This literal prefix, 8 characters long, applies to every tab class; the object class
			// name starts right after it.
			if (prop.getKey().startsWith("[^\\.]*\\.")) {
				fromIdx = 8;
			} else  if (prop.getKey().startsWith(tabObjectPrefix)){
				fromIdx = prefixLen;
			}
			else {
				// Keys of other tab classes that carry a class segment are skipped. Any other
				// VISIBLE key is rejected.
				if (prop.getKey().matches("\\w*\\.\\w*\\\\?\\.[^\\*].*")) {
					//<classname>.<prop class>.some regex: not for this tab object, skip it
					fromIdx = prop.getKey().indexOf('.');
					int nextDotIdx = prop.getKey().indexOf('.', fromIdx);
					if (nextDotIdx<fromIdx || prop.getKey().charAt(nextDotIdx+1)=='*') {
						Log.error(this, "Visible property "+prop+" should contain a property class name.");
						throw new RuntimeException("Visible property "+prop+" should match <tabclassname>.<ObjectClassName>.<regex> or [^\\.]*\\.<ObjectClassName>.<regex>");
					}
					continue;
				} else {
					Log.error(this, "Visible property "+prop+" should match <tabclassname>.<ObjectClassName>.<regex> or [^\\.]*\\.<ObjectClassName>.<regex>");
					throw new RuntimeException("Visible property "+prop+" should contain a property class name.");
				}
			}
			int nextIdx = prop.getKey().indexOf('.', fromIdx);
			//if nextIdx smaller than firstidx or the property after the dot starts with * then error: 
			if (nextIdx<fromIdx || prop.getKey().charAt(nextIdx+1)=='*') {
				Log.error(this, "Visible property "+prop+" should contain a property class name.");
				throw new RuntimeException("Visible property "+prop+" should match <tabclassname>.<ObjectClassName>.<regex> or [^\\.]*\\.<ObjectClassName>.<regex>");
			}
			// Example: prefix "AanslFormTab." and key "AanslFormTab.Aansluiting.naam" give
			// "Aansluiting".
			String className = prop.getKey().substring(fromIdx, nextIdx);
			// Strips the backslash of an escaped dot: "Aansluiting\.naam" yields "Aansluiting\",
			// then "Aansluiting".
			distinctVisibleClassNames.add(StringUtils.stripEnd(className, "\\"));
		}
		return distinctVisibleClassNames;
	}
}
