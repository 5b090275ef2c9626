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
 * &lt;complexType name="getSisClones">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="policyName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSisClones", propOrder = { "profileName", "configName",
		"policyName", "parameters" })
public class GetSisClones {

	// propOrder fixes the order of these elements on the wire. Renaming a field without updating
	// propOrder fails JAXB context creation.
	protected String profileName;
	protected String configName;
	// policyName is optional, like the other names, so a null value is omitted from the request.
	protected String policyName;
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
	 * @return the policyName instance
	 */
	public String getPolicyName() {
		return policyName;
	}

	/**
	 * @param value the policyName to set
	 */
	public void setPolicyName(String value) {
		this.policyName = value;
	}

	/**
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Lazily created and returned live, so parameters are added through this list. No setter
		// exists, and concurrent first calls may create separate lists.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
