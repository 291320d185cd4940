/*
 * Reads XML back into objects while leaving cut elements unresolved. An element marked cut, or any
 * later reference to it, is not converted; it yields the value its parent's field already holds.
 * When such an element carries a unique reference, a deferred IsCutUniqueReference is added to the
 * shared collection for later resolution. Ordinary elements go through the usual id-reference
 * conversion, and the collection is lent to any CutConverter only while that call runs.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.util.PropertyDescriptor;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.ReferenceByIdUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.ReflectionUtils;

public class ReferenceIsCutUnmarshaller extends ReferenceByIdUnmarshaller {
    /**
     * Keys of elements read as cut. A later element that refers to one of these keys is treated as
     * cut too and is not resolved.
     */
    private Set<Object> isCutReferences = new HashSet<Object>();
    private Collection<IsCutUniqueReference> isCutUniqueReferences;
    
    public ReferenceIsCutUnmarshaller(final Object root, final HierarchicalStreamReader reader, final ConverterLookup converterLookup,
            final Mapper mapper, final Collection<IsCutUniqueReference> isCutUniqueReferences) {
        super(root, reader, converterLookup, mapper);
        this.isCutUniqueReferences = isCutUniqueReferences;
    }

    @Override
    protected Object convert(final Object parent, final Class type, final Converter converter) {
        final String attributeName = getMapper().aliasForSystemAttribute("reference");

        // A null alias means no reference attribute can be read, so the element is treated as a
        // first occurrence.
        final String reference = attributeName == null ? null : reader.getAttribute(attributeName);
        if (reference != null) {
            if (isCutReferences.contains(getReferenceKey(reference))) {
                return handleIsCutProperty(parent, type);
            }
        } else {
            final boolean isCut = ReferenceIsCutMarshallingStrategy.IS_CUT_TRUE_VALUE.equals(reader.getAttribute(ReferenceIsCutMarshallingStrategy.IS_CUT));
            if (isCut) {
                // The key is recorded before returning so that references to this element met
                // later in the stream take the branch above.
                isCutReferences.add(super.getCurrentReferenceKey());
                return handleIsCutProperty(parent, type);
            }
        }
        try {
        	// The collection is set only for this conversion and cleared in the finally block,
        	// even when conversion throws, so the converter holds no collection between calls.
        	if (converter instanceof CutConverter && this.isCutUniqueReferences != null) {
        		((CutConverter) converter).setIsCutUniqueReferences(this.isCutUniqueReferences);
        	}
        	return super.convert(parent, type, converter);
        } finally {
        	if (converter instanceof CutConverter) {
        		((CutConverter) converter).setIsCutUniqueReferences(null);
        	}
        }
    }
    
    /**
     * The element's node name is used as the field name on the parent. The result is that field's
     * current value, so the cut leaves the existing object in place. A null parent or name gives
     * null and registers nothing.
     */
    private Object handleIsCutProperty(final Object parent, final Class<?> type) {
        final String uniqueReference = reader.getAttribute(ReferenceIsCutMarshallingStrategy.UNIQUE_REFERENCE);
        final String property = reader.getNodeName();
        
        if (parent != null && property != null) {
            final PropertyDescriptor propertyDescriptor = new PropertyDescriptor(parent, property);
            final Object existingValue = getExistingValue(propertyDescriptor); 
            // A reference is registered only when a collection was supplied and the attribute is
            // non-empty. A situation-reference property gets the per-situation variant; any other
            // value gets the simple one, keyed by the requested type.
            if (isCutUniqueReferences != null && !StringUtils.isEmpty(uniqueReference)) {
            	if (existingValue instanceof ObservableSituationReferenceProperty) {
            		isCutUniqueReferences.add(new SituationReferencePropertyIsCutUniqueReference(
            				propertyDescriptor, uniqueReference, (ObservableSituationReferenceProperty) existingValue));
            	} else {
            		isCutUniqueReferences.add(new SimpleIsCutUniqueReference(propertyDescriptor, (Class) type, uniqueReference));
            	}
            }
            return existingValue;
        } else {
        	return null;
        }
		
    }
	private static Object getExistingValue(final PropertyDescriptor propertyDescriptor) {
		// Spring's findField also searches superclasses. A missing field yields null, and
		// setAccessible lets private fields be read.
		Field field = ReflectionUtils.findField(propertyDescriptor.getObject().getClass(), propertyDescriptor.getPropertyName());
        if (field == null) return null;
        field.setAccessible(true);
		return ReflectionUtils.getField(field, propertyDescriptor.getObject());
	}	
}
