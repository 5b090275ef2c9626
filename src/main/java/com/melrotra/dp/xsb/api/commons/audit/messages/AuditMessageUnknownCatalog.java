/*
 * Adds no overrides, so every lookup yields the UNKNOWN message.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

public class AuditMessageUnknownCatalog extends AbstractAuditMessageCatalog {

}
