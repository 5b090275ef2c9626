package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * The log backup schedule of a database as its log backup info records it.
 */
public class ScheduleInfo {
}
