package com.melrotra.dp.xsb.persistence.dao;

import java.util.List;
import java.util.Optional;

/**
 * This is a generic DAO that is meant to be a simple {@code interface} from the description as used in
 * <em>Domain-Driven Design</em>.
 *
 * <pre>
 *     <em>This is a description of an object that assumes the role of a Domain-Driven Design <b>Repository</b>.
 *
 *         Implementations of this interface are meant to be a simple interface that hides the particulars of how data
 *         is persisted (databases, memory, etc.).  Implementers may be involved in JPA-related work such as Hibernate
 *         or simple memory-based structures.
 *     </em>
 * </pre>
 *
 * That is, the DAO should fulfill the interface similar to a Java Collection where parameters and return types are
 * parameterized by the primary key type and the entity type.
 */
public interface GenericDAO<K, E> {

    String INTERFACE_VERSION_1_0 = "1.0";

    K create(E entity);

    void update(E entity);

    E read(K id);

    E readByName(String name);

    void delete(K id);

    void deleteByName(String name);

    List<E> listAll();

    long getLastChangeTime();

    /**
     * Alias of listAll, so an override of listAll also changes what findAll returns.
     */
    default List<E> findAll() {
        return listAll();
    }

    /**
     * Both a null from read and XSBRecordDoesNotExistException become an empty Optional, so
     * callers of findById need not handle either case.
     */
    default Optional<E> findById(K id) {
        try {
            return Optional.ofNullable(read(id));
        } catch (XSBRecordDoesNotExistException xsbrdenee) {
            return Optional.empty();
        }
    }
}
