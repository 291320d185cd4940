/*
 * Holds the deferred cut references of a property that has one value per situation type, parsed
 * from a single string, and writes a resolved object into the chosen situation of the target
 * property. The static pair of methods defines that string format: marshallUniqueReferences writes
 * it, and unmarshallUniqueReferences reads it back into a map keyed by situation type.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.metadata.ObservableSituationPropertyDetails;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jalveria.mrw.pace.model.metadata.TypeDetails;
import com.jalveria.util.PropertyDescriptor;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SituationReferencePropertyIsCutUniqueReference implements IsCutUniqueReference {
	private final PropertyDescriptor property;
	private final Class<? extends UniqueReference> cutType;
	private final Map<SituationType, String> cutReferences;
	private final ObservableSituationReferenceProperty<?, ?> target;

	public SituationReferencePropertyIsCutUniqueReference(final PropertyDescriptor property, final String cutReference,
			ObservableSituationReferenceProperty<?, ?> target) {
		this.target = target;
		this.property = property;
		// The referenced type comes from the property's metadata. Any property not described as an
		// observable situation property is rejected with IllegalArgumentException.
		final TypeDetails typeDetails = PaceObjectMetadataProvider.getTypeDetails(property.getPropertyName(), property.getObject().getClass());
		if (typeDetails instanceof ObservableSituationPropertyDetails) {
			this.cutType = (Class<? extends UniqueReference>) ((ObservableSituationPropertyDetails) typeDetails).getValueType().getType(); 
			this.cutReferences = unmarshallUniqueReferences(cutReference);
		} else {
			throw new IllegalArgumentException("Property " + property + " is not an ObservableSituationProperty but a " + typeDetails);
		}
		
	}

	public PropertyDescriptor getProperty() {
		return property;
	}
	
	public Class<? extends UniqueReference> getCutType() {
		return cutType;
	}
	
	public String getCutReference(SituationType situationType) {
		return cutReferences.get(situationType);
	}

	@Override
	public void setValue(final Object value, SituationType situationType) {
		setGenericValue(value, situationType);
	}
	
	@Override
	public CutReference getReference(SituationType situationType) {
		// A situation with no entry in the map gives a CutReference whose unique reference is
		// null.
		return new CutReference(cutType, cutReferences.get(situationType));
	}

    /**
     * The cast is unchecked: the value's type is not compared here with the property's value type.
     */
    private <T> void setGenericValue(T value, SituationType situationType) {
        ((ObservableSituationReferenceProperty<T, ?>) target).setValue(situationType, value);
    }

    /**
     * Each defined situation whose value is a UniqueReference becomes one line, NAME:ref, and
     * lines are joined by a newline. Other values are skipped, so a property with none gives an
     * empty string. escapeJava turns a newline inside a reference into a backslash and n, which
     * keeps the separator unambiguous.
     */
    public static String marshallUniqueReferences(final ObservableSituationReferenceProperty<?,?> observableSituationReferenceProperty) {
    	final StringBuilder uniqueReferences = new StringBuilder();
    	for (final SituationType situationType : observableSituationReferenceProperty.getDefinedSituationTypes()) {
    		Object value = observableSituationReferenceProperty.getSituation(situationType).getValue();
    		if (value instanceof UniqueReference) {
    			if (uniqueReferences.length() > 0) {
    				uniqueReferences.append("\n");
    			}
    			uniqueReferences.append(situationType.name()).append(":").append(StringEscapeUtils.escapeJava(((UniqueReference) value).getUniqueReference()));
    		}
    	}
		return uniqueReferences.toString();	
    }

    public static Map<SituationType, String> unmarshallUniqueReferences(final String uniqueReferenceString) {
    	final EnumMap<SituationType, String> situationTypeMap = new EnumMap(SituationType.class);
    	// Empty parts are skipped, so an empty string gives an empty map. The split is at the
    	// first colon, so colons inside the reference survive: for a situation type named S, the
    	// line S:a:b maps S to a:b.
    	for (final String part : uniqueReferenceString.split("\n")) {
    		if (!StringUtils.isEmpty(part)) {
    			final int indexOfColon = part.indexOf(':');
    			if (indexOfColon < 0) {
    				throw new IllegalArgumentException("Can not read unique reference : " + uniqueReferenceString + " " + part + " does not contain ':'");
    			}
    			final String situationTypeString = part.substring(0, indexOfColon);
    			// An unknown situation type name throws IllegalArgumentException from valueOf.
    			final SituationType situationType = SituationType.valueOf(situationTypeString);
    			final String uniqueReference = StringEscapeUtils.unescapeJava(part.substring(indexOfColon+1));
    			situationTypeMap.put(situationType, uniqueReference);
    		}
    	}
    	return situationTypeMap;
    }

    @Override
    public String toString() {
    	return "UniqueReferences " + cutReferences + " at " + property;
    }
}
