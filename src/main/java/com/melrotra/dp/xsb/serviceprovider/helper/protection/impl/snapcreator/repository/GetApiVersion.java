package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Retrieve the Snap Creator API version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getApiVersion")
public class GetApiVersion {
}
