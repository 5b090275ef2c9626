package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogTypeDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.log.LogService;
import com.melrotra.dp.xsb.service.log.impl.messages.LogMessages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Service implementation for feature: Logs
 *
 */
@Component("logService")
@Scope("prototype")
public class LogServiceImpl extends XSBBaseServiceImpl implements LogService, ApplicationContextAware {

	private static final String LOG_RESULT_BEAN = "logResultSet";
	private static final String JOBLOG_STATUS = "JOBLOG_STATUS_";
	private static final String LEFT_BRACKET = "{";
	private static final String RIGHT_BRACKET = "}";
	private static final String RIGHT_BRACKET_2 = "}''";
	/**
	 * getMessageFromKeyParameter skips this prefix with a fixed offset of 5. Changing the prefix
	 * means changing that offset.
	 */
	private static final String KEY_PREFIX = "{key:";
	/**
	 * The quoted forms exist only to be rewritten to plain {N} before the pattern reaches
	 * MessageFormat.
	 */
	private static final String KEY_PREFIX_2 = "''{key:";
	private static final String LANGTYPE_EN_US = "EN_US";
	private final static Logger logger = LoggerFactory.getLogger(LogServiceImpl.class);
	private MessageSource messageResource;
	private LogDAO logDAO;
	private LogMessageDAO logMessageDAO;
	private ApplicationContext appCtx;

	/**
	 * Constructor
	 */
	@Autowired
	public LogServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
        initialize(sessionManager, excTranslator);
	} 

	/**
	 * Constructor
	 */
	public LogServiceImpl(SessionManager sessionManager){
		initialize(sessionManager);
	}

	/**
	 * Set the Message resource
	 * 
	 * @param messageResource message resource
	 */
	@Autowired
	public void setMessageResource(MessageSource messageResource) { 
		this.messageResource = messageResource;
	}

	/**
	 * Set the LogDAO
	 * 
	 * @param logDAO LogDAO bean
	 */
	@Autowired
	public void setLogDAO(LogDAO logDAO) {
		this.logDAO = logDAO;
	}

	/**
	 * Set the LogMessageDAO
	 * 
	 * @param logMessageDAO LogMessageDAO bean
	 */
	@Autowired
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		this.appCtx = ctx;
	}

    /**
     * Create a new LogQueryCriteria from the given criteria
     * @param queryCriteria      LogQueryCriteria
     * @return new LogQueryCriteria
     */
	private LogQueryCriteria getUpdatedLogQueryCriteria(LogQueryCriteria queryCriteria) {
        LogQueryCriteria criteria = null;
        try {
            // The query runs on a copy of the criteria, not the caller's object; the caller's
            // criteria are still read afterwards for the language. If duplicate() throws
            // CloneNotSupportedException, the error is logged and null is returned in place of a
            // copy.
            criteria = queryCriteria.duplicate();
        } catch (CloneNotSupportedException e) {
            logger.error(this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_UNKNOWN.name(), null, getLocaleForLog()), e.getStackTrace());
        }
        return criteria;
    }

	/**
	 * List all the Log records
	 * 
	 * @return All the log records
	 */
	@Override
	public List<LogDTO> list() {	
		return logDAO.listAll();
	}

    /**
     * Query job logs based on the given criteria
     * @param queryCriteria      LogQueryCriteria       query criteria
     * @return matching log records
     */
    public List<LogDTO> queryJobLogs(LogQueryCriteria queryCriteria) {
        this.logger.debug(this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_RECEIVED_QUERY_REQUEST.name(), null, getLocaleForLog()));

        // A null criteria object ends the call with an XSBException before the DAO is reached. The
        // exception text uses the user's locale, while the debug line above uses the log locale.
        if (queryCriteria == null) {
            String message = this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_QUERY_CRITERIA.name(), null, getUserLocale());
            this.logger.info(message);
            throw new XSBException(message);
        }

        List<LogDTO> logs = logDAO.queryJobLogs(getUpdatedLogQueryCriteria(queryCriteria));
		// Records are only localized when a language is given. Without one they come back exactly
		// as the DAO returned them, with DEBUG types left unmapped.
		if (queryCriteria.getMessageLangType() != null) {
			// format message and detail based on langType
			String langType = queryCriteria.getMessageLangType().toUpperCase();
			// Both lists are allocated once and cleared for each record, so nothing carries over
			// from the previous log.
			ArrayList<Integer> keyIndexes = new ArrayList<Integer>();
			ArrayList<String> details = new ArrayList<String>();
			for (LogDTO log: logs) {
				String messageName = log.getMessageName();
				// format message
				if (messageName != null) {
					boolean found = false;
					LogMessageDTO dto = null;
					// found turns true as soon as readByName returns. Only a failed lookup in the
					// requested language leads to the English retry below. An exception thrown
					// later, while formatting, is swallowed with no retry, and the record keeps
					// whatever fields were already set.
					try {
						dto = logMessageDAO.readByName(langType, messageName);
						found = true;
						log.setMessageId(dto.getMessageId());
						List<Object> params = log.getMessageParams();
						String fmt = dto.getMessage();
						if (fmt != null) {
							// check if message has {key:...}, if so, get corresponding message to replace args and use as detail
							keyIndexes.clear();
							// keyIndexes gets one start offset per "{key:" in the pattern. For
							// "''{key:0}'' failed for {1}" that is [2], and numKey is 1.
							int numKey = countParameterKeys(fmt, keyIndexes);
							if (numKey > 0) {
								details.clear();
								String detail = dto.getDetail();
								if (detail != null) {
									details.add(detail);
								}
								// Each key rewrites its entry in params in place. This must finish
								// before params is turned into the args array, or the raw message
								// name would be formatted instead of its text.
								for (int startIndex: keyIndexes) {
									getMessageFromKeyParameter(langType, startIndex, fmt, params, details);
								}
								// format message
								Object[] args = params.toArray(new Object[params.size()]);
								// turn ''{key:N}'' into {N}
								fmt = fmt.replace(KEY_PREFIX_2, LEFT_BRACKET);
								fmt = fmt.replace(RIGHT_BRACKET_2, RIGHT_BRACKET);
								// Worked example: pattern "''{key:0}'' failed for {1}", params
								// ["MSG_X", "job1"], MSG_X's text "Copy", source "S". The pattern
								// becomes "{0} failed for {1}" and the message "S Copy failed for
								// job1".
								log.setMessage(formatMessage(log.getSource(), fmt, args));
								// format detail, append each detail to pre-existing detail, if there is one
								if (details.size() > 0) {
									// The list starts with the message's own detail, then one
									// detail per key in key order. Each one is followed by a
									// space, so "A" and "B" give "A B ". This replaces the
									// record's detail.
									String detStr = "";
									for (String det: details) {
										detStr += det + " ";
									}
									log.setDetail(detStr);
								}
							}
							else {
								// format message
								Object[] args = params.toArray(new Object[params.size()]);
								log.setMessage(formatMessage(log.getSource(), fmt, args));
								// format detail
								fmt = dto.getDetail();
								if (fmt != null) {
									// The detail gets the same args as the message but no source
									// prefix.
									log.setDetail(formatMessage(null, fmt, args));
								}
							}
						}
						else {
							// format detail
							fmt = dto.getDetail();
							if (fmt != null) {
								Object[] args = params.toArray(new Object[params.size()]);
								log.setDetail(formatMessage(null, fmt, args));
							}
						}
					} catch (Exception e) {
					}
					// The English retry repeats the same steps with EN_US. It also reads nested
					// keys in English, not in the requested language.
					if (!found) {
						// try using English message
						try {
							dto = logMessageDAO.readByName(LANGTYPE_EN_US, messageName);
							log.setMessageId(dto.getMessageId());
							List<Object> params = log.getMessageParams();
							String fmt = dto.getMessage();
							if (fmt != null) {
								// check if message has {key:...}, if so, get corresponding message to replace args and use as detail
								keyIndexes.clear();
								int numKey = countParameterKeys(fmt, keyIndexes);
								if (numKey > 0) {
									details.clear();
									String detail = dto.getDetail();
									if (detail != null) {
										details.add(detail);
									}
									for (int startIndex: keyIndexes) {
										getMessageFromKeyParameter(LANGTYPE_EN_US, startIndex, fmt, params, details);
									}
									// format message
									Object[] args = params.toArray(new Object[params.size()]);
									// turn ''{key:N}'' into {N}
									fmt = fmt.replace(KEY_PREFIX_2, LEFT_BRACKET);
									fmt = fmt.replace(RIGHT_BRACKET_2, RIGHT_BRACKET);
									log.setMessage(formatMessage(log.getSource(), fmt, args));
									// format detail, append each detail to pre-existing detail, if there is one
									if (details.size() > 0) {
										String detStr = "";
										for (String det: details) {
											detStr += det + " ";
										}
										log.setDetail(detStr);
									}
								}
								else {
									// format message
									Object[] args = params.toArray(new Object[params.size()]);
									log.setMessage(formatMessage(log.getSource(), fmt, args));
									// format detail
									fmt = dto.getDetail();
									if (fmt != null) {
										log.setDetail(formatMessage(null, fmt, args));
									}
								}
							}
							else {
								// format detail
								fmt = dto.getDetail();
								if (fmt != null) {
									Object[] args = params.toArray(new Object[params.size()]);
									log.setDetail(formatMessage(null, fmt, args));
								}
							}
						} catch (Exception e) {
						}
					}
				}
				// replace job status
				if (log.getType() != null) {
					// DEBUG is shown as DETAIL, and the status key is built from the mapped type.
					// The match is case-insensitive, but other types keep their stored spelling in
					// the key, so "info" looks up JOBLOG_STATUS_info.
					if (log.getType().equalsIgnoreCase(LogUtil.LogType.DEBUG.name())) {
						log.setType(LogUtil.LogType.DETAIL.name());
					}
					// The raw type name is the status unless a JOBLOG_STATUS_<type> message is
					// found. There is no English retry here. This step runs even for records
					// without a message name.
					log.setStatus(log.getType());
					LogMessageDTO dto = null;
					try {
						dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + log.getType());
						log.setStatus(dto.getMessage());
					} catch (Exception e) {
					}
				}
			}
		}
        return logs;
    }

	/**
	 * Count embedded {key:...} in message.
	 * 
	 * @param message message
	 * @param keys keys
	 * @return number of embedded {key:...} in message  
	 */
	private int countParameterKeys(String message, ArrayList<Integer> keys) {
		int index, num;
		// The indexes are appended to keys, not stored in a fresh list; the caller clears the list
		// between records. The search resumes one character past each match.
		index = message.indexOf(KEY_PREFIX);
		num = 0;
		while (index >= 0) {
			++num;
			keys.add(index);
			index = message.indexOf(KEY_PREFIX, ++index);
		}
		return num;
	}

	/**
	 * Get messages from embedded {key:...} in message and update the args with the message.  The messages will also be appended
	 * into details.
	 * 
	 * @param langType message langType
	 * @param start start index of {key:...}
	 * @param message message to search
	 * @param args message parameters
	 * @param details messages
	 * @return extracted message
	 */
	private String getMessageFromKeyParameter(String langType, int start, String message,
											  List<Object> args, ArrayList<String> details) {
		if (message == null) {
			return null;
		}
		String keyMessage = null;
		String detail = null;
		boolean found = false;
		try {
			int index = message.indexOf(KEY_PREFIX, start);
			int left = index;
			int right = message.indexOf(RIGHT_BRACKET, index);
			// extract number in {...}
			String numStr = message.substring(left+5, right);
			int num = 0;
			if (numStr != null) {
				num = Integer.valueOf(numStr);
			}
			// The argument at that index must be a String holding a message name. A non-String
			// value, or an index past the end of args, throws and is swallowed.
			String messageName = (String)args.get(num);
			LogMessageDTO dto = logMessageDAO.readByName(langType, messageName);
			found = true;
			// The argument keeps its message name if no text is found. When the lookup succeeds,
			// the argument is replaced by the text, and that text then goes into the formatted
			// message.
			keyMessage = dto.getMessage();
			// change {key:...} parameter to its message
			args.set(num, keyMessage);
			detail = dto.getDetail();
			if (detail != null) {
				details.add(detail);
			}
		} catch (Exception e) {
		}
		// The retry parses the pattern again. A pattern that failed to parse above fails the same
		// way here, and the argument is left as it was.
		if (!found) {
			// try English message
			try {
				int index = message.indexOf(KEY_PREFIX, start);
				int left = index;
				int right = message.indexOf(RIGHT_BRACKET, index);
				// extract number in {...}
				String numStr = message.substring(left+5, right);
				int num = 0;
				if (numStr != null) {
					num = Integer.valueOf(numStr);
				}
				String messageName = (String)args.get(num);
				LogMessageDTO dto = logMessageDAO.readByName(LANGTYPE_EN_US, messageName);
				keyMessage = dto.getMessage();
				// change {key:...} parameter to its message
				args.set(num, keyMessage);
				detail = dto.getDetail();
				if (detail != null) {
					details.add(detail);
				}
			} catch (Exception e) {
			}
		}
		return keyMessage;
	}

	/**
	 * Format the message
	 * 
	 * @param preMessage preMessage to prepend to message
	 * @param msgformat message format
	 * @param args args to format message
	 * @return formatted message
	 */
	private String formatMessage(String preMessage, String msgformat, Object... args) {
		if (msgformat == null) {
			return null;
		}
		// MessageFormat treats single quotes as quoting, so a literal quote must be written as ''.
		// A malformed pattern makes this constructor throw IllegalArgumentException, which every
		// caller here catches and ignores.
		MessageFormat fmt = new MessageFormat(msgformat);
		if (preMessage != null) {
			// The source is joined with one space. Source "job1", pattern "{0} rows" and args [5]
			// give "job1 5 rows". A null source gives just "5 rows".
			return (preMessage + " " + fmt.format(args));
		}
		return fmt.format(args);
	}

	/**
	 * Query access logs based on the given criteria
	 * @param queryCriteria 	LogQueryCriteria		query criteria
	 * @return	matching log records
	 */
	@Override
	public List<LogDTO> queryAccessLogs(LogQueryCriteria queryCriteria) {

		this.logger.debug(this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_RECEIVED_QUERY_REQUEST.name(), null, getLocaleForLog()));

		if (queryCriteria == null) {
			String message = this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_QUERY_CRITERIA.name(), null, getUserLocale());
			this.logger.info(message);
			throw new XSBException(message);
		}

        List<LogDTO> logs = logDAO.queryAccessLogs(getUpdatedLogQueryCriteria(queryCriteria));
		// Access logs default to EN_US and are always localized. Unlike job logs, the language is
		// not upper-cased.
		String langType = queryCriteria.getMessageLangType();
		if (langType == null) {
			langType = LogMessageLangType.EN_US.name();
		}
		for (LogDTO log: logs) {
			// The stored description becomes the message first, so it is what shows when the
			// lookup or formatting fails.
			if (log.getDescription() != null) {
				log.setMessage(log.getDescription());
			}
			String messageName = log.getMessageName();
			if (messageName != null) {
				LogMessageDTO dto = null;
				try {
					// There is no English retry for access logs. A missing message leaves the
					// description-based text in place.
					dto = logMessageDAO.readByName(langType, messageName);
					log.setMessageId(dto.getMessageId());
					List<Object> params = log.getMessageParams();
					Object[] args = params.toArray(new Object[params.size()]);
					String fmt = dto.getMessage();
					// format message
					if (fmt != null) {
						log.setMessage(formatMessage(log.getSource(), fmt, args));
						// After a successful format, the description is overwritten with the
						// localized message.
						log.setDescription(log.getMessage());
					}
					// format detail
					fmt = dto.getDetail();
					if (fmt != null) {
						log.setDetail(formatMessage(null, fmt, args));
					}
				} catch (Exception e) {
				}
			}
		}
		return logs;
	}

	/**
	 * Add a Job Log record
	 * 
	 * @param logDTO Log record
	 * @return result of creating the record
	 */
	@Override 
	public Object addJobLog(LogDTO logDTO) {
		return logDAO.create(logDTO);
	}

	/**
	 * Add a Access Log record
	 * 
	 * @param logDTO Log record
	 * @return result of creating the record
	 */
	@Override
	public Object addAccessLog(LogDTO logDTO) {
        return logDAO.create(logDTO);
	}

	/**
	 * Delete a Job Log record using the unique identifier
	 * 
	 * @param uuId unique ID
	 */
	@Override
	public void deleteJobLog(String uuId) {
		logDAO.deleteJobLog(uuId);
	}

	/**
	 * Delete an Access Log record using the unique identifier
	 * 
	 * @param uuId unique ID
	 */
	@Override
	public void deleteAccessLog(String uuId) {
		logDAO.deleteAccessLog(uuId);
	}

	/**
	 * Delete a Job Log record using the object identifier
	 * 
	 * @param id object id
	 */
	@Override
	public void deleteJobLog(Object id) {
		logDAO.deleteJobLog(id);
	}

	/**
	 * Delete an Access Log record using the object identifier
	 * 
	 * @param id object id
	 */
	@Override
	public void deleteAccessLog(Object id) {
		logDAO.deleteAccessLog(id);
	}

	/**
	 * Delete all the Job Log records with the given JobSessionID
	 * 
	 * @param jobsessionId Job session ID
	 * @return count of deleted log records
	 */
	@Override
	public long deleteJobLogs(Long jobsessionId) {
		return logDAO.deleteJobLogs(jobsessionId);
	}

	/**
	 * Delete all the Access Log records with the given JobSessionID
	 * 
	 * @param jobsessionId Job session ID
	 * @return count of deleted log records
	 */
	@Override
	public long deleteAccessLogs(Long jobsessionId) {
		return logDAO.deleteAccessLogs(jobsessionId);
	}

	/**
	 * Retrieve a Job Log from the given unique ID
	 * 
	 * @param uuId Job Log ID
	 * @return LogDTO object
	 */
	@Override
	public LogDTO getJobLog(String uuId) {
		return logDAO.getJobLog(uuId);
	}

	/**
	 * Retrieve a Job Log from the given object id
	 * 
	 * @param id object id
	 * @return LogDTO
	 */
	@Override
	public LogDTO getJobLog(Object id) {
		return logDAO.getJobLog(id);
	}

	/**
	 * Retrieve an Access Log from the given unique ID
	 * 
	 * @param uuId Log ID
	 * @return LogDTO object
	 */
	@Override
	public LogDTO getAccessLog(String uuId) {
		return logDAO.getAccessLog(uuId);
	}

	/**
	 * Retrieve an Access Log from the given object id
	 * 
	 * @param id object id
	 * @return LogDTO
	 */
	@Override
	public LogDTO getAccessLog(Object id) {
		return logDAO.getAccessLog(id);
	}

	/**
	 * List the access log users for the given user IDs
	 * @param userIds 	user IDs
	 * @return			list of users
	 */
	@Override
	public List<String> getAccessLogUsers(List<Long> userIds) {
		return logDAO.listAccessLogUsers(userIds);
	}

    /**
     * List all the log categories in use
     * @return	list of log category
     */
	@Override
	public List<String> listLogCategories() {
		return logDAO.listLogCategories();
	}

	/**
	 * List all the localized job log types
	 * @param langType message langType
	 * @return	list of job log type
	 */
	@Override
	public List<LogTypeDTO> listJobLogTypes(String langType) {
		// The list always holds these five types, in this order: INFO, DETAIL, ERROR, SUMMARY,
		// WARN. DEBUG is absent because job log queries show it as DETAIL.
		List<LogTypeDTO> types = new ArrayList<LogTypeDTO>();
		String displayName = LogUtil.LogType.INFO.name();
		LogMessageDTO dto = null;
		try {
			// A failed lookup leaves the enum name as the display name. The language is used as
			// given, with no default and no upper-casing.
			dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + LogUtil.LogType.INFO.name());
			displayName = dto.getMessage();
		} catch (Exception e) {
		}
		types.add(new LogTypeDTO(LogUtil.LogType.INFO, displayName));
		displayName = LogUtil.LogType.DETAIL.name();
		try {
			dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + LogUtil.LogType.DETAIL.name());
			displayName = dto.getMessage();
		} catch (Exception e) {
		}
		types.add(new LogTypeDTO(LogUtil.LogType.DETAIL, displayName));
		displayName = LogUtil.LogType.ERROR.name();
		try {
			dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + LogUtil.LogType.ERROR.name());
			displayName = dto.getMessage();
		} catch (Exception e) {
		}
		types.add(new LogTypeDTO(LogUtil.LogType.ERROR, displayName));
		displayName = LogUtil.LogType.SUMMARY.name();
		try {
			dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + LogUtil.LogType.SUMMARY.name());
			displayName = dto.getMessage();
		} catch (Exception e) {
		}
		types.add(new LogTypeDTO(LogUtil.LogType.SUMMARY, displayName));
		displayName = LogUtil.LogType.WARN.name();
		try {
			dto = logMessageDAO.readByName(langType, JOBLOG_STATUS + LogUtil.LogType.WARN.name());
			displayName = dto.getMessage();
		} catch (Exception e) {
		}
		types.add(new LogTypeDTO(LogUtil.LogType.WARN, displayName));
		return types;
	}

	/**
	 * List all the log types in use
	 * @return	list of log types
	 */
	@Override
	public List<String> listLogTypes() {
		return logDAO.listLogTypes();
	}

	/**
	 * List all the sortable fields of Log
	 * @return	list of sortable fields
	 */
	@Override
	public List<String> listLogSortFields() {
		return logDAO.listLogSortFields();
	}

	/**
	 * Get LogMessageDTO from given name
	 * 
	 * @param messageName messageName
	 * @return LogMessageDTO for the given messageName
	 */
	@Override
	public LogMessageDTO getLogMessage(String messageName) {
		return this.getLogMessage(null, messageName);
	}

	/**
	 * Get LogMessageDTO from given langType and name
	 * 
	 * @param langType langType
	 * @param messageName messageName
	 * @return LogMessageDTO with the given messageName
	 */
	@Override
	public LogMessageDTO getLogMessage(String langType, String messageName) {
		// A null name returns null without a lookup, and a null language means EN_US.
		if (messageName == null) {
			return null;
		}
		if (langType == null) {
			langType = LogMessageLangType.EN_US.name();
		}
		LogMessageDTO dto = null;
		try {
			// Any lookup failure yields null. This method does not retry in English, unlike
			// getLogMessageRes.
			dto = logMessageDAO.readByName(langType, messageName);
		} catch (Exception e) {
		}
		return dto;
	}

	/**
	 * Get message from log resources
	 * 
	 * @param messageName messageName
	 * @return message from log resources
	 */
	@Override
	public String getLogMessageRes(String messageName) {
		return this.getLogMessageRes(null, messageName);
	}

	/**
	 * Get message from log resources
	 * 
	 * @param langType langType
	 * @param messageName messageName
	 * @return message from log resources
	 */
	@Override
	public String getLogMessageRes(String langType, String messageName) {
		if (messageName == null) {
			return null;
		}
		if (langType == null) {
			langType = LogMessageLangType.EN_US.name();
		}
		String message = null;
		boolean found = false;
		// found turns true only after the message text has been read. A lookup that throws, or
		// that returns no record, therefore falls through to the English retry.
		try {
			LogMessageDTO dto = logMessageDAO.readByName(langType, messageName);
			message = dto.getMessage();
			found = true;
		} catch (Exception e) {
		}
		if (!found) {
			// try to get English message
			try {
				// When the English lookup also fails, the result is null.
				LogMessageDTO dto = logMessageDAO.readByName(LogMessageLangType.EN_US.name(), messageName);
				message = dto.getMessage();
			} catch (Exception e) {
			}
		}
		return message;
	}

    /**
     * Query log messages based on the given criteria
     * @param queryCriteria 	LogMessageQueryCriteria			query criteria
     * @return	matching log message records
     */
    public List<LogMessageDTO> queryLogMessages(LogMessageQueryCriteria queryCriteria) {
        this.logger.info(this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_RECEIVED_QUERY_REQUEST.name(), null, getLocaleForLog()));

        if (queryCriteria == null) {
            String message = this.messageResource.getMessage(LogMessages.SVC_QUERY_MONGO_LOG_FAILED_DUE_TO_INVALID_QUERY_CRITERIA.name(), null, getUserLocale());
            this.logger.info(message);
            throw new XSBException(message);
        }
        return logMessageDAO.queryLogMessages(queryCriteria);
    }

	/**
	 * Log in Joblog with INFO status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobLog(org.slf4j.Logger logger, String message) {
		// All jobLog*, jobLogError*, jobLogWarn*, jobLogSummary*, jobLogDebug* and jobDebugLog*
		// methods forward their arguments unchanged to the LogUtil method of the same name and
		// shape.
		LogUtil.jobLog(logger, message);
	}

	/**
	 * Log in Joblog with INFO status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLog(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLog(logger, messageName, params);
	}

	/**
	 * Log in Joblog with INFO status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLog(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLog(resourceId, logger, messageName, params);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobLogError(org.slf4j.Logger logger, String message) {
		LogUtil.jobLogError(logger, message);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogError(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogError(logger, messageName, params);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogError(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogError(resourceId, logger, messageName, params);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 * @param t Throwable
	 */
	@Override
	public void jobLogError(org.slf4j.Logger logger, String message, Throwable t) {
		LogUtil.jobLogError(logger, message, t);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogError(org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogError(logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with ERROR status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogError(String resourceId, org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogError(resourceId, logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobLogWarn(org.slf4j.Logger logger, String message) {
		LogUtil.jobLogWarn(logger, message);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogWarn(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogWarn(logger, messageName, params);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogWarn(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogWarn(resourceId, logger, messageName, params);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 * @param t Throwable
	 */
	@Override
	public void jobLogWarn(org.slf4j.Logger logger, String message, Throwable t) {
		LogUtil.jobLogWarn(logger, message, t);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogWarn(org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogWarn(logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with WARN status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogWarn(String resourceId, org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogWarn(resourceId, logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobLogSummary(org.slf4j.Logger logger, String message) {
		LogUtil.jobLogSummary(logger, message);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogSummary(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogSummary(logger, messageName, params);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogSummary(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogSummary(resourceId, logger, messageName, params);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 * @param t Throwable
	 */
	@Override
	public void jobLogSummary(org.slf4j.Logger logger, String message, Throwable t) {
		LogUtil.jobLogSummary(logger, message, t);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogSummary(org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogSummary(logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with SUMMARY status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogSummary(String resourceId, org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogSummary(resourceId, logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobLogDebug(org.slf4j.Logger logger, String message) {
		LogUtil.jobLogDebug(logger, message);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogDebug(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogDebug(logger, messageName, params);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params to format message
	 */
	@Override
	public void jobLogDebug(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobLogDebug(resourceId, logger, messageName, params);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param t Throwable
	 */
	@Override
	public void jobLogDebug(org.slf4j.Logger logger, String message, Throwable t) {
		LogUtil.jobLogDebug(logger, message, t);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogDebug(org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogDebug(logger, messageName, t, params);
	}

	/**
	 * Log in Joblog with DEBUG status.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param t Throwable
	 * @param params params to format message
	 */
	@Override
	public void jobLogDebug(String resourceId, org.slf4j.Logger logger, String messageName, Throwable t, Object... params) {
		LogUtil.jobLogDebug(resourceId, logger, messageName, t, params);
	}

	/**
	 * Debug log.
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobDebugLog(org.slf4j.Logger logger, String message) {
		LogUtil.jobDebugLog(logger, message);
	}

	/**
	 * Debug log with the given level.
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param level debug level
	 */
	@Override
	public void jobDebugLog(org.slf4j.Logger logger, String message, String level) {
		LogUtil.jobDebugLog(logger, message, level);
	}

	/**
	 * Debug log with the given level.
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param level debug level
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLog(org.slf4j.Logger logger, String messageName, String level, Object... params) {
		LogUtil.jobDebugLog(logger, messageName, level, params);
	}

	/**
	 * Debug log with the given level.
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param level debug level
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLog(String resourceId, org.slf4j.Logger logger, String messageName, String level, Object... params) {
		LogUtil.jobDebugLog(resourceId, logger, messageName, level, params);
	}

	/**
	 * Debug log with level "INFO".
	 * 
	 * @param logger logger
	 * @param message message to log
	 */
	@Override
	public void jobDebugLogInfo(org.slf4j.Logger logger, String message) {
		LogUtil.jobDebugLogInfo(logger, message);
	}

	/**
	 * Debug log with level "INFO".
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogInfo(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogInfo(logger, messageName, params);
	}

	/**
	 * Debug log with level "INFO".
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogInfo(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogInfo(resourceId, logger, messageName, params);
	}

	/**
	 * Debug log with level "INFO".
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param level debug level
	 */
	@Override
	public void jobDebugLogInfo(org.slf4j.Logger logger, String message, String level) {
		LogUtil.jobDebugLogInfo(logger, message, level);
	}

	/**
	 * Debug log with level "ERROR".
	 * 
	 * @param logger logger
	 * @param message to log
	 */
	@Override
	public void jobDebugLogError(org.slf4j.Logger logger, String message) {
		LogUtil.jobDebugLogError(logger, message);
	}

	/**
	 * Debug log with level "ERROR".
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogError(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogError(logger, messageName, params);
	}

	/**
	 * Debug log with level "ERROR".
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogError(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogError(resourceId, logger, messageName, params);
	}

	/**
	 * Debug log with level "ERROR".
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param level debug level
	 */
	@Override
	public void jobDebugLogError(org.slf4j.Logger logger, String message, String level) {
		LogUtil.jobDebugLogError(logger, message, level);
	}

	/**
	 * Debug log with level "WARN".
	 * 
	 * @param logger logger
	 * @param message to log
	 */
	@Override
	public void jobDebugLogWarn(org.slf4j.Logger logger, String message) {
		LogUtil.jobDebugLogWarn(logger, message);
	}

	/**
	 * Debug log with level "WARN".
	 * 
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogWarn(org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogWarn(logger, messageName, params);
	}

	/**
	 * Debug log with level "WARN".
	 * 
	 * @param resourceId resource ID
	 * @param logger logger
	 * @param messageName message name
	 * @param params params for formatting message
	 */
	@Override
	public void jobDebugLogWarn(String resourceId, org.slf4j.Logger logger, String messageName, Object... params) {
		LogUtil.jobDebugLogWarn(resourceId, logger, messageName, params);
	}

	/**
	 * Debug log with level "WARN".
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param level debug level
	 */
	@Override
	public void jobDebugLogWarn(org.slf4j.Logger logger, String message, String level) {
		LogUtil.jobDebugLogWarn(logger, message, level);
	}

	/**
	 * Debug log with level "SUMMARY".
	 * 
	 * @param logger logger
	 * @param message to log
	 */
	@Override
	public void jobDebugLogSummary(org.slf4j.Logger logger, String message) {
		LogUtil.jobDebugLogSummary(logger, message);
	}

	/**
	 * Debug log with level "SUMMARY".
	 * 
	 * @param logger logger
	 * @param message to log
	 * @param level debug level
	 */
	@Override
	public void jobDebugLogSummary(org.slf4j.Logger logger, String message, String level) {
		LogUtil.jobDebugLogSummary(logger, message, level);
	}
}
