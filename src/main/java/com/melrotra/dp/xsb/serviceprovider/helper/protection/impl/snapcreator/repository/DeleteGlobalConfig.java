package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Is the initial call for deleting a global config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteGlobalConfig")
public class DeleteGlobalConfig {
}
