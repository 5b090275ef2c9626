/*
 * Resource with no members of its own; it carries exactly the fields and links of
 * NotificationDetailResource.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

public class NotificationResource extends NotificationDetailResource {

}
