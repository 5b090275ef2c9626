/*
 * Serves the REST endpoints of the application catalog: listing supported objects, listing,
 * reading, updating and deleting catalog objects, running actions on them, and reading objects and
 * their versions by primary key. Each handler logs the call and passes its arguments to the
 * matching BaseCatalogController method together with the injected CatalogProviderImpl, so the
 * shared base logic runs against the "applicationms" catalog. The provider bean and the binder
 * come from the two imported configurations. A separate OPTIONS handler answers every path under
 * the controller with a fixed Allow header.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogControllerBinder;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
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

@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
public class CatalogController extends BaseCatalogController {


    private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);

    // Filled with the bean built by the imported CatalogApiConfig, which calls its init before
    // injection, so the provider is already connected to the catalog when requests arrive.
    @Autowired
    private CatalogProviderImpl catalogProvider;
    // Replaces the injected provider, so code that builds the controller without a Spring context
    // can supply its own.
    public void setCatalogProvider(CatalogProviderImpl provider) {catalogProvider = provider;}

    // The unnamed Map parameter receives every query parameter, and the fixed CATALOG_REFERENCE_ID
    // from CatalogConstants tells the base method which catalog's objects to list.
    @RequestMapping(method = RequestMethod.GET, value = {"/"})
    public HttpEntity<SupportedObjectsResource> listSupportedObjects(
            @RequestParam(required = false) Map<String, String> requestParams,
            @RequestParam(value = "embed", required = false) Embed embed) {
        logger.info("GET: list Supported Objects");
        return super.listSupportedObjects(requestParams, embed, CatalogConstants.CATALOG_REFERENCE_ID);
    }

    // Spring binds every query parameter into params, so filter, sort and paging values also reach
    // the base method through that map, alongside embed and exclude.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
    public HttpEntity<CatalogObjectsResource> getCatalogObjects(
            @ApiParam(required = true) @PathVariable String supportedObjectName,
            @RequestParam(required = false) Map<String, String> params,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "exclude", required = false) Exclude exclude,
            @RequestParam(value = "filter", required = false) String filter,
            @RequestParam(value = "sort", required = false) String sort,
            @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
            @RequestParam(value = "pageSize", required = false) Integer pageSize) {

        logger.info("GET:Supported Objects");
        logger.debug("SupportedObjectName: " + supportedObjectName);
        return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);

    }

    /**
     * Run a catalog action on a supported object
     *
     * @return results of the action
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}")
    public HttpEntity<CatalogActionResultsResource> actionCatalog(
            HttpServletRequest request,
            @RequestParam(required = false, value = "action") String action,
            @RequestParam(required = false) Map<String, String> params,
            @PathVariable String supportedObjectName) {

        logger.info(String.format("POST catalog action (supportedObject = %s, action= %s)", supportedObjectName, action));

        // The servlet request goes through the inherited processHttpServletRequest before the base
        // action call, which also receives the action name, all query parameters and the provider.
        return  super.actionCatalog(processHttpServletRequest(request),
                action,
                params,
                supportedObjectName,
                catalogProvider);
    }

    // The session id here comes from the X-Endeavour-SessionId header, whereas the versions
    // endpoint reads it from a query parameter.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
    public HttpEntity<String> getObject(
            @PathVariable String supportedObjectName,
            @PathVariable String objectId,
            @RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
            @RequestParam(value = "exclude", required = false) Exclude exclude) {

        logger.info("GET: read Object");
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);
        // A new Embed is passed instead of a request value, because this endpoint declares no
        // embed parameter.
        return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionId);
    }

    /**
     * Read an object using its primary key
     * @param supportedObjectName - supported object to query
     * @param objectPk - primary key value to query for
     * @param embed - Java object for embed prop
     * @param exclude - Java object for exclude prop
     * @return the catalog object with the given pk
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
    public HttpEntity<CatalogObjectResource> getObjectByPk(
            @PathVariable String supportedObjectName,
            @PathVariable String objectPk,
            @RequestParam(required = false, value="embed") Embed embed,
            @RequestParam(required = false, value="exclude") Exclude exclude) {
        // Spring prefers the mapping /{supportedObjectName}/pk.{objectPk} over
        // /{supportedObjectName}/{objectId} because it has more literal text, so a GET for the
        // segment pk.42 lands here with objectPk set to 42.
        logger.info(String.format("GET read Object: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        return super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
    }

    /**
     * Read the versions of an object with the same primary key
     * @param supportedObjectName -  supported object name
     * @param objectPk - primary key value to query for versions
     * @param sessionId - session id
     * @param exclude - Java object for exclude prop
     * @return versions of the catalog object with the given pk
     */
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/versions")
    public HttpEntity<VersionsResource> getObjectVersionByPk(
            @PathVariable String supportedObjectName,
            @PathVariable String objectPk,
            @RequestParam(value = "sessionId", required = false) String sessionId,
            @RequestParam(required = false, value="exclude") Exclude exclude)
    {
        // Unlike getObject, this endpoint takes the session id from the sessionId query parameter
        // and passes it on to the base versions lookup.
        logger.info(String.format("GET read Versons: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        return super.getObjectVersionsByPk(supportedObjectName, objectPk, catalogProvider, exclude, sessionId);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}")
    public HttpEntity<CatalogObjectResource> updateObject(
            @RequestBody Map<String, Object> params,
            @PathVariable String supportedObjectName,
            @PathVariable String objectId) {
        // The JSON request body binds to a map of property names to new values, which the base
        // method applies to the object with that id through the provider.
        logger.info("PUT: update object");
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);
        return super.updateObject(supportedObjectName, objectId, params, catalogProvider);
    }

    // Because of @ResponseStatus, a normal return answers 204 No Content with no body.
    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedObjectName}/{objectId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSupportedCatalog(
           @PathVariable String supportedObjectName,
           @PathVariable String objectId) {
        logger.info("DEL: Object: SupportedObject = " +supportedObjectName + " id = " + objectId  );
        super.deleteCatalogObject(supportedObjectName, objectId, catalogProvider);

    }

    // Matches any path under this controller, so every OPTIONS request gets status 200 and the
    // same Allow header, whatever resource it names.
    @RequestMapping(value = "/**",  method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity<>(headers, HttpStatus.OK);
    }

}
