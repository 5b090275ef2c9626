package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SnapMirrorStatusListResultData complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SnapMirrorStatusListResultData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://core.api.framework.snapcreator.netapp.org/}result">
 *       &lt;sequence>
 *         &lt;element name="status" type="{http://core.api.framework.snapcreator.netapp.org/}SnapMirrorModel" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SnapMirrorStatusListResultData", propOrder = {
	"status"
})
public class SnapMirrorStatusListResultData
    extends Result {

    // The list field is named status, so each SnapMirrorModel is written as a status element. This
    // shares its name with the string status inside each model. nillable means an entry can be
    // null for an xsi:nil element, so loops must allow for null items.
    @XmlElement(nillable = true)
    protected List<SnapMirrorModel> status;

    /**
     * Gets the value of the status property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the status property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <p>
     *    getStatus().add(newItem);
     * </p>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SnapMirrorModel }
     *
     *
     */
    public List<SnapMirrorModel> getStatus() {
        // Never returns null. With no status elements the list is empty.
        if (status == null) {
            status = new ArrayList<SnapMirrorModel>();
        }
        return this.status;
    }

}
