package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="createPmDatasetResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://engine.snapcreator.netapp.com/}WorkflowStartResultData" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createPmDatasetResponse", propOrder = { "_return" })
public class CreatePmDatasetResponse {

	// The field is named _return because return is a Java keyword. The annotation maps it back to
	// the return element, and propOrder must use the field name, not the element name.
	@XmlElement(name = "return")
	protected WorkflowStartResultData _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link WorkflowStartResultData }
	 * 
	 */
	public WorkflowStartResultData getReturn() {
		// Null when the response omits the optional return element.
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value allowed object is {@link WorkflowStartResultData }
	 * 
	 */
	public void setReturn(WorkflowStartResultData value) {
		this._return = value;
	}

}
