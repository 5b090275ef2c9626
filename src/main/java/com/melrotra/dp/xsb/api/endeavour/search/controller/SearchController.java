package com.melrotra.dp.xsb.api.endeavour.search.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.search.domain.IndexParameters;
import com.melrotra.dp.xsb.api.endeavour.search.domain.SearchCriteriaParser;
import com.melrotra.dp.xsb.api.endeavour.search.domain.SearchPosition;
import com.melrotra.dp.xsb.api.endeavour.search.resource.FilterResource;
import com.melrotra.dp.xsb.api.endeavour.search.resource.ResultResource;
import com.melrotra.dp.xsb.api.endeavour.search.resource.ResultResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.search.resource.ResultSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.search.resource.SchemaResource;
import com.melrotra.dp.xsb.api.endeavour.search.resource.SchemaResourceAssembler;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.lucene.IndexResult;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.lucene.SearchCriteria;
import com.melrotra.dp.xsb.lucene.SearchResults;
import com.melrotra.dp.xsb.lucene.XSBLogicQuery;
import com.melrotra.dp.xsb.lucene.XSBQuery;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller handling Search CRUD Operations.
 * 
 * Note that POST for /, allows indexing to take place.
 */
@Controller
public class SearchController extends BaseController{
	private  static final	String VM_NAME="vmName";
	private static final Logger logger = LoggerFactory.getLogger(SearchController.class);

	@Autowired
	private LuceneTemplate luceneTemplate;
	@Autowired
	private SearchCriteriaParser searchParser;
	@Autowired
	private ResultResourceAssembler resultAssembler;
	@Autowired
	private SchemaResourceAssembler schemaAssembler;
	@Autowired
	private CatalogFactory catalogFactory;

	private static final String[] SUPPORTED_CATALOGS = { "application","netapp","vmware"}; 
	private static final String INVALID_PROPERTY = "[{\"property\":\"invalidkey\",\"op\":\"IN\",\"value\":[\"a1212112b\"]}]";
	private static final String RBAC_ID = "rbacPathId";
	private static final String LOCATION_FIELD = "location";
	

	/**
	 * Handle the search request.
	 * @param filters Filter object.
	 * @param embed optional embed options
	 * @param seed to handle pagination
	 * @return ResultResources
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/")	
	public HttpEntity<ResultResource> searchCatalogs(@RequestParam(value = "filter") FiltersExtended filters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "searchSeed", required = false) String seed,
			@RequestParam(required = false) Map<String,Object> params) {

		int pageSize = getPageSize(params);
		int pageNumber = getPageNumber(params);
		SearchResults results = search(filters, embed, seed, pageSize, pageNumber);	
		return new ResponseEntity(resultAssembler.toResource(results, params, filters, pageSize, new SearchPosition(seed)), HttpStatus.OK);
	}
	
	/**
	 * Handle the download of the search result, page by page, in the requested format.
	 * @param format download format
	 * @param filters Filter object.
	 * @param embed optional embed options
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/download/{format}")	
	public void download(@PathVariable String format, @RequestParam(value = "filter") FiltersExtended filters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "searchSeed", required = false) String seed,
			@RequestParam(required = false) Map<String,Object> params, 
			Locale locale,
			HttpServletResponse response) {
		
		boolean done = false;
		boolean includeHeader = true;

		int pageSize = getPageSize(params);
		int pageNumber = getPageNumber(params);
		try {
			String seedNext="AA";
			while(!done) {
				SearchResults results = search(filters, embed, seedNext, pageSize, pageNumber);
				SearchPosition spNext = null;
				if(results.getLastPosition()!=null && results.getResultSet().size()==pageSize) {
					spNext = new SearchPosition(results.getLastPosition());
				}

				if(spNext != null) {
					seedNext = spNext.encodeString();
				}else {
					seedNext = null;
				}

				if(results.getResultSet().size()>0) {
					SearchDownloader downloader = new SearchDownloader(results, locale);
					downloader.download(format, downloader.createFilename(), response, includeHeader);
				}
				includeHeader = false;
				if(spNext == null || seedNext==null) { //end of paging
					done=true;
				}
			}
		}catch (Exception e) {
			// download errors are logged and reported to the client when possible
			logger.error("Download failed for format " + format, e);
			if (!response.isCommitted()) {
				response.reset();
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		return;
	}
	
	private String adjustLocationString(String location) {
		if (location!=null) {
			 return location.replace("\\","/");
		}else return location;
	}
	
	private SearchResults search(Filters fe, Embed embed, String seed, int pageSize, int pageNumber) {
		boolean detail = embed == null ? false : embed.contains("detail");
		SearchCriteria criteria = new SearchCriteria();		
		boolean removeDup=false; 

		// Setup query based on filters passed in
		List<XSBQuery> complexList = new ArrayList<XSBQuery>();
		getQueryBasedOnSecurity(fe, complexList);
		List<FilterWithOp> filterList = new ArrayList<FilterWithOp>(Arrays.asList(fe.getFilters()));
		
		for( int i = filterList.size()-1; i >= 0 ; i--) {
			FilterWithOp filterOp = filterList.get(i);
			if("unique".equalsIgnoreCase(filterOp.getProperty())) {
					removeDup = ("true".equals(filterOp.getValue().toLowerCase()))?true:false;
					logger.info("Value of unique field :" + filterOp.getValue() + "----- Remove Dup Flag :"+removeDup);
					filterList.remove(i);
			}
			else if ("location".equalsIgnoreCase(filterOp.getProperty())) {
				filterOp.setValue(adjustLocationString(filterOp.getValue()));
			}
		}

		FilterWithOp[] filterOpArray = new FilterWithOp[0];		
		XSBQuery apiQuery = searchParser.toQuery(filterList.toArray(filterOpArray), XSBLogicQuery.LogicOperator.AND);

		complexList.add(apiQuery);
		
		XSBLogicQuery complexquery = new XSBLogicQuery();
		complexquery.setOp(XSBLogicQuery.LogicOperator.AND);
		complexquery.setTerms(complexList);
		criteria.setQuery(complexquery);
	
		criteria.setShowDetail(detail);
		criteria.setDocCount(pageSize);
		criteria.setUnique(removeDup);
		criteria.setProvider(getProvider(fe));
		SearchPosition sp = new SearchPosition(seed);
		criteria.setStartPos(sp.getCursor());

		if ("filecatalog".equalsIgnoreCase(getProvider(fe))) {
			return	luceneTemplate.searchFileIndex(criteria,pageNumber);
		}
		return luceneTemplate.search(criteria);
	}

	private int getPageSize(Map<String,Object> params) {
		int pageSize = 100; // default page size to pick
		if (params.containsKey("pageSize")) {
			pageSize = Integer.parseInt((String) params.get("pageSize"));
		}
		return pageSize;
	}


	private int getPageNumber(Map<String,Object> params) {
		int pageNumber = 0; // default page number to pick
		if (params.containsKey("pageNumber")) {
			pageNumber = Integer.parseInt((String) params.get("pageNumber"));
		}
		return pageNumber;
	}

	private void fillFilterWithOp(List<FilterWithOp> outputArray, String property, List values) {
		for ( int i = 0; i < values.size(); i++) {
			outputArray.add(new FilterWithOp(property, "=", String.valueOf(values.get(i))));
		}

	}

	private String getProvider(Filters filters) { 
		return filters.getFilter("catalogProvider")!=null? filters.getFilter("catalogProvider").getValue():null; 	
	}	

	private XSBQuery getQueryBasedOnSecurity(Filters filters,List<XSBQuery> outputQryList ) {
		String providerName = getProvider(filters);
		String docType = (filters.getFilter("documentType")!=null)?filters.getFilter("documentType").getValue():null;
		String rbacId = (filters.getFilter(RBAC_ID)!=null)?filters.getFilter(RBAC_ID).getValue()+"":null;
		logger.info("RBAC FILTER: " + rbacId);
		Map<String, List<String>> criterias = new HashMap<String, List<String>>();

		if ((providerName == null) || (providerName.equalsIgnoreCase("*"))) {
			//handle returning catalog security on all catalogs options
			String fc = null;
			for (String catalog : SUPPORTED_CATALOGS) {
				fc = getFilterCriteria(catalog, "*", filters);
				if (!criterias.containsKey(catalog)) {
					criterias.put(catalog, new ArrayList<String>());
				}
				if (fc != null) {
					criterias.get(catalog).add(fc);
				}

			}
		} else {
			String fc = getFilterCriteria(providerName, docType, filters);
			if (fc != null) {
				if (!criterias.containsKey(providerName)) {
					criterias.put(providerName, new ArrayList<String>());
				}
				if (fc != null) {
					criterias.get(providerName).add(fc);
				}
			}
		}


		List<XSBQuery> complexList = new ArrayList<XSBQuery>();
		// Iterate on each provider
		for (String criteria : criterias.keySet()) {			
			List<String> values = criterias.get(criteria);
			List<FilterWithOp> filterOps = new ArrayList<FilterWithOp>();
			FilterWithOp[] providerFilterOp = new FilterWithOp[1];
			
			providerFilterOp[0] = new FilterWithOp("catalogProvider", FilterOperator.EQUAL.toString(), criteria);
			// for each item in the list
			for (String value : values) {
				JsonFilterWithOp[] filtersWithOp = JsonFilterWithOp.deSerialize(value);
				// for each json filter in the filter
				for (JsonFilterWithOp filterWithOp : filtersWithOp) {   
					// add an equality filter for each of its values
					fillFilterWithOp(filterOps, filterWithOp.getProperty(), filterWithOp.getValueList());
				}
			}


			if (!filterOps.isEmpty()) {

				// Create the query for fields from the catalog and the property in the api
				// under each operator
				FilterWithOp[] filterOpArray = new FilterWithOp[0]; // for creation of filter array
				XSBQuery apiQuery = searchParser.toQuery(
						filterOps.toArray(filterOpArray), XSBLogicQuery.LogicOperator.OR);
				// create the query matching the provider
				XSBQuery providerQuery = searchParser.toQuery(
						providerFilterOp, XSBLogicQuery.LogicOperator.OR);
				List<XSBQuery> qryList = new ArrayList<XSBQuery>();
				qryList.add(providerQuery);
				qryList.add(apiQuery);				
				XSBLogicQuery complexquery = new XSBLogicQuery();
				complexquery.setOp(XSBLogicQuery.LogicOperator.AND);
				complexquery.setTerms(qryList);
				complexList.add(complexquery);
			}		
		}

		if (complexList.isEmpty()) {
			return null;
		}
		XSBLogicQuery complexquery = new XSBLogicQuery();
		complexquery.setOp(XSBLogicQuery.LogicOperator.OR);
		complexquery.setTerms(complexList);
		outputQryList.add(complexquery);
		return complexquery;
	}
	
	private String getFilterCriteria(String providerName, String docType, Filters filters) {
		String retVal = null;
		String securityFilters = getSecurityFilterCriteria(providerName, docType);
		if (filters == null) {
			retVal = securityFilters;
		} else {
			retVal = processFilters(securityFilters, filters);
		}
		return retVal;
	}
	
	private String getSecurityFilterCriteria(String providerName, String docType) {
		String fc = null;
		try {
			fc = catalogFactory.getCatalog(providerName, null).connect(null).getSecurityFilterCriteria(null, docType);
		} catch (XSBAuthorizationException e) {
			logger.info(" No matching filter Criteria : ProviderName " + providerName + " documentType :" + docType);
			fc = INVALID_PROPERTY;
		} catch (Exception e) {
			logger.info("getSecurityFilterCriteria threw exception " + e.getMessage());
			fc = INVALID_PROPERTY;
		}
		return fc;
	}
	
	private static String processFilters(String securityFilters, Filters filters) {
		// Check for Rbac and VmName filters on the file catalog and find out the Security Filter for RBAC Path ID
		if (isFilterExists(filters,RBAC_ID) && isFilterExists(filters,VM_NAME) && isFilterValue(filters, "catalogProvider","filecatalog")){
			if (securityFilters != null) {
				return processRbacPathIdFilterForVmFiles(securityFilters, filters);
			} else {
				// Remove the RBAC filter from the svc filters
				filters.getAndRemoveFilter(RBAC_ID); 
			}
		}
		return securityFilters;
	}
	
	// Keep Only one filter - either Rbac or VMName
	private static String processRbacPathIdFilterForVmFiles(String securityFilters, Filters filters) {
		JSONArray securityArray = JSONArray.fromObject(securityFilters);
		JSONObject rbacPathIdObject = getByProperty(securityArray, RBAC_ID);
		if (rbacPathIdObject == null) {
			return securityFilters;
		}
		if (existsInArray(rbacPathIdObject.getJSONArray("value"), Integer.parseInt(filters.getFilter(RBAC_ID).getValue()))) {
			// Remove the rbacPathid property from security 
			securityArray.discard(rbacPathIdObject);
			// Remove the VM Filter from the svc filter
			filters.getAndRemoveFilter(VM_NAME); 
			return securityArray.toString();
		} else {
			return INVALID_PROPERTY;
		}
		
	}

	/**
	 * Index a catalog.
	 *
	 * @param input catalog to index.
	 * @return Index result object, containing the number of indexed items.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<IndexResult> indexCatalog(@RequestBody IndexParameters input) {
		IndexResult result = luceneTemplate.index(input.getCatalogUri(), input.getFields());
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(WebMvcLinkBuilder.linkTo(SearchController.class).toUri());

		return new ResponseEntity<IndexResult>(result, headers, HttpStatus.CREATED);
	}

	/**
	 * Delete a SearchCriteria from lucene.
	 * @param filters to delete by
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteCatalog(@RequestParam(value = "filter") Filters filters) {
		SearchCriteria criteria = new SearchCriteria();
		criteria.setQuery(searchParser.toQuery(filters.getFilters(), XSBLogicQuery.LogicOperator.AND));
		luceneTemplate.delete(criteria);
	}	

	/**
	 * Get the result schema for provider, doctype
	 * this schema also includes metadata about the fields that can be displayed in a catalog 
	 * under automatic discovery mode.
	 * @param catalogprovider
	 * @param doctype
	 * @return ResultSchema resource
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema/result/{catalogprovider}/{doctype}")
	public HttpEntity<ResultSchemaResource>  getSchema(@PathVariable String catalogprovider,
			@PathVariable String doctype)
					throws IOException {	
		return new ResponseEntity<ResultSchemaResource>(schemaAssembler.getResultSchema(catalogprovider, doctype), HttpStatus.OK);
	}


	/**
	 * Get the schema for all catalogproviders.
	 * @return All filters are returned.
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema")
	public HttpEntity<FilterResource>  getFilter() throws IOException{		
		return new ResponseEntity<FilterResource>(schemaAssembler.getFilter(null), HttpStatus.OK);
	}	

	/**
	 * Get all filters under the providername.
	 * @param catalogprovider
	 * @return filters for a particular provider
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema/{catalogprovider}")
	public HttpEntity<FilterResource>  getFilter(@PathVariable String catalogprovider)
			throws IOException {	
		return new ResponseEntity<FilterResource>(schemaAssembler.getFilter(catalogprovider), HttpStatus.OK);
	}
	
	/**
	 * Get all filters under the providername for a particular doc type.
	 * @param catalogprovider
	 * @param doctype
	 * @return filters for a particular provider
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema/{catalogprovider}/{doctype}")
	public HttpEntity<SchemaResource>  getFilter(@PathVariable String catalogprovider,
			@PathVariable String doctype)
					throws IOException {	
		return new ResponseEntity<SchemaResource>(schemaAssembler.getFilter(catalogprovider,doctype), HttpStatus.OK);
	}
	
	

	/**
	 * Get all filters for all providers.
	 * @return filters for all providers
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema/all")
	public ResponseEntity<Map<String,Object>>  getAllSchemas()
			throws IOException {	
		return new ResponseEntity<Map<String,Object>>(schemaAssembler.getAllSchema(), HttpStatus.OK);
	}
	

	/**
	 * Get all document types or those relevant to a particular provider
	 * @param provider optional provider id
	 * @return document types
	 * @throws IOException 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/schema/all/documentType/values")
	public ResponseEntity<Object>  getDocumentTypeValues( @RequestParam(value = "id", required = false) String provider)
					throws IOException {	
		Object resource = null;
		if(provider == null) {
			resource=  schemaAssembler.getDocumentTypeValues();
		}else {
			resource= schemaAssembler.getDocumentTypesResource(provider);
		}
		return new ResponseEntity<Object>(resource, HttpStatus.OK);
	}

	/** 
	 * Answer OPTIONS requests with the allowed methods.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}

	/**
	 * Add custom editors to the binder here.
	 * @param binder
	 */
	@InitBinder
	public void initBinders(WebDataBinder binder) {
		binder.registerCustomEditor(FiltersExtended.class, new CommonPropertyEditor(FiltersExtended.class));
		binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
	}
	
	private static JSONObject getByProperty(JSONArray jsonArray, String key) {
		for (Iterator<JSONObject> it = jsonArray.iterator(); it.hasNext(); ) {
			JSONObject jsonObject = it.next();
			if (jsonObject.get("property").toString().equalsIgnoreCase(key)) {
				return jsonObject;
			}
		}
		return null;
	}
	
	private static boolean existsInArray(JSONArray array, Integer value) {
		Collection<Long> collection = JSONArray.toCollection( array, Integer.class );
		return collection.contains(value);
	}
	
	private static boolean isFilterExists(Filters filters, String key) {
		return  filters.getFilter(key)  != null;
	}
	
	private static boolean isFilterValue(Filters filters, String key, String value) {
		return  filters.getFilter(key)  != null && (filters.getFilter(key).getValue().equals(value));
	}
}
