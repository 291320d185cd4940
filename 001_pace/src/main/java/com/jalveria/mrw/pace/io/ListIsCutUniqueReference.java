package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.model.enums.SituationType;

import java.util.List;

/**
 *
 * Référence d'un objet unique dans une {@link List}.
 *
 */
public class ListIsCutUniqueReference implements IsCutUniqueReference {
    /**
     * Une liste quelconque d'objets dont un porte la référence unique.
     */
    private final List< ? > list;

    /**
     * Indice de l'objet unique dans la liste.
     */
    private final int index;

    /**
     * La référence de l'objet unique dans la liste.
     */
    private final CutReference reference;


    /**
     * The list is kept by reference, so setValue changes the caller's list.
     */
    public ListIsCutUniqueReference(final List< ? > list, final int idx, final Class<? extends UniqueReference> cutType,
            final String cutReference) {
        this.list = list;
        this.index = idx;
        reference = new CutReference(cutType, cutReference);		
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.io.IsCutUniqueReference#getReference(com.jalveria.mrw.pace.model.enums.SituationType)
     */
    public CutReference getReference(final SituationType situationType) {
        // The situation type is ignored; the same reference is always returned.
        return reference;
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.io.IsCutUniqueReference#setValue(java.lang.Object, com.jalveria.mrw.pace.model.enums.SituationType)
     */
    public void setValue(final Object object, final SituationType situationType) {
        // The object is inserted at index, shifting later elements; an index beyond the list size
        // throws IndexOutOfBoundsException. When several entries target one list, restoring them
        // in ascending index order puts each at its stored position.
        add(list, object);
    }
    
    private <T> void add(final List<T> list, final Object object) {
        // This cast is unchecked, so any object is accepted whatever the list's declared element
        // type.
        list.add(index, (T) object);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Unique reference ").append(reference).append(" in list at index ").append(index).toString();
    }
}
