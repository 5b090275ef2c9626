/*
 * Persists log collection records in the MongoDB collection named after DTOType.LOG_COLLECTION.
 * Basic create, update, read and delete by numeric "entityId" or by name go to inherited document
 * helpers. Lookups, event appends and single deletes instead match the string collectionId field.
 * Step and execution events are appended with push updates, which add to the stored arrays without
 * rewriting the document. An execution event also sets the record's state, and a COMPLETED event
 * stamps completedTimestamp, which deleteOlderThan later uses to purge finished collections.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.LogCollectionDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.LogCollectionDTO;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class LogCollectionDAOImpl extends DBEntityDAOImpl<LogCollectionDTO> implements LogCollectionDAO {

	/**
	 * Stored field names used to build the criteria and updates below; if one differs from the
	 * persisted property name, queries match nothing and updates write a new field.
	 */
	private static final String COLLECTION_ID_FIELD = "collectionId";
	private static final String STATE_FIELD = "state";
	private static final String COMPLETED_TIMESTAMP_FIELD = "completedTimestamp";
	private static final String STEP_EVENTS_FIELD = "stepEvents";
	private static final String EXECUTION_EVENTS_FIELD = "executionEvents";

	public LogCollectionDAOImpl() {
		// myDTO.name() is the collection name passed to every mongoOps call in this class.
		myDTO = DTOType.LOG_COLLECTION;
	}

	@Override
	public Long create(LogCollectionDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(LogCollectionDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public LogCollectionDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public LogCollectionDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<LogCollectionDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * A null id means the record was never stored, so it is inserted; otherwise it is updated.
	 * Either way the record is re-read so the caller gets the stored state. For example, a new DTO
	 * takes the create branch, and the Long that create returns is the id handed to read.
	 */
	public LogCollectionDTO save(LogCollectionDTO dto) {
		if (dto.getId() == null) {
			Long id = create(dto);
			return read(id);
		} else {
			update(dto);
			return read(dto.getId());
		}
	}

	public Optional<LogCollectionDTO> findByCollectionId(final String id) {
		Query query = collectionIdIs(id);

		// findOne yields null when nothing matches, which becomes an empty Optional; if several
		// documents share the collectionId, only one is returned.
		return Optional.ofNullable(mongoOps.findOne(query, eClass, myDTO.name()));
	}

	private static Query collectionIdIs(final String id) {
		return Query.query(Criteria.where(COLLECTION_ID_FIELD).is(id));
	}

	public void appendStepEventById(String id, final LogCollectionDTO.StepEventDTO event) {
		Query query = collectionIdIs(id);

		// updateMulti pushes the event onto every document with this collectionId; when none
		// match, nothing is written and no error is raised here.
		Update update = new Update().push(STEP_EVENTS_FIELD, event);
		mongoOps.updateMulti(query, update, eClass, myDTO.name());
	}

	public void appendExecutionEventById(String id, final LogCollectionDTO.ExecutionEventDTO event) {
		Query query = collectionIdIs(id);

		Update update = new Update();
		update.push(EXECUTION_EVENTS_FIELD, event);
		// State is overwritten by every execution event, but completedTimestamp is set only for
		// COMPLETED, so a record that never completes keeps no completion time.
		update.set(STATE_FIELD, event.getState());
		if (event.getState().equals(LogCollectionDTO.State.COMPLETED)) {
			update.set(COMPLETED_TIMESTAMP_FIELD, event.getTimestamp());
		}

		mongoOps.updateMulti(query, update, eClass, myDTO.name());
	}

	public List<LogCollectionDTO> deleteAll() {
		// An empty Query matches every document, so the whole collection is removed and the
		// removed records are returned.
		return mongoOps.findAllAndRemove(new Query(), eClass, myDTO.name());
	}

	public Optional<LogCollectionDTO> deleteById(String id) {
		Query query = collectionIdIs(id);
		LogCollectionDTO result = mongoOps.findAndRemove(query, eClass, myDTO.name());

		return Optional.ofNullable(result);
	}

	public List<LogCollectionDTO> deleteOlderThan(final Duration duration) {
		// For example, a duration of one hour at 10,000,000 ms epoch time gives a cutoff of
		// 6,400,000; documents with completedTimestamp at or below it are removed. Records without
		// completedTimestamp do not satisfy lte and are kept.
		long cutoff = System.currentTimeMillis() - duration.toMillis();

		Query query = Query.query(Criteria.where(COMPLETED_TIMESTAMP_FIELD).lte(cutoff));

		return mongoOps.findAllAndRemove(query, eClass, myDTO.name());
	}

}
