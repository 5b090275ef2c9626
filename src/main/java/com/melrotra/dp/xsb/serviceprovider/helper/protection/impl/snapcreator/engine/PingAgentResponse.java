package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for pingAgentResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pingAgentResponse", propOrder = {
    "_return"
})
public class PingAgentResponse {

    // Because return is reserved in Java, the field is _return and is mapped to the element
    // return.
    @XmlElement(name = "return")
    protected AgentPingResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is
     * {@link AgentPingResultData }
     */
    public AgentPingResultData getReturn() {
        // Null when the reply had no return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is
     *              {@link AgentPingResultData }
     */
    public void setReturn( AgentPingResultData value ) {
        this._return = value;
    }

}
