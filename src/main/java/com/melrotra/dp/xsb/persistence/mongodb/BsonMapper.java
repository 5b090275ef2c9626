package com.melrotra.dp.xsb.persistence.mongodb;

import org.bson.Document;

/**
 * Interface for Mappers which translate MongoDB BSON Documents into Java Objects.
 * <p>
 * Each implementation of this interface should support at least one specific version of the interface.
 * The current/initial version is defined by {@link #INTERFACE_VERSION_1_0}.
 *
 * @param <T> the type of {@link Object} each implementation handles
 */
public interface BsonMapper<T> {

    /**
     * Identifier for spec version 1.0 of this interface.
     */
    static final String INTERFACE_VERSION_1_0 = "1.0";

    /**
     * Translates a BSON Document into a Java Object.
     * <p>
     * Note: The MongoDB Java API does not provide any common type for its abstract models. To that end,
     * an implementation of this method (for any given {@code T}) may need to have at least two specific methods, one
     * for handling {@link org.bson.BsonDocument}s and another for handling {@link org.bson.Document}s. The explanation
     * for this being that {@code Document} is an extension of {@code LinkedHashMap<String, Object>} which does not
     * extend {@code BsonDocument} nor does {@code BsonDocument} extend {@code Document}.
     *
     * @param document the MongoDB Document to be mapped
     * @return the resulting domain object
     */
    T mapObject(Document document);
}
