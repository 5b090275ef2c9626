/*
 * Builds NodesResource collections either from Netapp domain objects or from provider
 * NetappNodeInfo arrays. The Netapp path first filters by a "type" filter, used only when its op
 * is EQUAL. It then filters by a "version" filter, compared numerically as major.minor.release,
 * and converts each remaining netapp with NodeDetailResourceAssembler. The node-info path filters
 * only by type and converts with NodeResourceAssembler. Both paths add links to NetappController
 * and wrap the results with ResourceUtility.buildCollectionResource. The registrar overload first
 * lists the netapps of the site taken from the query options.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodesResourceAssembler{

	@Autowired
	private NodeResourceAssembler nodeResourceAssembler;
	
	@Autowired
	private NodeDetailResourceAssembler nodeDetailResourceAssembler;
	
	@Autowired
	private NetappProviderHelper netappProviderHelper;

	/**
	 * Returns the "type" filter value only when the filter exists with a non-null op that equals
	 * FilterOperator.EQUAL's string, compared case-sensitively. Any other op, or missing options
	 * or filters, yields null, which means no type filtering.
	 */
	private String getTypeFromQueryOptions(BaseQueryOptions queryOptions) {
		if (queryOptions != null && queryOptions.getFilters() != null
				&& queryOptions.getFilters().getFilter("type") != null
				&& queryOptions.getFilters().getFilter("type").getOp() != null) {
			Filters filters = queryOptions.getFilters();
			String type = filters.getFilter("type").getValue();
			String op = filters.getFilter("type").getOp();

			if (type != null && op.equals(FilterOperator.EQUAL.toString())) {
				return type;

			}
		}
		return null;
	}
	
	/**
	 * Parses the first major.minor[.release] match found anywhere in the string into three ints. A
	 * missing release becomes 0, and a string with no match gives {0,0,0}. For example, "9.8P1"
	 * gives {9,8,0} and "9.10.1" gives {9,10,1}. A digit run too long for an int makes parseInt
	 * throw NumberFormatException.
	 */
	private int[] convertVersion(String osVersion){
		int[] version = new int[3];
		try
		{
			Pattern regex = Pattern.compile("(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<release>[0-9]+))?");
			Matcher regexMatcher = regex.matcher(osVersion);
			if (regexMatcher.find()) {
			    version[0] = Integer.parseInt(regexMatcher.group("major"));
			    version[1] = Integer.parseInt(regexMatcher.group("minor"));
			    version[2] = regexMatcher.group("release")==null ? 0 : Integer.parseInt(regexMatcher.group("release")); 
			}
		}catch(PatternSyntaxException ex){
			throw new NetappInvalidInputException();
		}
		return version;
	}
	
	/**
	 * Compares the two versions part by part. It returns true if the first is higher, false if it
	 * is lower, and null when all three parts are equal, so callers must read null as equality.
	 * For example, "9.10" against "9.8" gives true because 10 > 8 numerically.
	 */
	private Boolean isNewVersion(String netappOsVersion,String valueVersion){
		int[] osVersion = convertVersion(netappOsVersion);
		int[] vaVersion = convertVersion(valueVersion);
		if( osVersion[0] > vaVersion[0])
			return true;
		else if( osVersion[0] < vaVersion[0])
			return false;
		if( osVersion[1] > vaVersion[1] )
			return true;
		else if(  osVersion[1] < vaVersion[1] )
			return false;
		if( osVersion[2] > vaVersion[2]) 
			return true;
		else if(  osVersion[2] < vaVersion[2] )
			return false;
		return null;
	}
	
	/**
	 * Maps the three-way comparison onto the filter operator, matched case-insensitively. A null
	 * argument or an unrecognised operator returns false, which excludes the node.
	 */
	private boolean isMatchVersion(String netappOsVersion,String opVersion,String valueVersion){
		boolean result = false;
		if (netappOsVersion==null || opVersion==null || valueVersion==null)
			return result;
		Boolean isNew = isNewVersion(netappOsVersion, valueVersion);
		boolean isEqual = false;
		boolean isBigger = false;
		boolean isSmaller = false;
		if (isNew!=null){
			if(isNew)
				isBigger=true;
			else 
				isSmaller=true;
		}else {
			isEqual=true;
		}
		
		// Example: a node at "9.8.1" with op LARGER_OR_EQUAL and value "9.8" compares {9,8,1} with
		// {9,8,0}. This sets isBigger, so the node matches.
		if(opVersion.equalsIgnoreCase(FilterOperator.EQUAL.toString())){
			if(isEqual==true)
				result=true;
		}else if(opVersion.equalsIgnoreCase(FilterOperator.LARGER_OR_EQUAL.toString())){
			if(isEqual==true || isBigger==true)
				result = true;
		}else if(opVersion.equalsIgnoreCase(FilterOperator.LARGER_THAN.toString())){
			if(isBigger==true)
				result= true;
		}else if(opVersion.equalsIgnoreCase(FilterOperator.LESS_OR_EQUAL.toString())){
			if(isEqual==true || isSmaller==true)
				result = true;
		}else if(opVersion.equalsIgnoreCase(FilterOperator.LESS_THAN.toString())){
			if(isSmaller==true)
				result = true;
		}

		return result;
	}
	
	/**
	 * Filters in two passes, first by type and then by version, and keeps the input order. Unlike
	 * the type lookup, the version lookup calls queryOptions.getFilters() directly, so
	 * queryOptions must not be null.
	 */
	public NodesResource toResource(List<Netapp> netapps, BaseQueryOptions queryOptions) {
		NodesResource resource = new NodesResource();
		String type = getTypeFromQueryOptions(queryOptions);
		List<NodeResource> resources = new ArrayList<>();
		List<Netapp> netappsFilter = new ArrayList<>();
		for (Netapp netapp : netapps) {
			if(type != null ) {
				if( type.equals(netapp.getType()))
					netappsFilter.add(netapp);
			}else{
				netappsFilter.add(netapp);
			}	
		}
		// The version filter is applied only when both its op and its value are present; otherwise
		// every type-matched netapp is kept.
		FilterWithOp filterVersion = null;
		String opVersion = null;
		String valueVersion = null;
		if(queryOptions.getFilters() != null ){
			filterVersion = queryOptions.getFilters().getFilter("version");
			if( filterVersion != null ){
				opVersion = filterVersion.getOp();
				valueVersion = filterVersion.getValue();
			}
		}
		
		for (Netapp netapp : netappsFilter) {
			if(opVersion != null && valueVersion != null ){
				if( isMatchVersion(netapp.getVersion(), opVersion, valueVersion))
					resources.add( nodeDetailResourceAssembler.toResource(netapp));
			}else {
				resources.add( nodeDetailResourceAssembler.toResource(netapp));
			}	
		}

		// The self and create links both point at the NetappController base path.
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(NetappController.class).withSelfRel();
		Link create = WebMvcLinkBuilder.linkTo(NetappController.class).withRel("create");
		links.setSelf(self);
		links.setCreate(create);
		
		resource.setNetapps(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}
	
	/**
	 * Restricts the listing to the site id that the helper derives from the query options, then
	 * delegates to the list overload.
	 */
	public NodesResource toResource(NetappRegistar netappRegistar , BaseQueryOptions queryOptions) {
		List<Netapp> netapps = netappRegistar.listAllBySite(netappProviderHelper.getSiteIdFromQueryOptions(queryOptions));
		return toResource(netapps, queryOptions); 
	}

	/**
	 * Unlike the Netapp-list overload, this applies no version filtering, passes queryOptions to
	 * the node assembler, and emits only a self link.
	 */
	public NodesResource toResource(NetappNodeInfo[] netappNodeInfos,
			BaseQueryOptions queryOptions) {
		NodesResource resource = new NodesResource();
		
		String type = getTypeFromQueryOptions(queryOptions);
		List<NodeResource> resources = new ArrayList<>();
		for (NetappNodeInfo netappNode : netappNodeInfos) {
			if(type != null ) {
				if( type.equals(netappNode.getType()))
					resources.add( nodeResourceAssembler.toResource(netappNode, queryOptions));
			}else{
				resources.add( nodeResourceAssembler.toResource(netappNode, queryOptions));
			}		
		}
		
		// The helper's catalog-related request parameters are appended to the self link as a path
		// segment through slash.
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(NetappController.class).slash(requestParams).withSelfRel();
		
		links.setSelf(self);
		
		resource.setNetapps(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}

}
