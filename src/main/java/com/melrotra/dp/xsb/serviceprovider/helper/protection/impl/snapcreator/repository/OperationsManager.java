package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The operations manager settings of a configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operationsManager")
public class OperationsManager {
}
