package com.melrotra.dp.xsb.commons.id;

/**
 * An object with an object/class-unique identifier.
 *
 */
public interface UniquelyIdentifiable<T> {

    /**
     * An identifier that is unique within the object/class created. The format of the ID is up to the actual
     * implementation.
     */
    public T getUniqueId();

}
