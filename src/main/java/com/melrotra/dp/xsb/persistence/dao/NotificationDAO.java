/*
 * Extends the generic DAO, with Object keys, for NotificationDTO records and manages AlertDTO
 * records through the same interface. It offers counts by category, type, sub-type, source or
 * search criteria, along with single and bulk update and delete, search, sort and update field
 * listings, and an aggregate query over a start and end range.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;

import java.util.List;

public interface NotificationDAO extends GenericDAO<Object, NotificationDTO> {

    long getNotificationCount();

    long getNotificationCategoryCount(String category);

    long getNotificationTypeCount(String type);

    long getNotificationSubTypeCount(String subType);

    long getNotificationSourceCount(String source);

    long getSearchResultsCount(NotificationSearchCriteria searchCriteria);

    long deleteNotifications(NotificationSearchCriteria searchCriteria);

    Object addNotification(NotificationDTO notification);

    NotificationDTO getNotification(String id);

    /**
     * As with the other String overloads here, Java picks the method by the argument's static
     * type, so a String held in an Object variable reaches this Object version.
     */
    NotificationDTO getNotification(Object id);

    List<NotificationDTO> listNotifications();

    void deleteNotification(String id);

    /**
     * A plain int literal such as deleteNotification(5) does not compile, since an int boxes to
     * Integer, which matches neither Long nor String. Write 5L instead; the same holds for the
     * Long overloads of updateNotification, getAlert, updateAlert and deleteAlert.
     */
    void deleteNotification(Long id);

    NotificationDTO updateNotification(String id, NotificationDTO notification);

    NotificationDTO updateNotification(Long id, NotificationDTO notification);

    List<NotificationDTO> updateNotifications(NotificationSearchCriteria searchCriteria, NotificationDTO notification);

    List<NotificationDTO> searchNotifications(NotificationSearchCriteria searchCriteria);

    List<String> listNotificationSortFields();

    List<String> listNotificationUpdateFields();

    /**
     * Because start and end are boxed Long values, a caller can pass null for either.
     */
    AggregationDTO aggregate(String filter, String operator, String field, String groupBy, Long start, Long end);

    AlertDTO addAlert(AlertDTO alert);

    AlertDTO addAlert(AlertDTO alert, boolean validateCalendarNames);

    AlertDTO getAlert(Long id);

    AlertDTO getAlert(String id);

    List<AlertDTO> listAlerts();

    long getAlertSearchResultsCount(AlertSearchCriteria searchCriteria);

    List<AlertDTO> searchAlerts(AlertSearchCriteria searchCriteria);

    AlertDTO updateAlert(Long id, AlertDTO alert);

    AlertDTO updateAlert(String id, AlertDTO alert);

    List<AlertDTO> updateAlerts(AlertSearchCriteria searchCriteria, AlertDTO alert);

    void deleteAlert(Long id);

    void deleteAlert(String id);

    long deleteAlerts(AlertSearchCriteria searchCriteria);
}
