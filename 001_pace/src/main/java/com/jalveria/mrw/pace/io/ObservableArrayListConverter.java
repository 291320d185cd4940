package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.core.util.HierarchicalStreams;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Writes an ObservableArrayList like an ArrayList and reads it back through its no-arg
 * constructor. A cut element (isCut="true") adds no item; when cut references are collected it
 * is recorded as a ListIsCutUniqueReference at the index it had, so pasting can put the resolved
 * object back in place.
 */
public class ObservableArrayListConverter extends CollectionConverter implements CutConverter {

    private Collection<IsCutUniqueReference> isCutUniqueReferences;

    /** the references of the list being read; nested lists reset isCutUniqueReferences */
    private Collection<IsCutUniqueReference> activeReferences;

    public ObservableArrayListConverter(final Mapper mapper) {
        super(mapper, ObservableArrayList.class);
    }

    @Override
    public boolean canConvert(final Class type) {
        return ObservableArrayList.class.equals(type);
    }

    @Override
    public void setIsCutUniqueReferences(final Collection<IsCutUniqueReference> isCutUniqueReferences) {
        this.isCutUniqueReferences = isCutUniqueReferences;
    }

    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final Collection<IsCutUniqueReference> outerReferences = activeReferences;
        activeReferences = isCutUniqueReferences;
        try {
            return super.unmarshal(reader, context);
        } finally {
            activeReferences = outerReferences;
        }
    }

    @Override
    protected void addCurrentElementToCollection(final HierarchicalStreamReader reader, final UnmarshallingContext context,
            final Collection collection, final Collection target) {
        if (!ReferenceIsCutMarshallingStrategy.IS_CUT_TRUE_VALUE.equals(reader.getAttribute(ReferenceIsCutMarshallingStrategy.IS_CUT))) {
            super.addCurrentElementToCollection(reader, context, collection, target);
            return;
        }
        final Collection<IsCutUniqueReference> references = activeReferences;
        final String uniqueReference = reader.getAttribute(ReferenceIsCutMarshallingStrategy.UNIQUE_REFERENCE);
        final Class<?> type = HierarchicalStreams.readClassType(reader, mapper());
        // lets the unmarshaller note the cut id; the item itself is left out of the list
        context.convertAnother(collection, type);
        if (references != null && uniqueReference != null) {
            for (final Iterator<IsCutUniqueReference> it = references.iterator(); it.hasNext();) {
                final IsCutUniqueReference reference = it.next();
                if (reference instanceof SimpleIsCutUniqueReference && ((SimpleIsCutUniqueReference) reference).getProperty().getObject() == collection) {
                    it.remove();
                }
            }
            references.add(new ListIsCutUniqueReference((List<?>) target, target.size(), (Class<? extends UniqueReference>) type, uniqueReference));
        }
    }
}
