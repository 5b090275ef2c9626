/*
 * Declares a REST client contract that holds an entry point, root URL and controller URL, builds
 * URIs from paths, and sends create, post, get, update and delete requests, each tagged with a
 * session id. Typed calls take a Class that fixes the result type.
 */
package com.melrotra.dp.xsb.restclient;

import java.net.URI;

public interface IRestClient {

	void setEntryPoint(String entryPoint);

	String getRootUrl();

	void setRootUrl(String rootUrl);

	String getControllerUrl();

	void setControllerUrl(String controllerUrl);

	/**
	 * Sets the URLs from a Class object instead of from strings.
	 */
	void setUrls(Class<?> controllerClass);

	URI buildControllerUri(String path);

	URI buildTargetControllerUri(String path);

	<T> T createRemote(T requestBody, String path, String sessionId);

	<T, S> T postRemote(S requestBody, String path, String sessionId,
			Class<T> clazz);

	<T, S> T postRemoteWithHref(S requestBody, String href,
			String sessionId, Class<T> clazz);

	<T> T getRemote(String href, Class<T> clazz, String sessionId);

	<T> T getRemoteWithHref(String href, Class<T> clazz, String sessionId);

	<T> void updateRemote(T requestBody, String path, String sessionId);

	/**
	 * Like updateRemote, this gives no result back to the caller.
	 */
	void deleteRemote(String path, String sessionId);

	<T, S> T getRemote(S requestBody, String path, Class<T> clazz,
			String sessionId);

}
