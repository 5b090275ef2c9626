/*
 * Turns a provider datastore into a DatastoreDetailResource. Three toResource overloads obtain the
 * datastore in different ways: it is passed in, looked up by id, or looked up by name. All three
 * funnel into buildDatastoreResource, which copies domain fields and then adds the URL, derived
 * access mode, vSphere id, a metadata path, an RBAC path and datastore links. generateAccessMode
 * is public so that DatastoreResourceAssembler derives access mode the same way.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreHostMountInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DatastoreDetailResourceAssembler {

    private static final Logger    logger = LoggerFactory.getLogger(DatastoreDetailResourceAssembler.class);

    private static final String    READ_WRITE = "readWrite";
    private static final String    READ_ONLY = "readOnly";

    /**
     * This is field-injected, so it is only populated when the assembler is a Spring-managed bean.
     * It is read when the copied resource lacks an RBAC path.
     */
    @Autowired
    private VsphereRbac            rbac;

    public DatastoreDetailResource toResource(VsphereClient vClient,
                                              VsphereDatastore vsphereDatastore,
                                              String vsphereId,
                                              BaseQueryOptions queryOptions)
    {

        DatastoreDetailResource resource = buildDatastoreResource(vsphereDatastore,
                                                                  vsphereDatastore.getId(),
                                                                  vsphereId,
                                                                  vsphereDatastore.getDatacenterId(),
                                                                  queryOptions,
                                                                  vClient);

        return resource;

    }

    /**
     * Fetches the datastore by id through the client's provider and takes the datacenter id from
     * the fetched object rather than from the caller.
     */
    public DatastoreDetailResource toResource(VsphereClient vClient,
                                              String dsId,
                                              String vsphereId,
                                              BaseQueryOptions queryOptions)
    {
        VsphereDatastore ds = vClient.getVsphereProvider().getDatastoreById(vClient, dsId);
        String datacenterId = ds.getDatacenterId();
        return buildDatastoreResource(ds, dsId, vsphereId, datacenterId, queryOptions, vClient);
    }

    public DatastoreDetailResource toResource(VsphereClient vClient,
                                              String dsId,
                                              String vsphereId,
                                              String datacenterId)
    {
        // Here dsId is used as a datastore name for the provider lookup. Query options are null,
        // so the links carry no request parameters.
        String datastoreName = dsId;
        VsphereDatastore ds = vClient.getVsphereProvider().getDatastore(vClient, datastoreName);
        return buildDatastoreResource(ds, dsId, vsphereId, datacenterId, null, vClient);
    }

    /**
     * The dsId argument is not read. The links use the id copied onto the resource from the domain
     * object.
     */
    public DatastoreDetailResource buildDatastoreResource(VsphereDatastore ds,
                                                          String dsId,
                                                          String vsphereId,
                                                          String datacenterId,
                                                          BaseQueryOptions queryOptions,
                                                          VsphereClient vClient)
    {

        DatastoreDetailResource resource = ResourceUtility.buildResourceFromDomainObject(ds,
                                                                                         DatastoreDetailResource.class);
        resource.setDatastoreUrl(ds.getUrl());

        //Set the access mode
        resource.setAccessMode(generateAccessMode(ds));

        resource.setVsphereId(vsphereId);

        Map<String, Object> metadata = new HashMap<String, Object>();
        // For example, vsphereId "v1" and path-to-root "dc1/ds1/" give "vsphere:v1/dc1/ds1/". The
        // regex below strips one trailing slash and stores "vsphere:v1/dc1/ds1", while the log
        // line prints the unstripped value.
        String metadataPath = "vsphere:" + vsphereId + "/" + ds.getPathToRoot();
        metadata.put("path", metadataPath.replaceAll("/$", ""));
        resource.setMetadata(metadata);

        //Rbac fields
        logger.info("DatastoreDetailResourceAssembler metadataPath " + metadataPath);
        // An RBAC path already copied from the domain object is kept. A path is only computed when
        // it is null or empty.
        if (resource.getRbacPath() == null || resource.getRbacPath().isEmpty()) {
            resource.setRbacPath(rbac.toRbacPath(ds, vsphereId));
        }

        DatastoreResourceLinks links = new DatastoreResourceLinks(vsphereId, queryOptions);

        // Links are built from the copied resource's id and destination datastore id. A null
        // destination id leaves the destDatastore link null.
        links.buildLinks(vsphereId, datacenterId, resource.getId(), resource.getDestDatastoreId(), queryOptions);
        resource.setLinks(links);

        return resource;
    }

    /**
     * Returns "readWrite" if at least one host mount is both accessible and readWrite, and
     * "readOnly" if mounts exist but none qualifies. It returns an empty string when the list is
     * empty. For example, mounts [inaccessible readWrite, accessible readOnly] give "readOnly".
     */
    public String generateAccessMode(VsphereDatastore ds) {
        //Set the access mode
        String accessMode = null;
        List<VsphereDatastoreHostMountInfo> dsHostMounts = ds.getDatastoreHostMountInfo();
        if (dsHostMounts.size() != 0) {
            boolean hasReadWriteMount = false;
            for (VsphereDatastoreHostMountInfo hostMount : dsHostMounts) {
                // Putting the constant first lets a null access mode simply fail the match. The
                // loop stops at the first qualifying mount.
                if (hostMount.getAccessible() && READ_WRITE.equals(hostMount.getAccessMode())) {
                    hasReadWriteMount = true;
                    break;
                }
            }
            if (hasReadWriteMount) {
                accessMode = READ_WRITE;
            } else {
                accessMode = READ_ONLY;
            }
        } else {
            accessMode = "";
        }
        return accessMode;
    }
}
