package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**************************************************************************
 * Java class for the following complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="createPmDataset">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createPmDataset", propOrder = { "profileName", "configName", "parameters" })
public class CreatePmDataset {

	// propOrder names these fields and fixes the element order on the wire. If a field is renamed
	// without updating propOrder, creating the JAXB context fails.
	protected String profileName;
	// Both names are optional in the schema. A null value is left out of the request rather than
	// sent as an empty element.
	protected String configName;
	protected List<ParamItem> parameters;

	/**
	 * @return the profileName instance
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * @param value the profileName to set
	 */
	public void setProfileName(String value) {
		this.profileName = value;
	}

	/**
	 * @return the configName instance
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * @param value the configName to set
	 */
	public void setConfigName(String value) {
		this.configName = value;
	}

	/**
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Created on first call and returned live with no setter, so parameters are added through
		// this list. An empty list produces no parameters elements.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
