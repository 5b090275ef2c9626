package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.web.EcJsonMessageConverter;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.AddCatalogObjectRequest;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.AddSupportedCatalogRequest;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogControllerBinder;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogCommons;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogEmbed;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogExclude;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedCatalog;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedCatalogsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedCatalogsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.domain.CreateSupportedObjectTypeRequest;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogSchemaAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogSchemaResource;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 *
 * Provides generic CRUD Rest API for catlog objects stored in a catalog
 *
 */
@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
@RequestMapping(produces = "application/json;charset=UTF-8")
public class CatalogController extends BaseController{

    
    private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);
	/**
	 * All collaborators are field-injected by Spring. The setters below let them be replaced
	 * without a container.
	 */
	@Autowired
    private SupportedObjectsAssembler supportedObjectsAssembler;
    @Autowired
    private CatalogObjectsAssembler catalogObjectsAssembler;
    @Autowired
    private CatalogObjectAssembler catalogObjectAssembler;
    @Autowired
    private SupportedCatalogsAssembler supportedCatalogsAssembler;
    @Autowired
    private CatalogActionResultsAssembler catalogActionsResultsAssembler;
    @Autowired
    private CatalogSchemaAssembler catalogSchemaAssembler;
    @Autowired
    private CatalogProviderImpl catalogProvider;
    @Autowired
    EcJsonMessageConverter ecJsonMessageConverter;

    /**
     * A setter which configures the value for the property supportedObjectsAssembler
     * @param supportedObjectsAssembler the value for the property supportedObjectsAssembler
     */
    public void setSupportedObjectsAssembler(SupportedObjectsAssembler supportedObjectsAssembler) {
        this.supportedObjectsAssembler = supportedObjectsAssembler;
    }

    public void setCatalogObjectsAssembler(CatalogObjectsAssembler catalogObjectsAssembler) {
        this.catalogObjectsAssembler = catalogObjectsAssembler;
    }

    public void setCatalogProvider(CatalogProviderImpl catalogProvider) {
        this.catalogProvider = catalogProvider;
    }

    public void setSuportedCatalogsAssembler(SupportedCatalogsAssembler supportedCatalogsAssembler) {
        this.supportedCatalogsAssembler = supportedCatalogsAssembler;
    }

	/**
	 * @return the catalogSchemaAssembler
	 */
	public CatalogSchemaAssembler getCatalogSchemaAssembler() {
		return catalogSchemaAssembler;
	}

	/**
	 * @param catalogSchemaAssembler the catalogSchemaAssembler to set
	 */
	public void setCatalogSchemaAssembler(CatalogSchemaAssembler catalogSchemaAssembler) {
		this.catalogSchemaAssembler = catalogSchemaAssembler;
	}

	/**
	 * Returns a list of supported catalogs in the endeavour instance
	 * @param embed whether to embed children resources
	 * @return SupportedCatalogsResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedCatalogsResource}
	 */
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<SupportedCatalogsResource> listSupportedCatalogs(@RequestParam(value="embed", required=false) final Embed embed) {
        logger.info("GET: List Catalogs");
        // embed is null when the parameter is absent. Only "children" is checked here, and any
        // other embed value is ignored.
        boolean embedChildren = null == embed? false : embed.contains("children");
        SupportedCatalogsResource resource = supportedCatalogsAssembler.toResource("generic", embedChildren, WebMvcLinkBuilder
                .linkTo(this.getClass()));
        return new ResponseEntity<SupportedCatalogsResource>(resource, HttpStatus.OK);
    }


	/**
	 * 
	 * Adds a new catalog
	 * 
	 * @param supportedCatalogRequest Request with the catalog name
	 * @return SupportedObjectsResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource}
	 *
	 */
 	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<SupportedObjectsResource> addSupportedCatalog(@RequestBody AddSupportedCatalogRequest supportedCatalogRequest) {
		logger.info("POST: Create Catalog: " + supportedCatalogRequest.getName());
        catalogProvider.createCatalog(supportedCatalogRequest);
        // createCatalog has already run by this point. A null name would throw here on toLowerCase
        // only after the provider call. The new resource gets no query parameters and no embed.
        SupportedObjectsResource resource = supportedObjectsAssembler.toResource(
                supportedCatalogRequest.getName().toLowerCase(), new HashMap<String, Object>(), null, WebMvcLinkBuilder.linkTo(this.getClass()),
                supportedCatalogRequest.getName().toLowerCase());

        return new ResponseEntity<SupportedObjectsResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * List all supported Objects for catalog
	 * @param params A Map of key,value pairs which provide the filtering for the list
	 * @param embed A Embed object with children property to specify whether to embed children resources
	 * @param supportedCatalogName The name of the catalog for which to list
	 * @return SupportedObjectsResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource}
	 */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedCatalogName}")
    public HttpEntity<SupportedObjectsResource> listSupportedObjects(@RequestParam(required = false) final Map<String, String> params,
                                                                     @RequestParam(value = "embed", required = false) final Embed embed,
                                                                     @PathVariable String supportedCatalogName) {
        // The catalog name is lowercased before lookup, so /Foo and /foo name the same catalog.
        String catalogName = supportedCatalogName.toLowerCase();
        logger.info("GET: List Catalog Object Types: " + catalogName);
        // An unknown catalog returns 404 before any resource is assembled or stats are read.
        if (!catalogProvider.isCatalog(catalogName)) {
            return new ResponseEntity<SupportedObjectsResource>(HttpStatus.NOT_FOUND);
        }
        // Spring binds every query parameter into params, including embed and any others. The copy
        // widens the values to Object for the assembler, so the caller's map is never modified.
        Map<String, Object> queryParams = new HashMap<String, Object>(params);
        boolean embedStats = null == embed? false : embed.contains("stats");
        SupportedObjectsResource resource = supportedObjectsAssembler.toResource(catalogName,queryParams, embed,
                WebMvcLinkBuilder.linkTo(this.getClass()), catalogName);

        // Stats are read only when embed contains "stats", and they are attached after the
        // resource is built.
        if(embedStats){
            resource.setCatalogStats(catalogProvider.getStats(catalogName));
        }
        return new ResponseEntity<SupportedObjectsResource>(resource, HttpStatus.OK);
    }



	/**
	 * Adds a new supported object to existing catalog
	 *
	 * @param supportedObjectTypeRequest Object other embedded properties
	 * @param supportedCatalogName Catalog name
	 * @return status will have value 201 (Created HTTP response status code) if successful
	 */
    @RequestMapping(method = RequestMethod.POST, value = "/{supportedCatalogName}")
    public HttpEntity<BaseResourceSupport>addSupportedObjectType(@RequestBody CreateSupportedObjectTypeRequest supportedObjectTypeRequest,
            @PathVariable String supportedCatalogName) {
            // The work is delegated so that the create logic sits in one private method. The
            // catalog name is passed unchanged.
            return  processAddSupportedObjectType(supportedObjectTypeRequest, supportedCatalogName);
    	}

    /**
     * Add a new supported object type to the catalog
     * @param supportedObjectTypeRequest request with the object type name, schema and indexes
     * @param catalogName the catalog to add the object type to
     * @return HTTP Entity with the created object type resource
     */
    private ResponseEntity<BaseResourceSupport> processAddSupportedObjectType(
            CreateSupportedObjectTypeRequest supportedObjectTypeRequest, String catalogName) {
        // getName() must be non-null, or toLowerCase throws before anything is created.
        logger.info("POST: Create Catalog Object Type: " + supportedObjectTypeRequest.getName().toLowerCase());
        // Schema and indexes are set on the instance before createSupportedObject, so the object
        // handed to the provider already carries them.
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectTypeRequest.getName(),
                catalogName);
        supportedObject.setSchema(supportedObjectTypeRequest);
        supportedObject.setIndexes(supportedObjectTypeRequest.getIndexes());
        catalogProvider.createSupportedObject(supportedObject);
        // Links for the new type are rooted at the controller path plus the lowercased catalog
        // name.
        CatalogObjectsResource resources = catalogObjectsAssembler.toResource(supportedObject,
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(catalogName.toLowerCase()));


        return new ResponseEntity<BaseResourceSupport>(resources, HttpStatus.CREATED);
    }


	/**
	 * Deletes of a supported catalog
	 *
	 * @param supportedCatalogName Catalog name
	 *
	 */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedCatalogName}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteSupportedCatalog(@PathVariable String supportedCatalogName){
   	    // The catalog name is lowercased for both the log and the delete, just as it is when
   	    // listing.
   	    logger.info("DEL: Catalog: " + supportedCatalogName.toLowerCase());
    	catalogProvider.deleteCatalog(supportedCatalogName.toLowerCase());
	}

	/**
	 * Returns a page of Catalog Objects of the specified type,
	 * base http://<platform url>/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName} forms the base context
	 *
	 * Example Usage:
	 *  GET: http://localhost:8080/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName}?filter={"name":{"like":"CALC", "case_insensitive":"true"}, "binary_mode":"true"}
	 *
	 * @param supportedCatalogName The Catalog name
	 * @param supportedObjectName The Object Type for which to list catalog objects
	 * @param params Any number of key=value request parameters, passed on to the query
	 * @param embed Specifies resources to be embedded, values=children,stats
	 * @param exclude Specifies resources to be excluded, values=[associations,schema]
	 * @param filter A JSON object representing a filter
	 * @param sort A sort expression
	 * @param pageStartIndex = The start position for a given page.
	 * @param pageSize = Size of the page.
	 * @return CatalogObjectsResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource}
	 */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedCatalogName}/{supportedObjectName}")
    public HttpEntity<CatalogObjectsResource> getSupportedObjects(@ApiParam(required = true) @PathVariable String supportedObjectName,
    														@RequestParam(required = false) Map<String, String> params,
    														@RequestParam(value = "embed", required = false) final Embed embed,
    														@RequestParam(value = "exclude", required = false) final Exclude exclude,
    														@RequestParam(value = "filter", required = false) final String filter,
    														@RequestParam(value = "sort", required = false) final String sort,
    														@RequestParam(value = "pageStartIndex", required = false) final Integer pageStartIndex,
    														@RequestParam(value = "pageSize", required = false) final Integer pageSize,
                                                            @PathVariable String supportedCatalogName) {
        String catalogName = supportedCatalogName.toLowerCase();
        logger.info("GET: Get Catalog Objects: "+catalogName + " type: "+supportedObjectName);
        //get query parameters
        Map<String, Object> queryParams = new HashMap<String, Object>(params);
        // The catalog name is lowercased, while the object type name is passed as given.
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,
                catalogName);

        // The elapsed time covers only the assembler call that runs the query and builds the page,
        // in milliseconds. For example, a start of 1000 and an end of 1042 gives 42.
        Long startTime = System.currentTimeMillis();
        CatalogObjectsResource resources = catalogObjectsAssembler.toResource(supportedObject,queryParams, embed, exclude,
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(catalogName));
        Long endTime = System.currentTimeMillis();
        resources.setQueryElapsedTime(endTime-startTime);
        return new ResponseEntity<CatalogObjectsResource>( resources, HttpStatus.OK);
    }

    /**
     * Remove a type of object from the catalog
     * @param supportedCatalogName the catalog from which to remove the object
     * @param supportedObjectName the object to be removed
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedCatalogName}/{supportedObjectName}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSupportedObject(@PathVariable String supportedCatalogName, @PathVariable String supportedObjectName) {
        String catalogName = supportedCatalogName.toLowerCase();
        logger.info("DEL: Catalog Object Type: " + catalogName + " type = " + supportedObjectName);
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,
                catalogName);
        catalogProvider.deleteSupportedObject(supportedObject);
    }

    /**
     * Add a new catalog object to the catalog, or run an aggregate or distinct action when requested
     * @param request the http request
     * @param action optional action, "aggregate" or "distinct"
     * @param params the request parameters
     * @param supportedCatalogName the catalog to which to add the object
     * @param supportedObjectName the object type
     * @param sessionId the Endeavour session id header
     * @return HTTP Entity with the action results, or status 201 when an object was added
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{supportedCatalogName}/{supportedObjectName}")
    public HttpEntity<BaseResourceSupport> addObjects(HttpServletRequest request,
            @RequestParam(required = false, value = "action") String action,
            @RequestParam(required = false) Map<String, String> params,
    		@PathVariable String supportedCatalogName,
    		@PathVariable String supportedObjectName,
    		@RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId) {
        logger.info("POST: Create Catalog Object: " + supportedObjectName);
        // The body is read as raw text rather than bound with @RequestBody because its shape
        // depends on action. It is either an aggregate or distinct definition, or an object to
        // add, and each branch parses it differently.
        String stringRequest = processHttpServletRequest(request);
        Map<String, Object> queryParams = new HashMap<String, Object>(params);
        // equalsIgnoreCase is false for a null action. So with no action parameter, or any value
        // other than these two, the request is treated as an object to add. "AGGREGATE" and
        // "Distinct" match too.
        if("aggregate".equalsIgnoreCase(action)){
            return processAggregationAction(stringRequest,supportedObjectName,
                    supportedCatalogName, queryParams);
        }else if("distinct".equalsIgnoreCase(action)){
            return processDistinctAction(stringRequest,supportedObjectName,
                    supportedCatalogName, queryParams);
        }
        // The session id is only needed on this add path. The aggregate and distinct actions
        // ignore it.
        return processAddCatalogObjectRequest(stringRequest, supportedObjectName, supportedCatalogName,sessionId);
    }

    /**
     * Add a new object instance to the catalog
     * @param request JSON with object request details
     * @param supportedObjectName the object type
     * @param supportedCatalogName the catalog to add the object to
     * @param sessionId the Endeavour session id, required
     * @return HTTP Entity with status 201 (Created)
     */
    private ResponseEntity<BaseResourceSupport> processAddCatalogObjectRequest(String request,
            String supportedObjectName, String supportedCatalogName,String sessionId) {
        logger.debug("Add Catalog Object");
        AddCatalogObjectRequest addCatalogRequest;
        try {
            // Any parse failure is rethrown as XSBIllegalRequestException and the cause is
            // dropped. This covers bad JSON, wrong field types, and, with Jackson's default
            // settings, properties unknown to AddCatalogObjectRequest.
            ObjectMapper objectMapper = new ObjectMapper();
            addCatalogRequest = objectMapper.readValue(request, AddCatalogObjectRequest.class);
        } catch (Exception e) {
            throw new XSBIllegalRequestException();
        }
        // The session check runs only after the body has parsed. A malformed body sent without a
        // session therefore gets the illegal-request error, not the authentication error. A null
        // or empty session id always ends in XSBAuthenticationException, and nothing is created.
        if (null != sessionId && !sessionId.isEmpty()) {
        	// The parsed request and the session id are combined into the body string that
        	// createCatalogObject stores.
        	String requestBodyString = CatalogProviderImpl.processsAddCatalogObjectRequest(addCatalogRequest, sessionId);
        	SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,
            		supportedCatalogName);
            catalogProvider.createCatalogObject(supportedObject,requestBodyString);
            // The add returns 201 with no body.
            return new ResponseEntity<BaseResourceSupport>(HttpStatus.CREATED);
        } else {
        	throw new XSBAuthenticationException();
        }
    }

    /**
     * Process a aggregation request
     * @param request the request with aggregate definition
     * @param supportedObjectType the object type to perform the aggregation on
     * @param supportedCatalogName the catalog on which to perform aggregation
     * @param params the request parameters to link into resources
     * @return HTTP Entity with the results as a JSON representation
     */
    private ResponseEntity<BaseResourceSupport> processAggregationAction(String request,
            String supportedObjectType, String supportedCatalogName, Map<String, Object> params) {
        logger.debug("POST action = aggregate");
        // The object and catalog are built directly, not through createSupportedObjectInstance.
        // The names are used exactly as given in the path.
        SupportedObject supportedObject = new SupportedObject(supportedObjectType);
        supportedObject.setSupportedCatalog(new SupportedCatalog(supportedCatalogName));
        String results = catalogProvider.getAggregation(supportedObject,request, params);
        WebMvcLinkBuilder linkBuilder =WebMvcLinkBuilder.linkTo(this.getClass());
        // results must be valid JSON text for JSONSerializer.toJSON. The parsed object or array is
        // wrapped together with a link to the controller root and one to the catalog.
        CatalogActionResultsResource resource = catalogActionsResultsAssembler.toResource(JSONSerializer.toJSON(results),
                linkBuilder, linkBuilder.slash(supportedCatalogName),params);
        return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);
    }

    /**
     * Process a distinct request
     * @param request the request with distinct definition
     * @param supportedObjectType the object type to perform distinct on
     * @param supportedCatalogName the catalog on which to perform distinct
     * @param params the request parameters to link into resources
     * @return HTTP Entity with the results as a JSON representation
     */
    private ResponseEntity<BaseResourceSupport> processDistinctAction(String request,
            String supportedObjectType, String supportedCatalogName, Map<String, Object> params) {
        logger.debug("POST action = distinct");
        SupportedObject supportedObject = new SupportedObject(supportedObjectType);
        supportedObject.setSupportedCatalog(new SupportedCatalog( supportedCatalogName));
        // The list of distinct values is serialized as a JSON array, so ["a","b"] comes back as a
        // two-element array in the result resource.
        List<String> results = catalogProvider.getDistinct(supportedObject,request, params);

        WebMvcLinkBuilder linkBuilder =WebMvcLinkBuilder.linkTo(this.getClass());
        CatalogActionResultsResource resource = catalogActionsResultsAssembler.toResource(JSONSerializer.toJSON(results),
                linkBuilder, linkBuilder.slash(supportedCatalogName),params);
        return new ResponseEntity<BaseResourceSupport>(resource, HttpStatus.OK);

    }

    /**
     * Returns a Catalog Object of the specified type supplied the unique identifier as
     * base http://<platform url>/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName}/{objectId} forms the base context
     *
     * Example Usage:
     *  GET: http://localhost:8080/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName}/{objectId}
     *
     * @param supportedCatalogName The catalog name
     * @param supportedObjectName The object type
     * @param objectId - The Endeavour unique identifier of the object instance
     * @param sessionId - The value of the Custom Endeavour Session Header
     * @param exclude Specifies resources to be excluded
     * @return JSON representation of the CatalogObjectResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource}
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedCatalogName}/{supportedObjectName}/{objectId}")
    public HttpEntity<String> getObject(@PathVariable String supportedObjectName, @PathVariable String objectId,
    									@PathVariable String supportedCatalogName,
    									@RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
    									@RequestParam(value = "exclude", required = false) Exclude exclude) {

        String catalogName = supportedCatalogName.toLowerCase();
        logger.info("GET: Catalog Object: id = "+objectId);
        
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,catalogName);
        Long startTime = System.currentTimeMillis();
        
        // The single-object GET always embeds children and schema whatever the client sends. Only
        // exclude comes from the request.
        Embed embed = new Embed();
        CatalogEmbed.setEmbedChildrenProperties(embed, true);
    	CatalogEmbed.setEmbedSchema(embed, true);

        // An id that no object has is not found, as in the other catalog APIs.
        CatalogObject catalogObject = catalogProvider.readObject(supportedObject, objectId);
        if (null == catalogObject) {
            throw new XSBResourceNotFound();
        }
        CatalogObjectResource resource = catalogObjectAssembler.toResource(catalogObject, embed, exclude,
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(catalogName)
                        .slash(supportedObject));
        Long endTime = System.currentTimeMillis();
        resource.setQueryElapsedTime(endTime-startTime);
        // The response is wrapped in an entity so CatalogCommons can serialize it with the same
        // converter Spring would use.
        ResponseEntity<CatalogObjectResource> result = new ResponseEntity<CatalogObjectResource>(resource, HttpStatus.OK);

        // The catalog object is cast to a map without checking. A "pk" value that is not a String
        // throws ClassCastException here. When the object has no "pk" entry, null is formatted
        // into PK_FORMAT for the link.
        Map<String, Object> object = (Map<String, Object>)resource.getCatalogObject();
        String pk = object.containsKey("pk") ? (String)object.get("pk"): null;

        WebMvcLinkBuilder builder =  WebMvcLinkBuilder.linkTo(this.getClass()).slash(catalogName).slash(supportedObject).slash(
                    String.format(CatalogObjectAssembler.PK_FORMAT, pk));
        String urlWithPK = builder.toString();
        
        // Associations are fetched unless the client excludes them, using the session header even
        // when it is null. Both branches return the JSON text built through
        // ecJsonMessageConverter, which is why the declared body type is String.
        if (!CatalogExclude.isExcludeAssociation(exclude)) {
        	 return new ResponseEntity<String>( CatalogCommons.getAssociationResponse(sessionId, result,urlWithPK,ecJsonMessageConverter), HttpStatus.OK);
        }
        return new ResponseEntity<String>( CatalogCommons.getHttpEntityAsJSON(result,ecJsonMessageConverter), HttpStatus.OK);
    }

	/**
	 * Update object with supplied JSON
	 * @param supportedCatalogName The Catalog name
	 * @param supportedObjectName The object type
	 * @param objectId - The unique identifier of the object instance
	 * @param objectDetails JSON data to update object with
	 * @return HTTP status 200  (Successful) if successful update completed.
	 */
    @RequestMapping(method = RequestMethod.PUT, value = "/{supportedCatalogName}/{supportedObjectName}/{objectId}")
    public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> objectDetails,
                                                     @PathVariable String supportedObjectName, @PathVariable String objectId,
                                                     @PathVariable String supportedCatalogName) {
        logger.info("PUT: Update Catalog Object: id = "+objectId);
        String catalogName = supportedCatalogName.toLowerCase();
        // The object is updated first and then read back, so the response shows the stored state
        // rather than the request body.
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,
                catalogName);
        //update the object
        catalogProvider.update(supportedObject,objectId, objectDetails);
        //read the updated object
        CatalogObject catalogObject = catalogProvider.readObject(supportedObject, objectId);
        // Unlike the GET, the update response embeds children but not the schema, and it excludes
        // nothing.
        Embed embed = new Embed();

            CatalogEmbed.setEmbedChildrenProperties(embed, true);

        CatalogObjectResource resource = catalogObjectAssembler.toResource(catalogObject, embed, new Exclude(),
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(catalogName.toLowerCase()).slash(supportedObject));

        return new ResponseEntity<CatalogObjectResource>(resource, HttpStatus.OK);
    }

	/**
	 * Deletes catalog object specified by supportedCatalogName, supportedObjectName and objectId
	 * @param supportedCatalogName The Catalog name
	 * @param supportedObjectName The object type
	 * @param objectId - The unique identifier of the object instance
	 */
    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedCatalogName}/{supportedObjectName}/{objectId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteCatalogObject(@PathVariable String supportedCatalogName,
			@PathVariable String supportedObjectName, @PathVariable String objectId) {
		 logger.info("DEL: Catalog Object: id = "+objectId);
		// The object is built directly here with both names lowercased, not through
		// createSupportedObjectInstance.
		SupportedObject supportedObject = new SupportedObject(supportedObjectName.toLowerCase());
		supportedObject.setSupportedCatalog(new SupportedCatalog(supportedCatalogName.toLowerCase()));
		catalogProvider.deleteCatalogObject(supportedObject, objectId);
	}

    /**
     * Returns the schema of the catalog object of type specified in supportedObjectName parameter
     * base url: http://<this server>/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName}
     *
     * @param supportedObjectName The object type
     * @param supportedCatalogName The Catalog name
     * @return CatalogSchemaResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogSchemaResource}
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedCatalogName}/{supportedObjectName}/schema")
    public HttpEntity<CatalogSchemaResource> getSchema(@PathVariable String supportedObjectName, @PathVariable String supportedCatalogName) {

        // The literal "schema" segment is preferred by Spring over the {objectId} variable of
        // getObject. A GET or PUT on .../schema always lands here, never on the object endpoints.
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,
                supportedCatalogName);
        String object = catalogProvider.getSchema(supportedObject);
        CatalogSchemaResource resource =catalogSchemaAssembler.toResource(supportedObject,object,
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(supportedCatalogName.toLowerCase()).slash(supportedObject));
        return new ResponseEntity<CatalogSchemaResource>(resource,HttpStatus.OK);
    }

    /**
     * Updates the schema of the catalog object of type specified in supportedObjectName parameter and returns it
     * base url: http://<this server>/api/endeavour/catalog/{supportedCatalogName}/{supportedObjectName}
     *
     * @param supportedCatalogName The Catalog name
     * @param supportedObjectName The object type
     * @param schemaObject The schema update
     * @return CatalogSchemaResource {@see com.melrotra.dp.xsb.api.endeavour.catalog.generic.resource.CatalogSchemaResource}
     */
    @RequestMapping(method = RequestMethod.PUT, value = "/{supportedCatalogName}/{supportedObjectName}/schema")
    public HttpEntity<CatalogSchemaResource> updateSchema(@PathVariable String supportedObjectName,
            @PathVariable String supportedCatalogName, @RequestBody Map<String, Object> schemaObject) {
        SupportedObject supportedObject = catalogProvider.createSupportedObjectInstance(supportedObjectName,supportedCatalogName);
        // The schema is re-read after the update, so the response carries what the provider now
        // holds.
        catalogProvider.updateSchema(supportedObject, schemaObject);
        String object = catalogProvider.getSchema(supportedObject);
        CatalogSchemaResource resource =catalogSchemaAssembler.toResource(supportedObject,object,
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(supportedCatalogName.toLowerCase()).slash(supportedObject));
        return new ResponseEntity<CatalogSchemaResource>(resource,HttpStatus.OK);
    }

	/**
	 * Intercepts all OPTIONS endpoint requests to XSB APIs.
	 *
	 * @return HttpEntity instance with options
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest()
	{
	    HttpHeaders responseHeaders = new HttpHeaders();
	    // The Allow header is a fixed list that is sent for every path under this controller,
	    // whatever the path.
	    responseHeaders.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
	    return new ResponseEntity<Object>(responseHeaders, HttpStatus.OK);
	}
}
