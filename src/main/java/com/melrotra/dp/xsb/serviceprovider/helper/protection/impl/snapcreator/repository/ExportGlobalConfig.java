package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Is the initial call for exporting a global.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportGlobalConfig")
public class ExportGlobalConfig {
}
