package com.jalveria.mrw.pace.model.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The properties of one pace object class, inherited ones included.
 */
public class PaceObjectMetadata {

	private final Map<String, PropertyDetails> propertyDetails;
	private final Set<String> allIgnoreProperties;

	PaceObjectMetadata(Map<String, PropertyDetails> propertyDetails) {
		this.propertyDetails = Collections.unmodifiableMap(new LinkedHashMap<String, PropertyDetails>(propertyDetails));
		Set<String> ignoreProperties = new LinkedHashSet<String>();
		for (PropertyDetails property : propertyDetails.values()) {
			if (property.isIgnoreProperty()) {
				ignoreProperties.add(property.getName());
			}
		}
		this.allIgnoreProperties = Collections.unmodifiableSet(ignoreProperties);
	}

	public Map<String, PropertyDetails> getPropertyDetails() {
		return propertyDetails;
	}

	/**
	 * @return the details of the named property, or null when the class has no such property
	 */
	public PropertyDetails getPropertyDetails(String name) {
		return propertyDetails.get(name);
	}

	/**
	 * @return the names of all properties marked IgnoreDirty, inherited ones included
	 */
	public Set<String> getAllIgnoreProperties() {
		return allIgnoreProperties;
	}
}
