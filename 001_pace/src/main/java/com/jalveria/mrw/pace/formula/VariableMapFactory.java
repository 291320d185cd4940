/*
 * Interns string-to-string variable maps, so that plain maps with equal content come back as one
 * registered NormalVariableMap with a JVM-wide id. Values are turned into text with String.valueOf
 * and placed in reusable lookup keys: a TreeMap for general maps and a one-entry map for single
 * pairs. These keys are compared against a content-sorted registry, and a new map is built and
 * registered only on a miss. Empty input gets a shared EmptyVariableMap, and join, restrict and
 * the varargs overload build a plain map and send it through the same lookup. The lookups are
 * synchronized because each factory shares its lookup keys and its registry.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.util.MinimalSizeMap;
import com.jalveria.util.SimpleMapEntry;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.ObjectUtils;

public class VariableMapFactory {
	 
	/**
	 * The id lets NormalVariableMap.equals and containsAll skip comparing entries.
	 */
	public static interface VariableMap extends Map<String, String> {
		/**
		 * Returns a long value unique within this JVM runtime for this VariableMap
		 */
		long getUniqueId();
	}
	/**
	 * Compares keys only and puts a null entry first; NormalVariableMap uses it to order input
	 * that is not sorted.
	 */
	private static class MapEntryKeyComparator implements Comparator<Map.Entry<String, String>>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public int compare(Entry<String, String> o1, Entry<String, String> o2) {
			if (o1==o2) return 0; // Also for o1==null && o2==null;
			if (o1==null) return -1;
			if (o2==null) return 1;
			return o1.getKey().compareTo(o2.getKey());
		}
	}
	/**
	 * Orders by size first, so {a=1} sorts before {a=1,b=2}, then walks both maps in step
	 * comparing keys, then values as String.valueOf text. Entries are paired by iteration
	 * position, so equal content compares as 0 only when both maps iterate their keys in the same
	 * order.
	 */
	private static class VariableMapComparator implements Comparator<VariableMap>, Serializable {
		private static final long serialVersionUID = 1L;
		@Override
		public int compare(VariableMap o1, VariableMap o2) {
			if (o1==o2) return 0; // Also for o1==null && o2==null;
			if (o1==null) return -1;
			if (o2==null) return 1;
			int compare;
			if (o1.size()<o2.size()) return -1;
			if (o1.size()>o2.size()) return 1;
			Set<Entry<String, String>> entrySet1 = o1.entrySet();
			Set<Entry<String, String>> entrySet2 = o2.entrySet();
			Iterator<Entry<String, String>> iter1 = entrySet1.iterator();
			Iterator<Entry<String, String>> iter2 = entrySet2.iterator();
			// Sizes are equal here, so iter2 has an entry for each step of iter1.
			while (iter1.hasNext()) {
				Entry<String, String> entry1 = iter1.next();
				Entry<String, String> entry2 = iter2.next();
				compare = entry1.getKey().compareTo(entry2.getKey());
				if (compare!=0) return compare;
				compare = String.valueOf(entry1.getValue()).compareTo(String.valueOf(entry2.getValue()));
				if (compare!=0) return compare;
			}
			return 0;
		}
	}
	/**
	 * Ids come from a static counter shared by every factory, starting at 0.
	 */
	public static class NormalVariableMap extends MinimalSizeMap<String, String> implements VariableMap {
		// uniqueIdCount starting at 0;
		private static AtomicLong uniqueIdCount = new AtomicLong(0); // Make atomic so this will work across threads.
		private final long uniqueId;
		private static MapEntryKeyComparator MAP_ENTRY_COMPARATOR = new MapEntryKeyComparator();
		public NormalVariableMap(String key, String value) {
			super(key,value);
			uniqueId = uniqueIdCount.getAndIncrement();
		}
		/**
		 * Input that is not a SortedMap goes through sortEntries with the key-only comparator; a
		 * SortedMap such as DUMMY is taken in its own order.
		 */
		public NormalVariableMap(Map<String, String> values) {
			super(values);
			if (!(values instanceof SortedMap)) {
				sortEntries(MAP_ENTRY_COMPARATOR);
			}
			uniqueId = uniqueIdCount.getAndIncrement();
		}

		public long getUniqueId() {
			return uniqueId;
		}
		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(uniqueId)).append(":").append(super.toString()).toString();
		}
		@Override
		public boolean equals(Object obj) {
			if (obj==this) {
				return true;
			}
			// Any VariableMap with the same id counts as equal without comparing entries.
			if (obj instanceof VariableMap && ((VariableMap)obj).getUniqueId()==uniqueId) {
				return true; // Faster :-)
			}
			return super.equals(obj);
		}
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
	
	/**
	 * Shared empty map with id -1; put and putAll throw, while remove and clear do nothing.
	 */
	public static class EmptyVariableMap implements VariableMap {
		public long getUniqueId() {
			return -1L;
		}
		public int size() {
			return 0;
		}
		@Override
		public boolean isEmpty() {
			return true;
		}
		@Override
		public boolean containsKey(Object key) {
			return false;
		}
		@Override
		public boolean containsValue(Object value) {
			return false;
		}
		@Override
		public String get(Object key) {
			return null;
		}
		@Override
		public String put(String key, String value) {
			throw new UnsupportedOperationException("put not supported");
		}
		@Override
		public String remove(Object key) {
			return null;
		}
		@Override
		public void putAll(Map<? extends String, ? extends String> map) {
			throw new UnsupportedOperationException("putAll not supported");
		}
		@Override
		public void clear() {}
		@Override
		public Set<String> keySet() {
			return Collections.emptySet();
		}
		@Override
		public Collection<String> values() {
			return Collections.<String>emptySet();
		}
		@Override
		public Set<java.util.Map.Entry<String, String>> entrySet() {
			return Collections.emptySet();
		}
		@Override
		public boolean equals(Object obj) {
			// Equal to any empty Map of any class; null gives false.
			if (obj instanceof Map
					&& ((Map<?, ?>) obj).isEmpty()) {
				return true;
			}
			return false;
		}
		@Override
		public int hashCode() {
			return 0;
		}
		@Override
		public String toString() {
			return "-1:{}";		
		}
	}

	public static final EmptyVariableMap EMPTY_VARIABLE_MAP = new EmptyVariableMap();
	
	/**
	 * Reusable general lookup key; as a TreeMap it iterates in key order, which the registry
	 * comparator needs, and its id differs from -1 and from the counter's ids.
	 */
	private static class DummyVariableMap extends TreeMap<String, String> implements VariableMap {
		private static final long serialVersionUID = 1L;
		public DummyVariableMap() {
			super();
		}
		/**
		 * Set values. Casts Objects to String with String.valueOf()
		 */
		private void setValuesAndCast(Map<String, ?> newValues) {
			// Cleared first so the keys of the previous lookup are dropped; an Integer 5 is stored
			// as "5" and null as "null".
			clear();
			for (Entry<String, ?> newValue : newValues.entrySet()) {
				this.put(newValue.getKey(), String.valueOf(newValue.getValue()));
			}
		}
		public long getUniqueId() {
			return Long.MIN_VALUE;
		}
	}
	/**
	 * One-entry lookup key whose entry is rewritten on each call; every Map mutator throws.
	 */
	private static class DummySingletonVariableMap implements VariableMap {
		private SimpleMapEntry<String, String> entry = new SimpleMapEntry<String, String>(null, null);
		/**
		 * Wraps the same entry object, so setValues also changes what entrySet returns.
		 */
		private Set<Entry<String, String>> entrySet = Collections.singleton((Map.Entry<String,String>)entry);
		public DummySingletonVariableMap() {
			super();
		}
		public int size() {
			return 1;
		}
		@Override
		public boolean isEmpty() {
			return false;
		}
		/**
		 * Set values. Casts Objects to String with String.valueOf()
		 */
		private void setValues(String key, Object value) {
			entry.setKey(key);
			entry.setValue(String.valueOf(value));
		}
		@Override
		public boolean containsKey(Object key) {
			return ObjectUtils.equals(key, entry.getKey());
		}
		@Override
		public boolean containsValue(Object value) {
			return ObjectUtils.equals(value, entry.getValue());
		}
		@Override
		public String get(Object key) {
			return ObjectUtils.equals(key, entry.getKey()) ? entry.getValue() : null;
		}
		@Override
		public String put(String key, String value) {
			throw new UnsupportedOperationException("put not supported");
		}
		@Override
		public String remove(Object key) {
			throw new UnsupportedOperationException("remove not supported");
		}
		@Override
		public void putAll(Map<? extends String, ? extends String> map) {
			throw new UnsupportedOperationException("putAll not supported");
		}
		@Override
		public void clear() {
			throw new UnsupportedOperationException("clear not supported");
		}
		@Override
		public Set<String> keySet() {
			return Collections.singleton(entry.getKey());
		}
		public Collection<String> values() {
			return Collections.singleton(entry.getValue());
		}
		@Override
		public Set<java.util.Map.Entry<String, String>> entrySet() {
			return entrySet;
		}
		public long getUniqueId() {
			return Long.MIN_VALUE;
		}
	}

	
	private HashMap<String,Object> dummyMap = new HashMap<String, Object>();
	// Reusable lookup keys, only filled inside the synchronized factory methods.
	private DummyVariableMap DUMMY = new DummyVariableMap();
	private DummySingletonVariableMap SINGLETON_DUMMY = new DummySingletonVariableMap();
	
	/**
	 * Keyed by content through VariableMapComparator, with each key mapped to itself, so a
	 * matching lookup key retrieves the registered instance.
	 */
	private TreeMap<VariableMap,VariableMap> variableMaps = new TreeMap<VariableMap, VariableMap>(new VariableMapComparator());

	/**
	 * Registering it lets getVariableMap(-1) find the empty map by id.
	 */
	public VariableMapFactory() {
		variableMaps.put(EMPTY_VARIABLE_MAP, EMPTY_VARIABLE_MAP);
	}
	/**
	 * Example: {x=1} with an Integer 1, then {x="1"}, both become DUMMY {x="1"}, so the second
	 * call returns the map the first call made.
	 */
	public synchronized VariableMap getVariableMap(Map<String, ?> map) {
		if (map instanceof VariableMap) {
			return (VariableMap) map;
		}	
		if (map==null || map.isEmpty()) {
			return EMPTY_VARIABLE_MAP;
		}
		DUMMY.setValuesAndCast(map);
		VariableMap variableMap = variableMaps.get(DUMMY);
		if (variableMap==null) {
			// A new map is registered rather than DUMMY, because DUMMY is refilled on the next
			// call.
			variableMap = new NormalVariableMap(DUMMY);
			variableMaps.put(variableMap, variableMap);
		}
		return variableMap;
	}

	/**
	 * Both the lookup key and a new map hold String.valueOf(value), so a null value becomes
	 * "null".
	 */
	public synchronized VariableMap getSingletonVariableMap(String key, Object value) {
		SINGLETON_DUMMY.setValues(key,value);
		VariableMap variableMap = variableMaps.get(SINGLETON_DUMMY);
		if (variableMap==null) {
			variableMap = new NormalVariableMap(key,String.valueOf(value));
			variableMaps.put(variableMap, variableMap);
		}
		return variableMap;
	}

	/**
	 * Takes alternating keys and values, e.g. ("a", 1, "b", 2) gives {a=1, b=2}; a repeated key
	 * keeps its later value.
	 */
	public synchronized VariableMap getVariableMap(Object... keyAndValues) {
		if (keyAndValues.length==0) {
			throw new IllegalArgumentException("Expected at least 2 arguments.");
		}
		if (keyAndValues.length%2!=0) {
			throw new IllegalArgumentException(new StringBuilder("Expected even number of arguments and not ").append(keyAndValues.length).append(" : ").append(Arrays.toString(keyAndValues)).toString());
		}
		// A single pair with a non-String key falls through, and the loop throws
		// ClassCastException.
		if (keyAndValues.length==2 && keyAndValues[0] instanceof String) {
			return getSingletonVariableMap((String) keyAndValues[0], keyAndValues[1]);
		}

		dummyMap.clear();
		for(int i = 0;i<keyAndValues.length;i+=2) {
			if (!(keyAndValues[i] instanceof String)) {
				throw new ClassCastException(new StringBuilder("Argument ").append(i).append(" should be a String (key) and not a ").append(keyAndValues[i]).toString());
			}
			String key = (String) keyAndValues[i];
			Object value = keyAndValues[i+1];
			dummyMap.put(key, value);
		}
		return getVariableMap(dummyMap);
	}
	
	/**
	 * Linear scan over the registry; returns null when no id matches.
	 */
	public synchronized VariableMap getVariableMap(long uniqueId) {
		for (VariableMap vm : variableMaps.keySet()) {
			if (vm.getUniqueId()==uniqueId) {
				return vm;
			}
		}
		return null;
	}
	
	/**
	 * Values from variableMap2 win on shared keys: {a=1,b=2} joined with {b=3} gives {a=1,b=3}.
	 * Only the final lookup runs under the lock.
	 */
	public VariableMap join(VariableMap variableMap1, Map<String,String> variableMap2) {
		Map<String, String> variables = new TreeMap<String, String>(variableMap1);
		variables.putAll(variableMap2);
		return getVariableMap(variables);
	}

	/**
	 * Example: {a=1,b=2} restricted to [b,c] gives {b=2}; when no key matches, the empty result
	 * yields EMPTY_VARIABLE_MAP.
	 */
	public VariableMap restrict(Map<String, ?> variableMap, Collection<String> keysToKeep) {
		if (variableMap==null || variableMap.isEmpty() || keysToKeep==null || keysToKeep.isEmpty()) {
			return EMPTY_VARIABLE_MAP;
		}
		Map<String, Object> variables = new TreeMap<String, Object>();
		for (Entry<String, ?> entry : variableMap.entrySet()) {
			if (keysToKeep.contains(entry.getKey())) {
				variables.put(entry.getKey(), entry.getValue());
			}
		}
		return getVariableMap(variables);
	}
	/**
	 * Passes when every entry of variables is in vm. Equal ids pass at once; otherwise each key
	 * must be present and the values must match as String.valueOf text, so an Integer 5 matches
	 * "5". An empty variables map passes.
	 */
	public static boolean containsAll(VariableMap vm, Map<String, ?> variables) {
		if (variables instanceof VariableMap
				&& vm.getUniqueId()==((VariableMap) variables).getUniqueId()) {
			return true;
		}
		for (Entry<String, ?> entry : variables.entrySet()) {
			if (!vm.containsKey(entry.getKey())) {
				return false;
			}
			if (!String.valueOf(entry.getValue()).equals(String.valueOf(vm.get(entry.getKey())))) {
				return false;
			}
		}
		return true;
	}
}
