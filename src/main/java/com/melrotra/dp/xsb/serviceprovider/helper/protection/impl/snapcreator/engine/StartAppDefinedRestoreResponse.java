package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for startAppDefinedRestoreResponse complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="startAppDefinedRestoreResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://core.api.framework.snapcreator.netapp.org/}workflowStartResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startAppDefinedRestoreResponse", propOrder = {
	"_return"
})
public class StartAppDefinedRestoreResponse {

    // "return" is a Java keyword, so the field is named _return and this annotation maps it back
    // to the element name "return". Without it the element would be read and written as "_return".
    // propOrder names the field, not the element.
    @XmlElement(name = "return")
    protected WorkflowStartResultData _return;

    /**
     * Gets the value of the return property.
     *
     * @return
     *     possible object is
     *     {@link WorkflowStartResultData }
     *
     */
    public WorkflowStartResultData getReturn() {
        // Null when the response had no return element, which the schema allows, so check before
        // use.
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value
     *     allowed object is
     *     {@link WorkflowStartResultData }
     *
     */
    public void setReturn(WorkflowStartResultData value) {
        this._return = value;
    }

}
