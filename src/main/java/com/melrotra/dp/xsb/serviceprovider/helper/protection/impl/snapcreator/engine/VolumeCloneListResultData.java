/*
 * Result payload listing volume clones. It inherits the fields of Result and appends one repeated
 * volumeClones element. JAXB orders the subclass element after the inherited ones.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VolumeCloneListResultData", propOrder = {
                                                          "volumeClones"
                                                         })
public class VolumeCloneListResultData
    extends Result {

    // With nillable set, a null entry in the list is written as an element marked xsi:nil instead
    // of being skipped. This keeps positions in the list intact.
    @XmlElement(nillable = true)
    protected List<VolumeCloneModel> volumeClones;

   
    // Lazily creates the list, so callers never see null. The returned list is the field itself,
    // and there is no setter for it.
    public List<VolumeCloneModel> getVolumeClones() {
        if (volumeClones == null) {
            volumeClones = new ArrayList<VolumeCloneModel>();
        }
        return this.volumeClones;
    }

}
