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
 * &lt;complexType name="deleteVolumeClone">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="controllerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="cloneName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteVolumeClone", propOrder = { "profileName", "configName",
		"controllerName", "cloneName", "parameters" })
public class DeleteVolumeClone {

	// Wire order follows propOrder. Adding a field here without listing it there makes JAXB
	// context creation fail.
	protected String profileName;
	protected String configName;
	protected String controllerName;
	// cloneName and controllerName are optional in the schema. A null value is omitted, not sent
	// as an empty string.
	protected String cloneName;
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
	 * @return the controllerName instance
	 */
	public String getControllerName() {
		return controllerName;
	}

	/**
	 * @param value the controllerName to set
	 */
	public void setControllerName(String value) {
		this.controllerName = value;
	}

	/**
	 * @return the cloneName instance
	 */
	public String getCloneName() {
		return cloneName;
	}

	/**
	 * @param value the cloneName to set
	 */
	public void setCloneName(String value) {
		this.cloneName = value;
	}

	/**
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Created on first access and returned live. Callers add parameters to it because no
		// setter exists, and the unsynchronized check means it should be built on one thread.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
