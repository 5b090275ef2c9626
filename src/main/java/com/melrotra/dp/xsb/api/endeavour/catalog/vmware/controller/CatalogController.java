/*
 * Maps three GET routes under this controller's base path onto the shared catalog logic in
 * BaseCatalogController. Each one logs the request and passes the injected provider along with its
 * path, query and header values. The provider is the bean that the imported CatalogApiConfig
 * builds, so this controller holds no state of its own. Which route answers a call depends only on
 * the shape of the path: a type, a type plus an id, or a type plus a "pk."-prefixed key.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.vmware.controller;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Exclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogControllerBinder;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.melrotra.dp.xsb.vsphereprovider.catalog.dataprovider.VsphereProviderHLO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * REST endpoints for the "vmware" catalog, which the vSphere inventory job fills: the reads that
 * the vSphere provider's catalog side and the license check make (a type's objects, one object,
 * one object by key). Each hands off to BaseCatalogController with the vSphere catalog provider.
 */
@Controller
@Import({ CatalogApiConfig.class, CatalogControllerBinder.class })
public class CatalogController extends BaseCatalogController {

	// Used only for info-level request traces; each message string is built whether or not info
	// logging is on.
	private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);

	// Filled with the bean CatalogApiConfig declares, which Spring has already started through its
	// init method before any request arrives.
	@Autowired
	private VsphereProviderHLO catalogProvider;

	// The untyped map binds every query parameter, so embed and exclude also appear in params as
	// raw strings besides their typed forms.
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
	public HttpEntity<CatalogObjectsResource> getCatalogObjects(@PathVariable String supportedObjectName,
			@RequestParam(required = false) Map<String, String> params,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "exclude", required = false) Exclude exclude) {
		logger.info("GET: Supported Objects: " + supportedObjectName);
		// The arguments go in the order type, params, embed, exclude, provider; the provider is
		// last here but not in the pk call.
		return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);
	}

	// A second segment that starts with "pk." goes to getObjectByPk instead, because Spring
	// prefers that more specific pattern.
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
	public HttpEntity<String> getObject(@PathVariable String supportedObjectName, @PathVariable String objectId,
			@RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
			@RequestParam(value = "exclude", required = false) Exclude exclude) {
		logger.info("GET: read Object: Supported object: " + supportedObjectName + " objectId: " + objectId);
		// A fresh Embed is passed, so this route ignores any embed query; a missing session header
		// reaches the base method as null.
		return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionId);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
	public HttpEntity<CatalogObjectResource> getObjectByPk(@PathVariable String supportedObjectName,
			@PathVariable String objectPk,
			@RequestParam(required = false, value = "embed") Embed embed,
			@RequestParam(required = false, value = "exclude") Exclude exclude) {
		logger.info(String.format("GET read Object: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
		// The provider sits before exclude and embed here, and exclude comes before embed, which
		// is the reverse of the list route.
		return super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
	}
}
