/*
 * Converts a VersionCopySite into a NodeVersionCopySiteResource that carries the site's
 * description, its id as text, its name, a score and a fixed set of site links. The second
 * toResource also fills additional info. For every entry of the associateLinks map whose key the
 * site does not already hold, it fetches that entry's URL through the RestClient to read a display
 * name. Any lookup that fails or returns no name falls back to an empty string, so the assembly
 * continues and still returns a resource.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class NodeVersionCopySiteResourceAssembler {
    private static final Logger logger = LoggerFactory.getLogger(NodeVersionCopySiteResourceAssembler.class);

	/**
	 * Builds the plain form with no remote calls, used when associated links are not needed; the
	 * overload below repeats these same field copies before adding missing resources.
	 */
	public NodeVersionCopySiteResource toResource(VersionCopySite line) {
		NodeVersionCopySiteResource site = new NodeVersionCopySiteResource();
		site.setDescription(line.getDescription());
		site.setId(String.valueOf(line.getId()));
		site.setName(line.getName());
		// The score is taken directly from the site's volume percentage, with no scaling.
		site.setScore(line.getPercentVolumes());

		NodeVersionCopySiteResourceLinks links = new NodeVersionCopySiteResourceLinks();
		// Links are built from the string form of the id, so this must run after setId; before
		// that getId would still be unset.
		links.buildLinks(site.getId());
		site.setLinks(links);
		return site;
	}

	/*
	 * Connects to the related resources missing from the site to bring their names.
	 */
	public NodeVersionCopySiteResource toResource(VersionCopySite line, Map<NetappAssociatedArgs, String> associateLinks, RestClient restClient, String sessionID) {
		// Each missing associated resource costs one remote fetch per site, so assembling many
		// sites against a large associateLinks map multiplies network calls.
		NodeVersionCopySiteResource site = new NodeVersionCopySiteResource();
		site.setDescription(line.getDescription());
		site.setId(String.valueOf(line.getId()));
		site.setName(line.getName());
		site.setScore(line.getPercentVolumes());

		List<NodeVersionCopySiteResource.MissingResource> missingResources = new ArrayList<NodeVersionCopySiteResource.MissingResource>();
		NodeVersionCopySiteResource.AdditionalInfo additionalInfo = new NodeVersionCopySiteResource.AdditionalInfo();
        for (NetappAssociatedArgs key : associateLinks.keySet()){
        	// Keys the site already holds are skipped; only associations the site lacks are
        	// reported as missing.
        	if(line.getAssociateArgsInSite().contains(key)){
        		continue;
        	}
        	NodeVersionCopySiteResource.MissingResource missingResource = new NodeVersionCopySiteResource.MissingResource();
    	    missingResource.setResourceType(key.getType().toString());
    	    missingResource.setUrl(associateLinks.get(key));
    	    // An empty default name is passed, so a failed or nameless lookup leaves the name as
    	    // an empty string rather than null.
    	    missingResource.setName(findResourceName(missingResource.getUrl(), "", restClient, sessionID));
    	    missingResources.add(missingResource);
        }
        // Additional info is attached even when every key was skipped, giving an empty
        // missing-resources list rather than none.
        additionalInfo.setMissingResources(missingResources);
	    site.setAdditionalInfo(additionalInfo);

		NodeVersionCopySiteResourceLinks links = new NodeVersionCopySiteResourceLinks();
		links.buildLinks(site.getId());
		site.setLinks(links);
		return site;
	}

	/**
	 * Fetches the resource at the given url and gets the resource's name.
	 *
	 * @param sessionID
	 * @return the given default name if can not find that name
	 */
	private static String findResourceName(String selfUrl, String _name, RestClient restClient, String sessionID) {
		try {
			// The URL's scheme is switched from https to http before the call is made.
			JsonNode remote = restClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class, sessionID);
			// path() never returns null; for a missing or non-text name field, textValue() yields
			// null, which the next check turns into the default.
			String name = remote.path("name").textValue();
			if (name == null || name.isEmpty()) {
				return _name;
			}
			return name;
		} catch (Exception e) {
			logger.error("Problem in finding name, url: "+ selfUrl, e);
			return _name;
		}
	}
}
