package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.UniqueReference;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.ReferenceByIdMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Marshaller that writes only the objects of a given set. Any other pace object is cut: its
 * element carries isCut="true" and, where the object has one, its uniqueReference, but no
 * content. The id (or a reference to the first cut element) is still written, so
 * ReferenceIsCutUnmarshaller treats later references to it as cut too. Without a set everything
 * is written as usual.
 */
public class ReferenceIsCutMarshaller extends ReferenceByIdMarshaller {

    private static final Converter CUT_CONVERTER = new Converter() {
        @Override
        public boolean canConvert(final Class type) {
            return true;
        }

        @Override
        public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
            // a cut object has no content
        }

        @Override
        public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
            throw new UnsupportedOperationException();
        }
    };

    private final Set<AbstractPaceObject> objectsToMarshal;

    public ReferenceIsCutMarshaller(final HierarchicalStreamWriter writer, final ConverterLookup converterLookup, final Mapper mapper,
            final Set<AbstractPaceObject> objectsToMarshal) {
        super(writer, converterLookup, mapper);
        this.objectsToMarshal = objectsToMarshal;
    }

    @Override
    public void convert(final Object item, final Converter converter) {
        if (objectsToMarshal == null || !(item instanceof AbstractPaceObject) || objectsToMarshal.contains(item)) {
            super.convert(item, converter);
            return;
        }
        writer.addAttribute(ReferenceIsCutMarshallingStrategy.IS_CUT, ReferenceIsCutMarshallingStrategy.IS_CUT_TRUE_VALUE);
        final String uniqueReference = getUniqueReference(item);
        if (!StringUtils.isEmpty(uniqueReference)) {
            writer.addAttribute(ReferenceIsCutMarshallingStrategy.UNIQUE_REFERENCE, uniqueReference);
        }
        super.convert(item, CUT_CONVERTER);
    }

    private static String getUniqueReference(final Object item) {
        if (item instanceof ObservableSituationReferenceProperty) {
            return SituationReferencePropertyIsCutUniqueReference.marshallUniqueReferences((ObservableSituationReferenceProperty<?, ?>) item);
        } else if (item instanceof UniqueReference) {
            return ((UniqueReference) item).getUniqueReference();
        }
        return null;
    }
}
