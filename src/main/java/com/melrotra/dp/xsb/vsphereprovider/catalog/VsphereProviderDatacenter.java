package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * vSphere DC MO to Java DC
 */
public class VsphereProviderDatacenter {

    @Autowired
    private VsphereCatalogRestClient catalogRestClient;

    /**
     * The full catalog property map is attached unchanged, beside the mapped fields.
     */
    private VsphereDatacenter buildVsphereDatacenter(Map<String, Object> catObjProperties) {
        VsphereDatacenter vsphereDatacenter = ResourceUtility.buildResourceFromDomainObject(catObjProperties,
                VsphereDatacenter.class);
        // id is separated from properties, we have to assign it explicitly
        vsphereDatacenter.setId((String) catObjProperties.get("pk"));
        vsphereDatacenter.setProperties(catObjProperties);
        return vsphereDatacenter;
    }

    /**
     * @param vClient
     *            VsphereClient
     * @return List of VsphereDatacenter
     * 
     */
    public List<VsphereDatacenter> getDatacenters(VsphereClient vClient) {
        List<VsphereDatacenter> vsphereDatacenters = new ArrayList<VsphereDatacenter>();
        List<ObjectWithLink> objs =  catalogRestClient.getObjectsSelf(vClient, "datacenter");
        String systemId = vClient.getSystemId();
        //we only need to return datacenters of its owned enviroment, and discard datacenters copied from other vSphere sites.
        for (ObjectWithLink obj : objs) {
            // systemId must be non-null. Objects whose providerUniqueId is missing or different
            // are skipped.
            if (!systemId.equals(obj.getProperties().get("providerUniqueId"))) {
                continue;
            }
            vsphereDatacenters.add(buildVsphereDatacenter(obj.getProperties()));
        }
        return vsphereDatacenters;
    }

    /**
     * Unlike getDatacenters, there is no ownership check, so any datacenter the catalog returns is
     * built.
     */
    public VsphereDatacenter getDatacenterById(VsphereClient vClient, String datacenterId) {
        ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "datacenter", datacenterId);
        return buildVsphereDatacenter(catObj.getProperties());
    }
}
