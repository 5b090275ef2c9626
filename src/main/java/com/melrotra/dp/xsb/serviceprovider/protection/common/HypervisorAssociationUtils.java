/*
 * Empty Spring component with no fields or methods; it only registers a bean.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import org.springframework.stereotype.Component;

@Component
public class HypervisorAssociationUtils {

}
