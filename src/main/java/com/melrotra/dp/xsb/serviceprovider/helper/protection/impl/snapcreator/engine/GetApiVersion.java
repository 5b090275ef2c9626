package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="getApiVersion">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getApiVersion")
public class GetApiVersion {

}
