/*
 * Holds one element of an in-memory XML tree: a map of attributes, optional text and an ordered
 * list of named children in which names may repeat. Reads resolve dotted paths by trying ever
 * longer name prefixes, because element names such as fully qualified class names contain dots
 * themselves. Single-node lookups go through getField; repeated elements such as list items and
 * map entries go through getList and getMap. Builder methods create tree maps, enum maps and
 * situation/spec property subtrees, tagged by a "v" version attribute that the version-switching
 * accessors read back. Every structural change updates the parallel name list and pair list
 * together.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.util.Log;
import com.jalveria.util.Tuple;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>
 * XStreamNodes represent a node in a xml tree
 * </p>
 * 
 *
 */
@SuppressWarnings("unchecked")
public class XStreamNode {
    
    /**
     * Element name for each key/value pair of a map. An entry holds its key as its first child and
     * its value as its second, which is how getMapFields reads them at positions 0 and 1.
     */
    private static final String MAP_ENTRY = "entry";
    /**
     * Path separator. getField and getList split on it, escaped for regex, and rejoin the
     * remaining segments with it.
     */
    private static final String FIELD_SEPARATOR = ".";
    /**
     * Attribute naming the type of a node's content, read and written by getValueClazz and
     * setValueClazz. Tree and enum maps also record their kind here.
     */
    private static final String ATTRIBUTE_VALUE_CLAZZ = "class";
	/**
	 * Attribute holding the layout version number as decimal text, e.g. "2" for VERSION_2.
	 */
	private static final String ATTRIBUTE_SITUATION_SPEC_VERSION = "v";
	private static final String TREE_MAP = "tree-map";
	private static final String ENUM_MAP = "enum-map";
	private static final String ENUM_TYPE = "enum-type";
	/**
	 * Name of the empty child that addTreeMap puts first in each tree map. It shifts every entry
	 * one position to the right in the child list.
	 */
	private static final String NO_COMPARATOR = "no-comparator";
    
    /**
     * Layout versions for situation and spec property subtrees. The accessors switch on it and
     * reject versions they don't handle with IllegalArgumentException.
     */
    public static enum SituationSpecVersion {
    	VERSION_1(1),
    	VERSION_2(2);
    	
    	private int version = -1;
    	
    	SituationSpecVersion(int version) {
    		this.version = version;
    	}
    	
    	public int getVersion() {
    		return version;
    	}
    };
    
    /**
     * Text content, where null means no text. setNodeValue refuses null so this meaning holds.
     */
    private String nodeValue;
    
    /**
     * Changed only via addAttribute, where a later put with the same name overwrites the earlier
     * value; outside code reads the unmodifiable view below.
     */
    private Map<String, String> attributes = new HashMap<String, String>();
    
    private Map<String, String> unmodifiableAttributes  = Collections.unmodifiableMap(attributes);
    
    /**
     * Child names in document order, kept in step with fields. Every add, insert and remove
     * changes both lists at the same position, so index i refers to the same child in each.
     */
    private List<String> fieldNames = new ArrayList<String>();
    
    private List<String> unmodifiableFieldNames  = Collections.unmodifiableList(fieldNames);
    
    /**
     * Children as name/node pairs in document order. Names may repeat, which is how lists and map
     * entries are represented.
     */
    private List<Tuple<String,XStreamNode>> fields = new ArrayList<>();
    
    public XStreamNode() {
    	this((SituationSpecVersion)null, (String)null);
    }
    
    public XStreamNode(SituationSpecVersion version) {
    	this(version, (String)null);
    }
    
    public XStreamNode(String valueClazz) {
    	this((SituationSpecVersion)null, valueClazz);
    }
    
    public XStreamNode(Class<?> valueClazz) {
    	this((SituationSpecVersion)null, valueClazz.getName());
    }
    
    /**
     * Null arguments leave the matching attribute unset rather than storing null, so a node from
     * the no-argument constructor has no attributes.
     */
    public XStreamNode(SituationSpecVersion version, String valueClazz) {
    	if(version != null) {
    		setSituationSpecVersion(version);
    	}
    	if(valueClazz != null) {
    		setValueClazz(valueClazz);
    	}
    }
    
    public XStreamNode(SituationSpecVersion version, Class<?> valueClazz) {
    	this(version, valueClazz.getName());
    }
    
    public boolean isValueNode() {
    	// A node with both text and children isn't a value node. Checking fieldNames is enough
    	// because it always has the same size as fields.
    	if( (nodeValue != null) && (fieldNames.size() == 0)) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isEmptyNode() {
    	// Attributes aren't checked, so a node that only carries a class attribute still counts as
    	// empty.
    	if((nodeValue == null) && (fieldNames.size() == 0)) {
    		return true;
    	}
    	return false;
    }
    
    public String getNodeValue() {
    	// Also throws for empty nodes, not only for nodes with children, because isValueNode
    	// requires text.
    	if( !isValueNode()) {
    		throw new IllegalArgumentException("no value node, use fields "+ fieldNames);
    	}
    	return nodeValue; 
    }
    
    public void setNodeValue(String nodeValue) {
    	if(nodeValue == null) {
    		throw new IllegalArgumentException("node value may not be null");
    	}
    	this.nodeValue = nodeValue;
    }
    
    public void setFieldValue(String fieldName, String fieldValue) {
    	// Every existing child with this name is dropped and the new one is appended, so the field
    	// moves to the end of the child order. A null fieldValue throws from setNodeValue after
    	// the empty child has already been added.
    	removeField(fieldName);
    	addField(fieldName, new XStreamNode());
    	getField(fieldName).setNodeValue(fieldValue);
    }
    
    public void setFieldValue(Enum<?> fieldName, Object fieldValue) {
    	setFieldValue(fieldName.name(), fieldValue.toString());
    }
    
    /**
     * Just set null value object with default class name xml object type
     * @param fieldName name of empty xml element
     */
    public void setNull(String fieldName) {
    	// Leaves a childless node with no attributes, which isEmptyNode reports as empty.
    	removeField(fieldName);
    	addField(fieldName, new XStreamNode());
    }
    
    public void setFieldValue(String fieldName, String fieldValue, String valueClazz) {
    	removeField(fieldName);
    	addField(fieldName, new XStreamNode(valueClazz));
    	getField(fieldName).setNodeValue(fieldValue);
    }
    
    public void setFieldValue(String fieldName, Object fieldValue, Class<?> valueClazz) {
    	setFieldValue(fieldName, fieldValue.toString(), valueClazz.getName());
    }
    
    public void setFieldValue(Enum<?> fieldName, Object fieldValue, Class<?> valueClazz) {
    	setFieldValue(fieldName.name(), fieldValue.toString(), valueClazz.getName());
    }
    
    public <E extends Enum<?>> void setFieldValue(Class<E> clazz, E value) {
    	// The enum's class name becomes the element name and the constant's name becomes its text.
    	// For example, a SpecType constant is stored under
    	// com.jalveria.mrw.pace.model.enums.SpecType, the form that getSpecPropertyValue reads in
    	// version 1 entries.
    	setFieldValue(clazz.getName(), value.name());
    }
    
    public void insertFieldValue(int index, String fieldName, String fieldValue) {
    	// Unlike setFieldValue, this places the new child at index. The index counts positions
    	// after the removal, so removing earlier children with the same name shifts where it
    	// lands.
    	removeField(fieldName);
    	insertField(index, fieldName, new XStreamNode());
    	getField(fieldName).setNodeValue(fieldValue);
    }
    
    public void setFieldValue(String fieldName, Object fieldValue) {
    	setFieldValue(fieldName, fieldValue.toString());
    }
    
    public void insertFieldValue(int index, String fieldName, Object fieldValue) {
    	insertFieldValue(index, fieldName, fieldValue.toString());
    }
    
    public Map<String, String> getAttributes() {
    	// The view shows later addAttribute calls but rejects changes made through it.
    	return unmodifiableAttributes;
    }
    
    public void addAttribute(String attributeName, String attribute) {
    	attributes.put(attributeName, attribute);
    }
    
	public void setSituationSpecVersion(SituationSpecVersion version) {
		addAttribute(ATTRIBUTE_SITUATION_SPEC_VERSION, String.valueOf(version.getVersion()));
	}
    
    public String getValueClazz() {
    	return getAttributes().get(ATTRIBUTE_VALUE_CLAZZ);
    }
    
    public void setValueClazz(String valueClazz) {
    	addAttribute(ATTRIBUTE_VALUE_CLAZZ, valueClazz);
    }

    public List<String> getFieldNames() {
        return unmodifiableFieldNames;
    }
    
    public XStreamNode getField(Enum<?> fieldName) {
    	return getField(fieldName.name());
    }
    
    public XStreamNode getField(Class<?> fieldName) {
    	return getField(fieldName.getName());
    }
    
    public XStreamNode getField(String fieldName) {
    	// Public single-node lookups always allow debug logging; the recursive calls pass the flag
    	// on.
    	return getField(null, fieldName, true);
    }
    
    /**
     * Returns null rather than an empty list when no child has the name, so callers test for null.
     */
    private List<XStreamNode> getFields(String fieldName) {
    	ArrayList<XStreamNode> found = new ArrayList<>(); 
    	for (Iterator<Tuple<String,XStreamNode>> it =	fields.iterator(); it.hasNext();){
    		Tuple<String, XStreamNode> field = it.next();
    		if(field.getKey().equals(fieldName)){
    			found.add(field.getValue());
    		}
    	}
    	return found.size() == 0 ? null : found;
    }
    
    /**
     * Matches any of the given names and keeps document order, so items of different types come
     * back in one list.
     */
    private List<XStreamNode> getFields(List<String> fieldNames) {
    	ArrayList<XStreamNode> found = new ArrayList<>(); 
    	for (Iterator<Tuple<String,XStreamNode>> it =	fields.iterator(); it.hasNext();){
    		Tuple<String, XStreamNode> field = it.next();
    		if(fieldNames.contains(field.getKey())){
    			found.add(field.getValue());
    		}
    	}
    	return found.size() == 0 ? null : found;
    }
    
    private XStreamNode getField(String parent, String field, boolean debug) {
    	if(Log.isDebugEnabled(this) && debug) {
    		if(parent == null) {
    			Log.debug(this, "lookup "+ field +" in node");
    		} else {
    			Log.debug(this, "lookup "+ field +" in "+ parent);
    		}
    	}
    	XStreamNode result = null;
    	// Names such as fully qualified class names contain the separator, so the path can't be
    	// read segment by segment. The loop below tries ever longer prefixes until one names a
    	// child of this node.
    	String[] fieldArray = field.split("\\"+ FIELD_SEPARATOR);
    	int i;
    	StringBuffer fieldName = new StringBuffer();
    	// Example: for "com.a.Foo.bar" it tries "com", then "com.a", then "com.a.Foo". If that
    	// child exists, the loop stops with i at 3, just past the consumed segments. The shortest
    	// matching prefix wins.
    	for(i = 0; result == null && i < fieldArray.length; i++) {
    		if(fieldName.length() > 0) {
    			fieldName.append(FIELD_SEPARATOR);
    		}
    		fieldName.append(fieldArray[i]);
    		List<XStreamNode> matchingFields = getFields(fieldName.toString());
    		if(matchingFields != null) {
    			if(matchingFields.size() == 1) {
    				result = matchingFields.get(0);    			
    			} else {
    				// A prefix that matches several children is ambiguous for a single-node
    				// lookup; repeated elements are read with getList instead.
    				throw new IllegalArgumentException(fieldName.toString()+" is list object");
    			}
    		}
    	}
    	if(result != null) {
    		if(Log.isDebugEnabled(this) && debug) {
    			Log.debug(this, fieldName.toString() +" found");
    		}
    		// Segments remain, so the rest ("bar" in the example) is resolved inside the found
    		// child, with the consumed prefix passed only for logging. If the child lacks the
    		// rest, null comes back; no longer prefix is tried at this level.
    		if(i < fieldArray.length) {
    			return result.getField(fieldName.toString(), StringUtils.join(fieldArray, FIELD_SEPARATOR, i, fieldArray.length), debug);
    		}
    	}
    	if(Log.isDebugEnabled(this) && debug) {
    		if(result != null) {
    			Log.debug(this, "return "+ fieldName.toString());
    		} else {
    			Log.debug(this, "return null");
    		}
    	}
    	return result;
    }	
    	
    public void addField(String fieldName, XStreamNode field) {
        // Appends to both lists and keeps existing children of the same name, so calling this
        // twice builds a repeated element, as map entries need.
        fieldNames.add(fieldName);
        fields.add(new Tuple<String, XStreamNode>(fieldName, field));
    }
    
    public void addField(Class<?> fieldName, XStreamNode field) {
    	addField(fieldName.getName(), field);
    }
    
    public void addField(Enum<?> fieldName, XStreamNode field) {
    	addField(fieldName.name(), field);
    }
    
    public void insertField(int index, String fieldName, XStreamNode field) {
        // The same index is applied to both lists to keep them aligned. An index outside 0..size
        // makes the first add throw IndexOutOfBoundsException before anything changes.
        fieldNames.add(index, fieldName);
        fields.add(index, new Tuple<String, XStreamNode>(fieldName, field));
    }
    
    public void removeField(int index) {
        // Positional removal from both lists, used where a child is matched by node instance
        // rather than by name.
        fieldNames.remove(index);
        fields.remove(index);
    }
    
    public void insertField(int index, Class<?> fieldName, XStreamNode field) {
    	insertField(index, fieldName.getName(), field);
    }
    
    public void removeField(String fieldName) {
        // Drops every child with this name; a name that isn't present leaves the node unchanged.
        fieldNames.removeAll(Collections.singleton(fieldName));
        
        // Matches are collected first and removed afterwards, so the list isn't changed while it
        // is being iterated.
        List<Tuple<String,XStreamNode>> toRemove = new ArrayList<Tuple<String,XStreamNode>>();
    	for (Iterator<Tuple<String,XStreamNode>> it =	fields.iterator(); it.hasNext();){
    		Tuple<String, XStreamNode> field = it.next();
    		if(field.getKey().equals(fieldName)){
    			toRemove.add(field);
    		}
    	}

    	fields.removeAll(toRemove);
    }
    
    public void replaceField(String fieldName, XStreamNode field) {
    	// The replacement goes to the end of the child order, not to where the old field stood.
    	removeField(fieldName);
    	addField(fieldName, field);
    }
    
    public void replaceField(Enum<?> fieldName, XStreamNode field) {
    	replaceField(fieldName.toString(), field);	
    }
    
    public void removeField(Enum<?> fieldName) {
    	removeField(fieldName.name());
    }
    
    public void removeFields(String ... fieldNames) {
    	for (String fieldName : fieldNames) {
			removeField(fieldName);
		}
    }

    /**
     * Uses the same prefix-growing walk as getField, but the last level may match several
     * children, and all of them are returned.
     */
    private List<XStreamNode> getList(String parent, String list, boolean debug) {
    	if(Log.isDebugEnabled(this) && debug) {
    		Log.debug(this, "lookup "+ list +" in node");
    	}
    	List<XStreamNode> result = null;
    	String[] fieldArray = list.split("\\"+ FIELD_SEPARATOR);
    	int i;
    	StringBuffer fieldName = new StringBuffer();
    	for(i = 0; result == null && i < fieldArray.length; i++) {
    		if(fieldName.length() > 0) {
    			fieldName.append(FIELD_SEPARATOR);
    		}
    		fieldName.append(fieldArray[i]);
    		result = getFields(fieldName.toString());
    	}
    	if(result != null) {
    		if(Log.isDebugEnabled(this) && debug) {
    			Log.debug(this, fieldName.toString() +" found");
    		}
    		if(i < fieldArray.length) {
    			// An intermediate step must resolve to a single node to descend into. For example,
    			// "map.entry" needs exactly one "map" child before its "entry" children are
    			// gathered.
    			if(result.size() > 1) {
    				throw new IllegalArgumentException(fieldName.toString()+" is list object");
    			}
    			return result.get(0).getList(fieldName.toString(),
    					StringUtils.join(fieldArray, FIELD_SEPARATOR, i, fieldArray.length), debug);
    		}
    	}
    	if(Log.isDebugEnabled(this) && debug) {
    		if(result != null) {
    			Log.debug(this, "return "+ fieldName.toString());
    		} else {
    			Log.debug(this, "return null");
    		}
    	}
    	return result;
    }
    
    /**
     * Items are matched by exact element name, which is the class name. An abstract class would
     * name no items, so it is rejected instead.
     */
    public List<XStreamNode> getList(String listName, Class<?> ... itemClass) {
    	List<String> list = new ArrayList<String>(itemClass.length);
    	for (Class<?> clazz : itemClass) {
    		if(Modifier.isAbstract(clazz.getModifiers())){
    			throw new IllegalArgumentException(clazz.getName()+" is abstract (abstract classes may not be used with getList)");
    		}
			list.add(clazz.getName());
		}
    	return getList(listName, list);
    }
    
    public List<XStreamNode> getList(Enum<?> listName, Class<?> itemClass) {
    	return getList(listName.name(), itemClass);
    }
    
    public List<XStreamNode> getList(String listName, String itemClass) {
    	return getList(listName, Collections.singletonList(itemClass));
    }
    
    
    /**
     * Returns null when the list element itself is missing, but an empty immutable list when it
     * exists with no matching items, so callers can tell the two cases apart.
     */
    private List<XStreamNode> getList(String listName, List<String> itemClass) {
    	XStreamNode list = getField(null, listName, true);
    	if(Log.isDebugEnabled(this)) {
    		Log.debug(this, "lookup "+ itemClass +"s in list");
    	}
    	List<XStreamNode> result = null;
    	if(list != null) {
    		// Items are matched one level down by whole name; item names are not treated as dotted
    		// paths.
    		result = list.getFields(itemClass);
    		if(result == null) {
    			if(Log.isDebugEnabled(this)) {
    				Log.debug(this, "create empty "+ itemClass +"s list");
    			}
    			result = Collections.emptyList();
    		}
    	}
    	if(Log.isDebugEnabled(this)) {
    		Log.debug(this, "return "+ itemClass +"s list");
    	}
    	return result;
    }
    
    public List<XStreamNode> getMap(String mapName) {
    	// Returns the map element's direct "entry" children in document order, or null when the
    	// map element is missing.
    	return getMap(mapName, MAP_ENTRY);
    }
    
    public List<XStreamNode> getMapKeys(String mapName) {
    	return getMapFields(mapName, MAP_ENTRY, 0);
    }
    
    public List<XStreamNode> getMapValues(String mapName) {
    	return getMapFields(mapName, MAP_ENTRY, 1);
    }
    
    public XStreamNode getMapEntry(String mapName, String keyValue) {
    	// Compares the text of each entry's first child, its key; the first match wins. An entry
    	// whose key has children throws from getNodeValue.
    	for(Iterator<XStreamNode> it = getMap(mapName).iterator(); it.hasNext(); ) {
    		XStreamNode entry = it.next();
    		if(entry.fields.get(0).getValue().getNodeValue().equals(keyValue)) {
    			return entry;
    		}
    	}
    	return null;
    }
    
    public XStreamNode getMapEntry(String mapName, Enum<?> keyValue) {
    	return getMapEntry(mapName, keyValue.name());
    }
    
    public void addMapEntry(String mapName, XStreamNode entry) {
    	// The map element must already exist. The entry is appended after the existing ones.
    	getField(mapName).addField(MAP_ENTRY, entry);
    }
    
    public void addTreeMapEntry(String mapName, int index, XStreamNode entry) {
    	XStreamNode map = getField(mapName);
    	// Only tree maps built by addTreeMap are accepted, since the index arithmetic below relies
    	// on their no-comparator child sitting at position 0.
    	if(!TREE_MAP.equals(map.getValueClazz())) {
    		throw new UnsupportedOperationException(map.getValueClazz()+" not suported");
    	}
    	// Entry index 0 becomes child position 1, after the no-comparator child. For example,
    	// index 2 inserts before the current third entry, which sits at position 3.
    	map.insertField(index+1, MAP_ENTRY, entry);
    }
    
    public void removeTreeMapEntry(String mapName, XStreamNode entry) {
    	XStreamNode map = getField(mapName);
    	if(!TREE_MAP.equals(map.getValueClazz())) {
    		throw new UnsupportedOperationException(map.getValueClazz()+" not suported");
    	}
    	// Finds the entry's position among the entries by equals, which is identity here since
    	// this class doesn't override it. Entry i sits at child position i+1 for the same reason
    	// as in addTreeMapEntry. When the entry isn't found, nothing changes.
    	int index = -1;
    	for(int i=0; i<getMap(mapName).size(); i++){
    		if(getMap(mapName).get(i).equals(entry)){
    			index = i;
    			break;
    		}
    	}
    	if(index != -1){
    		map.removeField(index+1);
    	}
    }
    
    public void addTreeMapEntry(String mapName, XStreamNode entry) {
    	XStreamNode map = getField(mapName);
    	if(!TREE_MAP.equals(map.getValueClazz())) {
    		throw new UnsupportedOperationException(map.getValueClazz()+" not suported");
    	}
    	// Appended after the existing entries, so the no-comparator child stays first.
    	map.addField(MAP_ENTRY, entry);
    }
    
    public List<XStreamNode> getSpecProperty(String specProperty, SituationSpecVersion version) {
    	switch (version) {
		case VERSION_1:
			// Version 1 wraps the entries in a "map" child of the property, so the entry path
			// passed on is "map.entry".
			return getMap(specProperty, "map" + FIELD_SEPARATOR + MAP_ENTRY);
		default:
			throw new IllegalArgumentException(version + " not supported");
		}
    }

    public List<XStreamNode> getSpecPropertyValues(String specProperty, SituationSpecVersion version) {
    	switch (version) {
		case VERSION_1:
			// Returns the second child, the value, of each version 1 entry.
			return getMapFields(specProperty, "map" + FIELD_SEPARATOR + MAP_ENTRY, 1);
		default:
			throw new IllegalArgumentException(version + " not supported");
		}
    }
    
    /**
     * use generic spec property value getter (method implements behavior for every situation spec version)
     */
    public XStreamNode getSpecPropertyValue(String specProperty, String specType, SituationSpecVersion version) {
    	switch (version) {
		case VERSION_1:
			// version 1 keeps spec type / spec property pairs as map entries
			List<XStreamNode> map = getMap(specProperty, "map" + FIELD_SEPARATOR + MAP_ENTRY);
			// Each version 1 entry is matched by the text of its SpecType child, and the first
			// match wins. That entry's SpecProperty child is returned.
			if(map != null) {
				for(Iterator<XStreamNode> it = map.iterator(); it.hasNext(); ) {
					XStreamNode entry = it.next();
					if(specType.equals(entry.getField("com.jalveria.mrw.pace.model.enums.SpecType").getNodeValue())) {
						return entry.getField("com.jalveria.mrw.pace.model.SpecProperty");
					}
				}
			}
			return null;
		case VERSION_2:
			// Version 2 nests the spec type as a child named after the type under the property
			// element. Returns null when either level is missing.
			XStreamNode node = getField(specProperty);
			if(node != null) {
				return node.getField(specType);
			}
			return null;
		default:
			throw new IllegalArgumentException(version + " not supported");
		}
    }

    public XStreamNode getSituationPropertyValue(String situationProperty, String situationType, SituationSpecVersion version) {
    	switch (version) {
		case VERSION_2:
			// Same two-level shape with situation types as child names, as built by
			// addSituationProperty.
			XStreamNode node = getField(situationProperty);
			if(node != null) {
				return node.getField(situationType);
			}
			return null;
		default:
			throw new IllegalArgumentException(version + " not supported");
		}
    }
    
    public XStreamNode getSituationPropertyValue(String situationProperty, String situationType) {
    	// The overloads without a version argument default to VERSION_2.
    	return getSituationPropertyValue(situationProperty, situationType, SituationSpecVersion.VERSION_2);
    }
    
    public XStreamNode getSituationPropertyValue(String situationProperty, SituationType situationType, SituationSpecVersion version) {
    	return getSituationPropertyValue(situationProperty, situationType.name(), version);
    }
    
    public XStreamNode getSituationPropertyValue(String situationProperty, SituationType situationType) {
    	return getSituationPropertyValue(situationProperty, situationType.name(), SituationSpecVersion.VERSION_2);
    }
    
    public XStreamNode getSpecPropertyValue(String specProperty, String specType) {
    	return getSpecPropertyValue(specProperty, specType, SituationSpecVersion.VERSION_2);
    }
    
    public XStreamNode getSpecPropertyValue(String specProperty, SpecType specType, SituationSpecVersion version) {
    	return getSpecPropertyValue(specProperty, specType.name(), version);
    }
    
    public XStreamNode getSpecPropertyValue(String specProperty, SpecType specType) {
    	return getSpecPropertyValue(specProperty, specType.name(), SituationSpecVersion.VERSION_2);
    }
    
    public XStreamNode getSituationSpecPropertyValue(String situationSpecProperty, String situationType, String specType, SituationSpecVersion version) {
    	switch (version) {
		case VERSION_2:
			// Resolves three levels: property, then situation type, then spec type, matching the
			// tree built by addSituationSpecProperty. The inner lookup uses the VERSION_2 default,
			// which is the only version that reaches this case.
			XStreamNode node = getSituationPropertyValue(situationSpecProperty, situationType);
			if(node != null) {
				return node.getField(specType);
			}
			return null;
		default:
			throw new IllegalArgumentException(version + " not supported");
		}
    }
    
    public XStreamNode getSituationSpecPropertyValue(String situationSpecProperty, String situationType, String specType) {
    	return getSituationSpecPropertyValue(situationSpecProperty, situationType, specType, SituationSpecVersion.VERSION_2);
    }
    
    public XStreamNode getSituationSpecPropertyValue(String situationProperty, SituationType situationType, SpecType specType, SituationSpecVersion version) {
    	return getSituationSpecPropertyValue(situationProperty, situationType.name(), specType.name(), version);
    }
    
    public XStreamNode getSituationSpecPropertyValue(String situationSpecProperty, SituationType situationType, SpecType specType) {
    	return getSituationSpecPropertyValue(situationSpecProperty, situationType, specType, SituationSpecVersion.VERSION_2);
    }
    
    private List<XStreamNode> getMap(String mapName, String entryName) {
    	// mapName may be a dotted path, and entryName may be dotted too; it is resolved inside the
    	// map node by getList.
    	XStreamNode list = getField(null, mapName, true);
    	if(Log.isDebugEnabled(this)) {
    		Log.debug(this, "lookup entries in the map");
    	}
    	List<XStreamNode> result = null;
    	if(list != null) {
    		result = list.getList(null, entryName, true);
    	}
    	if(Log.isDebugEnabled(this)) {
    		if(result != null) {
    			Log.debug(this, "return entries");
    		} else {
    			Log.debug(this, "return null");
    		}
    	}
    	return result;
    }
    
    private List<XStreamNode> getMapFields(String mapName, String entryName, int index) {
    	List<XStreamNode> result = null;
    	List<XStreamNode> map = getMap(mapName, entryName);
    	
		if(map != null) {
			result = new ArrayList<XStreamNode>();
			for(Iterator<XStreamNode> it = map.iterator(); it.hasNext(); ) {
				XStreamNode entry = it.next();
				// Position 0 is the key child and position 1 the value child, so an entry with too
				// few children throws IndexOutOfBoundsException.
				result.add(entry.fields.get(index).getValue());
			}
			return result;
		}
    	
    	return result;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Starts with Object's class-and-hash text, so two nodes with equal content still print
		// differently. The attribute order follows the HashMap.
		builder.append(super.toString());
		builder.append(":");
		if(attributes.size() > 0) {
			builder.append("\n");
			builder.append(" attributes:");
			int i = 0;
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				if(i > 0) builder.append(",");
				builder.append("[");
				builder.append(entry.getKey());
				builder.append("=");
				builder.append(entry.getValue());
				builder.append("]");
				i++;
			}
		}
		if(nodeValue != null) { 
			builder.append("\n");
			builder.append(" nodeValue:");
			builder.append(nodeValue);
		}
		if(fieldNames.size() > 0) {
			builder.append("\n");
			builder.append(" fieldNames:");
			for(int i=0; i<fieldNames.size(); i++) {
				if(i > 0) builder.append(",");
				builder.append(fieldNames.get(i));
			}
		}
		builder.append("\n");
		return builder.toString();
	}
	
    public List<Tuple<String, XStreamNode>> getFields() {
		// Returns the live internal list. Adding or removing through it would leave fieldNames out
		// of step, so structural changes should go through the methods of this class.
		return fields;
	}

	public void removeAll(XStreamNode xStreamNode) {
		// By index from the end, so the name list loses the same entries as the node list.
    	for (int i = fields.size() - 1; i >= 0; i--){
    		// Compares with equals, which this class doesn't override, so only the same instance
    		// matches.
    		if(fields.get(i).getValue().equals(xStreamNode)){
    			removeField(i);
    		}
    	}
	}
	
	public void removeFirst(XStreamNode xStreamNode) {
    	for (int i = 0; i < fields.size(); i++){
    		// Removes only the first child holding that instance, by position, so both lists stay
    		// aligned.
    		if(fields.get(i).getValue().equals(xStreamNode)){
    			removeField(i);
    			break;
    		}
    	}
	}

	/**
	 * removes first occurence
	 * @param fieldName name of the field to remove
	 */
	public void removeFirst(String fieldName) {
		 // List.remove(Object) drops the first equal name. The loop below drops the first pair
		 // with that name, which is the same child because both lists share their order.
		 fieldNames.remove(fieldName);
		 
		 Tuple<String,XStreamNode> toRemove = null;
	    	for (Iterator<Tuple<String,XStreamNode>> it =	fields.iterator(); it.hasNext();){
	    		Tuple<String, XStreamNode> field = it.next();
	    		if(field.getKey().equals(fieldName)){
	    			toRemove = field;
	    			break;
	    		}
	    	}

	    	if(toRemove != null){
	    		fields.remove(toRemove);
	    	}
	}
	
	public void moveFieldTo(String fieldName, XStreamNode dist) {
		moveFieldTo(fieldName, dist, fieldName);
	}
	
	public void moveFieldTo(String fieldName, XStreamNode dist, String distName) {
		// getField throws if fieldName names several children. The node is reattached as it is,
		// not copied, after any child named distName in dist is dropped. Then every child named
		// fieldName is removed from this node.
		if(getField(fieldName) != null){
			dist.removeField(distName);
			dist.addField(distName, getField(fieldName));
			removeField(fieldName);
		}
	}
	
	public void addSituationProperty(String fieldName, String valueClazz, String initialNodeValue){
		addSituationProperty(fieldName, valueClazz, initialNodeValue, null);
	}
	
	public void addSituationProperty(String fieldName, String valueClazz, String initialNodeValue, String secondNodeValue){
		// Builds fieldName → node (v=2) → INITIAL, plus SECOND when a second value is given, each
		// a value node typed with valueClazz. A null initialNodeValue throws from setNodeValue.
		XStreamNode node = new XStreamNode(SituationSpecVersion.VERSION_2);
		
		XStreamNode initial = new XStreamNode(valueClazz);
		initial.setNodeValue(initialNodeValue);
		node.addField(SituationType.INITIAL.name(), initial);
		
		if(secondNodeValue != null){
			XStreamNode second = new XStreamNode(valueClazz);
			second.setNodeValue(secondNodeValue);
			node.addField(SituationType.SECOND.name(), second);
		}
	
		// Appended without removing an existing field of the same name, so calling this twice
		// creates a repeated element.
		addField(fieldName, node);
	}
	
	public void addSpecProperty(String fieldName, String valueClazz, String currentStateNodeValue){
		addSpecProperty(fieldName, valueClazz, currentStateNodeValue, null, null);
	}
	
	public void addSpecProperty(String fieldName, String nodeValueClazz, String currentStateNodeValue, String scenario1NodeValue, String scenario2NodeValue){
		// Builds fieldName → node (v=2) with CURRENT_STATE always, and SCENARIO_1 or SCENARIO_2
		// only when their values are non-null. Every child is typed with nodeValueClazz.
		XStreamNode node = new XStreamNode();
		node.setSituationSpecVersion(SituationSpecVersion.VERSION_2);
		
		XStreamNode currentState = new XStreamNode(nodeValueClazz);
		currentState.setNodeValue(currentStateNodeValue);
		node.addField(SpecType.CURRENT_STATE.name(), currentState);
		
		if(scenario1NodeValue != null){
			XStreamNode scenario1 = new XStreamNode(nodeValueClazz);
			scenario1.setNodeValue(scenario1NodeValue);
			node.addField(SpecType.SCENARIO_1.name(), scenario1);
		}
		
		if(scenario2NodeValue != null){
			XStreamNode scenario2 = new XStreamNode(nodeValueClazz);
			scenario2.setNodeValue(scenario2NodeValue);
			node.addField(SpecType.SCENARIO_2.name(), scenario2);
		}
	
		addField(fieldName, node);
	}
	
	public void addSituationSpecProperty(String fieldName, String valueClazz, String initialCurrentStateNodeValue) {
		addSituationSpecProperty(fieldName, valueClazz, initialCurrentStateNodeValue, false, null);
	}
	
	public void addSituationSpecProperty(String fieldName, String valueClazz, String initialCurrentStateNodeValue, Boolean hasSecond,
			String secondCurrentStateNodeValue) {
		// Builds fieldName → node (v=2) → INITIAL (class ObservableSpecProperty, v=2) →
		// CURRENT_STATE, and the same branch under SECOND when hasSecond is true.
		XStreamNode node = new XStreamNode();
		node.setSituationSpecVersion(SituationSpecVersion.VERSION_2);
		
		XStreamNode initial = new XStreamNode(ObservableSpecProperty.class.getName());
		initial.setSituationSpecVersion(SituationSpecVersion.VERSION_2);
		node.addField(SituationType.INITIAL.name(), initial);
		
		XStreamNode currentState = new XStreamNode();
		// With a null value, CURRENT_STATE stays an untyped empty node. It still exists for
		// lookups, but isValueNode is false for it.
		if(initialCurrentStateNodeValue != null) {
			currentState.setValueClazz(valueClazz);
			currentState.setNodeValue(initialCurrentStateNodeValue);
		}
		initial.addField(SpecType.CURRENT_STATE.name(), currentState);
		
		Log.debug(this, fieldName +"."+ SituationType.INITIAL.name() +" added with value "+ initialCurrentStateNodeValue);
		
		if(hasSecond){
			XStreamNode second = new XStreamNode(ObservableSpecProperty.class.getName());
			second.setSituationSpecVersion(SituationSpecVersion.VERSION_2);
			node.addField(SituationType.SECOND.name(), second);
			
			XStreamNode currentState2 = new XStreamNode();
			if(secondCurrentStateNodeValue != null) {
				currentState2.setValueClazz(valueClazz);
				currentState2.setNodeValue(secondCurrentStateNodeValue);
			}
			second.addField(SpecType.CURRENT_STATE.name(), currentState2);
			
			Log.debug(this, fieldName +"."+ SituationType.SECOND.name() +" added with value "+ secondCurrentStateNodeValue);
		}
		addField(fieldName, node);
	}
	
	
	public void addSituationSpecCalculationProperties(List<Tuple<String, Tuple<String, String>>> properties, Boolean hasSecondSituation) {
		for (Iterator<Tuple<String, Tuple<String, String>>> it = properties.iterator(); it.hasNext();) {
			Tuple<String, Tuple<String, String>> property = it.next();
			addSituationSpecCalculationProperty(property, hasSecondSituation);
		}
	}
	
	public void addSituationSpecCalculationProperty(Tuple<String, Tuple<String, String>> property, Boolean hasSecondSituation) {
		 // An existing property is left untouched, so repeated calls don't duplicate it. getField
		 // also throws if the name is already repeated.
		 if(getField(property.getKey()) == null) {
			 
			 // Chooses which situation receives the scenario children: SECOND when a second
			 // situation is requested, otherwise INITIAL.
			 SituationType situationTypeSecond = hasSecondSituation ? SituationType.SECOND : SituationType.INITIAL;
			 
			 // This call builds only the INITIAL branch (hasSecond is false), so the SECOND branch
			 // is added separately below.
			 addSituationSpecProperty(property.getKey(), property.getValue().getKey(), property.getValue().getValue());
			 if(SituationType.SECOND.equals(situationTypeSecond)) {
				 XStreamNode second = new XStreamNode(SituationSpecVersion.VERSION_2, ObservableSpecProperty.class.getName());
				 getField(property.getKey()).addField(situationTypeSecond.name(), second);
				 // setFieldValue creates an untyped child, and the next line adds the class. The
				 // value must be non-null here, unlike in addSituationSpecProperty, or
				 // setNodeValue throws.
				 getField(property.getKey()).getField(situationTypeSecond.name()).setFieldValue(SpecType.CURRENT_STATE.name(), property.getValue().getValue());
				 getField(property.getKey()).getField(situationTypeSecond.name()).getField(SpecType.CURRENT_STATE.name()).setValueClazz(property.getValue().getKey());
			 }

			 // Each scenario type from SpecType gets the same value and class as the current
			 // state. For example, with value "0" and class java.lang.Integer, every scenario
			 // starts at "0".
			 for(SpecType scenario : SpecType.getScenarioTypes()) {
				 getField(property.getKey()).getField(situationTypeSecond.name()).setFieldValue(scenario.name(), property.getValue().getValue());
				 getField(property.getKey()).getField(situationTypeSecond.name()).getField(scenario.name()).setValueClazz(property.getValue().getKey());
			 }
		 }
	}
	
	
	public void addSituationSpecCalculationProperty2(Tuple<String, Tuple<String, String>> property, Boolean hasSecondSituation, Boolean hasScenario, Boolean followUp) {
		 if(getField(property.getKey()) == null) {
			 
			 // Same construction as addSituationSpecCalculationProperty, except that SCENARIO_1 is
			 // added only when followUp is true and SCENARIO_2 only when hasScenario is true,
			 // instead of every scenario type.
			 SituationType situationTypeSecond = hasSecondSituation ? SituationType.SECOND : SituationType.INITIAL;
			 
			 addSituationSpecProperty(property.getKey(), property.getValue().getKey(), property.getValue().getValue());
			 if(SituationType.SECOND.equals(situationTypeSecond)) {
				 XStreamNode second = new XStreamNode(SituationSpecVersion.VERSION_2, ObservableSpecProperty.class.getName());
				 getField(property.getKey()).addField(situationTypeSecond.name(), second);
				 getField(property.getKey()).getField(situationTypeSecond.name()).setFieldValue(SpecType.CURRENT_STATE.name(), property.getValue().getValue());
				 getField(property.getKey()).getField(situationTypeSecond.name()).getField(SpecType.CURRENT_STATE.name()).setValueClazz(property.getValue().getKey());
			 }

			 if(followUp) {
				 SpecType scenario = SpecType.SCENARIO_1;
				 getField(property.getKey()).getField(situationTypeSecond.name()).setFieldValue(scenario.name(), property.getValue().getValue());
				 getField(property.getKey()).getField(situationTypeSecond.name()).getField(scenario.name()).setValueClazz(property.getValue().getKey());
			 }
			 if(hasScenario) {
				 SpecType scenario = SpecType.SCENARIO_2;
				 getField(property.getKey()).getField(situationTypeSecond.name()).setFieldValue(scenario.name(), property.getValue().getValue());
				 getField(property.getKey()).getField(situationTypeSecond.name()).getField(scenario.name()).setValueClazz(property.getValue().getKey());
			 }
		 }
	}
	
	public XStreamNode addTreeMap(String mapName) {
    	// Marks the map's kind with class "tree-map". The no-comparator child must stay first,
    	// because the tree-map entry methods offset their indexes by one.
    	XStreamNode result = new XStreamNode(TREE_MAP);
    	result.addField(NO_COMPARATOR, new XStreamNode());
    	addField(mapName, result);
    	return result;
	}
	
	public XStreamNode addEnumMap(String mapName, Class<? extends Enum<?>> enumClazz) {
    	// Records the enum's class name in the enum-type attribute; entries are added later
    	// through addMapEntry.
    	XStreamNode result = new XStreamNode(ENUM_MAP);
    	result.addAttribute(ENUM_TYPE, enumClazz.getName());
    	addField(mapName, result);
    	return result;
	}



}
