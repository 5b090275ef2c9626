/*
 * Converts between log representations: the Log domain object or the LogDTO persistence object
 * become the LogDetailResource returned by the API, and a Log becomes a new LogDTO. Both resource
 * mappings copy fields one to one and use the log id as both logId and id. They attach self and up
 * links whose path includes "job" only when the jobsession id is positive. The LogDTO path turns
 * Date values into epoch milliseconds and prefixes the detail with the message. toDTO does the
 * reverse conversion and stamps missing times with the current time.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.endeavour.log.domain.Log;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.springframework.stereotype.Component;

@Component
public class LogDetailResourceAssembler {
	private static final Logger logger = LoggerFactory.getLogger(LogDetailResourceAssembler.class);

	@Deprecated
	public LogDetailResource toResource(Log log) {
		LogDetailResource logResource = new LogDetailResource();
		logResource.setLogId(log.getLogId());
		// id repeats logId, so both resource fields always carry the same value.
		logResource.setId(log.getLogId());
		logResource.setName(log.getName());
		logResource.setLogTime(log.getLogTime());
		logResource.setCategory(log.getCategory());
		logResource.setType(log.getType());
		logResource.setStatus(log.getStatus());
		logResource.setJobsessionId(log.getJobsessionId());
		logResource.setJobId(log.getJobId());
		logResource.setJobsessionTaskId(log.getJobsessionTaskId());
		logResource.setModName(log.getModName());
		logResource.setMessage(log.getMessage());
		logResource.setMessageName(log.getMessageName());
		logResource.setMessageId(log.getMessageId());
		logResource.setDetail(log.getDetail());
		logResource.setMessageParams(log.getMessageParams());
		logResource.setMessageLangType(log.getMessageLangType());
		logResource.setSessionId(log.getSessionId());
		logResource.setThreadId(log.getThreadId());
		logResource.setPolicyId(log.getPolicyId());
		logResource.setResourceId(log.getResourceId());
		logResource.setProperties(log.getProperties());
		logResource.setOperation(log.getOperation());
		logResource.setDescription(log.getDescription());
		logResource.setUser(log.getUser());
		logResource.setUserId(log.getUserId());
		logResource.setGroups(log.getGroups());
		logResource.setInfo(log.getInfo());
		logResource.setRequesterIp(log.getRequesterIp());

		// Use jobsessionId to figure out if this is job log type
		LogResourceLinks links = new LogResourceLinks();

		// A null, zero or negative jobsession id is treated as a plain log. For example,
		// jobsessionId 42 with logId "x" gives self <base>/job/x and up <base>/job, while a null
		// jobsessionId gives self <base>/x and up <base>.
		if (log.getJobsessionId() != null && log.getJobsessionId() > 0) {
			links.buildLinks("job", log.getLogId());
		} else {
			links.buildLinks(null, log.getLogId());
		}

		logResource.setLinks(links);
		return logResource;
	}
	
	public LogDetailResource toResource(LogDTO logDTO) {
		LogDetailResource logResource = new LogDetailResource();
		// The DTO's UUID serves as logId, id and the last segment of the self link.
		String logId = logDTO.getUUID();
		logResource.setLogId(logId);
		logResource.setId(logId);
		logResource.setName(logDTO.getName());
		// A null log time leaves logTime unset on the resource instead of throwing on getTime().
		if(logDTO.getLogTime() != null) {
			logResource.setLogTime(logDTO.getLogTime().getTime());
		}
		logResource.setType(logDTO.getType());
		logResource.setStatus(logDTO.getStatus());
		logResource.setCategory(logDTO.getCategory());
		logResource.setJobsessionId(logDTO.getJobsessionId());
		logResource.setJobId(logDTO.getJobId());
		logResource.setJobsessionTaskId(logDTO.getJobsessionTaskId());
		logResource.setModName(logDTO.getModName());
		logResource.setMessage(logDTO.getMessage());
		logResource.setMessageName(logDTO.getMessageName());
		logResource.setMessageId(logDTO.getMessageId());
		
		// Detail is prefixed with the message
		if(logDTO.getDetail() != null && logDTO.getMessage() != null) {
			logResource.setDetail(logDTO.getMessage() + "  " + logDTO.getDetail());
		}
		logResource.setMessageParams(logDTO.getMessageParams());
		logResource.setMessageLangType(logDTO.getMessageLangType());
		logResource.setSessionId(logDTO.getSessionId());
		logResource.setThreadId(logDTO.getThreadId());
		logResource.setPolicyId(logDTO.getPolicyId());
		logResource.setResourceId(logDTO.getResourceId());
		logResource.setProperties(logDTO.getProperties());
		logResource.setOperation(logDTO.getOperation());
		logResource.setDescription(logDTO.getDescription());
		
		logResource.setUser(logDTO.getUser());
		logResource.setUserId(logDTO.getUserId());
		logResource.setGroups(logDTO.getGroups());
		logResource.setInfo(logDTO.getInfo());

		// Use jobsessionId to figure out if this is job log job_ type or just a simple log_
		LogResourceLinks links = new LogResourceLinks();
		// Same job-or-plain link rule as the Log overload, applied to the UUID.
		if (logDTO.getJobsessionId() != null && logDTO.getJobsessionId() > 0) {
			links.buildLinks("job", logId);
		} else {
			links.buildLinks(null, logId);
		}

		logResource.setLinks(links);
		return logResource;
	}
	
	public LogDTO toDTO(Log log) {
		LogDTO logDTO = new LogDTO();
		// Name, type and category are set only when non-null, so a null leaves whatever default
		// LogDTO holds instead of overwriting it.
		if(log.getName() != null) {
			logDTO.setName(log.getName());
		}
		if(log.getType() != null) {
			logDTO.setType(log.getType());
		}
		if(log.getCategory() !=null) {
			logDTO.setCategory(log.getCategory());
		}
		// Creation time is always the moment of this call, independent of the log's own time.
		logDTO.setCreationTime(new Date());
		// A given log time, in epoch milliseconds, becomes a Date; when it is missing, the current
		// time is used, so the DTO's log time is never null.
		if(log.getLogTime() != null) {
			logDTO.setLogTime(new Date(log.getLogTime()));
		}
		else {
			logDTO.setLogTime(new Date());
		}
		// The remaining fields are copied as they are, nulls included.
		logDTO.setJobsessionId(log.getJobsessionId());
		logDTO.setJobId(log.getJobId());
		logDTO.setJobsessionTaskId(log.getJobsessionTaskId());
		logDTO.setModName(log.getModName());
		logDTO.setMessage(log.getMessage());
		logDTO.setMessageName(log.getMessageName());
		logDTO.setMessageId(log.getMessageId());
		logDTO.setDetail(log.getDetail());
		logDTO.setMessageParams(log.getMessageParams());
		logDTO.setMessageLangType(log.getMessageLangType());
		logDTO.setSessionId(log.getSessionId());
		logDTO.setThreadId(log.getThreadId());
		logDTO.setPolicyId(log.getPolicyId());
		logDTO.setResourceId(log.getResourceId());
		logDTO.setProperties(log.getProperties());
		logDTO.setOperation(log.getOperation());
		logDTO.setDescription(log.getDescription());
		logDTO.setUser(log.getUser());
		logDTO.setUserId(log.getUserId());
		logDTO.setGroups(log.getGroups());
		logDTO.setInfo(log.getInfo());
		logDTO.setStatus(log.getStatus());
		return logDTO;
	}
}
