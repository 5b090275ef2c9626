package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SISCloneResultData complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SISCloneResultData">
 *   &lt;complexContent>
 *     &lt;extension base="{http://core.api.framework.snapcreator.netapp.org/}result">
 *       &lt;sequence>
 *         &lt;element name="sisCloneList" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="backup" type="{http://core.api.framework.snapcreator.netapp.org/}sisCloneModel" maxOccurs="unbounded"/>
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
@XmlType(name = "SISCloneResultData", propOrder = {
	"sisCloneList"
})
public class SISCloneResultData
    extends Result {

    // Holds the sisCloneList wrapper element. It is null when that element is absent, so check it
    // before calling getBackup. The base Result elements are written ahead of it.
    protected SisCloneList sisCloneList;

    /**
     * Gets the value of the sisCloneList property.
     *
     * @return
     *     possible object is
     *     {@link SisCloneList }
     *
     */
    public SisCloneList getSisCloneList() {
        return sisCloneList;
    }

    /**
     * Sets the value of the sisCloneList property.
     *
     * @param value
     *     allowed object is
     *     {@link SisCloneList }
     *
     */
    public void setSisCloneList(SisCloneList value) {
        this.sisCloneList = value;
    }

    /**
     * Java class for the anonymous complex type holding the list of
     * {@link SisCloneModel } backups.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "backup"
    })
    public static class SisCloneList {

        // The type name is empty because the schema declares this type inline under sisCloneList.
        // It is reached only through that element and holds its repeated backup children.
        protected List<SisCloneModel> backup;

        /**
         * Gets the value of the backup property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object.
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SisCloneModel }
         *
         *
         */
        public List<SisCloneModel> getBackup() {
            // Created on first call so the caller never gets null. The schema requires at least
            // one backup, but without schema validation an empty wrapper still unmarshals, which
            // gives an empty list here.
            if (backup == null) {
                backup = new ArrayList<SisCloneModel>();
            }
            return this.backup;
        }

    }
}
