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
 * &lt;complexType name="deleteSisClone">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="controllerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="backupPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSisClone", propOrder = { "profileName", "configName",
		"controllerName", "backupPath", "parameters" })
public class DeleteSisClone {

	// Element order comes from propOrder, not from the order of declaration. Keep the two lists in
	// step when adding or renaming fields.
	protected String profileName;
	protected String configName;
	// controllerName and backupPath are optional in the schema. Unset values are omitted from the
	// request rather than sent empty.
	protected String controllerName;
	protected String backupPath;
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
	 * @return the backupPath instance
	 */
	public String getBackupPath() {
		return backupPath;
	}

	/**
	 * @param value the backupPath to set
	 */
	public void setBackupPath(String value) {
		this.backupPath = value;
	}

	/**
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Created on first call and returned live. With no setter, callers fill in parameters by
		// adding to this list. The check-then-create is unsynchronized, so build a request on one
		// thread.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
