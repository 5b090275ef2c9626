package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for snapVault complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="snapVault"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="snapvaultSnapshot" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="noDelete" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="restoreWait" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="snapvaultUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="wait" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="maxTransfer" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="retentions" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="retention" type="{http://repository.snapcreator.netapp.com/}retention" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="retentionAge" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="volumes" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="qtreeInclude" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="qtreeInclude" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snapVault", propOrder = {
    "snapvaultSnapshot",
    "noDelete",
    "restoreWait",
    "snapvaultUpdate",
    "wait",
    "maxTransfer",
    "retentions",
    "retentionAge",
    "volumes",
    "qtreeInclude"
})
public class SnapVault {

    // All fields are optional and null when absent. The Boolean flags are three-valued, so null is
    // not false; test them with Boolean.TRUE.equals instead of unboxing. The propOrder above fixes
    // element order and must name every field.
    protected Boolean snapvaultSnapshot;
    protected Boolean noDelete;
    protected Boolean restoreWait;
    protected Boolean snapvaultUpdate;
    // wait and maxTransfer are boxed and unchecked. Null omits them, and unboxing a null one
    // throws.
    protected Integer wait;
    protected Integer maxTransfer;
    // Wrapper of Retention entries, each with its own policy, count and age. Null omits the
    // retentions element entirely.
    protected Retentions retentions;
    // A free-form string sent verbatim. Nothing here parses it, and it is separate from the
    // Integer age held in each Retention.
    protected String retentionAge;
    protected Volumes volumes;
    // Wrapper whose inner elements share its name, so the output nests qtreeInclude inside
    // qtreeInclude; each inner item is a Volume.
    protected QtreeInclude qtreeInclude;

    /**
     * Gets the value of the snapvaultSnapshot property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapvaultSnapshot() {
        // Returns null when snapvaultSnapshot was absent.
        return snapvaultSnapshot;
    }

    /**
     * Sets the value of the snapvaultSnapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapvaultSnapshot(Boolean value) {
        this.snapvaultSnapshot = value;
    }

    /**
     * Gets the value of the noDelete property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isNoDelete() {
        // Null means noDelete was not sent, which differs from an explicit false.
        return noDelete;
    }

    /**
     * Sets the value of the noDelete property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setNoDelete(Boolean value) {
        // Passing null drops noDelete from the output rather than sending false.
        this.noDelete = value;
    }

    /**
     * Gets the value of the restoreWait property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRestoreWait() {
        // Null means restoreWait was not sent, which differs from false.
        return restoreWait;
    }

    /**
     * Sets the value of the restoreWait property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRestoreWait(Boolean value) {
        this.restoreWait = value;
    }

    /**
     * Gets the value of the snapvaultUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapvaultUpdate() {
        // Null means snapvaultUpdate was absent, not false.
        return snapvaultUpdate;
    }

    /**
     * Sets the value of the snapvaultUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapvaultUpdate(Boolean value) {
        this.snapvaultUpdate = value;
    }

    /**
     * Gets the value of the wait property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWait() {
        // Null when wait was absent; no unit or range is applied here.
        return wait;
    }

    /**
     * Sets the value of the wait property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWait(Integer value) {
        this.wait = value;
    }

    /**
     * Gets the value of the maxTransfer property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxTransfer() {
        // Null when maxTransfer was absent; unboxing it directly throws.
        return maxTransfer;
    }

    /**
     * Sets the value of the maxTransfer property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxTransfer(Integer value) {
        this.maxTransfer = value;
    }

    /**
     * Gets the value of the retentions property.
     * 
     * @return
     *     possible object is
     *     {@link Retentions }
     *     
     */
    public Retentions getRetentions() {
        // May return null; set a new Retentions before adding entries through getRetention().
        return retentions;
    }

    /**
     * Sets the value of the retentions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Retentions }
     *     
     */
    public void setRetentions(Retentions value) {
        // Null removes the retentions element; an empty Retentions keeps an empty wrapper.
        this.retentions = value;
    }

    /**
     * Gets the value of the retentionAge property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRetentionAge() {
        // Null when retentionAge was absent; an empty string still writes an empty element.
        return retentionAge;
    }

    /**
     * Sets the value of the retentionAge property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRetentionAge(String value) {
        this.retentionAge = value;
    }

    /**
     * Gets the value of the volumes property.
     * 
     * @return
     *     possible object is
     *     {@link Volumes }
     *     
     */
    public Volumes getVolumes() {
        // May return null. This is SnapVault.Volumes, not the Settings or SnapMirror class of the
        // same name.
        return volumes;
    }

    /**
     * Sets the value of the volumes property.
     * 
     * @param value
     *     allowed object is
     *     {@link Volumes }
     *     
     */
    public void setVolumes(Volumes value) {
        this.volumes = value;
    }

    /**
     * Gets the value of the qtreeInclude property.
     * 
     * @return
     *     possible object is
     *     {@link QtreeInclude }
     *     
     */
    public QtreeInclude getQtreeInclude() {
        // May return null; set a new QtreeInclude before adding entries.
        return qtreeInclude;
    }

    /**
     * Sets the value of the qtreeInclude property.
     * 
     * @param value
     *     allowed object is
     *     {@link QtreeInclude }
     *     
     */
    public void setQtreeInclude(QtreeInclude value) {
        // Null removes the qtreeInclude wrapper; an empty one keeps an empty element.
        this.qtreeInclude = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="qtreeInclude" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "qtreeInclude"
    })
    public static class QtreeInclude {

        // Each item is a Volume written as an inner qtreeInclude element; the order of the list is
        // the order written.
        protected List<Volume> qtreeInclude;

        /**
         * Gets the value of the qtreeInclude property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the qtreeInclude property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getQtreeInclude().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Volume }
         * 
         * 
         * @return
         *     The value of the qtreeInclude property.
         */
        public List<Volume> getQtreeInclude() {
            // Created on first access and never null. The returned list is live, so entries added
            // here are marshalled without any setter.
            if (qtreeInclude == null) {
                qtreeInclude = new ArrayList<Volume>();
            }
            return this.qtreeInclude;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="retention" type="{http://repository.snapcreator.netapp.com/}retention" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "retention"
    })
    public static class Retentions {

        // Holds the retention entries. Duplicates and order are kept exactly as added, since
        // nothing here sorts or merges them.
        protected List<Retention> retention;

        /**
         * Gets the value of the retention property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the retention property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRetention().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Retention }
         * 
         * 
         * @return
         *     The value of the retention property.
         */
        public List<Retention> getRetention() {
            // Created on first access and never null; the list is live.
            if (retention == null) {
                retention = new ArrayList<Retention>();
            }
            return this.retention;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="volume" type="{http://repository.snapcreator.netapp.com/}volume" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "volume"
    })
    public static class Volumes {

        // Holds the volume entries of the SnapVault volumes wrapper; it is a separate class from
        // the other nested Volumes types.
        protected List<Volume> volume;

        /**
         * Gets the value of the volume property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the volume property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getVolume().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Volume }
         * 
         * 
         * @return
         *     The value of the volume property.
         */
        public List<Volume> getVolume() {
            // Created on first access and never null; the returned list is live.
            if (volume == null) {
                volume = new ArrayList<Volume>();
            }
            return this.volume;
        }

    }

}
