/*
 * Extends XStream's id-reference strategy so that each marshal or unmarshal run gets a context
 * built from the settings stored here. The set of objects to write in full goes to a
 * ReferenceIsCutMarshaller, and the collection that gathers cut unique references goes to a
 * ReferenceIsCutUnmarshaller. Both fields are read only when a context is created, so the setters
 * must be called before the run they should affect.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.ReferenceByIdMarshallingStrategy;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collection;
import java.util.Set;

public class ReferenceIsCutMarshallingStrategy extends ReferenceByIdMarshallingStrategy {
    /**
     * Attribute name, with the value on the next line, that marks an element as cut when it is
     * read back.
     */
    public static final String IS_CUT = "isCut";
    public static final String IS_CUT_TRUE_VALUE = "true";
    /**
     * Attribute holding the unique reference text that the unmarshaller registers for later
     * resolution.
     */
    public static final String UNIQUE_REFERENCE = "uniqueReference";

    private Set<AbstractPaceObject> objectsToMarshal = null;
    /**
     * While this is null, the unmarshaller registers no unique references and passes no collection
     * to CutConverter instances.
     */
    private Collection<IsCutUniqueReference> isCutUniqueReferences = null;
    
    @Override
    protected TreeUnmarshaller createUnmarshallingContext(final Object root, final HierarchicalStreamReader reader, final ConverterLookup converterLookup, final Mapper mapper) {
        return new ReferenceIsCutUnmarshaller(root, reader, converterLookup, mapper, isCutUniqueReferences);
    }

    @Override
    protected TreeMarshaller createMarshallingContext(final HierarchicalStreamWriter writer, final ConverterLookup converterLookup, final Mapper mapper) {
        return new ReferenceIsCutMarshaller(writer, converterLookup, mapper, objectsToMarshal);
    }
    
    /**
     * Sets the objects that need to be fully written to the xml.
     */
    public void setObjectsToMarshal(final Set<AbstractPaceObject> objectsToMarshal) {
        this.objectsToMarshal = objectsToMarshal;
    }

    public void setIsCutUniqueReferences(Collection<IsCutUniqueReference> isCutUniqueReferences) {
        this.isCutUniqueReferences = isCutUniqueReferences;
    }

}
