package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for pingAgent complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pingAgent", propOrder = {
    "hostName",
    "port"
})
public class PingAgent {

    // Bound by field access and written in propOrder order, hostName then port.
    protected String hostName;
    // The port travels as text, not a number. Nothing here checks that it is numeric or in range.
    protected String port;

    /**
     * Gets the value of the hostName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Sets the value of the hostName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHostName( String value ) {
        this.hostName = value;
    }

    /**
     * Gets the value of the port property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPort( String value ) {
        this.port = value;
    }

}
