package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of strings as the engine service passes it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stringArray")
public class StringArray {
}
