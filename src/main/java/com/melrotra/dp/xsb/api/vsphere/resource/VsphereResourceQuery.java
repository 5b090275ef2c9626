/*
 * Answers association queries against vSphere resources. Each "associated with" link is decoded
 * into a typed argument. The requested resource type (VM, datastore, network, copy site or vdisk)
 * is then fetched from a provider and turned into a JSON collection. Link parsing writes the
 * shared isLatest flag, so parsing runs in a block synchronized on this instance, and the flag is
 * copied to a local before the lock is released. VMs, networks and vdisks are fetched with the
 * caller's session, while datastores and copy sites use a native admin session that is deleted
 * after the collection is built.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereCatalogController;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopySiteResource;
import com.melrotra.dp.xsb.api.vsphere.resource.catalog.VersionCopySitesResourceNameMixIn;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoresResourceNameMixIn;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworkDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.network.NetworksResourceNameMixIn;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdiskDetailResource;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmVdisksResourceNameMixIn;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmsResourceNameMixIn;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProviderCatalog;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VsphereResourceQuery
{
    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private ServiceInstances<VsphereProvider> vsphereProviderInstances;

    // The catalog provider comes from the catalog part; without it only the live API serves.
    @Autowired(required = false)
    private VsphereProviderCatalog vsphereProviderCatalog;

    @Autowired
    private VsphereQueryResourceAssembler vsphereQueryResourceAssembler;

    @Autowired
    private AuthService authService;

    /**
     * Marks where the vSphere API part of an associated link starts; parseAssocLink skips past it
     * and the one path segment after it before reading the resource type.
     */
    private static final String find_patern = "/api/vsphere/";

    /**
     * Set to true by parseAssocLink for a "/version/latest" link and copied for the datastore and
     * network builders. It is reset to false only when a query has associated links.
     */
    private boolean isLatest = false;

    /**
     * Returns null when the resource type matches none of the handled cases, because the default
     * branch leaves node unset. When no associated links are given, args stays null and is passed
     * to the provider as null.
     */
    public JsonNode query(final VsphereQueryParams params, final BaseQueryOptions queryOptions)
    {
        JsonNode node = null;
        // The provider registered under "CATALOG" serves every type except SITE, which is served
        // by the injected catalog provider instead.
        VsphereProvider provider = vsphereProviderInstances.getSvcInstance("CATALOG");

        VsphereProviderCatalog catalogProvider = vsphereProviderCatalog;

        String[] assocLinks = params.getAssociatedWith();
        VsphereAssociatedArgs.Type resType = VsphereAssociatedArgs.Type.getEnum(params.getResourceType());

        VsphereAssociatedArgs[] args = null;

        Map<VsphereAssociatedArgs, String> associatedArgLinks = new HashMap<VsphereAssociatedArgs, String>();

        boolean latest = false;

        if (assocLinks.length > 0)
        {
            // The lock covers resetting, parsing and reading isLatest, so concurrent queries on
            // this shared instance cannot see each other's flag; latest keeps this query's value
            // after the lock is released.
            synchronized (this)
            {
                isLatest = false;
                args = new VsphereAssociatedArgs[assocLinks.length];
                for (int ii = 0; ii < assocLinks.length; ii++)
                {
                    args[ii] = parseAssocLink(assocLinks[ii]);
                    // Keys are the parsed args and values are the original link strings; the SITE
                    // builder receives this whole map.
                    associatedArgLinks.put(args[ii], assocLinks[ii]);
                }
                latest = isLatest;
            }
        }

        String clientSessionId = securityHelper.getSessionId();

        VsphereQueryLinks links = new VsphereQueryLinks();

        // The links are built once and shared by whichever case runs below.
        links.buildLinks();

        switch (resType)
        {
            case VM:
                List<VsphereVm> vms = provider.getVMsAssociated(clientSessionId, args);
                List<VmDetailResource> resources = new ArrayList<VmDetailResource>();
                for (VsphereVm vm : vms)
                {
                    VmDetailResource resource = vsphereQueryResourceAssembler.buildVmResource(vm);
                    resources.add(resource);
                }
                node = ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereCatalogController.class, VmsResourceNameMixIn.class);
                break;
            case DATASTORE:
                // The datastore lookup opens a native admin session instead of using the client
                // session, and deletes it only after the collection node has been built.
                SessionIdentifier adminSessionIdentifier = authService.loginAsNativeAdminUser();
                String adminSessionId = adminSessionIdentifier.getID();
                List<VsphereDatastore> dses = provider.getDatastoresAssociated(adminSessionId, args);
                List<DatastoreDetailResource> dsResources = new ArrayList<DatastoreDetailResource>();
                for (VsphereDatastore ds : dses)
                {
                    // The latest flag from link parsing reaches only the datastore and network
                    // builders.
                    DatastoreDetailResource resource = vsphereQueryResourceAssembler.buildDatastoreResource(ds, latest);
                    dsResources.add(resource);
                }
                node = ResourceUtility.buildCollectionResource(dsResources, links, queryOptions, VsphereCatalogController.class, DatastoresResourceNameMixIn.class);
                authService.deleteSession(adminSessionId);
                break;
            case NETWORK:
                List<VsphereNetwork> nets = provider.getNetworksAssociated(clientSessionId, args);
                List<NetworkDetailResource> nrResources = new ArrayList<NetworkDetailResource>();
                Map<String, VsphereNetwork> allNetWork = new HashMap<String, VsphereNetwork>();
                // Networks sharing an id are reported once: the first occurrence is kept and later
                // ones are skipped, so two entries with id "n1" yield a single resource.
                for (VsphereNetwork net : nets)
                {
                    if (allNetWork.containsKey(net.getId()))
                    {
                        continue;
                    }
                    allNetWork.put(net.getId(), net);
                    NetworkDetailResource resource = vsphereQueryResourceAssembler.buildNetworkResoure(net, latest);
                    nrResources.add(resource);
                }
                node = ResourceUtility.buildCollectionResource(nrResources, links, queryOptions, VsphereCatalogController.class, NetworksResourceNameMixIn.class);
                break;
            case SITE:
                SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
                // The finally block deletes the admin session even when the lookup or the resource
                // building throws.
                try
                {
                    // One RestClient is shared by every copy-site resource built in this loop,
                    // along with the admin session id.
                    RestClient restClient = new RestClient();
                    List<VersionCopySite> sites = catalogProvider.getCopySitesAssociated(sessionId.getID(), args);
                    List<VersionCopySiteResource> copyResources = new ArrayList<VersionCopySiteResource>();
                    for (VersionCopySite site : sites)
                    {
                        VersionCopySiteResource resource = vsphereQueryResourceAssembler.buildCopySiteResource(site, associatedArgLinks, restClient, sessionId.getID());
                        copyResources.add(resource);
                    }
                    node = ResourceUtility.buildCollectionResource(copyResources, links, queryOptions, VsphereCatalogController.class, VersionCopySitesResourceNameMixIn.class);
                }
                finally
                {
                    authService.deleteSession(sessionId);
                }
                break;
            case VDISK:
                List<VsphereVdisk> vdisks = provider.getVdiskAssociated(clientSessionId, args);
                List<VmVdiskDetailResource> vdiskResources = new ArrayList<VmVdiskDetailResource>();
                for (VsphereVdisk vdisk : vdisks)
                {
                    VmVdiskDetailResource resource = vsphereQueryResourceAssembler.buildVdiskResoure(vdisk);
                    vdiskResources.add(resource);
                }
                node = ResourceUtility.buildCollectionResource(vdiskResources, links, queryOptions, VsphereCatalogController.class, VmVdisksResourceNameMixIn.class);
                break;
            default:
                break;
        }
        return node;
    }

    /**
     * Decodes the link as UTF-8 and reads the type, id and session id from one of three link
     * shapes: a version link, a "/version/latest" link, or a plain object link.
     */
    private VsphereAssociatedArgs parseAssocLink(String link)
    {
        VsphereAssociatedArgs obj = new VsphereAssociatedArgs();

        try
        {
            link = URLDecoder.decode(link, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new XSBException("UnsupportedEncodingException" + e.getMessage());
        }
        int idx1 = link.indexOf(find_patern);
        // A link that lacks "/api/vsphere/" is rejected with an XSBException.
        if (idx1 == -1)
        {
            throw new XSBException("Wrong href link");
        }
        idx1 += find_patern.length();
        // Skips the segment right after the marker; for ".../api/vsphere/s1/vm/42", idx1 now
        // points at "vm/42" and the type read below is "vm".
        idx1 = link.indexOf('/', idx1) + 1;

        int idx2 = link.indexOf('/', idx1);

        String type = link.substring(idx1, idx2);

        if (type.equalsIgnoreCase("version"))
        {
            String versionId = null;

            idx1 = idx2 + 1;
            // The version id runs up to the query string, or to the end of the link when there is
            // none.
            idx2 = link.indexOf('?', idx1);

            if (idx2 == -1)
            {
                versionId = link.substring(idx1);
            }
            else
            {
                versionId = link.substring(idx1, idx2);
            }

            // Version id format: <type>.<id>.<sessionId>
            idx1 = versionId.indexOf('.');
            idx2 = versionId.lastIndexOf('.');

            // The first and last dots split the id, so "vm.42.7" gives type "vm", id "42" and
            // session "7", and any dots inside the id stay part of it.
            obj.setType(VsphereAssociatedArgs.Type.getEnum(versionId.substring(0, idx1)));
            obj.setId(versionId.substring(idx1 + 1, idx2));
            obj.setSessionId(versionId.substring(idx2 + 1));
        }
        else if (link.contains("/version/latest"))
        {
            // For ".../api/vsphere/s1/vm/42/version/latest", the type is "vm" and the id is the
            // next segment, "42"; the session id is set to "0" and isLatest is set for query to
            // read.
            obj.setType(VsphereAssociatedArgs.Type.getEnum(type));

            idx1 = idx2 + 1;
            idx2 = link.indexOf('/', idx1);

            String id = link.substring(idx1, idx2);

            obj.setId(id);
            obj.setSessionId("0");
            isLatest = true;
        }
        else
        {
            // Any other link is read from its end: the last segment before the query string is the
            // id and the segment before that is the type, so ".../vm/42?x=1" gives type "vm" and
            // id "42". The type read earlier is not used in this branch.
            idx1 = link.lastIndexOf('/');
            idx2 = link.lastIndexOf('?');

            String objectId = null;

            if (idx2 == -1)
            {
                objectId = link.substring(idx1 + 1);
            }
            else
            {
                objectId = link.substring(idx1 + 1, idx2);
            }

            String linkWithoutId = link.substring(0, idx1);

            idx1 = linkWithoutId.lastIndexOf('/');

            String objType = linkWithoutId.substring(idx1 + 1, linkWithoutId.length());

            obj.setType(VsphereAssociatedArgs.Type.getEnum(objType));
            obj.setId(objectId);
            // Plain object links carry no session id.
            obj.setSessionId(null);
        }
        return obj;
    }

}
