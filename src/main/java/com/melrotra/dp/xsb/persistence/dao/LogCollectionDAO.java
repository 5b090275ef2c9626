/*
 * Adds a save that returns a LogCollectionDTO, an Optional lookup by String collection id,
 * appending execution or step events to a stored collection, and deletes by all, id or age to the
 * Long-keyed generic DAO.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LogCollectionDTO;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

/**
 * Log collection persistence abstraction.
 */
public interface LogCollectionDAO extends GenericDAO<Long, LogCollectionDTO> {
    LogCollectionDTO save(LogCollectionDTO logCollection);

    /**
     * The inherited findById looks records up by Long key, while this method takes the String
     * collection id.
     */
    Optional<LogCollectionDTO> findByCollectionId(String collectionId);

    void appendExecutionEventById(String id, LogCollectionDTO.ExecutionEventDTO event);

    void appendStepEventById(String id, LogCollectionDTO.StepEventDTO event);

    List<LogCollectionDTO> deleteAll();

    Optional<LogCollectionDTO> deleteById(String id);

    /**
     * The age is passed as a Duration rather than a Long timestamp.
     */
    List<LogCollectionDTO> deleteOlderThan(Duration age);
}
