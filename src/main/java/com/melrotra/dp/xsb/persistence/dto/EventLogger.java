/*
 * Writes structured event log entries. Each instance owns one EventDTO whose category, operation,
 * module, status and job identifiers are set once by a constructor or init, and every log call
 * then stamps the time, message code, message type and arguments on that same object. logEvent
 * serializes the event to JSON and puts it in the SLF4J MDC under the EVENT key around the logger
 * call. It resolves the localized text through either an EnumMessageSource or a Spring
 * MessageSource and logs at debug or info level. The job, jobDebug and debug variants wrap that
 * call between setMarkers and resetMarkers so that LOGCLASS and LOGLEVEL are set only for that
 * entry.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBModule;
import com.melrotra.dp.xsb.commons.XSBOperation;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.MDC;
import org.springframework.context.MessageSource;

public class EventLogger {

	/**
	 * Defaults come from EventDTO's no-argument constructor, so the no-argument EventLogger leaves
	 * every enum-backed field UNKNOWN; each log call rewrites this shared object, so calls from
	 * several threads on one instance can mix their fields.
	 */
	EventDTO	event = new EventDTO();
	/**
	 * MDC values saved by setMarkers and written back by resetMarkers; there is one pair per
	 * instance, so a second setMarkers before resetMarkers overwrites the saved values.
	 */
	String		origLogClass;
	String		origLogLevel;
	
	public EventLogger() {

	}
	
	/**
	 * A null enum argument fails with NullPointerException inside the EventDTO setters.
	 */
	public EventLogger(XSBCategory category, XSBOperation op, XSBModule module , XSBStatus status) {
		event.setEventCategory(category);
		event.setEventOperation(op);
		event.setEventModule(module);
		event.setEventStatus(status);
	}
	
	public EventLogger(XSBCategory category, XSBOperation op, XSBModule module , XSBStatus status, Long jobsessionId, Long taskId) {
		event.setEventCategory(category);
		event.setEventOperation(op);
		event.setEventModule(module);
		event.setEventStatus(status);
		event.setJobsessionId(jobsessionId);
		event.setJobsessionTaskId(taskId);
	}

	public EventLogger(XSBCategory category, XSBOperation op, XSBModule module , XSBStatus status, Long jobsessionId, Long taskId,
				Long jobId, String policyId ) {
		event.setEventCategory(category);
		event.setEventOperation(op);
		event.setEventModule(module);
		event.setEventStatus(status);
		event.setJobsessionId(jobsessionId);
		event.setJobsessionTaskId(taskId);
		event.setJobId(jobId);
		event.setPolicyId(policyId);		
	}

	/**
	 * Unlike the other constructors, status is a string passed through setStatus, so null becomes
	 * UNKNOWN and any other value must be an exact status constant name.
	 */
	public EventLogger(XSBCategory category, XSBOperation op, XSBModule module , String status, Long jobsessionId, Long taskId,
				Long jobId, String policyId ) {
		event.setEventCategory(category);
		event.setEventOperation(op);
		event.setEventModule(module);
		event.setStatus(status);
		event.setJobsessionId(jobsessionId);
		event.setJobsessionTaskId(taskId);
		event.setJobId(jobId);
		event.setPolicyId(policyId);		
	}
	
	/**
	 * Replaces the four enum-backed fields on the existing event; job ids and other fields set
	 * earlier are kept.
	 */
	public void init(XSBCategory category, XSBOperation op, XSBModule module , XSBStatus status) {
		event.setEventCategory(category);
		event.setEventOperation(op);
		event.setEventModule(module);
		event.setEventStatus(status);
	}


	/**
	 * Chooses one of four logger calls; passing the exception as the last argument makes SLF4J log
	 * its stack trace with the message.
	 */
	public void logEventMessage(Logger logger, String message, Exception e, boolean debug) {
		if (e != null) {
			if (debug) {
				logger.debug(message, e);
			} else {
				logger.info(message, e);
			}
		} else {
			if (debug) {
				logger.debug(message);
			} else {
				logger.info(message);
			}
		}
	}
		
	/**
	 * The JSON must be in the MDC before the logger call so that output produced during that call
	 * can read it, and afterwards the key is set to an empty string rather than removed. The MDC
	 * is per thread, so only logging on the calling thread sees it.
	 */
	public void logEvent(XSBMessageType type, Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e, boolean debug) {
		event.setEventTime(new Date());
		event.setName(code);
		event.setEventType(type);

		// Copies args into a new list, e.g. {"a", 3} gives ["a", 3]; null args leave the
		// parameters null.
		List<Object> p = null;
		if (args != null) {
	        int numOfArg = args.length;
			p = new ArrayList<>();
	        for (int i = 0; i < numOfArg; i++) {
	    		p.add(args[i]);
	        }
		}        	
		event.setParameters(p);
        MDC.put(XSBLogMarker.EVENT.name(), event.serializetoJSONString());
		// EnumMessageSource takes the locale first, then the code and the arguments.
		String message = messageSource.getMessage(userLocale, code, args);

		logEventMessage(logger, message, e, debug);
        MDC.put(XSBLogMarker.EVENT.name(), "");
	}
	
	public void info(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
	}

	
	/**
	 * Both old values are saved even when an argument is null, but a null argument leaves that key
	 * as it was, e.g. setMarkers(null, "1") from debug only changes LOGLEVEL.
	 */
	public void setMarkers(String logClass, String logLevel) {
		origLogClass = MDC.get(XSBLogMarker.LOGCLASS.name());
		origLogLevel = MDC.get(XSBLogMarker.LOGLEVEL.name());
		if(logClass != null)
			MDC.put(XSBLogMarker.LOGCLASS.name(), logClass);
		if(logLevel != null)
			MDC.put(XSBLogMarker.LOGLEVEL.name(), logLevel);
	}
	
	/**
	 * Saved non-null values are written back; a marker whose saved value was null is removed.
	 */
	public void resetMarkers() {
		if(origLogClass != null)
			MDC.put(XSBLogMarker.LOGCLASS.name(), origLogClass);
		else
			MDC.remove(XSBLogMarker.LOGCLASS.name());
		if(origLogLevel != null)
			MDC.put(XSBLogMarker.LOGLEVEL.name(), origLogLevel);
		else
			MDC.remove(XSBLogMarker.LOGLEVEL.name());
	}

	/**
	 * LOGCLASS "JOB" and LOGLEVEL "0" apply only while this entry is logged; resetMarkers then
	 * restores the caller's values.
	 */
	public void job(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( "JOB", "0");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
		resetMarkers();
	}
	
	/**
	 * Logs at info level like job; only the LOGLEVEL marker differs ("1").
	 */
	public void jobDebug(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( "JOB", "1");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
		resetMarkers();
	}

	/**
	 * The message type stays INFO; the debug flag only routes the entry to logger.debug.
	 */
	public void debug(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( null, "1");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, true);
		resetMarkers();
	}

	/**
	 * No MDC markers are touched; ERROR appears only as the type in the event JSON, and the entry
	 * is still written through logger.info because debug is false.
	 */
	public void error(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.ERROR, logger, messageSource, code, args, userLocale, e, false);
	}

	public void warn(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.WARN, logger, messageSource, code, args, userLocale, e, false);
	}

	public void alert(Logger logger, EnumMessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.ALERT, logger, messageSource, code, args, userLocale, e, false);
	}


	/**
	 * Same steps as the EnumMessageSource overload; Spring's MessageSource takes the code,
	 * arguments and locale in that order and throws NoSuchMessageException when the code has no
	 * message.
	 */
	public void logEvent(XSBMessageType type, Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e, boolean debug) {
		event.setEventTime(new Date());
		event.setName(code);
		event.setEventType(type);

		List<Object> p = null;
		if (args != null) {
	        int numOfArg = args.length;
			p = new ArrayList<>();
	        for (int i = 0; i < numOfArg; i++) {
	    		p.add(args[i]);
	        }
		}        	
		event.setParameters(p);
        MDC.put(XSBLogMarker.EVENT.name(), event.serializetoJSONString());
		String message = messageSource.getMessage(code, args, userLocale);

		logEventMessage(logger, message, e, debug);
        MDC.put(XSBLogMarker.EVENT.name(), "");
	}

	/**
	 * The Spring MessageSource methods from here on mirror the EnumMessageSource ones above, with
	 * the same markers, message types and log levels.
	 */
	public void info(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
	}

	public void job(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( "JOB", "0");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
		resetMarkers();
	}
	
	public void jobDebug(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( "JOB", "1");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, false);
		resetMarkers();
	}

	public void debug(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		setMarkers( null, "1");
		logEvent(XSBMessageType.INFO, logger, messageSource, code, args, userLocale, e, true);
		resetMarkers();
	}

	/**
	 * As in the other overload, ERROR, WARN and ALERT change only the event type, and the entry
	 * goes out through logger.info.
	 */
	public void error(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.ERROR, logger, messageSource, code, args, userLocale, e, false);
	}

	public void warn(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.WARN, logger, messageSource, code, args, userLocale, e, false);
	}

	/**
	 * ALERT is set as the type in the event JSON only; the text itself is logged at info level.
	 */
	public void alert(Logger logger, MessageSource messageSource, String code, Object[] args, Locale userLocale, Exception e) {
		logEvent(XSBMessageType.ALERT, logger, messageSource, code, args, userLocale, e, false);
	}


}
