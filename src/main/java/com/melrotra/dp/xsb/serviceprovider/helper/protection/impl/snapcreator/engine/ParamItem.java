package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One parameter handed to an engine operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramItem")
public class ParamItem {
}
