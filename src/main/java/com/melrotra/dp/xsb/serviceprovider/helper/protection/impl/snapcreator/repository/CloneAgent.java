/*
 * Concrete AgentImpl with no fields of its own, giving the inherited connection settings the XML
 * type name cloneAgent.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cloneAgent")
public class CloneAgent extends AgentImpl {
}
