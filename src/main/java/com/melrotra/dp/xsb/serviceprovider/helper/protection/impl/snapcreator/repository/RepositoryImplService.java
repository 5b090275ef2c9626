/*
 * Builds JAX-WS client proxies for the Repository endpoint. A static block computes the WSDL
 * location once, when the class loads. The no-argument constructor pairs that location with a
 * fixed service QName. Each port getter then returns a typed Repository proxy for the
 * RepositoryImplPort port.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "RepositoryImplService", 
                  wsdlLocation = "http://localhost:8085/services/v1/RepositoryService?wsdl",
                  targetNamespace = "http://repository.snapcreator.netapp.com/") 
public class RepositoryImplService extends Service {

    private static final URL REPOSITORYIMPLSERVICE_WSDL_LOCATION;
    private static final Logger logger = Logger.getLogger(RepositoryImplService.class.getName());

    static {
        URL url = null;
        try {
            // Resolved against the location of this class's package.
            URL baseUrl = RepositoryImplService.class.getResource(".");
            // The spec is an absolute http URL, so URL resolution ignores baseUrl and returns the
            // spec as given.
            url = new URL(baseUrl, "http://localhost:8085/services/v1/RepositoryService?wsdl");
        } catch (MalformedURLException e) {
            logger.warning("Failed to create URL for the wsdl Location: 'http://localhost:8085/services/v1/RepositoryService?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        // If building the URL threw, url is still null here, so the static location is null.
        REPOSITORYIMPLSERVICE_WSDL_LOCATION = url;
    }

    /**
     * Lets callers supply their own WSDL location and service name instead of the fixed ones.
     */
    public RepositoryImplService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public RepositoryImplService() {
        super(REPOSITORYIMPLSERVICE_WSDL_LOCATION,
                new QName("http://repository.snapcreator.netapp.com/", "RepositoryImplService"));
    }
    

    @WebEndpoint(name = "RepositoryImplPort")
    public Repository getRepositoryImplPort() {
        return super.getPort(new QName("http://repository.snapcreator.netapp.com/", "RepositoryImplPort"),
                Repository.class);
    }

    @WebEndpoint(name = "RepositoryImplPort")
    public Repository getRepositoryImplPort(WebServiceFeature... features) {
        // Any features passed here are applied to the proxy this call returns.
        return super.getPort(new QName("http://repository.snapcreator.netapp.com/", "RepositoryImplPort"),
                Repository.class, features);
    }

}
