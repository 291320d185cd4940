package com.jalveria.mrw.pace.gui.model;

import com.jalveria.aspects.observable.AspectJavaBean;
import com.jalveria.aspects.observable.Observable;

/**
 * Wraps an object as an observable Java bean; the property change support is woven in
 * by the observable aspect.
 */
@Observable
public class ObjectWrapper<T> implements AspectJavaBean {

    private final T wrappedObject;
    

    /**
     * Same as the constructor, but lets the type argument be inferred.
     */
    static public <S> ObjectWrapper<S> createObjectWrapper(final S object) {
        return new ObjectWrapper<S>(object);
    }

    public ObjectWrapper(final T object) {
        super();
        wrappedObject = object;
    }

    public T getWrappedObject() {
        return wrappedObject;
    }

}
