/*
 * Spring service that sits in front of notification and alert storage. Most methods hand straight
 * off to NotificationDAO. The add methods fill in defaults before saving. The alert read methods
 * turn each alert's stored message name into text through LogMessageDAO and MessageFormat.
 * toNotification and toAlert map between the two DTO shapes field by field. E-mail delivery goes
 * to NotificationEMailNotifier. deleteExpiredAlerts turns the configured retention in days into a
 * cutoff date. The two count methods log DAO failures and report 0 instead of throwing.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.commons.NotificationRequestBase;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.XSBSubtype;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.executor.notify.NotificationRequest;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.impl.messages.LogMessages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means each time the container resolves "notificationService" it builds a new
 * instance with its own injected DAOs and state.
 */
@Component("notificationService")
@Scope("prototype")
public class NotificationServiceImpl extends XSBBaseServiceImpl implements NotificationService, ApplicationContextAware {

	/**
	 * An instance field, not static, so each prototype instance creates its own logger reference.
	 */
	Logger logger = LoggerFactory.getLogger(NotificationServiceImpl.class);
	/**
	 * Name placed in a notification by addNotification when the caller left the name null.
	 */
	private final static String NAME_UNKNOWN = "UNKNOWN";
	private NotificationDAO notificationDAO;
	private LogMessageDAO logMessageDAO;
	private ApplicationContext appCtx;
	private MessageSource messageResource;
	private NotificationEMailNotifier notificationEMailNotifier;
	/**
	 * Retention in whole days, kept as text and parsed with Integer.parseInt only when
	 * deleteExpiredAlerts runs; a non-numeric value makes that run log an error and delete
	 * nothing.
	 */
	@Autowired
	@Value("${mongodb.notificationRetention}")
	private String notificationRetention;
	
	/**
	 * Constructor used by Spring injection; it hands the session manager and exception translator
	 * to the base class initialize.
	 */
	@Autowired
	public NotificationServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	/**
	 * Constructor without an exception translator, for callers that build the service by hand.
	 */
	public NotificationServiceImpl(SessionManager sessionManager) {
		initialize(sessionManager);
	}

	@Autowired
	public void setNotificationEMailNotifier(NotificationEMailNotifier notificationEMailNotifier) {
		this.notificationEMailNotifier = notificationEMailNotifier;
	}

	public NotificationEMailNotifier getNotificationEMailNotifier() {
		return notificationEMailNotifier;
	}

	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	@SuppressWarnings("unchecked")
	@Autowired
	public void setNotificationDAO(NotificationDAO notificationDAO) {
		this.notificationDAO = notificationDAO;
	}

	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	@Autowired
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	/**
	 * ApplicationContextAware callback; Spring calls it after construction and the context is
	 * stored through setAppCtx.
	 */
	public void setApplicationContext(ApplicationContext ctx) {
		this.setAppCtx(ctx);
	}

	@SuppressWarnings("unused")
	@Override
	public void sendNotification(NotificationRequestBase requestBase) {
		if (requestBase instanceof NotificationRequest) {
			NotificationRequest request = (NotificationRequest) requestBase;
			notificationEMailNotifier.sendNotification(request);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object addNotification(NotificationDTO notificationDTO) {
		if(notificationDTO.getCategory() == null)
			notificationDTO.setCategory(XSBCategory.UNKNOWN.name());
		if(notificationDTO.getType() == null)
			notificationDTO.setType(XSBMessageType.UNKNOWN.name());
		if(notificationDTO.getName() == null)
			notificationDTO.setName(NAME_UNKNOWN);
		if(notificationDTO.getStatus() == null)
			notificationDTO.setStatus(XSBStatus.UNKNOWN.name());
		return notificationDAO.create(notificationDTO);
	}

	@Override
	public void deleteNotification(String id) {
		notificationDAO.deleteNotification(id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public NotificationDTO updateNotification(String id, NotificationDTO update) {
		return notificationDAO.updateNotification(id, update);
	}

	@Override
	@SuppressWarnings("unchecked")
	public NotificationDTO getNotification(String id) {
		return notificationDAO.getNotification(id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public NotificationDTO getNotification(Object id) {
		return notificationDAO.getNotification(id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<NotificationDTO> listNotifications() {
		return notificationDAO.listAll();
	}

	@Override
	public long getTotalCount() {
		long totalCount = 0;
		try {
			totalCount = notificationDAO.getNotificationCount();
		}
		catch(Exception e) {
			logger.error(messageResource.getMessage(LogMessages.SVC_NOTIFICATION_FAILED_TO_GET_TOTAL_NOTIFICATION_COUNT.name(), null, XSBEnv.getLogLocale()), (Object[])e.getStackTrace());
		}
		logger.debug(messageResource.getMessage(LogMessages.SVC_NOTIFICATION_RETURNED_TOTAL_NOTIFICATION_COUNT.name(), new Object[] {totalCount}, XSBEnv.getLogLocale()));
		return totalCount;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<NotificationDTO> searchNotifications(NotificationSearchCriteria searchCriteria) {
		logger.debug(messageResource.getMessage(LogMessages.SVC_NOTIFICATION_RECEIVED_SEARCH_REQUEST.name(), null, getLocaleForLog()));
		if (searchCriteria == null) {
			String message = messageResource.getMessage(LogMessages.SVC_NOTIFICATION_FAILED_DUE_TO_INVALID_SEARCH_CRITERIA.name(), null, getUserLocale());
			logger.info(message);
			throw new XSBException(message);
		}
		return notificationDAO.searchNotifications(searchCriteria);
	}

	@Override
	public List<String> listNotificationSortFields() {
		return notificationDAO.listNotificationSortFields();
	}

	@Override
	public List<String> listNotificationUpdateFields() {
		return notificationDAO.listNotificationUpdateFields();
	}

	@Override
	// get alerts and populate message with log message
	public List<AlertDTO> searchAlerts(AlertSearchCriteria searchCriteria) {
		List<AlertDTO> alerts = notificationDAO.searchAlerts(searchCriteria);

		String langType = LogMessageLangType.EN_US.name();
		if (searchCriteria.getMessageLangType() != null)
			langType = searchCriteria.getMessageLangType().toUpperCase();

		// determine message for specified language, falling back to EN_US
		for (AlertDTO alert : alerts) {
			if (alert.getMessageName() != null) {
				boolean found = false;
				try {
					LogMessageDTO dto = logMessageDAO.readByName(langType, alert.getMessageName());
					// found turns true as soon as readByName returns. An exception later in this
					// block, from a null DTO or a bad pattern, is swallowed and does not trigger
					// the EN_US retry.
					found = true;
					String fmt = dto.getMessage();
					List<Object> params = alert.getMessageParams();

					// The message and the initial message both come from the same pattern, each
					// filled with its own parameter list. For example, pattern "Job {0} failed"
					// with params ["42"] gives "Job 42 failed". Empty or null params keep the raw
					// pattern.
					if (params != null && params.size() > 0) {
						Object[] args = params.toArray(new Object[params.size()]);
						alert.setMessage(formatMessage(fmt, args));
					} else {
						alert.setMessage(fmt);
					}
					params = alert.getInitMessageParams();

					if (params != null && params.size() > 0) {
						Object[] args = params.toArray(new Object[params.size()]);
						alert.setInitialMessage(formatMessage(fmt, args));
					} else {
						alert.setInitialMessage(fmt);
					}
				} catch (Exception exc) {}
				// EN_US fallback; this runs only when the lookup in the requested language threw
				// before returning.
				if (!found) {
					try {
						LogMessageDTO dto = logMessageDAO.readByName(LogMessageLangType.EN_US.name(), alert.getMessageName());
						found = true;
						String fmt = dto.getMessage();
						List<Object> params = alert.getMessageParams();

						if (params != null && params.size() > 0) {
							Object[] args = params.toArray(new Object[params.size()]);
							alert.setMessage(formatMessage(fmt, args));
						} else {
							alert.setMessage(fmt);
						}
						params = alert.getInitMessageParams();

						if (params != null && params.size() > 0) {
							Object[] args = params.toArray(new Object[params.size()]);
							alert.setInitialMessage(formatMessage(fmt, args));
						} else {
							alert.setInitialMessage(fmt);
						}
					} catch (Exception exc) {}
				}
			}
		}
		return alerts;
	}

	@Override
	@SuppressWarnings("unchecked")
	public long getAlertSearchResultsCount(AlertSearchCriteria searchCriteria) {
		return notificationDAO.getAlertSearchResultsCount(searchCriteria);
	}

	@Override
	public NotificationDTO toNotification(AlertDTO alert) {
		NotificationDTO x = new NotificationDTO();
		x.setUUID(alert.getUUID());
		x.setId(alert.getId());
		x.setCategory(alert.getCategory());
		x.setType(alert.getType());
		x.setSubType(alert.getSubType());
		x.setName(alert.getName());
		x.setMessage(alert.getMessage());
		x.setInitialMessage(alert.getInitialMessage());
		x.setMessageName(alert.getMessageName());
		x.setMessageLangType(alert.getMessageLangType());
		x.setMessageParams(alert.getMessageParams());
		x.setInitMessageParams(alert.getInitMessageParams());
		x.setDataSource(alert.getDataSource());
		x.setJobId(alert.getJobId());
		x.setJobsessionId(alert.getJobsessionId());
		x.setStatus(alert.getStatus());
		x.setRetention(alert.getRetention());
		x.setRequests(alert.getRequests());
		x.setNotificationTime(new Date());
		x.setFirst(alert.getFirst());
		x.setLast(alert.getLast());
		x.setCount(alert.getCount());
		x.setLevel(alert.getLevel());
		x.setThreshold(alert.getThreshold());
		x.setThresholdWarning(alert.getThresholdWarning());
		x.setThresholdError(alert.getThresholdError());
		x.setAcknowledged(alert.isAcknowledged());
		x.setTotal(alert.getTotal());
		x.setPage(alert.getPage());
		x.setExpiresAt(alert.getExpiresAt());
		x.setExpired(alert.isExpired());
		x.setUnique(alert.isUnique());
		x.setRequests(alert.getRequests());
		return x;
	}

	@Override
	public AlertDTO toAlert(NotificationDTO notification) {
		AlertDTO x = new AlertDTO();
		x.setUUID(notification.getUUID());
		x.setId(notification.getId());
		x.setCategory(notification.getCategory());
		x.setType(notification.getType());
		x.setSubType(notification.getSubType());
		x.setName(notification.getName());
		x.setMessage(notification.getMessage());
		x.setInitialMessage(notification.getInitialMessage());
		x.setMessageName(notification.getMessageName());
		x.setMessageLangType(notification.getMessageLangType());
		x.setMessageParams(notification.getMessageParams());
		x.setInitMessageParams(notification.getInitMessageParams());
		x.setDataSource(notification.getDataSource());
		x.setJobId(notification.getJobId());
		x.setJobsessionId(notification.getJobsessionId());
		x.setNotificationTime(notification.getNotificationTime());
		x.setStatus(notification.getStatus());
		x.setRetention(notification.getRetention());
		x.setRequests(notification.getRequests());
		x.setFirst(notification.getFirst());
		x.setLast(notification.getLast());
		x.setCount(notification.getCount());
		x.setLevel(notification.getLevel());
		x.setThreshold(notification.getThreshold());
		x.setThresholdWarning(notification.getThresholdWarning());
		x.setThresholdError(notification.getThresholdError());
		x.setAcknowledged(notification.isAcknowledged());
		x.setTotal(notification.getTotal());
		x.setPage(notification.getPage());
		x.setExpiresAt(notification.getExpiresAt());
		x.setExpired(notification.isExpired());
		x.setUnique(notification.isUnique());
		x.setRequests(notification.getRequests());
		return x;
	}

	@Override
	public AlertDTO addAlert(AlertDTO alert) {
		alert.setSubType(XSBSubtype.ALERT.name()); // force sub type to alert
		if (alert.getType() == null)
			alert.setType(XSBMessageType.UNKNOWN.name());
		if (alert.isUnique() == null)
			alert.setUnique(true);
		else
			alert.setUnique(alert.isUnique());

		return notificationDAO.addAlert(alert);
	}

	@Override
	public void deleteAlert(Long id) {
		notificationDAO.deleteAlert(id);
	}
	
	/**
	 * String overload for callers holding a text id; a non-numeric id throws NumberFormatException
	 * before the DAO is reached.
	 */
	public void deleteAlert(String id) {
		notificationDAO.deleteAlert(Long.parseLong(id));
	}

	@Override
	public void deleteAlerts(AlertSearchCriteria searchCriteria) {
		notificationDAO.deleteAlerts(searchCriteria);
	}

	@Override
	@SuppressWarnings("unchecked")
	public AlertDTO updateAlert(String id, AlertDTO update) {
		// The id must parse as a long; otherwise NumberFormatException is thrown and no update is
		// made.
		return  notificationDAO.updateAlert(Long.parseLong(id), update);
	}

	@Override
	public List<AlertDTO> updateAlerts(AlertSearchCriteria searchCriteria, AlertDTO update) {
		return notificationDAO.updateAlerts(searchCriteria, update);
	}

	@Override
	@SuppressWarnings("unchecked")
	public AlertDTO getAlert(String id) {
		// Uses EN_US as the message language.
		return getAlert(id, LogMessageLangType.EN_US.name());
	}

	// get alert and populate message with log message
	@Override
	public AlertDTO getAlert(String id, String langType) {
		AlertDTO alert = notificationDAO.getAlert(id);

		if (alert.getMessageName() != null) {
			try {
				LogMessageDTO dto = logMessageDAO.readByName(langType, alert.getMessageName());
				String fmt = dto.getMessage();
				List<Object> params = alert.getMessageParams();

				if (params != null && params.size() > 0) {
					Object[] args = params.toArray(new Object[params.size()]);
					alert.setMessage(formatMessage(fmt, args));
				} else {
					alert.setMessage(fmt);
				}
				params = alert.getInitMessageParams();

				if (params != null && params.size() > 0) {
					Object[] args = params.toArray(new Object[params.size()]);
					alert.setInitialMessage(formatMessage(fmt, args));
				} else {
					alert.setInitialMessage(fmt);
				}

			} catch (Exception exc) {}

		}
		return alert;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AlertDTO getAlert(Object id) {
		return getAlert(id, LogMessageLangType.EN_US.name());
	}

	// get alert and populate message with log message
	@SuppressWarnings("unchecked")
	@Override
	public AlertDTO getAlert(Object id, String langType) {
		// The result of the generic notification lookup is cast to AlertDTO. Passing through
		// Object lets this compile, but the object returned at runtime must really be an AlertDTO,
		// or a ClassCastException is thrown.
		AlertDTO alert = (AlertDTO) (Object) notificationDAO.getNotification(id);

		if (alert.getMessageName() != null) {
			try {
				LogMessageDTO dto = logMessageDAO.readByName(langType, alert.getMessageName());
				String fmt = dto.getMessage();
				List<Object> params = alert.getMessageParams();

				if (params != null && params.size() > 0) {
					Object[] args = params.toArray(new Object[params.size()]);
					alert.setMessage(formatMessage(fmt, args));
				} else {
					alert.setMessage(fmt);
				}
				params = alert.getInitMessageParams();

				if (params != null && params.size() > 0) {
					Object[] args = params.toArray(new Object[params.size()]);
					alert.setInitialMessage(formatMessage(fmt, args));
				} else {
					alert.setInitialMessage(fmt);
				}
			} catch (Exception exc) {}
		}
		return alert;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AlertDTO> listAlerts() {
		// Uses EN_US as the message language.
		return listAlerts(LogMessageLangType.EN_US.name());
	}

	@Override
	// get alerts and populate message with log message
	public List<AlertDTO> listAlerts(String langType) {
		List<AlertDTO> alerts = notificationDAO.listAlerts();

		for (AlertDTO alert : alerts) {
			if (alert.getMessageName() != null) {
				try {
					LogMessageDTO dto = logMessageDAO.readByName(langType, alert.getMessageName());
					String fmt = dto.getMessage();
					List<Object> params = alert.getMessageParams();

					if (params != null && params.size() > 0) {
						Object[] args = params.toArray(new Object[params.size()]);
						alert.setMessage(formatMessage(fmt, args));
					} else {
						alert.setMessage(fmt);
					}
					params = alert.getInitMessageParams();

					if (params != null && params.size() > 0) {
						Object[] args = params.toArray(new Object[params.size()]);
						alert.setInitialMessage(formatMessage(fmt, args));
					} else {
						alert.setInitialMessage(fmt);
					}

				} catch (Exception exc) {}

			}
		}
		return alerts;
	}

	@Override
	public long getTotalAlertCount() {
		long count = 0;
		try {
			count = notificationDAO.getNotificationSubTypeCount(XSBCategory.ALERT.name());
		} catch (Exception e) {
			logger.error(messageResource.getMessage(LogMessages.SVC_NOTIFICATION_FAILED_TO_GET_TOTAL_NOTIFICATION_CATEGORY_COUNT.name(), null, XSBEnv.getLogLocale()), (Object[]) e.getStackTrace());
		}
		logger.debug(messageResource.getMessage(LogMessages.SVC_NOTIFICATION_RETURNED_TOTAL_NOTIFICATION_CATEGORY_COUNT.name(), new Object[] {count, XSBCategory.ALERT.name()}, XSBEnv.getLogLocale()));
		return count;
	}

	// convert message with parameters in the params list
	private String formatMessage(String msgformat, Object... args) {
		MessageFormat fmt = new MessageFormat(msgformat);
		return fmt.format(args);
	}

	@Override
	// get the default message
	public LogMessageDTO getLogMessage(String messageName) {
		// Passes a null language so the two-argument overload picks EN_US.
		return getLogMessage(null, messageName);
	}

	@Override
	// get language specific message
	public LogMessageDTO getLogMessage(String langType, String messageName) {
		if (messageName == null)
			return null;
		if (langType == null)
			langType = LogMessageLangType.EN_US.name();

		LogMessageDTO dto = null;
		try {
			dto = logMessageDAO.readByName(langType, messageName);
		} catch (Exception exc) {
			return dto;
		}
		return dto;
	}

	@Override
	// get the default message resource string
	public String getLogMessageRes(String messageName) {
		// Passes a null language so the two-argument overload picks EN_US.
		return getLogMessageRes(null, messageName);
	}

	@Override
	// get language specific message resource string
	public String getLogMessageRes(String langType, String messageName) {
		if (messageName == null)
			return null;
		if (langType == null)
			langType = LogMessageLangType.EN_US.name();

		String message = null;
		try {
			LogMessageDTO dto = logMessageDAO.readByName(langType, messageName);
			message = dto.getMessage();
		} catch (Exception exc) {
			return message;
		}
		return message;
	}

	@Override
	public List<String> listAlertSortFields() {
		// Alerts share the notification sort-field list; there is no separate alert list.
		return notificationDAO.listNotificationSortFields();
	}

	@Override
	public List<String> listAlertUpdateFields() {
		// Alerts share the notification update-field list.
		return notificationDAO.listNotificationUpdateFields();
	}

	public ApplicationContext getAppCtx() {
		return appCtx;
	}

	public void setAppCtx(ApplicationContext appCtx) {
		this.appCtx = appCtx;
	}

	@Override
	public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount,
			Long recordCount) {
		// All arguments go to the DAO unchanged; skipCount and recordCount are used as the DAO
		// interprets them.
		return notificationDAO.aggregate(filter, group, op, sort, skipCount, recordCount);
	}

	/**
	 * Builds criteria with log level 0 and a cutoff of now minus the retention days, then removes
	 * matching alerts through deleteAlerts. Any failure, including an unparsable retention value,
	 * is logged. The END debug line is written either way.
	 */
	public void deleteExpiredAlerts() {
		try {
			logger.debug("Start -> deleteExpiredAlerts retention=" + notificationRetention);
			AlertSearchCriteria sc = new AlertSearchCriteria();
			sc.setLogLevel(0);
			Calendar cal = Calendar.getInstance();
			// go back the configured number of retention days
			cal.add(Calendar.DATE, Integer.parseInt(notificationRetention) * -1);
			sc.setNotificationEarlierThan(cal.getTime());
			deleteAlerts(sc);
		} catch (Exception e) {
			logger.error("Error while cleaning up expired alert",e);
		}
		logger.debug("END -> deleteExpiredAlerts");
	}

}
