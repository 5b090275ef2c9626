/*
 * Answers a catalog query. Each "associated with" href is parsed into a typed id and session, and
 * for the SITE resource type the copy sites tied to those arguments are fetched and assembled. Any
 * other resource type gets an empty query resource that carries only its self and up links. The
 * original href of each parsed argument is kept in a map so the site assembler can relate results
 * back to the links the client sent.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQueryParams;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeQueryResourceAssembler {

	@Autowired
	private NodeVersionCopySitesResourceAssembler versionCopySitesResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired(required = false)
	private NetappProviderCatalog netappProviderCatalog;

	/**
	 * Every associated link must contain this path segment, or parsing fails.
	 */
	private static final String find_patern = "/api/netapp/";

	public NodeQueryResource toResource(NetappQueryParams queryParams, BaseQueryOptions queryOptions,
			Map<String, String> nodeSiteMap) {
		final String[] assocLinks = queryParams.getAssociatedWith().toArray(new String[0]);
		final NetappAssociatedArgs.Type resType = NetappAssociatedArgs.Type.getEnum(queryParams.getResourceType());

		final NetappAssociatedArgs[] args = new NetappAssociatedArgs[assocLinks.length];
		// Maps each parsed argument back to the exact href it came from. This depends on how
		// NetappAssociatedArgs defines equality.
		Map<NetappAssociatedArgs, String> associatedArgLinkMap = new HashMap<NetappAssociatedArgs, String>();
		if (assocLinks.length > 0) {
			for (int ii = 0; ii < assocLinks.length; ii++) {
				args[ii] = parseAssocLink(assocLinks[ii]);
				associatedArgLinkMap.put(args[ii], assocLinks[ii]);
			}
		}

		// The caller's session id is passed both to the catalog lookup and to the site assembler.
		String clientSessionId = securityHelper.getSessionId();

		NodeQueryResource resource = null;
		NodeQueryResourceLinks links = new NodeQueryResourceLinks();
		links.buildLinks();

		if (resType == NetappAssociatedArgs.Type.SITE) {

			// A new client is created for each SITE query and handed to the site assembler.
			RestClient restClient = new RestClient();
			List<VersionCopySite> sites = netappProviderCatalog.getCopySitesAssociated(clientSessionId, args,
					nodeSiteMap);
			resource = versionCopySitesResourceAssembler.toResource(sites.toArray(new VersionCopySite[0]), links,
					queryOptions, associatedArgLinkMap, restClient, clientSessionId);

		} else {
			resource = new NodeQueryResource();
			resource.setLinks(links);
		}

		return resource;
	}

	/**
	 * Link forms handled, after "/api/netapp/<netappId>/": "<x>/version/volume.v1.7[?...]" gives
	 * type volume, id v1 and session "7". "volume/v1/.../version/latest" gives type volume, id v1
	 * and session "0". "volume/v1[?...]" gives type volume, id v1 and a null session.
	 */
	private NetappAssociatedArgs parseAssocLink(String link) {

		NetappAssociatedArgs obj = new NetappAssociatedArgs();
		
		int idx1 = link.indexOf(find_patern);
		if (idx1 == -1) {
			throw new XSBException("Wrong href link");
		}
		idx1 += find_patern.length();

		// Skips the netapp id segment, so the type is taken from the next path segment.
		idx1 = link.indexOf('/', idx1) + 1;
		int idx2 = link.indexOf('/', idx1);
		String type = link.substring(idx1, idx2);

		if (type.equalsIgnoreCase("version")) {

			String versionId = null;
			idx1 = idx2 + 1;
			idx2 = link.indexOf('?', idx1);

			if (idx2 == -1) {
				versionId = link.substring(idx1);
			} else {
				versionId = link.substring(idx1, idx2);
			}

			// The type ends at the first dot and the session starts after the last dot, so an id
			// part may itself contain dots.
			idx1 = versionId.indexOf('.');
			idx2 = versionId.lastIndexOf('.');
			obj.setType(NetappAssociatedArgs.Type.getEnum(versionId.substring(0, idx1)));
			obj.setId(versionId.substring(idx1 + 1, idx2));
			obj.setSessionId(versionId.substring(idx2 + 1));
			
		} else if (link.contains("/version/latest")) {
			
			obj.setType(NetappAssociatedArgs.Type.getEnum(type));
			
			idx1 = idx2 + 1;
			idx2 = link.indexOf('/', idx1);
			
			String id = link.substring(idx1, idx2);
			obj.setId(id);
			obj.setSessionId("0");
			
		} else {

			// In a plain object link the id is the last path segment, without any query string.
			// The type is the segment just before it.
			idx1 = link.lastIndexOf('/');
			idx2 = link.lastIndexOf('?');
			String objectId = null;
			
			if (idx2 == -1) {
				objectId = link.substring(idx1 + 1);
			} else {
				objectId = link.substring(idx1 + 1, idx2);
			}
			
			String linkWithoutId = link.substring(0,idx1);

			idx1 = linkWithoutId.lastIndexOf('/');
			String objType = linkWithoutId.substring(idx1 + 1, linkWithoutId.length());
			
			obj.setType(NetappAssociatedArgs.Type.getEnum(objType));
			obj.setId(objectId);
			obj.setSessionId(null);
		}

		return obj;
	}
}
