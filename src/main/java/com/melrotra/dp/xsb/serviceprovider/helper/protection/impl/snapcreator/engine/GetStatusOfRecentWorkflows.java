package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getStatusOfRecentWorkflows complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatusOfRecentWorkflows")
public class GetStatusOfRecentWorkflows {

}
