package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The API version the repository service reports.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "apiVersionResultData")
public class ApiVersionResultData extends Result {
}
