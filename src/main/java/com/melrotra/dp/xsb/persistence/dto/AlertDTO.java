package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBMessageType;
import com.melrotra.dp.xsb.commons.XSBStatus;

import java.util.Date;

/**
 * Alert flavour of NotificationDTO: category is always ALERT and the message language EN_US, and
 * both constructors start the id at 0.
 */
public class AlertDTO extends NotificationDTO{
	
	public static final String LANG_TYPE_EN_US = "EN_US";
	public static final String ALERT_NAME_UNKNOWN = "UNKNOWN";
	
	/**
	 * Constructor setting default Alert enum values
	 */
	public AlertDTO() {
		super();
		
		// type and status start as UNKNOWN and the name as "UNKNOWN"; no message text is set here.
		super.setCategory(XSBCategory.ALERT.name());
		super.setType(XSBMessageType.UNKNOWN.name());
		super.setStatus(XSBStatus.UNKNOWN.name());
		super.setName(ALERT_NAME_UNKNOWN);
		super.setMessageLangType(LANG_TYPE_EN_US);
		super.setId((long) 0);
	}
	
	/**
	 * Constructor setting alertType, alertName and messageText and setting default values for to other alert enums
	 * @param alertType
	 * @param alertName
	 * @param messageText
	 */
	public AlertDTO(String alertType, String alertName, String messageText) {
		
		// Only status falls back to UNKNOWN here; type and name are taken from the caller as
		// given.
		super.setCategory(XSBCategory.ALERT.name());
		super.setType(alertType);
		super.setStatus(XSBStatus.UNKNOWN.name());
		super.setName(alertName);
		super.setMessage(messageText);
		super.setMessageLangType(LANG_TYPE_EN_US);
		super.setId((long) 0);
	}
	
	/**
	 * Setter function
	 * Accepts alertTime and stores it as the NotificationDTO notification time
	 * @param alertTime
	 */
	public void setAlertTime(final Date alertTime) {
		// Alert time and notification time are one stored value, so either setter overwrites the
		// other.
		super.setNotificationTime(alertTime);
	}
	
	/**
	 * Getter function
	 * Returns the NotificationDTO notification time as the alert time
	 * @return NotificationTime value
	 */
	public Date getAlertTime()
	{
		return super.getNotificationTime();
	}
}
