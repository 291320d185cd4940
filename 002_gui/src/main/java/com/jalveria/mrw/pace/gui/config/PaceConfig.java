/*
 * Typed key-value store for settings, backed by a TreeMap so keys iterate in sorted order. The
 * overloaded `put` methods accept strings, booleans, integers, enums and nested configs. Each
 * typed getter returns null for a missing key and throws IllegalArgumentException when the stored
 * value has a different type.
 */
package com.jalveria.mrw.pace.gui.config;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class PaceConfig {

	private Map<String, Object> settings = new TreeMap<String, Object>();

	public void putAll(PaceConfig config) {
		// Entries from the given config overwrite any with the same key here; nested PaceConfig
		// values are stored as the same objects, not copies.
		settings.putAll(config.settings);
	}
	
	public void clear() {
		settings.clear();
	}
	
	public String put(String key, String value) {
		settings.put(key, value);
		// Returns the value passed in, not the previous value that Map.put would give back.
		return value;
	}

	public Boolean put(String key, Boolean value) {
		settings.put(key, value);
		return value;
	}

	public Integer put(String key, Integer value) {
		settings.put(key, value);
		return value;
	}
	
	public PaceConfig put(String key, PaceConfig config) {
		settings.put(key, config);
		return config;
	}
	
	public <E extends Enum<?>> E put(String key, E config) {
		settings.put(key, config);
		return config;
	}
	
	public void remove(String key) {
		settings.remove(key);
	}
	
	public String getString(String key) {
		return getValue(String.class, key);
	}
	
	public Boolean getBoolean(String key) {
		return getValue(Boolean.class, key);
	}
	
	public Integer getInteger(String key) {
		return getValue(Integer.class, key);
	}
	
	public PaceConfig getConfig(String key) {
		return getValue(PaceConfig.class, key); 
	}
	
	@SuppressWarnings("unchecked")
	public <E extends Enum<?>> E getEnum(String key, Class<E> type) {
		return getValue(type, key); 
	}
	
	private <E> E getValue(Class<E> type, String key) {
		Object value = settings.get(key);
		// isInstance is false for null, so a missing key falls through to return null; by
		// contrast, `getInteger` on a key holding the string "5" throws.
		if (type.isInstance(value)) {
			return (E)value;
		} else if (value !=null) {
			throw new IllegalArgumentException("Could not get setting "+key+" of type "+type.getName()+": Value is a "+value.getClass().getName());
		}
		return null;
	}
	
	public Set<String> getKeys() {
		// Returns the map's live key set, so removing a key from it also removes that setting.
		return settings.keySet();
	}
	
	
}
