/*
 * Builds the JSON collection of vSphere registrations, either from the registrar's list or from
 * provider objects. The registrar path first narrows the list by the "type" filter, using equality
 * only, and then by the "siteId" filter, using equal or not-equal. The provider path instead
 * copies each item's site from the store. Both paths share buildResource and the mapper configured
 * in init, so init must run before either toResource call.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRegistar;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VspheresResourceAssembler
{

    @Autowired
    private VsphereResourceAssembler vsphereResourceAssembler;

    @Autowired
    private VsphereStore vsphereStore;

    private ObjectMapper mapper;

    @PostConstruct
    private void init()
    {
        mapper = new ObjectMapper();
        // The mixin applies to every CollectionResource this mapper serializes, so collections
        // take the annotations of VspheresResourceNameMixIn.
        mapper.addMixIn(CollectionResource.class, VspheresResourceNameMixIn.class);
    }
    /**
     * Returns the type filter's value only when its operator is EQUAL. A missing filter, a null
     * operator or value, or any other operator gives null, and then no type filtering happens.
     */
    private String getTypeFromQueryOptions(BaseQueryOptions queryOptions){
    	if ((queryOptions != null)
		&& (queryOptions.getFilters() != null)
		&& (queryOptions.getFilters().getFilter("type") != null)
		&& (queryOptions.getFilters().getFilter("type").getOp() != null)){
		    Filters filters = queryOptions.getFilters();
		    String type = filters.getFilter("type").getValue();
			String op = filters.getFilter("type").getOp();
			if (type != null && op.equals(FilterOperator.EQUAL.toString())){
				return type;
			}
		}
    	return null;
    }

    public JsonNode toResource(final VsphereRegistar vsphereRegistar, final BaseQueryOptions queryOptions)
    {
        List<Vsphere> vspheres = vsphereRegistar.listAll();
        String type = getTypeFromQueryOptions(queryOptions);

        if (type != null){
        	List<Vsphere> vspheresFiltered = new ArrayList<Vsphere>();
        	for (Vsphere vsphere : vspheres)
        	{
        		// The type match uses equals, so it is case-sensitive.
        		if(type.equals(vsphere.getType())){
        			vspheresFiltered.add(vsphere);
        		}
        	}
        	vspheres = vspheresFiltered;
        }

        if ((queryOptions != null)
        		&& (queryOptions.getFilters() != null)
        		&& (queryOptions.getFilters().getFilter("siteId") != null)){
        	Filters filters = queryOptions.getFilters();
        	String siteId = filters.getFilter("siteId").getValue();
        	// With an operator other than EQUAL or NOT_EQUAL, nothing is added, so the resulting
        	// list is empty.
        	if (siteId != null && filters.getFilter("siteId").getOp() != null){
        		List<Vsphere> vspheresFiltered = new ArrayList<Vsphere>();
        		String op = filters.getFilter("siteId").getOp();
        		for (Vsphere vsphere : vspheres)
            	{
        			if(op.equals(FilterOperator.EQUAL.toString())){
        	    		if((vsphere.getSiteId() != null)&&(vsphere.getSiteId().equals(siteId))){
                			vspheresFiltered.add(vsphere);
                		}
        	    	}else if(op.equals(FilterOperator.NOT_EQUAL.toString())){
        	    		// NOT_EQUAL also keeps vSpheres with no site, so siteId "s1" keeps entries
        	    		// at "s2" as well as those whose site is null.
        	    		if((vsphere.getSiteId() == null) || (vsphere.getSiteId() != null && !vsphere.getSiteId().equals(siteId))){
                			vspheresFiltered.add(vsphere);
                		}
        	    	}
            	}
        		vspheres = vspheresFiltered;
        	}
        }
        CollectionResource<VsphereResource> resource = buildResource(vspheres, queryOptions);
        return mapper.valueToTree(resource);
    }

    /**
     * Converts provider objects to domain objects, with the site of their registration. No type or
     * siteId filtering is done on this path.
     */
    public JsonNode toResource(final List<VsphereVsphere> vsphereVspheres, final BaseQueryOptions queryOptions)
    {
        List<Vsphere> vspheres = new ArrayList<Vsphere>();

        for (VsphereVsphere vsphereVsphere : vsphereVspheres)
        {
            Vsphere vsphere = ResourceUtility.buildResourceFromDomainObject(vsphereVsphere, Vsphere.class);
            // The provider's vSphere carries no site: the registration's site gives its RBAC path.
            vsphere.setSiteId(vsphereStore.read(vsphere.getId()).getSiteId());
            vspheres.add(vsphere);
        }

        CollectionResource<VsphereResource> resource = buildResource(vspheres, queryOptions);
        return mapper.valueToTree(resource);
    }

    /**
     * Each domain object becomes a resource through the single-item assembler, and the result is
     * wrapped in a collection with its links.
     */
    private CollectionResource<VsphereResource> buildResource(final List<Vsphere> vspheres, final BaseQueryOptions queryOptions)
    {
        List<VsphereResource> resources = new ArrayList<VsphereResource>();

        for (Vsphere vsphere : vspheres)
        {
            resources.add(vsphereResourceAssembler.toResource(vsphere, queryOptions));
        }

        // The links are built with no vSphere id: the self link carries the catalog-related
        // request params from the query options, and the create link points at the controller.
        VspheresResourceLinks links = new VspheresResourceLinks(null, queryOptions);
        links.buildLinks(queryOptions);
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
    }

}
