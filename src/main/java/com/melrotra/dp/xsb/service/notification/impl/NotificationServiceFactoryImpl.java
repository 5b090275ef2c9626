/*
 * A Spring component that passes the bean id "notificationService" to the generic service factory
 * it extends. It also runs a scheduled job that gets a service from that factory and calls
 * deleteExpiredAlerts on it.
 */
package com.melrotra.dp.xsb.service.notification.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * The cast in deleteExpiredAlerts throws ClassCastException if getService returns anything other
 * than NotificationServiceImpl.
 */
@Component
public class NotificationServiceFactoryImpl extends XSBServiceFactoryImpl<NotificationService> implements NotificationServiceFactory
{
    private final static String NOTIFICATION_SERVICE_BEANID = "notificationService";
    
    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl#getBeanID()
     */
    @Override
    public String getBeanID()
    {
        // 86,400,000 ms in the schedule above is 24 hours, and the first run comes one second
        // after startup.
        return NOTIFICATION_SERVICE_BEANID;
    }

    /** Runs the expired-alert cleanup once a day, on one service, not on every service handed out. */
    @Scheduled(initialDelay = 1000, fixedRate = 86400000)
    public void deleteExpiredAlerts() {
        ((NotificationServiceImpl) getService()).deleteExpiredAlerts();
    }

}
