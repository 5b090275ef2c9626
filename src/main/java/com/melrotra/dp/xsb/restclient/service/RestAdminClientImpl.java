/*
 * Adapts an IRestClient to RestAdminClient, supplying admin sessions from AuthService. Each
 * overload without a session id logs in as the native admin user, makes one remote call with that
 * new session and deletes the session afterwards. The overloads that take a session id, and the
 * URL methods, pass straight to the IRestClient and leave session lifetime to the caller. A call
 * without a session id therefore costs a login and a session deletion around every request.
 */
package com.melrotra.dp.xsb.restclient.service;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.restclient.IRestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestAdminClientImpl implements RestAdminClient{

	private IRestClient restClient;
	private AuthService authService;
	
    private static final Logger logger = LoggerFactory.getLogger(RestAdminClientImpl.class);


	public RestAdminClientImpl(IRestClient restClient, AuthService authService) {
		super();
		this.restClient = restClient;
		this.authService = authService;
	}
	
	/**
	 * Opens a new admin session on every call; nothing is cached, so each session-less operation
	 * gets its own session.
	 */
	private String getSessionId(){
		SessionIdentifier si = authService.loginAsNativeAdminUser();
		return si.getID();
	}

	private void disposeSession(String id){
		authService.deleteSession(id);
	}

	@Override
	public String getRootUrl() {
		return restClient.getRootUrl();
	}

	@Override
	public String getControllerUrl() {
		return restClient.getControllerUrl();
	}

	@Override
	public URI buildControllerUri(String path) {
		return restClient.buildControllerUri(path);
	}

	@Override
	public URI buildTargetControllerUri(String path) {
		return restClient.buildTargetControllerUri(path);
	}

	@Override
	public <T> T createRemote(T items, String path) {
		// The session is obtained before the try, so if login throws there is no session and no
		// delete; once it exists, finally deletes it even when the remote call throws.
		String sessionId = getSessionId();
		try {
			return restClient.createRemote(items, path, sessionId);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T> T createRemote(T items, String path, String sessionId) {
		// The caller owns this session; it is neither created nor deleted here.
		return restClient.createRemote(items, path, sessionId);
	}

	@Override
	public <T, S> T postRemote(S filters, String path, Class<T> returnType) {
		String sessionId = getSessionId();
		try {
			return restClient.postRemote(filters, path, sessionId, returnType);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T, S> T postRemote(S filters, String path, String sessionId, Class<T> returnType) {
		return restClient.postRemote(filters, path, sessionId, returnType);
	}

	@Override
	public <T, S> T postRemoteWithHref(S filters, String href, Class<T> returnType) {
		String sessionId = getSessionId();
		try {
			return restClient.postRemoteWithHref(filters, href, sessionId, returnType);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T, S> T postRemoteWithHref(S filters, String href, String sessionId, Class<T> returnType) {
		return restClient.postRemoteWithHref(filters, href, sessionId, returnType);
	}

	@Override
	public <T> T getRemote(String path, Class<T> returnType) {
		String sessionId = getSessionId();
		try {
			return restClient.getRemote(path, returnType, sessionId);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T> T getRemote(String path, Class<T> returnType, String sessionId) {
		return restClient.getRemote(path, returnType, sessionId);
	}

	@Override
	public <T> T getRemoteWithHref(String href, Class<T> returnType) {
		String sessionId = getSessionId();
		try {
			return restClient.getRemoteWithHref(href, returnType, sessionId);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T> T getRemoteWithHref(String href, Class<T> returnType, String sessionId) {
		return restClient.getRemoteWithHref(href, returnType, sessionId);
	}

	@Override
	public <T, S> T getRemote(S filters, String path, Class<T> returnType) {
		String sessionId = getSessionId();
		try {
			// Same open, call, delete pattern as the other overloads without a session id; the
			// interface offers no filter-taking getRemote that accepts a session id.
			return restClient.getRemote(filters, path, returnType, sessionId);
		} finally {
			disposeSession(sessionId);
		}
	}

	@Override
	public <T> void updateRemote(T items, String path) {
		String sessionId = getSessionId();
		try {
			restClient.updateRemote(items, path, sessionId);
		} finally {
			disposeSession(sessionId);
		}		
	}

	@Override
	public <T> void updateRemote(T items, String path, String sessionId) {
		restClient.updateRemote(items, path, sessionId);
		
	}

	@Override
	public void deleteRemote(String path) {
		String sessionId = getSessionId();
		try {
			restClient.deleteRemote(path, sessionId);
		} finally {
			disposeSession(sessionId);
		}		
	}

	@Override
	public void deleteRemote(String path, String sessionId) {
		restClient.deleteRemote(path, sessionId);
		
	}
	

	
	
}
