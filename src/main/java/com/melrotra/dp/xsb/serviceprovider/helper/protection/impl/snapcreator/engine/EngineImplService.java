/*
 * Builds a JAX-WS client entry point for the engine web service. A static block computes the
 * default WSDL URL once, when the class loads. The no-argument constructor passes that URL and the
 * service QName to Service. The getEngineImplPort methods then return Engine proxies bound to the
 * EngineImplPort port.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**************************************************************************
 * Web service client for the Snap Creator engine service.
 * 
 */
@WebServiceClient(name = "EngineImplService", targetNamespace = "http://engine.snapcreator.netapp.com/", wsdlLocation = "http://localhost:8085/services/v1/EngineService?wsdl")
public class EngineImplService extends Service {

	private static final URL ENGINEIMPLSERVICE_WSDL_LOCATION;
	private final static Logger logger = Logger
			.getLogger(com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.EngineImplService.class
					.getName());

	static {
		URL url = null;
		try {
			URL baseUrl;
			// The class-relative base only gives context: the second argument is an absolute URL,
			// so new URL ignores the base and keeps the address as written.
			baseUrl = com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine.EngineImplService.class
					.getResource(".");
			url = new URL(baseUrl, "http://localhost:8085/services/v1/EngineService?wsdl");
		} catch (MalformedURLException e) {
			// A malformed URL is only logged here, so url stays null and the default WSDL location
			// becomes null.
			logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8085/services/v1/EngineService?wsdl', retrying as a local file");
			logger.warning(e.getMessage());
		}
		ENGINEIMPLSERVICE_WSDL_LOCATION = url;
	}

	/**
	 * Lets callers supply their own WSDL location and service name instead of the fixed default.
	 */
	public EngineImplService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public EngineImplService() {
		super(ENGINEIMPLSERVICE_WSDL_LOCATION,
				new QName("http://engine.snapcreator.netapp.com/", "EngineImplService"));
	}

	/**
	 * 
	 * @return returns Engine
	 */
	@WebEndpoint(name = "EngineImplPort")
	public Engine getEngineImplPort() {
		return super.getPort(new QName("http://engine.snapcreator.netapp.com/", "EngineImplPort"),
				Engine.class);
	}

	/**
	 * 
	 * @param features
	 *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
	 *            on the proxy. Supported features not in the
	 *            <code>features</code> parameter will have their default
	 *            values.
	 * @return returns Engine
	 */
	@WebEndpoint(name = "EngineImplPort")
	public Engine getEngineImplPort(WebServiceFeature... features) {
		// Any WebServiceFeature passed here configures the returned proxy, and features left out
		// keep their defaults.
		return super.getPort(
				new QName("http://engine.snapcreator.netapp.com/", "EngineImplPort"),
				Engine.class, features);
	}

}
