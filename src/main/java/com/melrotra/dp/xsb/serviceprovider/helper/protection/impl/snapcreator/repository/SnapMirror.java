package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for snapMirror complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="snapMirror"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="snapmirrorUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="cascadingUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="useSnapshot" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="wait" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="maxTransfer" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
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
 *         &lt;element name="cascadingVolumes" minOccurs="0"&gt;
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
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "snapMirror", propOrder = {
    "snapmirrorUpdate",
    "cascadingUpdate",
    "useSnapshot",
    "wait",
    "maxTransfer",
    "volumes",
    "cascadingVolumes"
})
public class SnapMirror {

    // All fields are optional and null when absent. The Boolean flags are three-valued, so test
    // them with Boolean.TRUE.equals rather than unboxing. The propOrder above fixes element order
    // and must list every field.
    protected Boolean snapmirrorUpdate;
    protected Boolean cascadingUpdate;
    protected Boolean useSnapshot;
    // wait and maxTransfer are boxed and pass through unchecked. Null omits them, and unboxing a
    // null one throws.
    protected Integer wait;
    protected Integer maxTransfer;
    // volumes and cascadingVolumes hold the same kind of content but write different wrapper
    // elements. Null omits a wrapper, while an empty one writes an empty element.
    protected Volumes volumes;
    protected CascadingVolumes cascadingVolumes;

    /**
     * Gets the value of the snapmirrorUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSnapmirrorUpdate() {
        // Returns null when snapmirrorUpdate was absent, which differs from false.
        return snapmirrorUpdate;
    }

    /**
     * Sets the value of the snapmirrorUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSnapmirrorUpdate(Boolean value) {
        this.snapmirrorUpdate = value;
    }

    /**
     * Gets the value of the cascadingUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCascadingUpdate() {
        // Null when cascadingUpdate was absent; only null tells a missing element apart from an
        // explicit false.
        return cascadingUpdate;
    }

    /**
     * Sets the value of the cascadingUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCascadingUpdate(Boolean value) {
        this.cascadingUpdate = value;
    }

    /**
     * Gets the value of the useSnapshot property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseSnapshot() {
        return useSnapshot;
    }

    /**
     * Sets the value of the useSnapshot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseSnapshot(Boolean value) {
        this.useSnapshot = value;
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
        // Accepts any int or null; null drops the maxTransfer element.
        this.maxTransfer = value;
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
        // May return null; set a new SnapMirror.Volumes before adding entries through getVolume().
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
        // Null removes the volumes wrapper; an empty Volumes keeps an empty one.
        this.volumes = value;
    }

    /**
     * Gets the value of the cascadingVolumes property.
     * 
     * @return
     *     possible object is
     *     {@link CascadingVolumes }
     *     
     */
    public CascadingVolumes getCascadingVolumes() {
        // May return null; set a new CascadingVolumes before adding entries.
        return cascadingVolumes;
    }

    /**
     * Sets the value of the cascadingVolumes property.
     * 
     * @param value
     *     allowed object is
     *     {@link CascadingVolumes }
     *     
     */
    public void setCascadingVolumes(CascadingVolumes value) {
        // Null removes cascadingVolumes; an empty one keeps an empty wrapper.
        this.cascadingVolumes = value;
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
    public static class CascadingVolumes {

        // Holds the volume entries of the cascadingVolumes wrapper. It is a separate class, so it
        // cannot be swapped with Volumes below even though both carry volume elements.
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
            // Created on first access and never null. Changes to the returned list are what gets
            // marshalled.
            if (volume == null) {
                volume = new ArrayList<Volume>();
            }
            return this.volume;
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

        // SnapMirror.Volumes is distinct from Settings.Volumes and SnapVault.Volumes despite the
        // same simple name and content, so code that uses several of them must name the outer
        // class.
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
