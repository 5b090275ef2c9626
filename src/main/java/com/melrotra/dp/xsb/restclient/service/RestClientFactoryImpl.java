package com.melrotra.dp.xsb.restclient.service;

import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestClientFactoryImpl implements RestClientFactory{
	
	private AuthService authService;
	
	@Override
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint) {
		return createRestAdminClient(scheme, address, port, entryPoint, 0, 0);
	}

	@Override
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint, int connectTimeout, int readTimeout) {
		return createRestAdminClient(scheme, address, port, entryPoint, connectTimeout, readTimeout, true);
	}


	@Override
	public RestAdminClient createRestAdminClient(String scheme, String address, String port, String entryPoint, int connectTimeout, int readTimeout, boolean ssl) {
		RestClient restClient;
		// A connectTimeout of 0 selects the constructor without timeouts, so readTimeout is then
		// ignored even if nonzero.
		if ( connectTimeout == 0){
			restClient = new RestClient(ssl);
		} else {
			restClient = new RestClient(connectTimeout, readTimeout, ssl);
		}
		restClient.setEntryPoint(entryPoint);
		restClient.setRootUrl(String.format("%s://%s:%s", scheme, address, port));
		
		// Every client from this factory shares the single AuthService held here.
		return new RestAdminClientImpl(restClient, getAuthService());
	}

	public AuthService getAuthService() {
		return authService;
	}

	@Autowired
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}


}
