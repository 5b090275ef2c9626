/*
 * Serves event operations by preparing request data and handing it to EventDAO. Searches first
 * copy the caller's criteria and rewrite its match pattern from wildcard syntax to a regex. The
 * copy is then either wrapped in a new prototype EventResultSet taken from the Spring context for
 * paging, or run through the DAO at once, returning a list. Reads convert DAO EventDTOs to
 * EventSearchDTOs field by field, and addEvent fills UNKNOWN defaults before inserting. The
 * session manager and exception translator arrive through the constructor, while the
 * MessageSource, DAO and context arrive by setter after it.
 */
package com.melrotra.dp.xsb.service.event.impl;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBModule;
import com.melrotra.dp.xsb.commons.XSBOperation;
import com.melrotra.dp.xsb.commons.XSBStatus;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dao.EventDAO;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.EventDTO;
import com.melrotra.dp.xsb.persistence.dto.EventSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.EventSearchDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.event.EventResultSet;
import com.melrotra.dp.xsb.service.event.EventService;
import com.melrotra.dp.xsb.service.event.impl.messages.LogMessages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("eventService")
@Scope("prototype")
public class EventServiceImpl extends XSBBaseServiceImpl implements
		EventService, ApplicationContextAware {

	private static final String EVENT_RESULT_BEAN = "eventResultSet";
	private static final Logger logger = LoggerFactory
			.getLogger(EventServiceImpl.class);
	/**
	 * Patterns that, once trimmed, mean match anything; they are cleared rather than converted.
	 */
	private static final String SIGN_STAR = "*";
	private static final String SIGN_STAR_DOT_STAR = "*.*";
	private static final String SIGN_QUESTION = "?";
	private MessageSource messageResource;
	private EventDAO eventDAO;

	private ApplicationContext appCtx;

	@Autowired
	public EventServiceImpl(SessionManager sessionManager,
			ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	public EventServiceImpl(SessionManager sessionManager) {
		initialize(sessionManager);
	}

	/**
	 * Null criteria is rejected with an XSBException localized for the user. The result set starts
	 * without a count, so callers need calculatePages before gotoPage returns pages.
	 */
	@Override
	public EventResultSet executeSearch(EventSearchCriteria searchCriteria) {

		logger.info(messageResource.getMessage(
				LogMessages.SVC_EVENT_RECEIVED_SEARCH_REQUEST.name(), null,
				getLocaleForLog()));

		EventSearchCriteria inputSrchCriteria = null;

		if (searchCriteria == null) {
			String message = messageResource
					.getMessage(
							LogMessages.SVC_EVENT_FAILED_DUE_TO_INVALID_SEARCH_CRITERIA
									.name(), null, getUserLocale());
			logger.info(message);
			throw new XSBException(message);
		} else {
			inputSrchCriteria = getUpdatedEventSearchCriteria(searchCriteria);
		}

		// getBean with arguments picks the constructor that takes (criteria, locale), and the
		// prototype scope gives each search its own page cache.
		return (EventResultSet) appCtx.getBean(EVENT_RESULT_BEAN, new Object[] {
				inputSrchCriteria, getUserLocale() });
	}

	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	@Autowired
	public void setEventDAO(EventDAO eventDAO) {
		this.eventDAO = eventDAO;
	}

	public void setApplicationContext(ApplicationContext ctx) {
		appCtx = ctx;

	}

	/**
	 * Null or empty patterns are left as they are. Trimmed "*", "?" and "*.*" become an empty
	 * pattern; anything else is trimmed and converted, e.g. " a*.log " goes to wildcardToRegex as
	 * "a*.log".
	 */
	private void processWildcardString(EventSearchCriteria criteria) {
		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString) {
			return;
		}

		if (wildcardString.length() == 0) {
			return;
		}

		String wc = wildcardString.trim();

		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION)
				|| wc.equals(SIGN_STAR_DOT_STAR)) {
			criteria.setMatchesPattern("");
		} else {
			criteria.setMatchesPattern(wildcardToRegex(wc));

		}
	}

	/**
	 * The wildcard rewrite is applied to the copy returned by duplicate, not to eventSrch itself.
	 */
	private EventSearchCriteria getUpdatedEventSearchCriteria(
			EventSearchCriteria eventSrch) {

		EventSearchCriteria criteria = null;

		try {
			criteria = eventSrch.duplicate();

		} catch (CloneNotSupportedException e) {

			logger.error(messageResource.getMessage(
					LogMessages.SVC_EVENT_UNKNOWN.name(), null,
					getLocaleForLog()), e.getStackTrace());
		}

		processWildcardString(criteria);
		return criteria;
	}

	public static String wildcardToRegex(String wildcardString) {
		return StringUtils.wildcardToRegex(wildcardString);
	}

	/**
	 * A failed DAO count is logged and reported as 0 instead of being thrown.
	 */
	@Override
	public long getTotalEventCount() {

		long totalCount = 0;

		try {
			totalCount = eventDAO.getTotalEventCount();

		} catch (Exception e) {

			logger.error(
					messageResource.getMessage(
							LogMessages.SVC_EVENT_FAILED_TO_GET_TOTAL_EVENT_COUNT
									.name(), null, XSBEnv.getLogLocale()),
					e.getStackTrace());

		}
		logger.info(messageResource.getMessage(
				LogMessages.SVC_EVENT_RETURNED_TOTAL_EVENT_COUNT.name(),
				new Object[] { totalCount }, XSBEnv.getLogLocale()));
		return totalCount;

	}

	/**
	 * Inserts the DTO as given, without the UNKNOWN defaults that addEvent fills.
	 */
	@Override
	public Object add(EventDTO eventDTO) {
		return this.eventDAO.create(eventDTO);

	}

	@Override
	public void delete(String eventName) {
		this.eventDAO.deleteByName(eventName);

	}

	@Override
	public void deleteById(Long eventId) {
		this.eventDAO.deleteEvent(eventId);

	}

	/**
	 * Copies fields one by one from the stored form to the search form; dto must not be null,
	 * since it is read right away.
	 */
	public EventSearchDTO convertDTO(EventDTO dto) {
		EventSearchDTO x = new EventSearchDTO();

		x.setUUID(dto.getUUID());
		x.setId(dto.getId());
		x.setType(dto.getType());
		x.setName(dto.getName());
		x.setEventTime(dto.getEventTime());

		x.setEventCategory(dto.getEventCategory());
		x.setJobId(dto.getJobId());
		x.setJobsessionTaskId(dto.getJobsessionTaskId());
		x.setPriority(dto.getPriority());
		x.setEventTime(dto.getEventTime());
		x.setOperation(dto.getOperation());
		x.setStatus(dto.getStatus());
		x.setModule(dto.getModule());
		x.setUser(dto.getUser());
		x.setServer(dto.getServer());
		x.setHost(dto.getHost());

		x.setSource(dto.getSource());
		x.setTarget(dto.getTarget());
		x.setInfo(dto.getInfo());
		x.setRc(dto.getRc());

		return x;
	}

	@Override
	public EventSearchDTO get(String eventName) {
		return convertDTO(this.eventDAO.readByName(eventName));

	}

	@Override
	public EventSearchDTO getById(Long eventId) {
		return convertDTO(this.eventDAO.getEvent(eventId));

	}

	@Override
	public List<EventSearchDTO> list() {
		List<EventSearchDTO> eList = new ArrayList<EventSearchDTO>();
		List<EventDTO> dList = this.eventDAO.listAll();

		for (EventDTO dto : dList) {
			eList.add(convertDTO(dto));
		}

		return eList;
	}

	@Override
	public void update(EventDTO eventDTO) {
		this.eventDAO.update(eventDTO);

	}

	@Override
	public List<EventSearchDTO> searchEvents(EventSearchCriteria searchCriteria) {
		logger.info(messageResource.getMessage(
				LogMessages.SVC_EVENT_RECEIVED_SEARCH_REQUEST.name(), null,
				getLocaleForLog()));

		if (searchCriteria == null) {
			String message = messageResource
					.getMessage(
							LogMessages.SVC_EVENT_FAILED_DUE_TO_INVALID_SEARCH_CRITERIA
									.name(), null, getUserLocale());
			logger.info(message);
			throw new XSBException(message);
		} else {
			return this.eventDAO
					.searchEvents(getUpdatedEventSearchCriteria(searchCriteria));
		}
	}

	@Override
	public List<Long> listEventTriggerTime(EventDTO eventDTO, Date start,
			Date end) {
		return null;

	}

	/**
	 * Fills each missing category, type, name, module, operation and status with an UNKNOWN value,
	 * changing the caller's DTO in place, then returns the ID from the DAO insert.
	 */
	@Override
	public Long addEvent(EventDTO eventDTO) {

		// Set default some fields
		if (eventDTO.getCategory() == null)
			eventDTO.setEventCategory(XSBCategory.UNKNOWN);
		if (eventDTO.getType() == null)
			eventDTO.setEventType(XSBMessageType.UNKNOWN);
		if (eventDTO.getName() == null)
			eventDTO.setName("UNKNOWN");
		if (eventDTO.getModule() == null)
			eventDTO.setEventModule(XSBModule.UNKNOWN);
		if (eventDTO.getOperation() == null)
			eventDTO.setEventOperation(XSBOperation.UNKNOWN);
		if (eventDTO.getStatus() == null)
			eventDTO.setEventStatus(XSBStatus.UNKNOWN);

		return this.eventDAO.addEvent(eventDTO);
	}

	@Override
	public EventDTO updateEvent(Long eventId, EventDTO eventDTO) {

		return this.eventDAO.updateEvent(eventId, eventDTO);
	}

	/**
	 * These list methods hand back the DAO's names of categories, types, modules, operations,
	 * statuses and sort or update fields unchanged.
	 */
	@Override
	public List<String> listEventCategories() {
		return this.eventDAO.listEventCategories();
	}

	@Override
	public List<String> listEventTypes() {
		return this.eventDAO.listEventTypes();
	}

	@Override
	public List<String> listEventModules() {
		return this.eventDAO.listEventModules();
	}

	@Override
	public List<String> listEventOperations() {
		return this.eventDAO.listEventOperations();
	}

	@Override
	public List<String> listEventStatuses() {
		return this.eventDAO.listEventStatuses();
	}

	@Override
	public List<String> listEventSortFields() {
		return this.eventDAO.listEventSortFields();
	}

	@Override
	public List<String> listEventUpdateFields() {
		return this.eventDAO.listEventUpdateFields();
	}

	/**
	 * Passes the filter, grouping, operation, sort, skip count and record count to the DAO
	 * unchanged.
	 */
	@Override
	public AggregationDTO aggregate(String filter, String group, String op,
			String sort, Long skipCount, Long recordCount) {
		return this.eventDAO.aggregate(filter, group, op, sort, skipCount, recordCount);
	}

}
