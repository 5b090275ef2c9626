/*
 * Declares the service contract for notifications and their alerts: create, read, update, delete,
 * search, counts and the sortable or updatable field names for each. It also covers aggregation,
 * conversion between notification and alert DTOs, and log message lookup.
 */
package com.melrotra.dp.xsb.service.notification;

import com.melrotra.dp.xsb.commons.NotificationRequestBase;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

import javax.validation.Valid;

public interface NotificationService extends XSBBaseService {

	void sendNotification(NotificationRequestBase request);

	Object addNotification(@Valid NotificationDTO notificationDTO);

	void deleteNotification(String id);

	NotificationDTO updateNotification(String id, @Valid NotificationDTO notificationDTO);

	NotificationDTO getNotification(String id);

	/**
	 * Overloads are chosen by the argument's compile-time type, so a String argument binds to
	 * getNotification(String); cast to Object to reach this one.
	 */
	NotificationDTO getNotification(Object id);

	List<NotificationDTO> listNotifications();

	long getTotalCount();

	List<NotificationDTO> searchNotifications(NotificationSearchCriteria criteria);

	List<String> listNotificationSortFields();

	List<String> listNotificationUpdateFields();

	AlertDTO addAlert(@Valid AlertDTO urlAlertDTO);

	void deleteAlert(Long id);

	/**
	 * A String argument selects this overload, which takes a notification id; a Long argument
	 * selects deleteAlert(Long).
	 */
	void deleteAlert(String notificationId);

	void deleteAlerts(AlertSearchCriteria urlAlertSearchCriteria);

	AlertDTO updateAlert(String id, @Valid AlertDTO urlAlertDTO);

	List<AlertDTO> updateAlerts(AlertSearchCriteria urlAlertSearchCriteria, @Valid AlertDTO urlAlertDTO);

	AlertDTO getAlert(String notificationId);

	AlertDTO getAlert(String notificationId, String url);

	/**
	 * A String argument binds to getAlert(String notificationId) instead, so reaching this
	 * overload with a string needs a cast to Object.
	 */
	AlertDTO getAlert(Object id);

	AlertDTO getAlert(Object id, String showWarnings);

	List<AlertDTO> listAlerts();

	List<AlertDTO> listAlerts(String notificationId);

	long getTotalAlertCount();

	List<AlertDTO> searchAlerts(AlertSearchCriteria criteria);

	long getAlertSearchResultsCount(AlertSearchCriteria criteria);

	List<String> listAlertSortFields();

	List<String> listAlertUpdateFields();
	
	/**
	 * The date bounds are boxed Long, so callers may pass null for either one.
	 */
	AggregationDTO aggregate(String type, String field, String groupByTimeInterval, String text, Long startDate, Long endDate);

	NotificationDTO toNotification(AlertDTO alert);

	/**
	 * Pairs with toNotification to convert in the opposite direction.
	 */
	AlertDTO toAlert(NotificationDTO notification);

	LogMessageDTO getLogMessage(String messageName);

	LogMessageDTO getLogMessage(String langType, String messageName);

	/**
	 * Returns a String, where getLogMessage returns the whole LogMessageDTO.
	 */
	String getLogMessageRes(String messageName);

	String getLogMessageRes(String langType, String messageName);
}
