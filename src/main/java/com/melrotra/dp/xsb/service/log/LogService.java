/*
 * Declares the service contract for job and access log records: adding, deleting, fetching and
 * querying LogDTO entries, listing categories, types and sort fields, resolving log messages by id
 * and optional locale, and writing job log lines through a caller-supplied SLF4J Logger. Only
 * method signatures are declared here, so callers depend on overload resolution and parameter
 * types, not on any shared state.
 */
package com.melrotra.dp.xsb.service.log;

import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogTypeDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;

public interface LogService extends XSBBaseService {

	Object addJobLog(@Valid LogDTO message);
	
	Object addAccessLog(@Valid LogDTO message);
	
	/**
	 * A String argument binds to this overload at compile time; any other static type, including a
	 * boxed Long, binds to the Object overload below.
	 */
	void deleteJobLog(String id);
	
	void deleteJobLog(Object id);
	
	/**
	 * Takes a boxed Long, so callers can pass null; what null means is left to the implementation.
	 */
	long deleteJobLogs(Long jobId);
	
	void deleteAccessLog(String id);
	
	void deleteAccessLog(Object id);
	
	long deleteAccessLogs(Long accessId);
		
	LogDTO getJobLog(String id);
	
	LogDTO getJobLog(Object id);
	
	LogDTO getAccessLog(String id);
	
	LogDTO getAccessLog(Object id);
	
	List<String> getAccessLogUsers(List<Long> ids);
	
	List<LogDTO> list();		
	
	List<LogDTO> queryJobLogs(LogQueryCriteria criteria);
	
	List<LogDTO> queryAccessLogs(LogQueryCriteria criteria);
	
	List<String> listLogCategories();
	
	/**
	 * A final modifier on an abstract method's parameter is not part of the signature and places
	 * no constraint on implementations.
	 */
	List<LogTypeDTO> listJobLogTypes(final String logCategory);
	
	List<String> listLogTypes();
	
	List<String> listLogSortFields();
	
	/* Log Messages */
	LogMessageDTO getLogMessage(String msgId);
	
	/**
	 * Locale is a plain String here, not java.util.Locale; the one-argument overload leaves the
	 * locale choice to the implementation.
	 */
	LogMessageDTO getLogMessage(String msgId, String locale);	
	
	String getLogMessageRes(String msgId);
	
	String getLogMessageRes(String msgId, String locale);
	
	List<LogMessageDTO> queryLogMessages(LogMessageQueryCriteria criteria);
	
	/* Job Logger Related Loggers */
	public void jobLog(Logger jobLogger, String message);
	
	/**
	 * A call with no extra arguments binds to the two-parameter overload above, since Java prefers
	 * non-varargs matches.
	 */
	public void jobLog(Logger jobLogger, String message, Object ...args);
	
	public void jobLogError(Logger jobLogger, String message);
	
	public void jobLogError(Logger jobLogger, String message, Object ...args);
	
	/**
	 * A Throwable passed third binds here rather than to the varargs overload; an exception typed
	 * only as Object would fall into args instead.
	 */
	public void jobLogError(Logger jobLogger, String message, Throwable t);

	public void jobLogError(Logger jobLogger, String message, Throwable t, Object ...args);
	
	public void jobLogWarn(Logger jobLogger, String message);

	public void jobLogWarn(Logger jobLogger, String message, Object ...args);
	
	public void jobLogWarn(Logger jobLogger, String message, Throwable t);
	
	public void jobLogWarn(Logger jobLogger, String message, Throwable t, Object ...args);
	
	public void jobLogSummary(Logger jobLogger, String message);
	
	public void jobLogSummary(Logger jobLogger, String message, Object ...args);
	
	public void jobLogSummary(Logger jobLogger, String message, Throwable t);
	
	public void jobLogSummary(Logger jobLogger, String message, Throwable t, Object ...args);
	
	public void jobLogDebug(Logger jobLogger, String message);
	
	public void jobLogDebug(Logger jobLogger, String message, Object ...args);
	
	public void jobLogDebug(Logger jobLogger, String message, Throwable t);
	
	public void jobLogDebug(Logger jobLogger, String message, Throwable t, Object ...args);	
	
	/* Debug Logs */
	public void jobDebugLog(Logger logger, String message);
	
	/**
	 * With exactly one extra String, this overload wins over the varargs one below.
	 */
	public void jobDebugLog(Logger logger, String message, String detail);
	
	public void jobDebugLog(Logger logger, String format, String detail, Object ...args);
	
	public void jobDebugLogInfo(Logger logger, String message);
	
	public void jobDebugLogInfo(Logger logger, String format, Object ...args);
	
	/**
	 * Beware that jobDebugLogInfo(logger, "x: {}", value) with a String value binds here, treating
	 * the value as detail rather than a format argument.
	 */
	public void jobDebugLogInfo(Logger logger, String message, String detail);
	
	public void jobDebugLogError(Logger logger, String message);
	
	public void jobDebugLogError(Logger logger, String format, Object ...args);

	public void jobDebugLogError(Logger logger, String message, String detail);
	
	public void jobDebugLogWarn(Logger logger, String message);

	public void jobDebugLogWarn(Logger logger, String format, Object ...args);
	
	public void jobDebugLogWarn(Logger logger, String message, String detail);

	public void jobDebugLogSummary(Logger logger, String message);
	
	public void jobDebugLogSummary(Logger logger, String message, String detail);
	

	/* Job logs of a resource */
	public void jobLog(String resourceId, Logger logger, String messageName, Object... params);

	public void jobLogError(String resourceId, Logger logger, String messageName, Object... params);

	/**
	 * The Throwable must come right after messageName to reach this overload; placed at the end it
	 * lands in params of the previous one.
	 */
	public void jobLogError(String resourceId, Logger logger, String messageName, Throwable t, Object... params);

	public void jobLogWarn(String resourceId, Logger logger, String messageName, Object... params);

	public void jobLogWarn(String resourceId, Logger logger, String messageName, Throwable t, Object... params);

	public void jobLogSummary(String resourceId, Logger logger, String messageName, Object... params);

	public void jobLogSummary(String resourceId, Logger logger, String messageName, Throwable t, Object... params);

	public void jobLogDebug(String resourceId, Logger logger, String messageName, Object... params);

	public void jobLogDebug(String resourceId, Logger logger, String messageName, Throwable t, Object... params);

	/**
	 * The level is an unchecked String, so its accepted values are defined only by the
	 * implementation.
	 */
	public void jobDebugLog(String resourceId, Logger logger, String messageName, String level, Object... params);

	public void jobDebugLogInfo(String resourceId, Logger logger, String messageName, Object... params);

	public void jobDebugLogError(String resourceId, Logger logger, String messageName, Object... params);

	public void jobDebugLogWarn(String resourceId, Logger logger, String messageName, Object... params);

}
