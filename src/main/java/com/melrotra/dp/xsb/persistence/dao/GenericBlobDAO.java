package com.melrotra.dp.xsb.persistence.dao;

import java.io.InputStream;

/**
 * A generic interface for a DAO that can persist blobs.
 */
public interface GenericBlobDAO<K, E> extends GenericDAO<K, E> {
    /**
     * Provide a generic interface to get an {@link InputStream} to a given entity.
     * @param entity - the entity
     * @return the {@link InputStream}
     */
    InputStream getInputStream(E entity);

    /**
     * Provide a generic interface to get an {@link InputStream} to a given entity with given name.
     * @param name - the name
     * @return the {@link InputStream}
     */
    InputStream getInputStream(String name);

    /**
     * Create a new entity with "raw" data
     * @param entity - the entity to be updated - note this might be mutated
     * @param data - the blob to be persisted
     * @return the returned primary key from the persistence provider
     */
    Long create(E entity, byte[] data);

    /**
     * Create a new entity, persisting data from a given InputStream
     * @param entity - the entity to be updated - note this might be mutated
     * @param data - the blob to be persisted
     * @return the returned primary key from the persistence provider
     */
    Long create(E entity, InputStream data);

    /**
     * Update an entity with "raw" data
     * @param entity - the entity to be updated
     * @param data - the blob to be persisted
     */
    void update(E entity, byte[] data);

    /**
     * Update an entity, persisting data from a given InputStream
     * @param entity - the entity to be updated - note this might be mutated
     * @param data - the blob to be persisted
     */
    void update(E entity, InputStream data);
}
