package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The credentials of a credential entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "credentials")
public class Credentials {
}
