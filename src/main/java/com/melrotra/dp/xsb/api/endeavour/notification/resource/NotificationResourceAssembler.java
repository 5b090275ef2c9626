/*
 * Assembler that declares nothing and inherits every conversion from
 * NotificationDetailResourceAssembler unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.resource;

public class NotificationResourceAssembler  extends
NotificationDetailResourceAssembler{

}
