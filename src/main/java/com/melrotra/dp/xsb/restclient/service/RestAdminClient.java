/*
 * Declares remote create, post, get, update and delete calls against a REST controller, plus
 * helpers that expose its URLs. Most calls come in a pair: one form takes a session id from the
 * caller and one does not. The session id sits in different positions: before returnType in
 * postRemote, but last in getRemote and getRemoteWithHref. The filter-taking getRemote has no
 * session-id form.
 */
package com.melrotra.dp.xsb.restclient.service;

import java.net.URI;

public interface RestAdminClient
{
	String getRootUrl();
    String getControllerUrl();

    URI buildControllerUri(String path);
    URI buildTargetControllerUri(String path);

    <T> T createRemote(T items, String path);
    <T> T createRemote(T items, String path, String sessionId);
    
    <T, S> T postRemote(final S filters, final String path, Class<T> returnType);
    <T, S> T postRemote(final S filters, final String path, String sessionId, Class<T> returnType);
    
    <T, S> T postRemoteWithHref(final S filters, final String path, Class<T> returnType);
    <T, S> T postRemoteWithHref(final S filters, final String path, String sessionId, Class<T> returnType);
    
	<T> T getRemote(final String path, Class<T> returnType);
	<T> T getRemote(final String path, Class<T> returnType, String sessionId);
	
	<T> T getRemoteWithHref(final String href, Class<T> returnType);
	<T> T getRemoteWithHref(final String href, Class<T> returnType, String sessionId);
	
    <T, S> T getRemote(final S filters, final String path, Class<T> returnType);

    <T> void updateRemote(T items, String path);
    <T> void updateRemote(T items, String path, String sessionId);

    void deleteRemote(String path);
    void deleteRemote(String path, String sessionId);
	
}
