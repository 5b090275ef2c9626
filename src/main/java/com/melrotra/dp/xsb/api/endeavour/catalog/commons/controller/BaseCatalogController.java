/*
 * Serves as a shared base for catalog REST controllers. Subclasses pass a provider to these
 * protected methods, which read, update, delete, aggregate or export catalog objects and turn the
 * results into hypermedia resources through injected assemblers, usually recording how long the
 * query took. It also keeps paged query sessions in memory. A "query" action stores a session,
 * uses its list index as its qid and returns a nextPage link carrying that qid. Later requests
 * that carry the qid fetch one page at a time, then advance the session or expire it. Expired
 * sessions are cleared in place, so the qid of every other session keeps pointing at the same list
 * slot.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.web.EcJsonMessageConverter;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.QuerySession;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBQuerySessionExpired;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBQuerySessionInvalid;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionsAssembler;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONSerializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Instances hold mutable state shared across requests: the query session list, read and written
 * under synchronized (this). The parent controller path must be set before
 * createParentControllerLink or listSupportedObjects is used.
 */
public class BaseCatalogController extends BaseController {
    @Autowired
    private SupportedObjectsAssembler supportedObjectsAssembler;
    /**
     * Serializes HTTP entities to JSON strings for getObject, through getHttpEntityAsJSON and
     * getAssociationResponse.
     */
    @Autowired
    EcJsonMessageConverter          ecJsonMessageConverter;
    @Autowired
    private SupportedObjectAssembler supportedObjectAssembler;

    @Autowired
    private CatalogObjectsAssembler   catalogObjectsAssembler;

    @Autowired
    private CatalogObjectAssembler    catalogObjectAssembler;

    @Autowired
    private CatalogActionResultsAssembler catalogActionsResultsAssembler;

    @Autowired
    private VersionsAssembler         versionsAssembler;

    /**
     * Path that replaces the current request's path when the "up" link is built.
     */
    private String parentControllerPath;

    /**
     * A session's position in this list is its qid. Expired entries are set to null and never
     * removed, so the list only grows and existing qids never shift.
     */
    private List<QuerySession>        querySessions = new ArrayList<>();

    /**
     * Gets the supported objects assembler.
     *
     * @return the supported objects assembler
     */
    public SupportedObjectsAssembler getSupportedObjectsAssembler() {
        return supportedObjectsAssembler;
    }

    /**
     * Sets the supported objects assembler.
     *
     * @param supportedObjectsAssembler
     *            the new supported objects assembler
     */
    public void setSupportedObjectsAssembler(SupportedObjectsAssembler supportedObjectsAssembler) {
        this.supportedObjectsAssembler = supportedObjectsAssembler;
    }

    /**
     * Gets the supported object assembler.
     *
     * @return the supported object assembler
     */
    public SupportedObjectAssembler getSupportedObjectAssembler() {
        return supportedObjectAssembler;
    }

    /**
     * Sets the supported object assembler.
     *
     * @param supportedObjectAssembler
     *            the new supported object assembler
     */
    public void setSupportedObjectAssembler(SupportedObjectAssembler supportedObjectAssembler) {
        this.supportedObjectAssembler = supportedObjectAssembler;
    }

    /**
     * Gets the catalog objects assembler.
     *
     * @return the catalog objects assembler
     */
    public CatalogObjectsAssembler getCatalogObjectsAssembler() {
        return catalogObjectsAssembler;
    }

    /**
     * Sets the catalog objects assembler.
     *
     * @param catalogObjectsAssembler
     *            the new catalog objects assembler
     */
    public void setCatalogObjectsAssembler(CatalogObjectsAssembler catalogObjectsAssembler) {
        this.catalogObjectsAssembler = catalogObjectsAssembler;
    }

    /**
     * Gets the catalog object assembler.
     *
     * @return the catalog object assembler
     */
    public CatalogObjectAssembler getCatalogObjectAssembler() {
        return catalogObjectAssembler;
    }

    /**
     * Sets the catalog object assembler.
     *
     * @param catalogObjectAssembler
     *            the new catalog object assembler
     */
    public void setCatalogObjectAssembler(CatalogObjectAssembler catalogObjectAssembler) {
        this.catalogObjectAssembler = catalogObjectAssembler;
    }

    /**
     * Gets the catalog actions results assembler.
     *
     * @return the catalog actions results assembler
     */
    public CatalogActionResultsAssembler getCatalogActionsResultsAssembler() {
        return catalogActionsResultsAssembler;
    }

    /**
     * Sets the catalog actions results assembler.
     *
     * @param catalogActionsResultsAssembler
     *            the new catalog actions results assembler
     */
    public void setCatalogActionsResultsAssembler(CatalogActionResultsAssembler catalogActionsResultsAssembler) {
        this.catalogActionsResultsAssembler = catalogActionsResultsAssembler;
    }

    /**
     * Gets the versions assembler.
     *
     * @return the versions assembler
     */
    public VersionsAssembler getVersionsAssembler() {
        return versionsAssembler;
    }

    /**
     * Sets the versions assembler.
     *
     * @param versionsAssembler
     *            the new versions assembler
     */
    public void setVersionsAssembler(VersionsAssembler versionsAssembler) {
        this.versionsAssembler = versionsAssembler;
    }

    /**
     * Gets the parent controller path.
     *
     * @return the parent controller path
     */
    public String getParentControllerPath() {
        return parentControllerPath;
    }

    /**
     * Sets the parent controller path.
     *
     * @param parentControllerPath
     *            the new parent controller path
     */
    public void setParentControllerPath(String parentControllerPath) {
        this.parentControllerPath = parentControllerPath;
    }

    /**
     * Creates the parent controller link.
     *
     * @return the link
     */
    public Link createParentControllerLink() {
        ServletUriComponentsBuilder uriBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        String upPath = uriBuilder.replacePath(getParentControllerPath()).build().encode().toUriString();
        return Link.of(upPath, "up");
    }

    /**
     * Lists the supported objects.
     *
     * @param requestParams
     *            the request parameters
     * @param embed
     *            an embed object
     * @param catalogReferenceId
     *            the catalog reference id
     * @return the http entity
     */
    protected HttpEntity<SupportedObjectsResource> listSupportedObjects(Map<String, String> requestParams, Embed embed,
            String catalogReferenceId) {
        // The assembler takes Map<String, Object>, so the string request parameters are copied
        // into a new map of that type.
        Map<String, Object> params = new HashMap<String, Object>(requestParams);
        // Passes this controller's own link as the base and attaches the "up" link built from the
        // parent controller path.
        SupportedObjectsResource objectsResource = supportedObjectsAssembler.toResource(catalogReferenceId, params,
                embed, linkTo(this.getClass()), null, createParentControllerLink());
        return new ResponseEntity<>(objectsResource, HttpStatus.OK);
    }

    /**
     * Gets the catalog objects, or the next page of a query session when a "qid" parameter is given.
     *
     * @param supportedObjectName
     *            the supported object name
     * @param params
     *            the request parameters
     * @param embed
     *            an embed object
     * @param exclude
     *            an exclude object
     * @param provider
     *            a {@link CatalogObjectProvider} object to retrieve the data
     * @return the http entity
     */
    protected HttpEntity<CatalogObjectsResource> getSupportedObjects(String supportedObjectName,
            Map<String, String> params, Embed embed, Exclude exclude, CatalogObjectProvider provider) {

        // A "qid" parameter switches to paging an existing query session, and embed, exclude and
        // all other parameters are then ignored. A non-numeric qid throws NumberFormatException
        // from parseInt. An index outside the list raises XSBQuerySessionInvalid, and a cleared
        // slot raises XSBQuerySessionExpired.
        if (params.containsKey("qid")) {
            final int qid = Integer.parseInt(params.get("qid"));
            return getObjectsByQid(supportedObjectName, qid, provider);
        }

        return getSupportedObjects(supportedObjectName, params, embed, exclude);
    }

    /**
     * Only the assembler call is timed, because that call runs the query. The elapsed milliseconds
     * are stored on the returned resource.
     */
    protected HttpEntity<CatalogObjectsResource> getSupportedObjects(String supportedObjectName,
            Map<String, String> params, Embed embed, Exclude exclude) {

        Map<String, Object> queryParams = new HashMap<String, Object>(params);
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        Long startTime = System.currentTimeMillis();
        CatalogObjectsResource resources = catalogObjectsAssembler.toResource(supportedObject, queryParams, embed,
                exclude, linkTo(this.getClass()));
        Long endTime = System.currentTimeMillis();
        resources.setQueryElapsedTime(endTime - startTime);
        return new ResponseEntity<>(resources, HttpStatus.OK);
    }

    /**
     * Gets a catalog object.
     *
     * @param supportedObjectName
     *            the supported object name
     * @param objectId
     *            the object id
     * @param embed
     *            an embed object
     * @param exclude
     *            an exclude object
     * @param provider
     *            the provider to read the object from
     * @param sessionId
     *            the session id
     * @return the http entity
     */
    protected HttpEntity<String> getObject(String supportedObjectName, String objectId, Embed embed, Exclude exclude,
            CatalogObjectProvider provider, String sessionId) {
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        Long startTime = System.currentTimeMillis();
        CatalogObject catalogObject = provider.readObject(supportedObject, objectId);
        // A missing object becomes XSBResourceNotFound instead of an empty response.
        if (null == catalogObject) {
            throw new XSBResourceNotFound();
        }

        // Schema and child properties are always switched on here, whatever the caller asked for.
        // The result of setEmbedSchema is assigned back, so the Embed it returns is the one used
        // afterwards.
        embed = CatalogEmbed.setEmbedSchema(embed, true);
        CatalogEmbed.setEmbedChildrenProperties(embed, true);

        CatalogObjectResource resource = catalogObjectAssembler.toResource(catalogObject, embed, exclude,
                linkTo(this.getClass()).slash(supportedObject));
        // The elapsed time here covers both the provider read and resource assembly, unlike
        // getObjectByPk, which stops timing after the read.
        Long endTime = System.currentTimeMillis();
        resource.setQueryElapsedTime(endTime - startTime);

        final ResponseEntity<CatalogObjectResource> result = new ResponseEntity<>(resource, HttpStatus.OK);

        // Builds the object's canonical URL as controller link / object name / PK_FORMAT applied
        // to the primary key. getAssociationResponse uses it to attach association data.
        String urlWithPK = linkTo(this.getClass()).slash(supportedObject)
                .slash(String.format(CatalogObjectAssembler.PK_FORMAT, catalogObject.getPrimaryKey())).toString();

        // Unless associations are excluded, the JSON body is extended with association data for
        // the given session. Otherwise the resource is serialized to JSON unchanged. Either way
        // the body is a String, not a resource.
        if (!CatalogExclude.isExcludeAssociation(exclude)) {
            return new ResponseEntity<>(getAssociationResponse(sessionId, result, urlWithPK), HttpStatus.OK);
        } else {
            return new ResponseEntity<>(getHttpEntityAsJSON(result), HttpStatus.OK);
        }

    }

    /**
     * getObjectByPk.
     *
     * @param supportedObjectName
     *            the supported object name
     * @param objectPk
     *            the primary key
     * @param provider
     *            the provider to read the object from
     * @param exclude
     *            an exclude object
     * @param embed
     *            an embed object
     * @return the http entity
     */
    protected HttpEntity<CatalogObjectResource> getObjectByPk(String supportedObjectName, String objectPk,
            CatalogObjectProvider provider, Exclude exclude, Embed embed) {

        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        CatalogObject catalogObject = null;

        Long startTime = System.currentTimeMillis();
        catalogObject = provider.readObjectPk(supportedObject, objectPk);
        // Unknown primary keys raise XSBResourceNotFound.
        if (null == catalogObject) {
            throw new XSBResourceNotFound();
        }

        // Timing stops right after the read, so the reported elapsed time leaves out resource
        // assembly.
        Long endTime = System.currentTimeMillis();

        // Defaults to embedding child properties and schema only when no Embed is given. A
        // caller-supplied Embed is used as is, without the schema that getObject forces on.
        if (embed == null) {
            embed = new Embed();
            CatalogEmbed.setEmbedChildrenProperties(embed, true);
            CatalogEmbed.setEmbedSchema(embed, true);
        }

        // A null Exclude is replaced by an empty one, so the assembler always receives an object.
        if (exclude == null) {
            exclude = new Exclude();
        }

        CatalogObjectResource resource = catalogObjectAssembler.toResource(catalogObject, embed, exclude,
                linkTo(this.getClass()).slash(supportedObject));

        resource.setQueryElapsedTime(endTime - startTime);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    protected HttpEntity<VersionsResource> getObjectVersionsByPk(String supportedObjectName, String objectPk,
            CatalogObjectProvider provider, Exclude exclude, String sessionId) {

        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        // The session id is passed on so the provider can resolve versions in that session's
        // context.
        List<BaseCatalogAssociation> assocList = provider.readObjectVersionsByPk(supportedObject, objectPk, sessionId);

        // Versions are linked under "<name>/pk.<pk>". The schema is fetched from the provider only
        // when the Exclude does not exclude it, and null is passed otherwise.
        VersionsResource resource = versionsAssembler
                .toResource(
                        linkTo(this.getClass()).slash(supportedObjectName).slash("pk." + objectPk),
                        assocList, CatalogExclude.isExcludeSchema(exclude) ? null : provider.getSchema(supportedObject));

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * deleteCatalogObject.
     *
     * @param supportedObjectName
     *            the supported object name
     * @param objectId
     *            the object id
     * @param provider
     *            the provider to delete the object from
     */
    protected void deleteCatalogObject(String supportedObjectName, String objectId, CatalogObjectProvider provider) {
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        // Nothing is returned. Failures surface only as whatever the provider throws.
        provider.deleteCatalogObject(supportedObject, objectId);
    }

    /**
     * updateObject.
     *
     * @param supportedObjectName
     *            the supported object name
     * @param objectId
     *            the object id
     * @param params
     *            the params
     * @param provider
     *            the provider to update the object with
     * @return the http entity
     */
    protected HttpEntity<CatalogObjectResource> updateObject(String supportedObjectName, String objectId,
            Map<String, Object> params, CatalogObjectProvider provider) {

        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        // After the update, the object is read back so the response shows its stored state rather
        // than the request's params.
        provider.update(supportedObject, objectId, params);

        CatalogObject catalogObject = provider.readObject(supportedObject, objectId);
        if (null == catalogObject) {
            // An object that cannot be read after the update gives an empty 404 rather than an
            // exception, unlike getObject.
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Passing null lets the helper create a fresh Embed with child properties on, then the
        // schema is added to that same instance.
        Embed embed = CatalogEmbed.setEmbedChildrenProperties(null, true);
        CatalogEmbed.setEmbedSchema(embed, true);
        CatalogObjectResource resource = getCatalogObjectAssembler().toResource(catalogObject, embed, new Exclude(),
                linkTo(this.getClass()).slash(supportedObject));
        return new ResponseEntity<>(resource, HttpStatus.OK);

    }

    public String getHttpEntityAsJSON(HttpEntity entity) {
        return CatalogCommons.getHttpEntityAsJSON(entity, ecJsonMessageConverter);
    }

    public String getAssociationResponse(String sessionId, HttpEntity entity, String urlWithPK) {
        return CatalogCommons.getAssociationResponse(sessionId, entity, urlWithPK, ecJsonMessageConverter);
    }

    protected HttpEntity<CatalogActionResultsResource> actionCatalog(String request, String action,
            Map<String, String> params, String supportedObjectName, SupportedObjectProvider provider) {
        // The action name picks the provider operation and is matched without regard to case. The
        // raw request body is passed to the provider unparsed, apart from the query action, which
        // stores it in a new session.
        Map<String, Object> queryParams = new HashMap<String, Object>(params);
        WebMvcLinkBuilder linkBuilder = linkTo(this.getClass());
        CatalogActionResultsResource resource = null;

        if ("aggregate".equalsIgnoreCase(action)) {
            // The provider returns the aggregation as a string, which JSONSerializer parses into a
            // JSON value before assembly.
            String results = provider.getAggregation(new SupportedObject(supportedObjectName), request, queryParams);
            resource = getCatalogActionsResultsAssembler().toResource(JSONSerializer.toJSON(results), linkBuilder,
                    linkBuilder.slash(supportedObjectName), queryParams);
        } else if ("distinct".equalsIgnoreCase(action)) {

            List<String> results = provider.getDistinct(new SupportedObject(supportedObjectName), request, queryParams);
            resource = getCatalogActionsResultsAssembler().toResource(JSONSerializer.toJSON(results), linkBuilder,
                    linkBuilder.slash(supportedObjectName), queryParams);

        } else if ("query".equalsIgnoreCase(action)) {
            // The response body is the new session's JSON form, and a nextPage link carrying its
            // qid is then added.
            QuerySession session = createQuerySession(request, new SupportedObject(supportedObjectName));
            resource = getCatalogActionsResultsAssembler().toResource(session.toJsonObject(), linkBuilder,
                    linkBuilder.slash(supportedObjectName), queryParams);
            processCreateQuerySessionResource(resource, supportedObjectName, session, linkBuilder);
        } else if ("exportdata".equalsIgnoreCase(action)) {
            // Export gives an empty 200 body. Any output is left to the provider.
            provider.exportData(new SupportedObject(supportedObjectName), request, queryParams);
            return new ResponseEntity<>(HttpStatus.OK);
        } else {
            // Any action other than aggregate, distinct, query or exportdata gives 501 with no
            // body.
            return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
        }

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    protected HttpEntity<CatalogObjectsResource> getObjectsByQid(String supportedObjectName, int qid,
            CatalogObjectProvider provider) {

        QuerySession querySession = getQuerySession(qid);
        // A null slot means the sweep has cleared this session. Out-of-range ids have already
        // thrown in getQuerySession.
        if (querySession == null) {
            throw new XSBQuerySessionExpired();
        }

        // Only the filter stored in the session is sent. The page size and start position come
        // from the session, not from the request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("filter", querySession.getJsonFilterData());

        List<CatalogObject> objectList = provider.listObjects(new SupportedObject(supportedObjectName), params,
                querySession.getPageSize(), querySession.getSeed().getCurrent());

        CatalogObjectsResource resource = catalogObjectsAssembler.toResouce(querySession, objectList,
                linkTo(this.getClass()).slash(supportedObjectName));

        // A full page advances the session to the last object returned, and a short or empty page
        // expires it. With a page size of 50, 50 results keep the session going from the 50th
        // object, while 30 results end it. The isEmpty check keeps get(size - 1) from running on
        // an empty list when the page size is zero or less.
        if (!objectList.isEmpty() && objectList.size() >= querySession.getPageSize()) {
            querySession.update(objectList.get(objectList.size() - 1));
        } else {
            querySession.expire();
        }

        // Each page fetch sweeps the whole shared list and clears stale sessions. The lock keeps
        // this sweep from overlapping with session creation or lookup.
        synchronized (this) {
            expireQuerySessions(querySessions);
        }

        return new ResponseEntity<>(resource, HttpStatus.OK);

    }

    /**
     * The qid is read before the add, so it equals the new entry's index: the first session gets
     * qid 0, the next qid 1. Synchronizing keeps two concurrent creations from taking the same
     * index.
     */
    protected synchronized QuerySession createQuerySession(String jsonRequestBody, SupportedObject supportedObject) {
        QuerySession newSession = QuerySession.createSession(jsonRequestBody, supportedObject);
        newSession.setQid(querySessions.size());
        querySessions.add(newSession);
        return newSession;
    }

    private static void processCreateQuerySessionResource(CatalogActionResultsResource resource,
            String supportedObjectName, QuerySession session, WebMvcLinkBuilder linkBuilder) {
        // This cast requires the assembler to build the resource's links as a LinkHash, and any
        // other type throws ClassCastException.
        LinkHash linkHash = (LinkHash) resource.getLinks();
        Map<String, Object> qparams = new HashMap<String, Object>();
        qparams.put("qid", session.getQid());
        // The link points at "<controller>/<name>" with the qid as a request parameter and rel
        // "next". It is stored under the "nextPage" key.
        Link next = LinkUtility.createParamsLink(linkBuilder.slash(supportedObjectName).toUri(), "next", qparams);
        linkHash.add("nextPage", next);
    }

    private static void expireQuerySessions(List<QuerySession> sessions) {
        final long currentTime = System.currentTimeMillis();
        // Index-based iteration lets the loop overwrite slots in place. Removing entries would
        // shift the qids of later sessions.
        for (int i = 0; i < sessions.size(); ++i) {
            if (sessions.get(i) != null) {
                // A session is stale once its last modified time plus its expire span is earlier
                // than now. With modified 1000, expire 500 and now 1600, 1500 < 1600, so the slot
                // is cleared.
                final long expireTime = sessions.get(i).getModifiedTime() + sessions.get(i).getExpire();
                if (expireTime < currentTime) {
                    // it will be expired.
                    sessions.set(i, null);
                }
            }
        }
    }

    private synchronized QuerySession getQuerySession(int id) {
        // Negative ids and ids at or past the list size raise XSBQuerySessionInvalid. A valid
        // index can still return null if the slot has been cleared.
        if (id >= 0 && id < querySessions.size()) {
            return querySessions.get(id);
        } else {
            throw new XSBQuerySessionInvalid();
        }
    }
}
