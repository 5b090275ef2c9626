/*
 * Exposes the recovery catalog over HTTP as a Spring MVC JSON controller. Each handler reads path,
 * query, header or body values, logs the call and hands the work to the inherited
 * BaseCatalogController methods or to the injected CatalogProviderImpl. Only two handlers build
 * their own resources, the recovery-point and update handlers; both also build self links with
 * WebMvcLinkBuilder. The provider and both assemblers are Spring-injected but can also be replaced
 * through the setters, and every handler reads them from the same shared instance fields.
 * Protection-time lookups go to a separate service whose not-found exception is turned into an
 * empty 200 response.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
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
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain.CatalogProviderImpl;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain.LatestCatalogProtectionTimeService;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain.LatestProtectionTimeNotFoundException;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain.LogMessages;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.LatestCatalogProtectionTimeAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.LatestCatalogProtectionTimeResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.RecoveryPointsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource.RecoveryPointsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.type.GetSupportedObjectFilter;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.wordnik.swagger.annotations.ApiParam;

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
import org.springframework.http.MediaType;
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
 * Every mapping in this class produces UTF-8 JSON, and the imported CatalogApiConfig and
 * CatalogControllerBinder configuration is loaded together with the controller.
 */
@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
@RequestMapping(produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
public class CatalogController extends BaseCatalogController {

    private final static Logger logger = LoggerFactory.getLogger(CatalogController.class);

    // Turns the provider's list of catalog associations into the recovery-point resource, together
    // with a self link.
    @Autowired
    private RecoveryPointsAssembler recoveryPointsAssembler;
    // Backs every read, update, delete and action handler; the inherited base methods receive it
    // as an argument rather than holding their own copy.
    @Autowired
    private CatalogProviderImpl catalogProvider;
    @Autowired
    private LatestCatalogProtectionTimeService latestCatalogProtectionTimeService;
    @Autowired
    private LatestCatalogProtectionTimeAssembler latestCatalogProtectionTimeAssembler;

    // Writes an audit record for catalog actions, but only when a request names an action.
    @Autowired
    private HttpAuditLogger auditLogger;

    // Replaces the injected provider for all later requests, because each handler reads this field
    // on every call.
    public void setCatalogProvider(CatalogProviderImpl provider) {
        this.catalogProvider = provider;
    }

    // Overrides the injected recovery-point assembler; the service and audit logger have no
    // matching setter, so they can only come from injection.
    public void setRecoveryPointsAssembler(RecoveryPointsAssembler recoveryPointsAssembler) {
        this.recoveryPointsAssembler = recoveryPointsAssembler;
    }

    public void setLatestCatalogProtectionTimeAssembler(
            LatestCatalogProtectionTimeAssembler latestCatalogProtectionTimeAssembler) {
        this.latestCatalogProtectionTimeAssembler = latestCatalogProtectionTimeAssembler;
    }

    // Lists the supported object types, passing the fixed "recovery" name so the base controller
    // knows which catalog is being listed.
    @RequestMapping(method = RequestMethod.GET, value = "/", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<SupportedObjectsResource> listSupportedObjects(
            @RequestParam(required = false) Map<String, String> requestParams,
            @RequestParam(value = "embed", required = false) Embed embed) {
        logger.info("GET: list Supported Objects");
        return super.listSupportedObjects(requestParams, embed, "recovery");
    }

    // Because Spring fills the untyped Map with every query parameter, filter, sort,
    // pageStartIndex and pageSize still reach the base method inside params even though their own
    // typed arguments are not passed on.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<CatalogObjectsResource> getCatalogObjects(
            @ApiParam(required = true) @PathVariable String supportedObjectName,
            @RequestParam(required = false) Map<String, String> params,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "exclude", required = false) Exclude exclude,
            @RequestParam(value = "filter", required = false) String filter,
            @RequestParam(value = "sort", required = false) String sort,
            @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
            @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        // The same base path serves the POST query variant, so both routes list objects the same
        // way.
        return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);
    }

    /**
     * Retrieves the latest catalog protection time.
     * @return Dataset with latest catalog protection time information.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/latestcatalogprotectiontime", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<LatestCatalogProtectionTimeResource> getCatalogProtectiontime() {
        // Only LatestProtectionTimeNotFoundException is caught here; any other failure from the
        // service or the assembler propagates to Spring's error handling.
        try {
            // The time comes back as a primitive long, so a missing value can only be reported
            // through the exception and never as null.
            final long latestProtectionTime = latestCatalogProtectionTimeService
                    .getLatestCatalogProtectionTimeInfo();
            final LatestCatalogProtectionTimeResource resource = latestCatalogProtectionTimeAssembler
                    .toResorce(latestProtectionTime);
            return new ResponseEntity<LatestCatalogProtectionTimeResource>(resource, HttpStatus.OK);
        } catch (LatestProtectionTimeNotFoundException e) {
            // An empty resource with HttpStatus.OK is returned when no protection time is found.
            return new ResponseEntity<LatestCatalogProtectionTimeResource>(
                    new LatestCatalogProtectionTimeResource(), HttpStatus.OK);
        }
    }

    /**
     * Get catalog object using a filter sent in JSON format
     * 
     * @param filter This is a REST Filter in JSON format
     * @return Dataset containing zero or many Recovery catalog objects.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}/query", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<CatalogObjectsResource> getCatalogObjectsPost(
            @ApiParam(required = true) @PathVariable String supportedObjectName,
            @RequestParam(required = false) Map<String, String> params,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "exclude", required = false) Exclude exclude,
            @RequestParam(value = "sort", required = false) String sort,
            @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
            @RequestParam(value = "pageSize", required = false) Integer pageSize,
            @RequestBody GetSupportedObjectFilter filter) {
        // A filter in the JSON body replaces any filter query parameter: for ?filter=a with a body
        // filter of "b", params ends up holding filter=b. A missing body filter leaves the query
        // value untouched.
        if (filter != null && filter.getFilter() != null) {
            params.put("filter", filter.getFilter());
        }
        // From here on, the POST query behaves exactly like the GET listing with the merged
        // parameters.
        return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);

    }

    @RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<CatalogActionResultsResource> actionCatalog(
            HttpServletRequest request,
            @RequestParam(required = false, value = "action") String action,
            @RequestParam(required = false) Map<String, String> params,
            @PathVariable String supportedObjectName) {
        // Requests without an action are still passed to the base method but are not audited,
        // although the info log below is written in both cases.
        if (action != null) {
            auditLogger.logByKeyWithParameters(Operation.ACTION,
                    LogMessages.AUDIT_LOG_RECOVERY_CATALOG_ACTION_ON_SUPPORTED_OBJECT.name(), new Object[] {
                            action, supportedObjectName });
        }
        // The action string also stays inside params, because the parameter map collects every
        // query parameter, including action.
        logger.info(String.format("POST catalog action (supportedObject = %s, action= %s)", supportedObjectName,
                action));
        // The raw servlet request is first run through processHttpServletRequest, and that result
        // is what the base action method receives.
        return super.actionCatalog(processHttpServletRequest(request), action, params, supportedObjectName,
                catalogProvider);
    }

    // The session id comes from the X-Endeavour-SessionId header here, while the versions endpoint
    // takes it from a query parameter. The body is returned as a plain String, not as an assembled
    // resource.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<String> getObjectByUuid(@PathVariable String supportedObjectName, @PathVariable String objectId,
            @RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
            @RequestParam(value = "exclude", required = false) Exclude exclude) {
        logger.info(String.format("GET read Object: Supported object: %s objectID: %s", supportedObjectName, objectId));
        // Embed settings are always a new Embed, because this handler declares no embed parameter
        // for a caller to supply.
        return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionId);
    }

    // The literal "pk." prefix separates primary-key lookups from id lookups, so /vm/pk.42 binds
    // objectPk to "42" and does not reach getObjectByUuid.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<CatalogObjectResource> getObjectByPk(@PathVariable String supportedObjectName,
            @PathVariable String objectPk, @RequestParam(required = false, value = "embed") Embed embed,
            @RequestParam(required = false, value = "exclude") Exclude exclude) {
        logger.info(String.format("GET read Object: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        return super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
    }

    // Lists the stored versions of one object, found by primary key, through the base controller.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/versions", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<VersionsResource> getObjectVersionByPk(@PathVariable String supportedObjectName,
            @PathVariable String objectPk, @RequestParam(value = "sessionId", required = false) String sessionId,
            @RequestParam(required = false, value = "exclude") Exclude exclude) {
        logger.info(String.format("GET read Versons: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        return super.getObjectVersionsByPk(supportedObjectName, objectPk, catalogProvider, exclude, sessionId);
    }

    // Reads the recovery points for one object and builds the response here rather than in the
    // base controller.
    @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/recoverypoint", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<RecoveryPointsResource> getObjectByPkRecoveryPoint(@PathVariable String supportedObjectName,
            @PathVariable String objectPk) {
        logger.info(String.format("GET read RecoveryPoint: Supported object: %s objectPK: %s", supportedObjectName,
                objectPk));
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        // The supported object name is wrapped in a new SupportedObject and used directly,
        // together with the key, as the provider lookup.
        List<CatalogAssociation> assocList = catalogProvider.listRecoveryPoints(supportedObject, objectPk);
        // The self link is rebuilt from the request values: supported object "vm" with key 42
        // gives a link ending /vm/pk.42/recoverypoint under the controller's base path.
        RecoveryPointsResource resource = recoveryPointsAssembler.toResource(
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(supportedObjectName).slash("pk." + objectPk)
                        .slash("recoverypoint"), assocList);
        return new ResponseEntity<RecoveryPointsResource>(resource, HttpStatus.OK);
    }
    
    // The update is applied first and the object is then read back, so the response shows the
    // stored state and not the request body.
    @RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params,
            @PathVariable String supportedObjectName, @PathVariable String objectId) {
        logger.info("PUT: update object");
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId);
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);

        // The body map is handed to the provider as it is; this controller does no validation of
        // its keys or values.
        catalogProvider.update(supportedObject, objectId, params);
        CatalogObject catalogObject = catalogProvider.readObject(supportedObject, objectId);

        // A failed read-back becomes a not-found error even though update has already been called
        // for the same id.
        if (null == catalogObject)
            throw new XSBResourceNotFound();

        // set resource embeds includes link
        Embed embed = CatalogEmbed.setEmbedChildrenProperties(null, true);
        // The response uses an empty Exclude, so every field is returned no matter what the caller
        // asked for.
        CatalogObjectResource resource = getCatalogObjectAssembler().toResource(catalogObject, embed, new Exclude(),
                WebMvcLinkBuilder.linkTo(this.getClass()).slash(supportedObject));

        return new ResponseEntity<CatalogObjectResource>(resource, HttpStatus.OK);
    }
    
    // A successful delete answers 204 with no body; any errors come only from exceptions thrown by
    // the provider.
    @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedObjectName}/{objectId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSupportedCatalog(@PathVariable String supportedObjectName, @PathVariable String objectId) {
        logger.info("DEL: Object: SupportedObject = " + supportedObjectName + " id = " + objectId);
        // Like the other handlers, the name is only wrapped in a SupportedObject here; checking it
        // is left to the provider.
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        catalogProvider.deleteCatalogObject(supportedObject, objectId);
    }

    @RequestMapping(value = "/**", method = {RequestMethod.OPTIONS})
    public HttpEntity handleOptionsRequest() {
        // Sends back only a fixed Allow header with status 200 and no body; the header is the same
        // for every path.
        final HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity<>(headers, HttpStatus.OK);
    }
}
