/*
 * Writes job log lines through SLF4J and publishes each line's attributes as MDC entries, so a
 * layout or appender can read the class, level, type, resource id, message name, language, source,
 * sequence number and up to twenty typed parameters. The many public jobLog* and jobDebugLog*
 * overloads only fix a LogType, a level string and the job class. They then hand off to one of two
 * private logMessageAndStack routines: one takes finished text, the other takes a message name and
 * resolves its text through an HTTP lookup and MessageFormat, falling back to the name itself.
 * Each routine saves the MDC values it is about to overwrite, puts its own, writes the line, then
 * restores or removes them before an optional second line that carries the exception stack trace.
 * A static counter shared by every call supplies SEQNUM. setJobMarkers seeds the job session
 * entries that later decide whether ERROR and WARN lines are forced into the job class and log
 * level.
 */
package com.melrotra.dp.xsb.commons;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.MDC;
import org.springframework.web.client.RestTemplate;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods; the counter and the shared RestTemplate are therefore process-wide state.
 */
public final class LogUtil {
	
	/**
	 * Value written to the LOGLEVEL MDC entry by the jobDebugLog* variants that take no level
	 * argument, and forced for any DETAIL line.
	 */
	private static final String LEVEL_DEBUG = "1";
	/**
	 * Value written to LOGLEVEL by the plain jobLog* methods, and forced for ERROR and WARN lines
	 * that are logged by name while a positive job session id is in the MDC.
	 */
	private static final String LEVEL_LOG = "0";

	/**
	 * Written to LOGCLASS by every job method here; the name-based routine also forces it for
	 * ERROR and WARN lines inside a job session.
	 */
	private static final String CLASS_JOB = "JOB";
	/**
	 * Written to LOGSOURCE for the duration of every logging call and removed afterwards; it is
	 * separate from the caller-supplied source kept under SOURCE.
	 */
	private static final String SOURCE_JOB = "JOB";
	
	/**
	 * Language used when a caller passes no langType, both for the message lookup and for the
	 * MESSAGELANG MDC entry.
	 */
	private static final String LANGTYPE_EN_US = "EN_US";
	
	/**
	 * Chooses the SLF4J method in the logging routines: WARN and ERROR go to warn and error, and
	 * every other value goes to info. DETAIL is rewritten to DEBUG before the MDC is filled, so
	 * DETAIL itself never reaches the MDC or the switch.
	 */
	public static enum LogType { 
		DEBUG, DETAIL, INFO, WARN, ERROR, SUMMARY 
	} 

	/**
	 * Its constant names are the strings getObjectType stores under the PARAMT_n MDC keys to
	 * describe each parameter.
	 */
	private enum ParamType { 
		INTEGER, LONG, STRING, FLOAT, DOUBLE
	} 
	
	/**
	 * Counter advanced by each logging call and by incrLogSequence; the logging routines wrap it
	 * back to 1 once it passes maxSeq, while incrLogSequence does not.
	 */
	private static Integer seqNum = 1;
	/**
	 * Wrap limit for seqNum: when an increment in a logging routine makes seqNum greater than this
	 * value, seqNum is set to 1, so the SEQNUM entry written by logging stays between 1 and this
	 * value.
	 */
	private static Integer maxSeq = 2147483547;

	/**
	 * Created on first use by getLogMessageRestTemplate and then reused by the two-argument
	 * getLogMessage for every lookup, including those made while logging by name.
	 */
	private static RestTemplate logMessageRestTemplate;
	
	private LogUtil() {
		// private constructor to prevent instantiation
	}
	
    /**
     * Parses a pipe-delimited pattern: the first two fields joined with a dot form the message
     * name, and all later fields become string parameters. Example: 'APP|E01|disk1|42' logs name
     * 'APP.E01' with parameters 'disk1' and '42'.
     */
    public static void jobLogAppMessage(Logger logger, LogUtil.LogType logType, String source, String messagePattern) {
    	// The limit of -1 keeps trailing empty fields, so 'APP|E01|x|' yields four fields and an
    	// empty last parameter instead of three fields.
    	String[] arr = messagePattern.split("\\|", -1);
    	// A pattern with no pipe yields a single field and causes an XSBException; 'APP|' passes
    	// with key 'APP.' and no parameters.
    	if (arr == null || arr.length < 2) 
    		throw new XSBException(messagePattern + " has invalid format");
    	
    	String key = arr[0] + "." + arr[1];
    	// The copied tail is a String array passed straight through as the varargs array; when
    	// only two fields exist it is empty, so setParams is skipped.
    	LogUtil.logMessageAndStack(null, logger, logType, LEVEL_LOG, CLASS_JOB, null, null, key, null, source, null, Arrays.copyOfRange(arr, 2, arr.length));
    }

    /**
     * One of only two entry points that pass a caller source. Because a message name is always
     * given here, that source ends up in the SOURCE MDC entry; the caller also picks the LogType.
     */
    public static void jobLog(Logger logger, LogUtil.LogType logType, String source, String messageToken, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, logType, LEVEL_LOG, CLASS_JOB, null, null, messageToken, null, source, null, params);
    }

    /**
     * The enum's toString result is used as the message name, so an enum that overrides toString
     * logs under that text rather than its constant name; a null enum throws before anything is
     * logged.
     */
    public static void jobLog(Logger logger, LogUtil.LogType logType, String source, Enum<?> messageToken, Object... params) {
    	LogUtil.jobLog(logger, logType, source, messageToken.toString(), params);
    }

    /**
     * Use jobLog(Logger logger, String messageName, Object... params) or jobLog(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLog(Logger logger, String message) {
    	// Goes through the text-only routine, so no MESSAGENAME, MESSAGELANG or PARAM entries are
    	// set and the text is logged as given.
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLog(Logger logger, String messageName, Object... params) {
    	// Treats the string as a message name: its text is looked up in EN_US and formatted with
    	// params, and the name itself is logged if no text is found.
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLog(String resourceId, Logger logger, String messageName, Object... params) {
    	// Same as the overload above, but also puts resourceId under RESOURCEID for this line and
    	// restores any earlier value afterwards.
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.INFO, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLog(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    public static void jobLog(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.INFO, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    /**
     * Use jobLog(Logger logger, String messageName, Object... params) or jobLog(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogDetail(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.DETAIL, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLogDetail(Logger logger, String messageName, Object... params) {
    	// DETAIL is turned into DEBUG with the debug level before the MDC is filled, so these
    	// lines carry LOGTYPE DEBUG and LOGLEVEL '1' and are still written with logger.info.
    	LogUtil.logMessage(logger, LogUtil.LogType.DETAIL, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogDetail(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.DETAIL, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogDetail(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.DETAIL, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    public static void jobLogDetail(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.DETAIL, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    /**
     * Use jobLogError(Logger logger, String messageName, Object... params) or jobLogError(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogError(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLogError(Logger logger, String messageName, Object... params) {
    	// Written with logger.error; inside a job session the class and level are forced to the
    	// job values, which they already are here.
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogError(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogError(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    public static void jobLogError(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    /**
     * Use jobLogError(Logger logger, String messageName, Throwable t, Object... params) or jobLogError(Logger logger, Enum<?> messageName, Throwable t, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogError(Logger logger, String message, Throwable t) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, message, t);
    }

    public static void jobLogError(Logger logger, String messageName, Throwable t, Object... params) {
    	// With a throwable, the main line gets ' e=' plus the throwable's toString, and a second
    	// info line carries the full stack trace.
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogError(String resourceId, Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogError(Logger logger, Enum<?> messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, t, params);
    }

    public static void jobLogError(String resourceId, Logger logger, Enum<?> messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.ERROR, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, t, params);
    }

    /**
     * Use jobLogWarn(Logger logger, String messageName, Object... params) or jobLogWarn(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogWarn(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLogWarn(Logger logger, String messageName, Object... params) {
    	// Written with logger.warn; WARN, like ERROR, is forced to the job class and log level
    	// while a positive job session id is set.
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogWarn(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogWarn(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    public static void jobLogWarn(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    /**
     * Use jobLogWarn(Logger logger, String messageName, Throwable t, Object... params) or jobLogWarn(Logger logger, Enum<?> messageName, Throwable t, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogWarn(Logger logger, String message, Throwable t) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, message, t);
    }

    public static void jobLogWarn(Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogWarn(String resourceId, Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogWarn(Logger logger, Enum<?> messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, t, params);
    }

    public static void jobLogWarn(String resourceId, Logger logger, Enum<?> messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.WARN, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, t, params);
    }

    /**
     * Use jobLogSummary(Logger logger, String messageName, Object... params) or jobLogSummary(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogSummary(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLogSummaryByName(Logger logger, String messageName) {
    	// Logs a SUMMARY by name with no parameters; the empty varargs array means setParams and
    	// resetParams are both skipped.
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, messageName, null);
    }

    public static void jobLogSummary(Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogSummary(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobLogSummary(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    public static void jobLogSummary(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, messageName.toString(), null, params);
    }

    /**
     * Use jobLogSummary(Logger logger, String messageName, Throwable t, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogSummary(Logger logger, String message, Throwable t) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, message, t);
    }

    public static void jobLogSummary(Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogSummary(String resourceId, Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.SUMMARY, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    /**
     * Use jobLogDebug(Logger logger, String messageName, Object... params) or jobLogDebug(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogDebug(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, message);
    }

    public static void jobLogDebug(Logger logger, String messageName, Object... params) {
    	// Unlike the other families, these call logMessageAndStack directly with a null throwable,
    	// which gives the same result as going through logMessage.
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, null, params);
    }

    public static void jobLogDebug(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, null, params);
    }

    public static void jobLogDebug(Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, null, params);
    }

    public static void jobLogDebug(String resourceId, Logger logger, Enum<?> messageName, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName.toString(), null, null, null, params);
    }

    /**
     * Use jobLogDebug(Logger logger, String messageName, Throwable t, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobLogDebug(Logger logger, String message, Throwable t) {
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, message, t);
    }

    public static void jobLogDebug(Logger logger, String messageName, Throwable t, Object... params) {
    	// Even though the type is DEBUG, both the main line and the stack-trace line are written
    	// at SLF4J info level.
    	LogUtil.logMessageAndStack(null, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    public static void jobLogDebug(String resourceId, Logger logger, String messageName, Throwable t, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, null, null, messageName, null, null, t, params);
    }

    /**
     * Use jobLogDebug(Logger logger, String messageName, Object... params) or jobLogDebug(Logger logger, Enum<?> messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLog(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.DEBUG, LEVEL_LOG, CLASS_JOB, message);
    }

    /**
     * Use jobDebugLog(Logger logger, String messageName, String level, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLog(Logger logger, String message, String level) {
    	LogUtil.logMessage(logger, LogUtil.LogType.DEBUG, level, CLASS_JOB, message);
    }

    public static void jobDebugLog(Logger logger, String messageName, String level, Object... params) {
    	// The caller-supplied level string takes the place of the fixed level constants and is
    	// written as given into LOGLEVEL; a null level leaves any existing LOGLEVEL untouched.
    	LogUtil.logMessage(logger, LogUtil.LogType.DEBUG, level, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLog(String resourceId, Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.DEBUG, level, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogInfo(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogInfo(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, LEVEL_DEBUG, CLASS_JOB, message);
    }

    public static void jobDebugLogInfo(Logger logger, String messageName, Object... params) {
    	// Type INFO combined with the debug level value: the line goes to logger.info with
    	// LOGLEVEL '1'.
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogInfo(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.INFO, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogInfo(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogInfo(Logger logger, String message, String level) {
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, level, CLASS_JOB, message);
    }

    /**
     * Use jobDebugLogInfo(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogInfo(Logger logger, String message, String level, Object... params) {
    	// Although the parameter is called message, it is passed as a message name, so it goes
    	// through the lookup and is formatted with params.
    	LogUtil.logMessage(logger, LogUtil.LogType.INFO, level, CLASS_JOB, null, message, null, params);
    }

    /**
     * Use jobDebugLogError(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogError(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, LEVEL_DEBUG, CLASS_JOB, message);
    }

    public static void jobDebugLogError(Logger logger, String messageName, Object... params) {
    	// Inside a job session, the debug level set here is overridden with the log level, because
    	// ERROR lines are forced to LEVEL_LOG there.
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogError(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.ERROR, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogError(Logger logger, String messageName, String level, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogError(Logger logger, String message, String level) {
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, level, CLASS_JOB, message);
    }

    public static void jobDebugLogError(Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.ERROR, level, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogError(String resourceId, Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.ERROR, level, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogWarn(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogWarn(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, LEVEL_DEBUG, CLASS_JOB, message);
    }

    public static void jobDebugLogWarn(Logger logger, String messageName, Object... params) {
    	// The same override applies: with a positive JOBSESSIONID in the MDC, LOGLEVEL becomes '0'
    	// for these WARN lines.
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogWarn(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.WARN, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogWarn(Logger logger, String messageName, String level, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogWarn(Logger logger, String message, String level) {
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, level, CLASS_JOB, message);
    }

    public static void jobDebugLogWarn(Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.WARN, level, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogWarn(String resourceId, Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.WARN, level, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogSummary(Logger logger, String messageName, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogSummary(Logger logger, String message) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_DEBUG, CLASS_JOB, message);
    }

    public static void jobDebugLogSummary(Logger logger, String messageName, Object... params) {
    	// SUMMARY is not forced in a job session, so these lines keep the debug level.
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogSummary(String resourceId, Logger logger, String messageName, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.SUMMARY, LEVEL_DEBUG, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * Use jobDebugLogSummary(Logger logger, String messageName, String level, Object... params)
     * @deprecated
     */
    @Deprecated
    public static void jobDebugLogSummary(Logger logger, String message, String level) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, level, CLASS_JOB, message);
    }

    public static void jobDebugLogSummary(Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(logger, LogUtil.LogType.SUMMARY, level, CLASS_JOB, null, messageName, null, params);
    }

    public static void jobDebugLogSummary(String resourceId, Logger logger, String messageName, String level, Object... params) {
    	LogUtil.logMessage(resourceId, logger, LogUtil.LogType.SUMMARY, level, CLASS_JOB, null, messageName, null, params);
    }

    /**
     * This method should be avoided as it prevents international considerations
	 * Use one of the method which log messages by name
     * @deprecated
     */
    @Deprecated
	public static void logMessage(Logger logger, LogUtil.LogType type, String logLevel, String logClass, String message) {
    	// Passes a null resource id, so RESOURCEID in the MDC is left as the caller had it.
    	LogUtil.logMessageAndStack(null, logger, type, logLevel, logClass, message, null);
	}

    /**
     * This method should be avoided as it prevents international considerations
	 * Use one of the method which log messages by name
	 * Use this only if you want to log a resource id in addition to the message
     * @deprecated
     */
    @Deprecated
	public static void logMessage(String resourceId, Logger logger, LogUtil.LogType type, String logLevel, String logClass, String message) {
    	LogUtil.logMessageAndStack(resourceId, logger, type, logLevel, logClass, message, null);
	}

    /**
	 * This method is used to log messages by name instead of producing the actual message
	 * internally. This allows you to produce the actual message using any language
	 * you are supported by referencing the correct translation file
     */
    public static void logMessage(Logger logger, LogUtil.LogType type, String logLevel, String logClass, String langType, String messageName, String messageFormat, Object... params) {
    	// A non-null messageFormat is formatted directly instead of being looked up; langType then
    	// only affects MESSAGELANG.
    	LogUtil.logMessageAndStack(null, logger, type, logLevel, logClass, langType, null, messageName, messageFormat, null, null, params);
	}

    /**
	 * This method is used to log messages by name instead of producing the actual message
	 * internally. This allows you to produce the actual message using any language
	 * you are supported by referencing the correct translation file.
	 * This method is useful when you have a resourceId to log in addition to the message
     */
    public static void logMessage(String resourceId, Logger logger, LogUtil.LogType type, String logLevel, String logClass, String langType, String messageName, String messageFormat, Object... params) {
    	LogUtil.logMessageAndStack(resourceId, logger, type, logLevel, logClass, langType, null, messageName, messageFormat, null, null, params);
	}

    /**
     * Advances the shared counter and returns its new value, e.g. from 5 to 6; it does not apply
     * the maxSeq wrap used by the logging routines.
     */
    public static Integer incrLogSequence() {
    	Integer seqNum = LogUtil.seqNum;
    	LogUtil.seqNum++;
    	return LogUtil.seqNum;
    }

    /**
     * Logs finished text: fills the MDC, writes one line chosen by type, restores the MDC, then
     * writes the stack trace if a throwable was given. It sets no message name, language or
     * parameter entries. message must not be null, since it is used for string replacement.
     */
    private static void logMessageAndStack(String resourceId, Logger logger, LogUtil.LogType type, String logLevel, String logClass, String message, Throwable t) {
    	
		// DETAIL becomes DEBUG with the debug level; this runs before the MDC is filled, so the
		// rewritten values are what the line carries.
		if (type != null && type.name().equalsIgnoreCase(LogType.DETAIL.name())) {
			type = LogType.DEBUG;
			logLevel = LEVEL_DEBUG;
		}
		
		// Each key below is set only when its argument is non-null, and its earlier value is kept
		// so it can be put back after the line is written; a null argument leaves the caller's
		// entry as it was.
		String preLogClass = null;
		if (logClass != null) {
    		preLogClass = MDC.get(XSBLogMarker.LOGCLASS.name());
    		MDC.put(XSBLogMarker.LOGCLASS.name(), logClass);
		}

		String preLogLevel = null;
		if (logLevel != null) {
    		preLogLevel = MDC.get(XSBLogMarker.LOGLEVEL.name());
    		MDC.put(XSBLogMarker.LOGLEVEL.name(), logLevel);
		}

		String preLogType = null;
		if (type != null) {
    		preLogType = MDC.get(XSBLogMarker.LOGTYPE.name());
    		MDC.put(XSBLogMarker.LOGTYPE.name(), type.name());
		}

		String preResourceId = null;
		if (resourceId != null) {
    		preResourceId = MDC.get(XSBLogMarker.RESOURCEID.name());
    		MDC.put(XSBLogMarker.RESOURCEID.name(), resourceId);
		}

		// LOGSOURCE is set unconditionally and later removed rather than restored, so an earlier
		// LOGSOURCE value does not survive this call.
		MDC.put(XSBLogMarker.LOGSOURCE.name(), SOURCE_JOB);
		Integer seqNum = LogUtil.seqNum;
		LogUtil.seqNum++;
		// The increment happens before SEQNUM is written, so the first call after start puts '2';
		// when seqNum reaches maxSeq plus one it is reset and '1' is put.
		if (LogUtil.seqNum.compareTo(maxSeq) > 0) {
			LogUtil.seqNum = 1;
		}
		// SEQNUM is not removed after logging, so it stays in the MDC with this value until the
		// next logging call on the same thread overwrites it.
		MDC.put(XSBLogMarker.SEQNUM.name(), String.valueOf(LogUtil.seqNum));
		
		if (t != null) {
			// The throwable's toString is appended, so the main line shows the exception class and
			// message while the full trace comes later.
			message = message + " e=" + t;
		}
		
		// Shortens package prefixes in the main line, so "com.melrotra.dp.xsb.Foo" becomes
		// "...xsb.Foo". The stack-trace line below uses the unshortened message.
		String strippedMessage = message.replace("com.melrotra.dp.xsb.", "...");
		// Because the longer prefix was replaced first, a name under it collapses to '...Foo';
		// this second pass only catches names under the shorter prefix alone, which keep their
		// remaining package parts after '...'.
		strippedMessage = strippedMessage.replace("com.melrotra.dp.", "...");
		
        // type must not be null here, since a switch on a null enum throws NullPointerException;
        // DEBUG, INFO, SUMMARY and any other value go to info, and only WARN and ERROR use warn
        // and error.
        switch (type) {
        case DEBUG:
        	logger.info(strippedMessage);
            break;
        case INFO:
        	logger.info(strippedMessage);
            break;
        case WARN:
        	logger.warn(strippedMessage);
            break;
        case ERROR:
        	logger.error(strippedMessage);
            break;
        case SUMMARY:
        	logger.info(strippedMessage);
            break;
        default:
        	logger.info(strippedMessage);
            break;
        }
		
        // Restoration runs only for keys this call set, putting back the saved value or removing
        // the key when there was none, so surrounding code sees its own MDC entries again.
        if (logClass != null) {
        	if (preLogClass != null) {
        		MDC.put(XSBLogMarker.LOGCLASS.name(), preLogClass);
        	} else {
        		MDC.remove(XSBLogMarker.LOGCLASS.name());
        	}
        }

        if (logLevel != null) {
        	if (preLogLevel != null) {
        		MDC.put(XSBLogMarker.LOGLEVEL.name(), preLogLevel);
        	} else {
        		MDC.remove(XSBLogMarker.LOGLEVEL.name());
        	}
        }

        if (type != null) {
        	if (preLogType != null) {
        		MDC.put(XSBLogMarker.LOGTYPE.name(), preLogType);
        	} else {
        		MDC.remove(XSBLogMarker.LOGTYPE.name());
        	}
        }

		if (resourceId != null) {
			if (preResourceId != null) {
	    		MDC.put(XSBLogMarker.RESOURCEID.name(), preResourceId);
			} else {
				MDC.remove(XSBLogMarker.RESOURCEID.name());
			}
		}
		MDC.remove(XSBLogMarker.LOGSOURCE.name());

		// If we have an exception, log it with its stack trace, falling back to plain messages if that fails
        if (t != null) {
        	try {
            	// The stack-trace line uses the unshortened message and is written at info
            	// whatever the type. It comes after the MDC entries have been restored, so it
            	// carries the caller's entries rather than this call's.
            	logger.info(message, t);
        	} catch (Exception e) {
        		try {
            		// Each fallback drops what failed before: the second attempt passes the
            		// logging failure as the throwable, and the third logs text only.
            		logger.info(message + " Exception logging failed. t=" + t, e);
        		} catch (Exception e1) {
            		logger.info(message + " 2nd Exception logging failed. e1=" + e1);
        		}
        	}
        }
    }

    /**
     * Looks up the message format for the given language and message name and
     * formats it with the params. Returns null if no format is found.
     */
	public static String getMessage(String langType, Enum<?> messageName, Object... params) {
		return LogUtil.getMessage(langType, messageName.toString(), params);
	}

    /**
     * Looks up the message format for the given language and message name and
     * formats it with the params. Returns null if no format is found.
     */
	public static String getMessage(String langType, String messageName, Object... params) {
		if (langType == null) langType = LANGTYPE_EN_US;
		String message = null;

		// Uses the two-argument lookup, which returns the raw pattern or null on any failure, so a
		// missing pattern yields null here rather than the message name.
		String messageFormat = LogUtil.getLogMessage(langType, messageName);

		if (messageFormat == null) return messageFormat;

		// MessageFormat substitutes {0}, {1} and so on by index, so format 'Copied {0} of {1}'
		// with params 3 and 5 gives 'Copied 3 of 5'; a malformed pattern throws out of this
		// method.
		message = LogUtil.formatMessage(messageFormat, params);

		return message;
	}

    /**
     * Logs a message by name or by ready text. Beyond the entries of the text-only routine, it
     * also sets MESSAGENAME, SOURCE, MESSAGELANG and the PARAM entries, resolves the text from
     * messageFormat or the lookup, and falls back to messageName when nothing resolves. At least
     * one of message and messageName must be non-null for the string replacement to work.
     */
    private static void logMessageAndStack(String resourceId, Logger logger, LogUtil.LogType type, String logLevel, String logClass, String langType, String message, String messageName, String messageFormat, String source, Throwable t, Object... params) {
    	
    	// Inside a job session, ERROR and WARN lines are moved to the job class and log level
    	// whatever the caller passed; e.g. jobDebugLogError with JOBSESSIONID '42' writes LOGLEVEL
    	// '0' instead of '1'.
    	if (LogUtil.isWithinJobSessionContext() && (type == LogType.ERROR || type == LogType.WARN)) {
        	logClass = CLASS_JOB;
        	logLevel = LEVEL_LOG;
    	}
    	
		// This runs after the job-session check, so a DETAIL line keeps the debug level even
		// inside a job session.
		if (type != null && type.name().equalsIgnoreCase(LogType.DETAIL.name())) {
			type = LogType.DEBUG;
			logLevel = LEVEL_DEBUG;
		}
		
		String preLogClass = null;
		if (logClass != null) {
    		preLogClass = MDC.get(XSBLogMarker.LOGCLASS.name());
    		MDC.put(XSBLogMarker.LOGCLASS.name(), logClass);
		}

		String preLogLevel = null;
		if (logLevel != null) {
    		preLogLevel = MDC.get(XSBLogMarker.LOGLEVEL.name());
    		MDC.put(XSBLogMarker.LOGLEVEL.name(), logLevel);
		}

		String preLogType = null;
		if (type != null) {
    		preLogType = MDC.get(XSBLogMarker.LOGTYPE.name());
    		MDC.put(XSBLogMarker.LOGTYPE.name(), type.name());
		}

		String preResourceId = null;
		if (resourceId != null) {
    		preResourceId = MDC.get(XSBLogMarker.RESOURCEID.name());
    		MDC.put(XSBLogMarker.RESOURCEID.name(), resourceId);
		}

		String preMessageName = null;
		String preSource = null;
		// MESSAGENAME and SOURCE share one condition, so SOURCE is set, and later restored, only
		// when a message name is present.
		if (messageName != null) {
    		preMessageName = MDC.get(XSBLogMarker.MESSAGENAME.name());
    		MDC.put(XSBLogMarker.MESSAGENAME.name(), messageName);
    		// SOURCE is set only for named messages.
    		if (source != null) {
    			preSource = MDC.get(XSBLogMarker.SOURCE.name());
    			MDC.put(XSBLogMarker.SOURCE.name(), source);
    		}
		}

		String preMessageLang = null;
		// A named message always gets a language: with no langType, EN_US is used both here and
		// for the lookup below, and MESSAGELANG is restored or removed afterwards.
		if (messageName != null && langType == null) langType = LANGTYPE_EN_US;
		if (langType != null) {
    		preMessageLang = MDC.get(XSBLogMarker.MESSAGELANG.name());
    		MDC.put(XSBLogMarker.MESSAGELANG.name(), langType);
		}

		// Parameters are published before the line is written so the layout can read them; a null
		// or empty array skips both this step and the removal after logging.
		if (params != null && params.length > 0) {
    		setParams(params);
		}
		
		MDC.put(XSBLogMarker.LOGSOURCE.name(), SOURCE_JOB);
		Integer seqNum = LogUtil.seqNum;
		LogUtil.seqNum++;
		// Same wrap as in the text-only routine: the value put under SEQNUM is the counter after
		// increment, from 1 up to maxSeq.
		if (LogUtil.seqNum.compareTo(maxSeq) > 0) {
			LogUtil.seqNum = 1;
		}
		MDC.put(XSBLogMarker.SEQNUM.name(), String.valueOf(LogUtil.seqNum));
		
		// Text resolution order: ready text wins; otherwise a given messageFormat is formatted;
		// otherwise the pattern is fetched by name and formatted. A failure in the given-format
		// branch is swallowed by the inner catch and one in the lookup branch by the outer catch,
		// and either leaves message null.
		try {
			if (message == null) {
				if (messageFormat == null) {
					if (langType == null) langType = LANGTYPE_EN_US;
					// The two-argument lookup returns null on failure, so message stays null and
					// the name is logged; e.g. when the lookup request fails, name 'APP.E01' is
					// logged as the text.
					messageFormat = LogUtil.getLogMessage(langType, messageName);
					if (messageFormat != null) message = LogUtil.formatMessage(messageFormat, params);
				} else {
					try {
						message = LogUtil.formatMessage(messageFormat, params);
					} catch (Exception ex) {
						// Do nothing
					}
				}
			}
		} catch (Exception ex) {
			message = null;
		}
		
		// Final fallback: a name with no resolvable text is logged as the name itself, which is
		// also why message and messageName cannot both be null.
		if (message == null) message = messageName;
		
		if (t != null) {
			message = message + " e=" + t;
		}
		
		// As in the text-only routine, the longer prefix is replaced before the shorter one, so a
		// name under the longer prefix becomes '...Foo'; the stack-trace line below keeps the
		// unshortened text.
		String strippedMessage = message.replace("com.melrotra.dp.xsb.", "...");
		strippedMessage = strippedMessage.replace("com.melrotra.dp.", "...");
		
        // Same level mapping as the text-only routine; type must not be null here.
        switch (type) {
        case DEBUG:
        	logger.info(strippedMessage);
            break;
        case INFO:
        	logger.info(strippedMessage);
            break;
        case WARN:
        	logger.warn(strippedMessage);
            break;
        case ERROR:
        	logger.error(strippedMessage);
            break;
        case SUMMARY:
        	logger.info(strippedMessage);
            break;
        default:
        	logger.info(strippedMessage);
            break;
        }
		
        if (logClass != null) {
        	if (preLogClass != null) {
        		MDC.put(XSBLogMarker.LOGCLASS.name(), preLogClass);
        	} else {
        		MDC.remove(XSBLogMarker.LOGCLASS.name());
        	}
        }

        if (logLevel != null) {
        	if (preLogLevel != null) {
        		MDC.put(XSBLogMarker.LOGLEVEL.name(), preLogLevel);
        	} else {
        		MDC.remove(XSBLogMarker.LOGLEVEL.name());
        	}
        }

        if (type != null) {
        	if (preLogType != null) {
        		MDC.put(XSBLogMarker.LOGTYPE.name(), preLogType);
        	} else {
        		MDC.remove(XSBLogMarker.LOGTYPE.name());
        	}
        }

		if (resourceId != null) {
			if (preResourceId != null) {
	    		MDC.put(XSBLogMarker.RESOURCEID.name(), preResourceId);
			} else {
				MDC.remove(XSBLogMarker.RESOURCEID.name());
			}
		}

		// langType was defaulted earlier for named messages, so for them MESSAGELANG is always
		// restored or removed here.
		if (langType != null) {
			if (preMessageLang != null) {
	    		MDC.put(XSBLogMarker.MESSAGELANG.name(), preMessageLang);
			} else {
	    		MDC.remove(XSBLogMarker.MESSAGELANG.name());
			}
		}

		if (messageName != null) {
			if (preMessageName != null) {
	    		MDC.put(XSBLogMarker.MESSAGENAME.name(), preMessageName);
			} else {
				MDC.remove(XSBLogMarker.MESSAGENAME.name());
			}
			if (source != null) {
				if (preSource != null) {
		    		MDC.put(XSBLogMarker.SOURCE.name(), preSource);
				} else {
					MDC.remove(XSBLogMarker.SOURCE.name());
				}
			}
		}

		// Parameter entries are removed, not restored: any PARAM or PARAMT values a caller had set
		// before this call are gone afterwards, and only slots 1 to params.length are cleared.
		if (params != null && params.length > 0) {
    		resetParams(params.length);
		}

		MDC.remove(XSBLogMarker.LOGSOURCE.name());

		// If we have an exception, log it with its stack trace, falling back to plain messages if that fails
        if (t != null) {
        	try {
            	// As in the text-only routine, the full trace is logged at info with the
            	// unshortened text, after the MDC has been restored.
            	logger.info(message, t);
        	} catch (Exception e) {
        		try {
            		logger.info(message + " Exception logging failed. t=" + t, e);
        		} catch (Exception e1) {
            		logger.info(message + " 2nd Exception logging failed. e1=" + e1);
        		}
        	}
        }
    }

    /**
     * Reads JOBSESSIONID from the MDC; only a value that parses as a long and is greater than zero
     * counts, so null, '0', '-3' or 'abc' all give false.
     */
    private static boolean isWithinJobSessionContext() {
    	
    	boolean withinJobSessionContext = false;
    	
		String jobSessionId = MDC.get(XSBLogMarker.JOBSESSIONID.name());
		try {
			withinJobSessionContext = (jobSessionId != null && Long.valueOf(jobSessionId) > 0L);
		} catch (Exception e) {
			// no valid job session context set
		}
		
		return withinJobSessionContext;
    }


	/**
	 * Fetches the pattern with a new RestTemplate per call and formats it with params. Any
	 * failure, including a bad pattern, is swallowed and messageName is returned, so the result is
	 * null only when messageName is null.
	 */
	public static String getLogMessage(String langType, String messageName, Object... params) {
		if (langType == null) langType = LANGTYPE_EN_US;
		String message = null;
		
		try {
			// TODO: reuse the restTemplate object		
			String infoMessageUri = "http://localhost:8082/api/endeavour/infomessage/" + langType + "/" + messageName;
			RestTemplate restTemplate = new RestTemplate();
			@SuppressWarnings("unchecked")
			Map<String, String> response = restTemplate.getForObject(infoMessageUri, Map.class);
			
			String messageFormat = response.get("message");
			if (messageFormat != null) message = LogUtil.formatMessage(messageFormat, params);
		} catch (Exception ex) {
			// Ignore lookup failures
		}

		if (message == null) {
			message = messageName;
		}

		return message;
}

	/**
	 * synchronized makes the lazy creation happen once even if threads race on the first lookup;
	 * later calls return the same instance.
	 */
	private static synchronized RestTemplate getLogMessageRestTemplate() {
		if (logMessageRestTemplate == null) logMessageRestTemplate = new RestTemplate();
		
		return logMessageRestTemplate;
}

	/**
	 * Returns the raw pattern without formatting, or null on any failure or when the body has no
	 * 'message' entry; the name-based logging routine and getMessage rely on that null to fall
	 * back.
	 */
	public static String getLogMessage(String langType, String messageName) {
		if (langType == null) langType = LANGTYPE_EN_US;
		
		try {
			String infoMessageUri = "http://localhost:8082/api/endeavour/infomessage/" + langType + "/" + messageName;
			@SuppressWarnings("unchecked")
			Map<String, String> response = getLogMessageRestTemplate().getForObject(infoMessageUri, Map.class);
			return response.get("message");
		} catch (Exception ex) {
			// Ignore lookup failures
		}
		return null;
	}

	/**
	 * A new MessageFormat per call, using the default locale; e.g. pattern '{0} items' with 1500
	 * gives '1,500' items in an English locale, and a malformed pattern throws
	 * IllegalArgumentException to the caller.
	 */
	private static String formatMessage(String msgFormat, Object... args) {
    	MessageFormat fmt = new MessageFormat(msgFormat);
    	return fmt.format(args);
    }

	/**
	 * Call this method if you are already setting markers and doing
	 * MDC.put for these values yourself.
	 */
    public static void setParams(Object... params) {
    	// Writes PARAM_NUM with the full count, then a type and a string value for each of the
    	// first twenty parameters; parameters past the twentieth are counted but get no slot.
    	// Example: ('disk1', 7, 2L) gives PARAM_NUM '3', PARAMT_1 STRING and PARAM_1 'disk1',
    	// PARAMT_2 INTEGER and PARAM_2 '7', PARAMT_3 LONG and PARAM_3 '2'.
    	int num = 0;
    	int numParams = params.length;
    	MDC.put(XSBLogMarker.PARAM_NUM.name(), String.valueOf(numParams));
    	
    	for (Object param : params) {
    		num++;
    		// num counts from 1 to match the marker suffixes; values above 20 match no case and
    		// are skipped.
    		switch (num) {
    		
    		case 1:
				MDC.put(XSBLogMarker.PARAMT_1.name(), getObjectType(param));
    			// String.valueOf turns a null parameter into 'null', and getObjectType reports it
    			// as STRING.
    			MDC.put(XSBLogMarker.PARAM_1.name(), String.valueOf(param));
    			break;
    		case 2:
				MDC.put(XSBLogMarker.PARAMT_2.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_2.name(), String.valueOf(param));
    			break;
    		case 3:
				MDC.put(XSBLogMarker.PARAMT_3.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_3.name(), String.valueOf(param));
    			break;
    		case 4:
				MDC.put(XSBLogMarker.PARAMT_4.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_4.name(), String.valueOf(param));
    			break;
    		case 5:
				MDC.put(XSBLogMarker.PARAMT_5.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_5.name(), String.valueOf(param));
    			break;
    		case 6:
				MDC.put(XSBLogMarker.PARAMT_6.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_6.name(), String.valueOf(param));
    			break;
    		case 7:
				MDC.put(XSBLogMarker.PARAMT_7.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_7.name(), String.valueOf(param));
    			break;
    		case 8:
				MDC.put(XSBLogMarker.PARAMT_8.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_8.name(), String.valueOf(param));
    			break;
    		case 9:
				MDC.put(XSBLogMarker.PARAMT_9.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_9.name(), String.valueOf(param));
    			break;
    		case 10:
				MDC.put(XSBLogMarker.PARAMT_10.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_10.name(), String.valueOf(param));
    			break;
    		case 11:
				MDC.put(XSBLogMarker.PARAMT_11.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_11.name(), String.valueOf(param));
    			break;
    		case 12:
				MDC.put(XSBLogMarker.PARAMT_12.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_12.name(), String.valueOf(param));
    			break;
    		case 13:
				MDC.put(XSBLogMarker.PARAMT_13.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_13.name(), String.valueOf(param));
    			break;
    		case 14:
				MDC.put(XSBLogMarker.PARAMT_14.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_14.name(), String.valueOf(param));
    			break;
    		case 15:
				MDC.put(XSBLogMarker.PARAMT_15.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_15.name(), String.valueOf(param));
    			break;
    		case 16:
				MDC.put(XSBLogMarker.PARAMT_16.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_16.name(), String.valueOf(param));
    			break;
    		case 17:
				MDC.put(XSBLogMarker.PARAMT_17.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_17.name(), String.valueOf(param));
    			break;
    		case 18:
				MDC.put(XSBLogMarker.PARAMT_18.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_18.name(), String.valueOf(param));
    			break;
    		case 19:
				MDC.put(XSBLogMarker.PARAMT_19.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_19.name(), String.valueOf(param));
    			break;
    		case 20:
				MDC.put(XSBLogMarker.PARAMT_20.name(), getObjectType(param));
    			MDC.put(XSBLogMarker.PARAM_20.name(), String.valueOf(param));
    			break;
    		}
    	}
    	
    }

    /**
	 * Call this method if you are setting markers and doing
	 * MDC.put for these values yourself to reset.
     */
    public static void resetParams(int numParams) {
    	// PARAM_NUM is removed unconditionally; then slots 1 to numParams are cleared, with
    	// nothing cleared beyond twenty. Pass the same count given to setParams, or slots from
    	// that call remain in the MDC.
    	MDC.remove(XSBLogMarker.PARAM_NUM.name());
    	
    	for (int p=1; p<=numParams; p++) {
    		switch (p) {
    		
    		case 1:
				MDC.remove(XSBLogMarker.PARAMT_1.name());
    			MDC.remove(XSBLogMarker.PARAM_1.name());
    			break;
    		case 2:
				MDC.remove(XSBLogMarker.PARAMT_2.name());
    			MDC.remove(XSBLogMarker.PARAM_2.name());
    			break;
    		case 3:
				MDC.remove(XSBLogMarker.PARAMT_3.name());
    			MDC.remove(XSBLogMarker.PARAM_3.name());
    			break;
    		case 4:
				MDC.remove(XSBLogMarker.PARAMT_4.name());
    			MDC.remove(XSBLogMarker.PARAM_4.name());
    			break;
    		case 5:
				MDC.remove(XSBLogMarker.PARAMT_5.name());
    			MDC.remove(XSBLogMarker.PARAM_5.name());
    			break;
    		case 6:
				MDC.remove(XSBLogMarker.PARAMT_6.name());
    			MDC.remove(XSBLogMarker.PARAM_6.name());
    			break;
    		case 7:
				MDC.remove(XSBLogMarker.PARAMT_7.name());
    			MDC.remove(XSBLogMarker.PARAM_7.name());
    			break;
    		case 8:
				MDC.remove(XSBLogMarker.PARAMT_8.name());
    			MDC.remove(XSBLogMarker.PARAM_8.name());
    			break;
    		case 9:
				MDC.remove(XSBLogMarker.PARAMT_9.name());
    			MDC.remove(XSBLogMarker.PARAM_9.name());
    			break;
    		case 10:
				MDC.remove(XSBLogMarker.PARAMT_10.name());
    			MDC.remove(XSBLogMarker.PARAM_10.name());
    			break;
    		case 11:
				MDC.remove(XSBLogMarker.PARAMT_11.name());
    			MDC.remove(XSBLogMarker.PARAM_11.name());
    			break;
    		case 12:
				MDC.remove(XSBLogMarker.PARAMT_12.name());
    			MDC.remove(XSBLogMarker.PARAM_12.name());
    			break;
    		case 13:
				MDC.remove(XSBLogMarker.PARAMT_13.name());
    			MDC.remove(XSBLogMarker.PARAM_13.name());
    			break;
    		case 14:
				MDC.remove(XSBLogMarker.PARAMT_14.name());
    			MDC.remove(XSBLogMarker.PARAM_14.name());
    			break;
    		case 15:
				MDC.remove(XSBLogMarker.PARAMT_15.name());
    			MDC.remove(XSBLogMarker.PARAM_15.name());
    			break;
    		case 16:
				MDC.remove(XSBLogMarker.PARAMT_16.name());
    			MDC.remove(XSBLogMarker.PARAM_16.name());
    			break;
    		case 17:
				MDC.remove(XSBLogMarker.PARAMT_17.name());
    			MDC.remove(XSBLogMarker.PARAM_17.name());
    			break;
    		case 18:
				MDC.remove(XSBLogMarker.PARAMT_18.name());
    			MDC.remove(XSBLogMarker.PARAM_18.name());
    			break;
    		case 19:
				MDC.remove(XSBLogMarker.PARAMT_19.name());
    			MDC.remove(XSBLogMarker.PARAM_19.name());
    			break;
    		case 20:
				MDC.remove(XSBLogMarker.PARAMT_20.name());
    			MDC.remove(XSBLogMarker.PARAM_20.name());
    			break;
    		}
    	}
    	
    }

    /**
     * Maps a value to a ParamType name by its class: String, Integer, Long, Float and Double get
     * their own name, and anything else, including null, Short, BigDecimal or a Date, is reported
     * as STRING.
     */
    public static String getObjectType(Object o) {
        if (o instanceof String)
            return ParamType.STRING.name();
        if (o instanceof Integer)
            return ParamType.INTEGER.name();
        if (o instanceof Long)
            return ParamType.LONG.name();
        if (o instanceof Float)
            return ParamType.FLOAT.name();
        if (o instanceof Double)
            return ParamType.DOUBLE.name();
        return ParamType.STRING.name();
    }

    /**
     * Seeds the job markers only when no JOBSESSIONID is in the MDC yet, so the first call on a
     * thread wins and later calls are ignored until that entry is removed. Each null argument is
     * skipped; if jobsessionId itself is null, nothing stops a later call from overwriting the
     * other markers.
     */
    public static void setJobMarkers(String jobsessionId, String taskId, String policyId, String jobId) {
    	try {
    		if (MDC.get(XSBLogMarker.JOBSESSIONID.name()) == null) {
    			// A positive numeric id set here is what makes isWithinJobSessionContext return
    			// true for later ERROR and WARN lines.
    			if (jobsessionId != null) MDC.put(XSBLogMarker.JOBSESSIONID.name(), jobsessionId);
    			if (taskId != null) MDC.put(XSBLogMarker.TASKID.name(), taskId);
    			if (jobId != null) MDC.put(XSBLogMarker.JOBID.name(), jobId);
    			if (policyId != null) MDC.put(XSBLogMarker.POLICYID.name(), policyId);
    		}
    	} catch (Exception e) {
    		// Failures are printed to standard error rather than rethrown, so callers never see an
    		// exception from this method.
    		e.printStackTrace();
    	}
    }
    
}
