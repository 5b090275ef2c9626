/*
 * Result payload listing volumes. It adds one repeated volumes element of VolumeModel after
 * whatever Result itself contributes.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeListResultData", propOrder = {
                                                     "volumes"
                                                    })
public class VolumeListResultData
    extends Result {

    // nillable makes a null list entry appear as an xsi:nil element, so it is not dropped from the
    // output.
    @XmlElement(nillable = true)
    protected List<VolumeModel> volumes;

   
    // Never returns null: the list is created on the first call. Because the live field is
    // returned and there is no setter, the list is filled by adding to it.
    public List<VolumeModel> getVolumes() {
        if (volumes == null) {
            volumes = new ArrayList<VolumeModel>();
        }
        return this.volumes;
    }

}
