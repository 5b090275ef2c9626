package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One agent's answer to a ping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentPingModelData")
public class AgentPingModelData {
}
