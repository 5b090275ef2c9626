/*
 * Exposes the NetApp catalog over REST by mapping GET, POST, PUT, DELETE and OPTIONS routes onto
 * BaseCatalogController, passing the injected CatalogProviderImpl to each base call that needs
 * one. Several handlers also write an audit record through HttpAuditLogger, with the session id
 * from SecurityHelper and a message built from an OperationMessages template. Reading a single
 * object by id is done here rather than in the base class. The provider reads the object and its
 * associations, optional file links are appended, and NetappCatalogObjectAssembler turns the
 * result into a resource stamped with the elapsed query time.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogControllerBinder;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogEmbed;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.resource.NetappCatalogObjectAssembler;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.wordnik.swagger.annotations.ApiParam;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
public class CatalogController extends BaseCatalogController{

	private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);
	
	@Autowired
	private CatalogProviderImpl catalogProvider;
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	// Created directly rather than injected; its fields serve as MessageFormat patterns for the
	// audit messages below.
	private OperationMessages om = new OperationMessages();
	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private NetappCatalogObjectAssembler netappCatalogObjectAssembler;
	
	/**
	 * Sets the catalog provider.
	 * 
	 * @param provider
	 */
	public void setCatalogProvider(CatalogProviderImpl provider) {
		this.catalogProvider = provider;
	}
	
	// Replaces the injected assembler; getObjectWithAssociations reads this field on every call,
	// so a replacement applies to later requests.
	public void setNetappCatalogObjectAssembler(NetappCatalogObjectAssembler netappCatalogObjectAssembler) {
		this.netappCatalogObjectAssembler = netappCatalogObjectAssembler;
	}
	
	/**
	 * GET: /
	 * 
	 * @param requestParams
	 * @param embed
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<SupportedObjectsResource> listSupportedObjects(@RequestParam(required = false) Map<String, String> requestParams, @RequestParam(value = "embed", required=false)Embed embed) {
		logger.info("GET: list Supported Objects");
		
		// CATALOG_REFERENCE_ID (netapp) tells the shared base which catalog's supported objects to
		// list; unlike the single-object reads, no audit record is written here.
		return super.listSupportedObjects(requestParams, embed, CatalogConstants.CATALOG_REFERENCE_ID);
	}
	
	/**
	 * GET: /{supportedObjectName}
	 * 
	 * @param supportedObjectName
	 * @param params
	 * @param embed
	 * @param exclude
	 * @param filter
	 * @param sort
	 * @param pageStartIndex
	 * @param pageSize
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
	public HttpEntity<CatalogObjectsResource> getCatalogObjects(
			@ApiParam(required = true) @PathVariable String supportedObjectName,
			@RequestParam(required = false) Map<String, String> params,
			@RequestParam(value = "embed", required = false)Embed embed,
			@RequestParam(value = "exclude", required=false)Exclude exclude,
			@RequestParam(value ="filter", required = false)String filter,
			@RequestParam(value = "sort", required = false)String sort,
			@RequestParam(value="pageStartIndex", required=false)Integer pageStartIndex,
			@RequestParam(value ="pageSize", required=false) Integer pageSize) {
		
		logger.info("GET:Supported Objects");
		
		logger.debug("SupportedObjectName: " + supportedObjectName);		
		
		// The audit record is written before the query runs, using the name as sent, so Snapshots
		// is audited as Netapp Snapshots while the lookup below uses snapshots; filter, sort and
		// paging reach the base through params, which Spring fills with every query parameter.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "Netapp " + supportedObjectName), securityHelper.getSessionId());
		return super.getSupportedObjects(supportedObjectName.toLowerCase(), params, embed, exclude, catalogProvider);
	}
	
	/**
	 * POST /{supportedObjectName}
	 * 
	 * 
	 * @param request
	 * @param action
	 * @param params
	 * @param supportedObjectName
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}")
	public HttpEntity<CatalogActionResultsResource> actionCatalog(HttpServletRequest request,
			@RequestParam(required = false, value = "action") String action,
			@RequestParam(required = false) Map<String, String> params,
			@PathVariable String supportedObjectName){
		logger.info(String.format("POST catalog action (supportedObject = %s, action= %s)", supportedObjectName, action));
		// The raw request goes through the inherited processHttpServletRequest before delegation;
		// action is optional, so a null action reaches the base as null.
		return super.actionCatalog(processHttpServletRequest(request), action, params, supportedObjectName, catalogProvider);
		
	}
	
	/**
	 * GET: /{supportedObjectName}/{objectId}
	 * @param supportedObjectName
	 * @param objectId
	 * @param embed
	 * @param exclude
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
	public HttpEntity<CatalogObjectResource> getObject(@PathVariable String supportedObjectName, 
			@PathVariable String objectId,
			@RequestParam(required = false, value = "embed")Embed embed,
			@RequestParam(required = false, value = "exclude")Exclude exclude){
		logger.info(String.format(CatalogConstants.READ_OBJECT_ASSOCIATIONS_FORMAT, supportedObjectName, objectId));
		
		// The audit message names the object from the assembled resource body, so it is written
		// only after a successful read; a missing object throws XSBResourceNotFound before any
		// audit.
		HttpEntity<CatalogObjectResource> resource = getObjectWithAssociations(supportedObjectName, objectId, embed, exclude);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Netapp " + supportedObjectName, resource.getBody().getObjectName()), securityHelper.getSessionId());
		
		return getObjectWithAssociations(supportedObjectName, objectId, embed, exclude);
		
	}
	
	// Builds a single-object response: the object is read by id, its associations are gathered,
	// and the assembler renders it with child properties and schema embedded, falling back to a
	// rendering without associations when they are not supported.
	private HttpEntity<CatalogObjectResource> getObjectWithAssociations(String supportedObjectName, String objectId,
			Embed embed, Exclude exclude){
		logger.info(String.format(CatalogConstants.READ_OBJECT_ASSOCIATIONS_FORMAT, supportedObjectName, objectId));
		//build the supported object;
		
		SupportedObject supportedObject = new SupportedObject(supportedObjectName);
		
		// Timing starts before the read, so queryElapsedTime covers the provider reads and the
		// assembly; a start of 1000 and an end of 1045 give 45 milliseconds.
		Long startTime = System.currentTimeMillis();
		
		CatalogObject catalogObject = catalogProvider.readObject(supportedObject, objectId);
		// A null read means the id matched nothing, and the exception stops the method before any
		// association work.
		if(null == catalogObject){
			throw new XSBResourceNotFound();
		}
		
		// File links are added only when the embed parameter names filelinks, for example
		// embed=filelinks.
		boolean includeFileLink = Embed.isSet(CatalogConstants.FILELINKS, embed); 
		
		// The try covers the association read, the file-link read and the first assembly, so an
		// XSBNotSupportedException from any of them leads to the plain rendering in the catch
		// block.
		try{
	
			// The returned list must accept addAll, because file links are appended to it in
			// place.
			List<CatalogAssociation> assocList = catalogProvider.readObjectAssociations(catalogObject);
			
			if(includeFileLink){				
				assocList.addAll(catalogProvider.readObjectFileLink(catalogObject));
			}
						
			// Child properties and schema are switched on whatever the caller asked for;
			// setEmbedChildrenProperties returns the Embed to use, and setEmbedSchema then updates
			// that same instance.
			embed = CatalogEmbed.setEmbedChildrenProperties(embed, true);
			CatalogEmbed.setEmbedSchema(embed, true);
			// The link base is this controller's mapping plus the supported object.
			CatalogObjectResource resource = netappCatalogObjectAssembler.toResource(catalogObject, embed, exclude, WebMvcLinkBuilder.linkTo(getClass()).slash(supportedObject), assocList);
			Long endTime = System.currentTimeMillis();
			resource.setQueryElapsedTime(endTime - startTime);
			return new ResponseEntity<CatalogObjectResource>(resource, HttpStatus.OK);
		}catch(XSBNotSupportedException ex){
			// associations are not supported for this object, so return it without them
			embed = CatalogEmbed.setEmbedChildrenProperties(null, true);
			// The caller's embed is dropped here: a fresh Embed built from null carries only child
			// properties and schema, so requested embeds such as filelinks are not carried over.
			CatalogEmbed.setEmbedSchema(embed, true);
			CatalogObjectResource resource = netappCatalogObjectAssembler.toResource(catalogObject, embed, exclude, WebMvcLinkBuilder.linkTo(getClass()).slash(supportedObject));
			Long endTime = System.currentTimeMillis();
			resource.setQueryElapsedTime(endTime - startTime);
			return new ResponseEntity<CatalogObjectResource>(resource, HttpStatus.OK);
		}
		
	}
	
	/**
	 * PUT: /{supportedObjectName}/{objectId}
	 * @param params
	 * @param supportedObjectName
	 * @param objectId
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}")
	public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params,
			@PathVariable String supportedObjectName,
			@PathVariable String objectId){
		logger.info("PUT: update object");
		logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);
		HttpEntity<CatalogObjectResource> resource = super.updateObject(supportedObjectName, objectId, params, catalogProvider);
		
		
		// Audit happens after the base update returns and names the object from the updated
		// resource; if the base call throws, no audit record is written.
		httpAuditLogger.logAuditMessage("PUT", MessageFormat.format(om.UPDATED_RESOURCE, "Netapp " + supportedObjectName, resource.getBody().getObjectName()), securityHelper.getSessionId());
		return resource;
	}
	
	/**
	 * DELETE: /{supportedObjectName}/{objectId}
	 * @param supportedObjectName	
	 * @param objectId
	 */
	@RequestMapping(method = RequestMethod.DELETE, value ="/{supportedObjectName}/{objectId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteCtaalogObject(@PathVariable String supportedObjectName,@PathVariable String objectId){
		
		logger.info("DEL: Object: SupportedObject = " + supportedObjectName + " id = " + objectId );
		// Runs the base deletion with the netapp provider; @ResponseStatus NO_CONTENT makes a
		// normal return a 204 with no body, and no audit record is written here.
		super.deleteCatalogObject(supportedObjectName, objectId, catalogProvider);
	}
	
	
	/**
	 * GET: /{supportedObjectName}/pk.{objectPk}
	 * @param supportedObjectName
	 * @param objectPk
	 * @param embed
	 * @param exclude
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
	public HttpEntity<CatalogObjectResource> getObjectByPk(@PathVariable String supportedObjectName, 
			@PathVariable String objectPk,
			@RequestParam(required = false, value = "embed")Embed embed,
			@RequestParam(required = false, value = "exclude")Exclude exclude){
		
		// A path such as /snapshots/pk.42 binds objectPk to 42; the literal pk. prefix makes this
		// mapping more specific than /{supportedObjectName}/{objectId}, so Spring routes it here.
		logger.info(String.format("GET read Object: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
		// The argument order differs from the other base calls: the provider comes before exclude,
		// and embed comes last.
		HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
		
		
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Netapp "+supportedObjectName, resource.getBody().getObjectName()), securityHelper.getSessionId());
		return resource;
	}
	
	
	// Reads the object by pk with no embed, only to get its name for the audit message; the base
	// then lists its versions, with the optional sessionId forwarded as received.
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/versions")
	public HttpEntity<VersionsResource> getObjectVersionByPk(@PathVariable String supportedObjectName,
			@PathVariable String objectPk,
			@RequestParam(value = "sessionId", required = false)String sessionId,
			@RequestParam(required = false, value = "exclude") Exclude exclude)
	{
		logger.info(String.format("GET read Versons: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
		
		HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, null);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Netapp " + supportedObjectName + " versions", resource.getBody().getObjectName()), securityHelper.getSessionId());
		
		return super.getObjectVersionsByPk(supportedObjectName, objectPk, catalogProvider, exclude, sessionId);
		
	}
	
	@RequestMapping(value="/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
		
}
