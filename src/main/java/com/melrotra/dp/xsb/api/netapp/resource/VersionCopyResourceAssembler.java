/*
 * Turns a VersionCopy into a VersionCopyResource, either from a supplied object or by fetching it
 * by copy id through the provider catalog. Both paths share buildResource. It copies the domain
 * fields, sets the netapp id and id, derives the name and copy time, and attaches links built from
 * the netapp, version and copy ids.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionCopyResourceAssembler {

    /**
     * Injection is optional, so this field may be null; the fetching overload needs it to be
     * present.
     */
    @Autowired(required = false)
    private NetappProviderCatalog netappProviderCatalog;

    public VersionCopyResource toResource(VersionCopy versionCopy, String netappId,
            String versionId, BaseQueryOptions queryOptions) {
        return buildResource(versionCopy, netappId, versionId, queryOptions);
    }

    public VersionCopyResource toResource(NetappProvCtx ctx, String netappId, String versionId,
            String copyId, BaseQueryOptions queryOptions) {
        VersionCopy copy = netappProviderCatalog.getVersionCopy(ctx, copyId);
        return buildResource(copy, netappId, versionId, queryOptions);
    }

    private VersionCopyResource buildResource(VersionCopy versionCopy, String netappId,
            String versionId, BaseQueryOptions queryOptions) {
        VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy,
                VersionCopyResource.class);
        resource.setNetappId(netappId);
        resource.setId(versionCopy.getId());
        // With protection info, the name becomes policy name + "." + copy time, so policy "daily"
        // and time "T1" give "daily.T1". Without it, the copy's own name is used and copy time is
        // not set here.
        if (versionCopy.getProtectionInfo() != null) {
            resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
            resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "."
                + versionCopy.getProtectionInfo().getCopyTime());
        } else {
            resource.setName(versionCopy.getName());
        }
        // The links use the id just copied from versionCopy.
        String id = resource.getId();
        VersionCopyResourceLinks links = new VersionCopyResourceLinks(netappId, queryOptions);
        links.buildLinks(netappId, versionId, id, queryOptions);
        resource.setLinks(links);
        return resource;
    }

}
