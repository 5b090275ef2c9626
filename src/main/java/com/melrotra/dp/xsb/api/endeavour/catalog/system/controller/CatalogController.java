/*
 * Serves the REST API of the "system" catalog with Spring MVC, passing most work to helpers
 * inherited from BaseCatalogController and to one injected CatalogProviderImpl. GET and POST on
 * the root list the supported object types and replace the storage profiles tied to the catalog.
 * Paths under a supported object name list, create, read, update and delete its objects, or read
 * one by key. The root GET reads the profile names that the root POST writes, so both share the
 * state held by the provider. An OPTIONS request to any path gets a fixed Allow header.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.system.controller;

import com.melrotra.dp.xsb.resource.association.profile.resource.ProfileAssociationsResource;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogControllerBinder;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogEmbed;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.system.domain.CatalogProviderImpl;
import com.wordnik.swagger.annotations.ApiParam;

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
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Every handler declares a UTF-8 JSON response, and the imported configuration classes are loaded
 * along with the controller.
 */
@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
@RequestMapping(produces = "application/json;charset=UTF-8")
public class CatalogController extends BaseCatalogController {
    private final static Logger logger = LoggerFactory.getLogger(CatalogController.class);
    // The root POST compares its action to this name ignoring case, so "applyslapolicies" also
    // matches.
    private static final String SLAPOLICYACTION = "applySLAPolicies";

    @Autowired
    private CatalogProviderImpl catalogProvider;

    /**
     * Setter of catalog provider.
     * 
     * @param provider
     */
    public void setCatalogProvider(CatalogProviderImpl provider) {
        // Lets the provider be set directly, in place of the autowired one.
        this.catalogProvider = provider;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<SupportedObjectsResource> listSupportedObjects(@RequestParam(required = false) Map<String, String> requestParams,
                                                                     @RequestParam(value = "embed", required = false) Embed embed) {
        // Log the start of the processing of this REST method
        logger.info("GET: list Supported Objects");

        // The base class builds the resource for the "system" catalog, and this code then adds to
        // its body, so the body must not be null.
        HttpEntity<SupportedObjectsResource> response = super.listSupportedObjects(requestParams, embed, "system");
        // Only the profile names are attached, and the list is empty when the provider holds no
        // profiles.
        response.getBody().setStorageProfiles(catalogProvider.getAssociatedSLAs());
        return response;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/")
    public ResponseEntity<Void> applyStorageProfilesToCatalog(HttpServletRequest request,
            @RequestParam(required = true, value = "action") String action) {
        // The request is turned into a string by the base class helper before the action is
        // checked, so the body is read even for actions that are refused.
        String stringRequest = processHttpServletRequest(request);

        // Any action other than applySLAPolicies, for example "refresh", gets 501 Not Implemented
        // and leaves the stored profiles as they are.
        if (!SLAPOLICYACTION.equalsIgnoreCase(action)) { return new ResponseEntity<>(
                HttpStatus.NOT_IMPLEMENTED); }

        // A new ObjectMapper is made for each call, and a body that fails to parse is only logged,
        // which leaves storageProfiles null.
        ObjectMapper mapper = new ObjectMapper();
        ProfileAssociationsResource storageProfiles = null;
        try {
            storageProfiles = mapper.readValue(stringRequest, ProfileAssociationsResource.class);
        } catch (Exception e) {
            logger.info("Storage Profile update failed.", e);
            e.printStackTrace();
        }

        // Null here covers both a parse failure and a body that is the JSON literal null, and both
        // get 400 Bad Request.
        if (storageProfiles == null) { return new ResponseEntity<>(HttpStatus.BAD_REQUEST); }

        // The whole stored profile list is replaced, not merged, and a missing list in the body is
        // stored as an empty one by the provider.
        catalogProvider.setAssociatedSLAs(storageProfiles.getStorageProfiles());

        return new ResponseEntity<>(HttpStatus.CREATED);

    }

    // The filter, sort and paging values reach the base class inside params, because Spring fills
    // a Map-typed request parameter with every query parameter.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
    public HttpEntity<CatalogObjectsResource> getSupportedObjects(@ApiParam(required = true) @PathVariable String supportedObjectName,
                                                                  @RequestParam(required = false) Map<String, String> params,
                                                                  @RequestParam(value = "embed", required = false) Embed embed,
                                                                  @RequestParam(value = "exclude", required = false) Exclude exclude,
                                                                  @RequestParam(value = "filter", required = false) String filter,
                                                                  @RequestParam(value = "sort", required = false) String sort,
                                                                  @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
                                                                  @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("GET:Supported Objects");
        logger.debug("SupportedObjectName: " + supportedObjectName);
        return super.getSupportedObjects(supportedObjectName, params, embed, exclude);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}")
    public HttpEntity<CatalogActionResultsResource> actionCatalog(HttpServletRequest request,
            @RequestParam(required = false, value = "action") String action,
            @RequestParam(required = false) Map<String, String> params, @PathVariable String supportedObjectName) {
        String stringRequest = processHttpServletRequest(request);

        // Only "aggregate", in any case, gets 501; every other action, including a missing one,
        // creates an object from the raw body text and returns 201 with no body.
        if ("aggregate".equalsIgnoreCase(action)) {
            return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
        } else {
            catalogProvider.createCatalogObject(new SupportedObject(supportedObjectName), stringRequest);
            return new ResponseEntity<>(HttpStatus.CREATED);
        }
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
    public HttpEntity<String> getObject(@PathVariable String supportedObjectName, @PathVariable String objectId,
            @RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
            @RequestParam(value = "exclude", required = false) Exclude exclude) {
        // Log the start of the processing of this REST method
        logger.info("GET: read Object");

        // Log the parameters received by this REST method
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);

        // A fresh Embed is passed, so this endpoint never takes embed options from the caller, and
        // the session header may be null.
        return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionId);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}")
    public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params, @PathVariable String supportedObjectName,
                                                          @PathVariable String objectId) {

        // Log the start of the processing of this REST method
        logger.info("PUT: update object");

        // Log the parameters received by this REST method
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);
        // The update runs first and the object is then read back, so the response shows what is
        // stored after the change; if the read finds nothing the reply is 404, even though the
        // update was already sent.
        final SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        catalogProvider.update(supportedObject, objectId, params);
        final CatalogObject catalogObject = catalogProvider.readObject(supportedObject, objectId);
        if (null == catalogObject) { return new ResponseEntity<>(HttpStatus.NOT_FOUND); }
        // Child properties are marked for embedding, and links are rooted at this controller's
        // path followed by the supported object.
        Embed setEmbedChildrenProperties = new Embed();
        CatalogEmbed.setEmbedChildrenProperties(setEmbedChildrenProperties, true);
        CatalogObjectResource resource = getCatalogObjectAssembler().toResource(catalogObject, setEmbedChildrenProperties, new Exclude(),
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(supportedObject));
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedObjectName}/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSupportedCatalog(@PathVariable String supportedObjectName, @PathVariable String objectId) {

        // Log the start of the processing of this REST method
        logger.info("DEL: Object: " + "SupportedObject = " + supportedObjectName + " id = " + objectId);
        // The delete goes through the base class with this catalog's provider, and the response
        // status is fixed at 204 No Content by the annotation.
        super.deleteCatalogObject(supportedObjectName, objectId, catalogProvider);
    }

    // A path such as /users/pk.42 binds supportedObjectName to "users" and objectPk to "42".
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
    public HttpEntity<CatalogObjectResource> getObjectByPk(@PathVariable String supportedObjectName, @PathVariable String objectPk,
                                                           @RequestParam(required = false, value = "embed") Embed embed,
                                                           @RequestParam(required = false, value = "exclude") Exclude exclude) {

        logger.info(String.format("GET read Object: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        return super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
    }

    // Matches OPTIONS on any path and always answers 200 with only the Allow header and no body.
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);

    }

}
