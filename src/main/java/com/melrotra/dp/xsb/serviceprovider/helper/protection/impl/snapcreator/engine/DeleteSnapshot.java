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
 * &lt;complexType name="deleteSnapshot">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="configName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="controllerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="volumeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="snapshotName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parameters" type="{http://engine.snapcreator.netapp.com/}paramItem" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSnapshot", propOrder = { "profileName", "configName",
		"controllerName", "volumeName", "snapshotName", "parameters" })
public class DeleteSnapshot {

	// propOrder fixes the wire order of these six elements. A field missing from propOrder, or a
	// name listed there with no matching field, makes JAXB context creation fail.
	protected String profileName;
	protected String configName;
	protected String controllerName;
	// volumeName and snapshotName are optional, so null values are omitted from the request.
	protected String volumeName;
	protected String snapshotName;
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
	 * @return the volumeName instance
	 */
	public String getVolumeName() {
		return volumeName;
	}

	/**
	 * @param value the volumeName to set
	 */
	public void setVolumeName(String value) {
		this.volumeName = value;
	}

	/**
	 * @return the snapshotName instance
	 */
	public String getSnapshotName() {
		return snapshotName;
	}

	/**
	 * @param value the snapshotName to set
	 */
	public void setSnapshotName(String value) {
		this.snapshotName = value;
	}

	/**
	 * @return the parameters instance
	 */
	public List<ParamItem> getParameters() {
		// Lazily created and returned live, with no setter. Add parameters through this list, and
		// avoid first access from several threads at once.
		if (parameters == null) {
			parameters = new ArrayList<ParamItem>();
		}
		return this.parameters;
	}

}
