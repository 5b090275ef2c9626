package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains the filers which are relevant for the configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "controllerMap", propOrder = { "entries" })
public class ControllerMap {

	// With nillable, a null item in the list is written as an element marked xsi:nil instead of
	// being dropped, so readers must allow null items.
	@XmlElement(nillable = true)
	protected List<ControllerEntry> entries;

	/**
	 * Gets the value of the entries property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the entries property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getEntries().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ControllerEntry }
	 * 
	 * 
	 */
	public List<ControllerEntry> getEntries() {
		// Created on first access, so callers never see null, though the field itself stays null
		// until then.
		if (entries == null) {
			entries = new ArrayList<ControllerEntry>();
		}
		return this.entries;
	}

}
