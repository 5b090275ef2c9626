package com.melrotra.dp.xsb.reports.common.birt.impl.messages;

/**
 * Keys for log messages of the report engine factory.
 */
public enum LogMessages {
    LOG_CATALOG_DATASOURCE_PROPERTIES, LOG_NONCATALOG_DATASOURCE_PROPERTIES
}
