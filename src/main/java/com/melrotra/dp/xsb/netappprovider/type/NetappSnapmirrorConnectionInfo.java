/*
 * Maps one connection record between XML and Java through JAXB: the root element holds a name, a
 * mode, two address pairs and an optional error, each pair and the error being a nested type with
 * its own child elements. Binding goes through the annotated getters, with the matching setters
 * used when reading XML in; the private fields carry no annotations, so XML names come only from
 * the XmlElement values.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "snapmirror-connection-info")
@XmlAccessorType(XmlAccessType.NONE)
public class NetappSnapmirrorConnectionInfo {
    private addressPair addressPair1;
    private addressPair addressPair2;
    private String mode;
    private String name;
    private snapmirrorError snapmirrorError;

    /**
     * Declared static so JAXB can create it without an enclosing instance; its two child elements
     * are read in through the setters below.
     */
    @XmlType(name = "address-pair")
    @XmlAccessorType(XmlAccessType.NONE)
    public static class addressPair {

	    private String sourceAddr;

	    private String destinationAddr;

	    @XmlElement(name = "source-addr")
	    public String getSourceAddr() {
	        return sourceAddr;
	    }
	    public void setSourceAddr(String sourceAddr) {
	        this.sourceAddr = sourceAddr;
	    }

	    @XmlElement(name = "destination-addr")
	    public String getDestinationAddr() {
	        return destinationAddr;
	    }
	    public void setDestinationAddr(String destinationAddr) {
	        this.destinationAddr = destinationAddr;
	    }
    }

    @XmlType(name = "snapmirror-error")
    @XmlAccessorType(XmlAccessType.NONE)
    public static class snapmirrorError {

	    /**
	     * Boxed, so errno stays null when the element is absent rather than reading as 0.
	     */
	    private Integer errno;
	    private String reason;

	    @XmlElement(name = "errno")
	    public Integer getErrno() {
	        return errno;
	    }

	    public void setErrno(Integer errno) {
	        this.errno = errno;
	    }

	    @XmlElement(name = "reason")
	    public String getReason() {
	        return reason;
	    }

	    public void setReason(String reason) {
	        this.reason = reason;
	    }
    }
    
    @XmlElement(name = "address-pair1")
    public addressPair getAddressPair1() {
        return addressPair1;
    }

    public void setAddressPair1(addressPair addressPair1) {
        this.addressPair1 = addressPair1;
    }

    @XmlElement(name = "address-pair2")
    public addressPair getAddressPair2() {
        return addressPair2;
    }

    public void setAddressPair2(addressPair addressPair2) {
        this.addressPair2 = addressPair2;
    }

    @XmlElement(name = "mode")
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "snapmirror-error")
    public snapmirrorError getSnapmirrorError() {
        return snapmirrorError;
    }

    public void setSnapmirrorError(snapmirrorError snapmirrorError) {
        this.snapmirrorError = snapmirrorError;
    }
}
