package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The files an engine operation lists.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileListResultData")
public class FileListResultData extends Result {
}
