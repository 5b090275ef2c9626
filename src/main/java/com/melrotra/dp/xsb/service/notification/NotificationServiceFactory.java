/*
 * Binds the generic XSBServiceFactory to NotificationService and adds no members of its own.
 */
package com.melrotra.dp.xsb.service.notification;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

public interface NotificationServiceFactory extends XSBServiceFactory<NotificationService> {

}
