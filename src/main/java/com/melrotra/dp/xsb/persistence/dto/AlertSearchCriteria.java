package com.melrotra.dp.xsb.persistence.dto;

/**
 * AlertSearchCriteria class extending NotificationSearchCriteria.
 * Inherits all variables and functions from its parent class and used to store AlertSearchCriteria
 */
public class AlertSearchCriteria extends NotificationSearchCriteria{

}
