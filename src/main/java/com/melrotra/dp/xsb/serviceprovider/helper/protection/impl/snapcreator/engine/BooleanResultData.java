package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A yes/no result of an engine operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "booleanResultData")
public class BooleanResultData extends Result {
}
