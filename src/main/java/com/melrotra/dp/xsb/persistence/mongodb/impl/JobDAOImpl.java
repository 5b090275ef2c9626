/*
 * Stores and queries job documents through the inherited entity helpers, with myDTO set to JOB for
 * them. Job-specific lookups build Mongo queries on name, jobStatus and startTime and run them
 * through executeAdhocQuery. Tasks are read straight from the JOBTASK collection by matching the
 * nested jobTaskId.jobId field. They come back either as full task records or as view records, and
 * any failure is wrapped in XSBDAOException tagged JOBTASK.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.JobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.JobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskViewDTO;

import java.util.Date;
import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * DAO for JOB documents. The tasks of a job are the JOBTASK documents whose key holds the job's
 * id.
 */
@Repository
public class JobDAOImpl extends DBEntityDAOImpl<JobDTO> implements JobDAO {

	public JobDAOImpl() {
		super();
		this.myDTO = DTOType.JOB;
	}

	@Override
	public Long create(JobDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(JobDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public JobDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public JobDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	@Override
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	@Override
	public List<JobDTO> listAll() {
		return listAllDocuments();
	}

	@Override
	public List<JobDTO> readJobListByName(String jobName) {
		// Unlike readByName, this returns every job whose name matches, not a single one.
		return executeAdhocQuery(new Query(Criteria.where("name").is(jobName)));
	}

	@Override
	public void deleteJobListByName(String jobName) {
		// Removes every job document with this name, not only the first.
		deleteByDocumentQuery(new Query(Criteria.where("name").is(jobName)));
	}

	@Override
	public List<JobDTO> listJobByStatus(XSBStatus status) {
		return executeAdhocQuery(new Query(Criteria.where("jobStatus").is(status)));
	}

	/**
	 * Jobs started from fromDate to toDate, both included.
	 */
	@Override
	public List<JobDTO> listJobByStartTime(Date fromDate, Date toDate) {
		// gte and lte on the same Criteria form one range condition on startTime rather than two
		// separate filters.
		return executeAdhocQuery(new Query(Criteria.where("startTime").gte(fromDate).lte(toDate)));
	}

	@Override
	public List<JobTaskViewDTO> listJobTaskViews(Long jobId) {
		return listTasks(jobId, JobTaskViewDTO.class);
	}

	@Override
	public List<JobTaskDTO> listJobTask(Long jobId) {
		return listTasks(jobId, JobTaskDTO.class);
	}

	/**
	 * Shared by both task listings; the class argument alone decides whether each JOBTASK document
	 * is mapped to a full task or to a view.
	 */
	private <T> List<T> listTasks(Long jobId, Class<T> type) {
		try {
			// The job id sits inside the embedded jobTaskId key, so the dotted path is needed to
			// match it.
			return mongoOps.find(new Query(Criteria.where("jobTaskId.jobId").is(jobId)), type, DTOType.JOBTASK.name());
		} catch (Exception e) {
			// Every exception, mapping errors included, is wrapped with its toString as message,
			// and the type is set to JOBTASK so callers can tell which collection failed.
			XSBDAOException daoException = new XSBDAOException(e.toString(), e);
			daoException.setType(DTOType.JOBTASK);
			throw daoException;
		}
	}
}
