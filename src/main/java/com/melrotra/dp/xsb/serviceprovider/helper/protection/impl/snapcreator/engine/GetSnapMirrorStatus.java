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
 * &lt;complexType name="getSnapMirrorStatus">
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
@XmlType(name = "getSnapMirrorStatus", propOrder = { "profileName",
		"configName", "parameters" })
public class GetSnapMirrorStatus {

	// Element order on the wire follows propOrder. Any field added here must also be listed there,
	// or JAXB context creation fails.
	protected String profileName;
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
		// Created on first call and returned live. Callers add parameters directly since there is
		// no setter.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
