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
 * &lt;complexType name="getFiles">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="controllerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFiles", propOrder = { "profileName", "configName",
		"path", "controllerName", "parameters" })
public class GetFiles {

	// These field names must match propOrder exactly. That list, not declaration order, decides
	// the order in which elements are written.
	protected String profileName;
	protected String configName;
	// path and controllerName are optional in the schema. A null value is omitted from the request
	// rather than sent empty.
	protected String path;
	protected String controllerName;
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
	 * @return the path instance
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param value the path to set
	 */
	public void setPath(String value) {
		this.path = value;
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
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Created lazily and returned live, with no setter. Callers add parameters to this list,
		// and the unsynchronized check means it should be filled on one thread.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
