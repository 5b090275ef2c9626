/*
 * Aggregate resource for notifications that adds nothing to BaseAggregateResourceSupport.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateResourceSupport;

public class NotificationsAggregateResource extends BaseAggregateResourceSupport {

}
