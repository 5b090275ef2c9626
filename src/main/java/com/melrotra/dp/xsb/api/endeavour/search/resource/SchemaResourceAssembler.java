/*
 * Builds search schema, filter and document-type resources, mostly from a provider table that is
 * filled lazily from the catalog REST endpoint, and also serves parts of a JSON schema file with
 * host-specific links. The filter and result methods fill the table on first use through
 * populateProviderTable. It asks the catalog for providers, asks each provider for its object
 * types through getSupportedObjectForCatalogProvider, and publishes the finished table in one
 * assignment. getProviderResourceList is the shared lookup, returning one document type's schema
 * or all of a provider's schemas. getAllSchema and getDocumentTypeValues reread the schema file on
 * every call, and getHost derives the server base from the link to SearchController.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.search.controller.SearchController;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class SchemaResourceAssembler {
	
	private static final Logger logger = LoggerFactory.getLogger(SchemaResourceAssembler.class);
	/**
	 * Relative path, so java.io.File resolves it against the process working directory, not the
	 * classpath.
	 */
	private static final String ALLSCHEMA = "repository/usr/com.melrotra.dp.xsb.api.endeavour.search.schema.json";
	/**
	 * Passed to replaceFirst, which treats it as a regex; it holds no regex metacharacters, so it
	 * matches literally.
	 */
	private static final String HOST_PLACEHOLDER = "<host>";
	private static final String TAG_DOCTYPE = "documentType";
	private static final String TAG_PROVIDER = "providerName";
	private static final String TAG_FILTER = "filter";
	/**
	 * The first %s takes the host and the second the catalog provider id; embed=(children) makes
	 * the body carry the "children" list that callers iterate.
	 */
	private static final String CATALOG_PROVIDERENDPOINT = "%s/api/endeavour/catalog/%s?embed=(children)";
	private static final String CATALOG_ENDPOINT = "%s/api/endeavour/catalog?embed=(children)";
	/**
	 * When passed as the provider to getDocumentTypesResource, no catalog call is made.
	 */
	private static final String SELECT_ALL = "*";
	private static final String OBJECT_ID = "id";
	
    @Autowired
	private SecurityHelper securityHelper;
	
    @Autowired
	private RestTemplate restTemplate;
			
	//provider - document type - schema
	private volatile Map<String,Map<String, SchemaResource>> providerMap = new Hashtable<>();
	
	
	
	/**
	 * return search result fields
	 *
	 * @return ResultSchemaResource
	 * 
	 */
	 
	public ResultSchemaResource getResultSchema(String providerName,String documentType) {
		
		// The table is also empty after a failed build, so this retries the remote fetch on every
		// call until one succeeds.
		if(providerMap.isEmpty()) {
			populateProviderTable();
		}
		ResultSchemaResource resultSchema = null;
		// With a non-null documentType the list holds at most one element.
		List<SchemaResource> resList = getProviderResourceList(providerName,documentType);
		if(resList != null && !resList.isEmpty()) {
			// With a null documentType the list is sorted by key, so the first document type id in
			// String order is used.
			resultSchema = new ResultSchemaResource(resList.get(0));
			resultSchema.populateField();
		}else {
			// An unknown provider or type yields an empty result that still carries a self link.
			resultSchema = new ResultSchemaResource();
		}

		resultSchema.populateSelfLink("schema/result");			
		return resultSchema;
	}

	
	/**
	 * Return all filters
	 *
	 * @return FilterResource
	 * 
	 */
	public FilterResource getAllFilter() {
	
		FilterResource filterResource = new FilterResource();

		if(providerMap.isEmpty()) {
			populateProviderTable();
		}

		List <SchemaResource> resList = new ArrayList<SchemaResource>();
		// Hashtable key iteration order is unspecified, so the schema order here can differ from
		// getFilter(null), which sorts the provider keys.
		for (String key :providerMap.keySet()){			
			resList.addAll(getProviderResourceList(key, null));
		}
		
		filterResource.setSchemas(resList);
		
		BaseResourceLinks links = new BaseResourceLinks();
        Link self = WebMvcLinkBuilder.linkTo(SearchController.class).slash(TAG_FILTER).withSelfRel();
        links.setSelf(self);
        filterResource.setLinks(links);
		return filterResource;
	}
	
	
	
	/**
	 * Return the filters of one provider, or of all providers when providerName is null
	 *
	 * @return FilterResource
	 * 
	 */
	public FilterResource getFilter(String providerName){		
				
		FilterResource filterResource = new FilterResource();

		if(providerMap.isEmpty()) {
			populateProviderTable();
		}

		List <SchemaResource> resList = new ArrayList<SchemaResource>();
		
		// A null provider returns every provider's schemas, including the "All" entry, in sorted
		// key order; an unknown provider name returns an empty list.
		if(providerName == null) {			
			SortedSet<String> keys = new TreeSet<String>(providerMap.keySet());
			for (String key : keys){
				resList.addAll(getProviderResourceList(key, null));
			}
		}else {
			resList.addAll(getProviderResourceList(providerName, null));
		}
		
		filterResource.setSchemas(resList);
		
		BaseResourceLinks links = new BaseResourceLinks();
        Link self = null;
        
        if(providerName != null) {
        	self = WebMvcLinkBuilder.linkTo(SearchController.class).slash("schema").slash(providerName).withSelfRel();
        }else {
        	self = WebMvcLinkBuilder.linkTo(SearchController.class).slash("schema").withSelfRel();
        }
              
        links.setSelf(self);
        filterResource.setLinks(links);

		return filterResource;
		
	}

	
	/**
	 * Returns an empty list, never null, when the provider or document type is absent. The
	 * providerName must be non-null, because Hashtable.get throws NullPointerException on a null
	 * key.
	 */
	List<SchemaResource> getProviderResourceList(String providerName, String documentType) {
		if(providerMap.isEmpty()) {
			populateProviderTable();
		}

		// Reads the volatile field once, so the whole lookup uses one consistent table even if it
		// is replaced meanwhile.
		Map<String,SchemaResource> result =  providerMap.get(providerName);
		List <SchemaResource> resList = new ArrayList<SchemaResource>();
		
		if(result != null) {
			
			if(documentType == null) {
				// Sorting gives a stable order; uppercase keys such as "All" sort before lowercase
				// ids in String order.
				SortedSet<String> keys = new TreeSet<String>(result.keySet());
				for (String value : keys){ 
					resList.add(result.get(value));
				}
			}else {
				SchemaResource value = result.get(documentType);
				if( value != null) {
					resList.add(value);
				}				
			}

		}
		
		return resList;
	}

	
	
	public SchemaResource getFilter(String providerName,String documentType) throws IOException {

		SchemaResource schemaRes = null;

		List <SchemaResource> resList = getProviderResourceList(providerName, documentType);

		if(resList != null && !resList.isEmpty()) {
			// This is the instance held in the shared table, so any change a caller makes to it is
			// seen by later requests.
			schemaRes = resList.get(0);
		}else {
			// The fallback carries only a self link built from the requested provider and type.
			schemaRes = new SchemaResource();
			BaseResourceLinks links = new BaseResourceLinks();
	        Link self = WebMvcLinkBuilder.linkTo(SearchController.class).slash("schema").slash(providerName).slash(documentType).withSelfRel();
	        links.setSelf(self);
	        schemaRes.setLinks(links);
		}
						
		return schemaRes;
	}
	


	
	/**
	 * Return the full schema file with the host filled into its links
	 *
	 * @return schema content
	 * 
	 */
	public Map<String, Object> getAllSchema() throws IOException {
	
		// The file is parsed on every call, so edits to it take effect without a restart.
		ObjectMapper mapper = new ObjectMapper();
		
		@SuppressWarnings("unchecked")
		HashMap<String,Object> content = (HashMap<String,Object>)mapper.readValue(new File(ALLSCHEMA), HashMap.class);

		@SuppressWarnings("unchecked")
		Map<String, Object> links = (Map<String, Object>)content.get("links");
		@SuppressWarnings("unchecked")
		Map<String, Object> self = (Map<String, Object>)links.get("self");
		String selfRef = (String)self.get("href");
		String newSelfRef = selfRef.replaceFirst(HOST_PLACEHOLDER, getHost());
		self.put("href", newSelfRef);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> filter = (Map<String, Object>)content.get("filter");
		@SuppressWarnings("unchecked")
		Map<String, Object> docTypes = (Map<String, Object>)filter.get("documentType");		

		@SuppressWarnings("unchecked")
		Map<String, Object> multilinks = (Map<String, Object>)docTypes.get("links");
		@SuppressWarnings("unchecked")
		Map<String, Object> singleself = (Map<String, Object>)multilinks.get("self");
		selfRef = (String)singleself.get("href");
		// The same substitution for filter.documentType.links.self.href.
		newSelfRef = selfRef.replaceFirst(HOST_PLACEHOLDER, getHost());
		singleself.put("href", newSelfRef);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> multivalue = (Map<String, Object>)multilinks.get("values");
		selfRef = (String)multivalue.get("href");
		// And for filter.documentType.links.values.href; these three hrefs are the only ones
		// rewritten.
		newSelfRef = selfRef.replaceFirst(HOST_PLACEHOLDER, getHost());
		multivalue.put("href", newSelfRef);

		return content;	
	}
	
	
	/**
	 * Return the provider name values of the schema file with a self link
	 *
	 * @return values and links
	 * 
	 */
	public Map<String, Object> getDocumentTypeValues() throws IOException {
	
		ObjectMapper mapper = new ObjectMapper();
		
		@SuppressWarnings("unchecked")
		HashMap<String,Object> content = (HashMap<String,Object>)mapper.readValue(new File(ALLSCHEMA), HashMap.class);

		@SuppressWarnings("unchecked")
		Map<String, Object> filter = (Map<String, Object>)content.get("filter");
		@SuppressWarnings("unchecked")
		Map<String, Object> providers = (Map<String, Object>)filter.get("providerName");
	
		HashMap<String,Object> results = new HashMap<String,Object>();
		// The values come from filter.providerName in the file, copied as parsed.
		results.put("values",providers.get("values"));
		results.put("links", getDocumentTypeSelfLink());
		
		return results;
		
	}

	private String getHost() {	
		String self = WebMvcLinkBuilder.linkTo(SearchController.class).withSelfRel().getHref();
		return self.substring(0,self.indexOf("/api"));
	}


	private Map<String, Object> getDocumentTypeSelfLink() {
		// The map has the same rel/href shape as the links in the schema file.
		String href =  WebMvcLinkBuilder.linkTo(SearchController.class).slash("schema").slash("all").slash("documentType").slash("values").withSelfRel().getHref();
		Map<String, Object> self = new HashMap<String, Object>();
		self.put("rel", "self");
		self.put("href", href);		
		return self;
	}
		

	
	public DocumentTypesResource getDocumentTypesResource(String provider) {
		//query all doctypes for this provider
		List<DocumentTypesResource.NameValueResource> values = new ArrayList<DocumentTypesResource.NameValueResource>();
		// Bypasses the cached provider table and queries the catalog on every call. A null
		// provider throws NullPointerException here.
		if(!provider.equals(SELECT_ALL)) {
			String query = String.format(CATALOG_PROVIDERENDPOINT, getHost(), provider);
			query = HttpUtil.replaceHttpsWithHttp(query);
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
			ResponseEntity<Map> response = this.restTemplate.exchange(query, HttpMethod.GET, request, Map.class);
			Map remote = response.getBody();
			// Each child map supplies a display name and an id.
			List<Map<String,String>> children = ((List<Map<String, String>>)remote.get("children"));
			for(Map<String,String> child : children) {
				values.add(new DocumentTypesResource.NameValueResource(child.get("name"),child.get(OBJECT_ID)));
			}
			// Sorting happens before the "(All)" entry is added, so that entry always stays first.
			Collections.sort(values);
		}		
		values.add(0, new DocumentTypesResource.NameValueResource("(All)",SELECT_ALL));		
		DocumentTypesResource resource = new DocumentTypesResource();
		resource.setValues(values);
		BaseResourceLinks links = new BaseResourceLinks();
        // The query string goes into the last path segment, e.g. provider "*" gives
        // ".../documentType/values?id=*".
        Link self = WebMvcLinkBuilder.linkTo(SearchController.class).slash("schema").slash("all").slash("documentType").slash("values?id=" + provider).withSelfRel();
		links.setSelf(self);
        resource.setLinks(links);

		return resource;
	}
	
	
	
	
	/**
	 * Returns one provider's schemas keyed by document type id, plus an "All" entry that has the
	 * provider set but no document type.
	 */
	public Map<String,SchemaResource> getSupportedObjectForCatalogProvider(String provider, String providerName){
	
		Map<String,SchemaResource> values = new Hashtable<>();
		
		Map remote = restGetSupportedObjectTypes(provider);
		
		List<Map<String,String>> children = ((List<Map<String, String>>)remote.get("children"));
		SchemaResource res;
		
		for(Map<String,String> child : children) {
			res = new SchemaResource();			
			res.setCatalogProvider(provider);
			res.setCatalogProviderName(providerName);
			res.setDocumentType(child.get(OBJECT_ID));
			res.setDocumentTypeName(child.get("name"));
			res.populateFilter();
			res.populateSelfLink("schema");
			// A duplicate id overwrites the earlier entry, and a null id throws in Hashtable.put.
			values.put(child.get(OBJECT_ID), res);
		}
		
		res = new SchemaResource();			
		res.setCatalogProvider(provider);
		res.setCatalogProviderName(providerName);
		res.populateFilter();
		res.populateSelfLink("schema");
		// Put last, so a catalog child whose id is "All" is replaced by this entry.
		values.put("All", res);
	
		return values;
	}

	/**
	 * Builds the provider table from the catalog: one entry per catalog provider id, plus an "All"
	 * entry with no provider. On any failure nothing is published, so the next call that finds the
	 * table empty fetches everything again.
	 */
	private synchronized void populateProviderTable() {
		// A second check inside the lock, so threads that waited while another built the table
		// return without refetching.
		if(!providerMap.isEmpty()) {
			return;
		}
		// The table is built locally and published only at the end, so readers never see a partly
		// filled map.
		Map<String,Map<String, SchemaResource>> table = new Hashtable<>();
		try {			
			Map remote = restGetCatalogTypes();
			List<Map<String,String>> children = ((List<Map<String, String>>)remote.get("children"));
			for(Map<String,String> child : children) {
				// One remote call per provider; any failure aborts the whole build.
				table.put(child.get(OBJECT_ID), getSupportedObjectForCatalogProvider(child.get(OBJECT_ID),child.get("name")));	
			}
			Map<String,SchemaResource> values = new Hashtable<>();
			SchemaResource res = new SchemaResource();			
			res.populateFilter();
			res.populateSelfLink("schema");
			values.put("All", res);
			// This provider-level "All" entry carries neither provider nor document type.
			table.put("All",values);
			providerMap = table;
		} catch (Exception e) {
			// Only the exception text is logged, without a stack trace.
			logger.error(e.toString());
			// Clears the local table only; providerMap keeps its previous value.
			table.clear();
		} 
	}	

	private Map restGetCatalogTypes() {
		String query = String.format(CATALOG_ENDPOINT, getHost());
		query = HttpUtil.replaceHttpsWithHttp(query);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
		// The body may be null, making the caller's remote.get throw; in populateProviderTable
		// that lands in the catch block.
		ResponseEntity<Map> response = this.restTemplate.exchange(query, HttpMethod.GET, request, Map.class);
		return response.getBody();
	}

	private Map restGetSupportedObjectTypes(String provider) {
		String query = String.format(CATALOG_PROVIDERENDPOINT, getHost(), provider);
		query = HttpUtil.replaceHttpsWithHttp(query);
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(securityHelper.getSessionId());
		// Same request shape as restGetCatalogTypes, but scoped to one provider id.
		ResponseEntity<Map> response = this.restTemplate.exchange(query, HttpMethod.GET, request, Map.class);
		return response.getBody();
	}

	
}
