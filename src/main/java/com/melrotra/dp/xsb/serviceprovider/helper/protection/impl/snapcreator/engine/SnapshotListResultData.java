package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SnapshotListResultData complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SnapshotListResultData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://core.api.framework.snapcreator.netapp.org/}result">
 *       &lt;sequence>
 *         &lt;element name="snapshots">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="snap" type="{http://core.api.framework.snapcreator.netapp.org/}snapshotModel" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SnapshotListResultData", propOrder = {
	"snapshots"
})
public class SnapshotListResultData
    extends Result {

    // The schema gives snapshots no minOccurs, so it is required, but unmarshalling without a
    // schema set does not enforce that. This field is null when the element is missing, so callers
    // must check it before calling getSnap.
    protected Snapshots snapshots;

    /**
     * Gets the value of the snapshots property.
     *
     * @return
     *     possible object is
     *     {@link Snapshots }
     *
     */
    public Snapshots getSnapshots() {
        return snapshots;
    }

    /**
     * Sets the value of the snapshots property.
     *
     * @param value
     *     allowed object is
     *     {@link Snapshots }
     *
     */
    public void setSnapshots(Snapshots value) {
        this.snapshots = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="snap" type="{http://core.api.framework.snapcreator.netapp.org/}snapshotModel" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "snap"
    })
    public static class Snapshots {

        // The type name is empty because the schema declares this type inline inside snapshots. It
        // only wraps the repeated snap elements.
        protected List<SnapshotModel> snap;

        /**
         * Gets the value of the snap property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the snap property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <p>
         * getSnap().add(newItem);
         * </p>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SnapshotModel }
         *
         *
         */
        public List<SnapshotModel> getSnap() {
            // Created on first call so the getter never returns null. The schema asks for at least
            // one snap, but an empty snapshots element still yields an empty list here.
            if (snap == null) {
                snap = new ArrayList<SnapshotModel>();
            }
            return this.snap;
        }

    }

}
