package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * The status an application operation hands to its call back.
 */
public class ApplicationStatus {
}
