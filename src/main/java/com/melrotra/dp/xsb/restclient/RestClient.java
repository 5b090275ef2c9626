/*
 * Wraps a RestTemplate for JSON calls to the back end's REST API or to any full URL. A path target
 * is built from rootUrl plus entryPoint plus the path and passed through
 * HttpUtil.replaceHttpsWithHttp; href targets are used as given. Each verb builds its request
 * entity with the session id through HttpUtil, sends it and returns the reply body, or null. A 404
 * becomes RestClientResourceNotFoundException, another 4xx becomes a verb-specific exception
 * carrying the URI, and every other failure, 5xx included, becomes XSBException. The URL fields
 * are mutable state that each call reads.
 */
package com.melrotra.dp.xsb.restclient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Primary
@Scope("prototype")
public class RestClient implements IRestClient {
	private String rootUrl;
	private String controllerUrl;
	private String entryPoint;
	/**
	 * Set once by a constructor and shared by every request, including each Call made by
	 * callWithUrl.
	 */
	private RestTemplate restTemplate;
	private static final Logger logger = LoggerFactory.getLogger(RestClient.class);
	
	/**
	 * An empty hook that subclasses can override to configure the mapper that serializes request
	 * bodies for the log. It does not change what is sent.
	 */
	protected void setupObjectMapperForLog(ObjectMapper om) {
	}

	/**
	 * A null argument leaves the factory's default for that setting. Timeouts are in milliseconds,
	 * as HttpComponentsClientHttpRequestFactory takes them.
	 */
	private ClientHttpRequestFactory getClientHttpRequestFactory(Integer connectTimeout, Integer readTimeout,
			Boolean ssl) {
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();

		// ssl == false disables certificate and host name verification
		if (ssl != null && !ssl) {
			SSLContextBuilder builder = new SSLContextBuilder();
			try {
				SSLContext sc = builder.loadTrustMaterial(null, new TrustStrategy() {
					@Override
					public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						return true;
					}
				}).build();
				CloseableHttpClient httpClient = HttpClients.custom()
						.setHostnameVerifier(new AllowAllHostnameVerifier()).setSslcontext(sc).build();
				factory.setHttpClient(httpClient);
			} catch (Exception e) {
				// If the context cannot be built, the failure is logged at info level and the
				// factory keeps its default HTTP client, with normal verification.
				logger.info("Failed to create SSLContext", e);
			}
		}

		if (connectTimeout != null) {
			factory.setConnectTimeout(connectTimeout);
		}
		if (readTimeout != null) {
			factory.setReadTimeout(readTimeout);
		}
		return factory;
	}

	/**
	 * Uses RestTemplate's default request factory rather than the Apache HttpComponents one, with
	 * no timeouts set here.
	 */
	public RestClient() {
		restTemplate = new CustomRestTemplate();
	}

	/**
	 * Passing true still switches to the HttpComponents factory but keeps normal verification;
	 * only false installs the custom SSL context.
	 */
	public RestClient(boolean ssl) {
		restTemplate = new CustomRestTemplate(getClientHttpRequestFactory(null, null, ssl));
	}

	public RestClient(int connectTimeout, int readTimeout) {
		restTemplate = new CustomRestTemplate(getClientHttpRequestFactory(connectTimeout, readTimeout, null));
	}

	public RestClient(int connectTimeout, int readTimeout, boolean ssl) {
		restTemplate = new CustomRestTemplate(getClientHttpRequestFactory(connectTimeout, readTimeout, ssl));
	}

	/** The host of the root URL. */
	public String getHost() {
		// Returns null when rootUrl is unset. URI.create throws IllegalArgumentException for a
		// malformed rootUrl.
		return rootUrl == null ? null : URI.create(rootUrl).getHost();
	}

	/** One call to the given URL with this client's template. */
	public Call callWithUrl(String url) {
		return new Call(restTemplate, url);
	}

	public void setEntryPoint(String entryPoint) {
		this.entryPoint = entryPoint;
	}

	public String getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	public String getControllerUrl() {
		return controllerUrl;
	}

	public void setControllerUrl(String controllerUrl) {
		this.controllerUrl = controllerUrl;
	}

	public void setUrls(Class<?> controllerClass) {
		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(controllerClass);

		UriComponents uriComps = controllerLinkBuilder.toUriComponentsBuilder().build();
		String rootHref = uriComps.getScheme() + "://" + uriComps.getHost();
		// getPort() returns -1 when the link has no explicit port, so ":port" is added only for a
		// real port.
		if (uriComps.getPort() > 0) {
			rootHref = rootHref + ":" + uriComps.getPort();
		}
		this.rootUrl = rootHref;

		this.controllerUrl = controllerLinkBuilder.withSelfRel().getHref();
	}

	public URI buildControllerUri(String path) {
		URI uri = null;
		// Joins with one slash and no trimming, so a path starting with / gives a double slash.
		// Unlike buildTargetControllerUri, no https rewrite happens here.
		String href = this.controllerUrl + "/" + path;
		try {
			uri = new URI(href);
		} catch (URISyntaxException e) {
			// A malformed href fails as XSBException with the href as its message.
			throw new XSBException(href, e);
		}

		return uri;
	}

	public URI buildTargetControllerUri(String path) {
		URI uri = null;
		String targetHref = buildTargetControllerItemHref(path);
		targetHref = HttpUtil.replaceHttpsWithHttp(targetHref);
		try {
			uri = new URI(targetHref);
		} catch (URISyntaxException e) {
			throw new XSBException(targetHref, e);
		}

		return uri;

	}

	private String buildTargetControllerItemHref(String path) {
		// Joins with exactly one slash. An entryPoint of /api/ and a path of /storage/12 each lose
		// their extra slash, giving .../api/storage/12. At most one slash is removed at each end.
		return stripTrailingSlash(buildTargetControllerHref()) + "/" + stripLeadingSlash(path);
	}

	private static String stripTrailingSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private static String stripLeadingSlash(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private String buildTargetControllerHref() {
		// With rootUrl null the result is entryPoint alone, which yields a relative URI.
		if (rootUrl != null) {
			return rootUrl + this.entryPoint;
		}
		return this.entryPoint;
	}

	/**
	 * Uses the body's runtime class as the response type, so the reply is read as the same type
	 * that was sent. A null body throws NullPointerException here, before any request is made.
	 */
	public <T> T createRemote(T requestBody, String path, String sessionId) {
		return postRemote(requestBody, path, sessionId, (Class<T>) requestBody.getClass());
	}

	public <T, S> T postRemote(S requestBody, String path, String sessionId, Class<T> clazz) {

		// A malformed path fails here as XSBException carrying the href, before any request entity
		// is built.
		URI targetURI = buildTargetControllerUri(path);
		return postRemote(requestBody, targetURI, sessionId, clazz);
	}

	public <T, S> T postRemoteWithHref(S requestBody, String href, String sessionId, Class<T> clazz) {

		// URI.create throws IllegalArgumentException for a bad href, outside the exception mapping
		// in the private postRemote.
		URI targetURI = URI.create(href);
		return postRemote(requestBody, targetURI, sessionId, clazz);
	}

	private <T, S> T postRemote(S requestBody, URI targetURI, String sessionId, Class<T> clazz) {

		try {

			HttpEntity<S> entity = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);

			// A new mapper per call serializes the body only for the info log. The request itself
			// is converted by the template's message converters.
			ObjectMapper objMapper = new ObjectMapper();
			setupObjectMapperForLog(objMapper);
			try {
				String jsonVal = objMapper.writeValueAsString(requestBody);
				logger.info(" value of request body is :::: " + jsonVal);
			} catch (Exception e) {
				// logging the body is best-effort
			}

			logger.debug("URL for session ::: " + targetURI.toString());

			ResponseEntity<? extends Object> responseEntity = restTemplate.postForEntity(targetURI, entity, clazz);

			// A null body in the reply, for example from an empty response, is returned as null.
			T responseBody = null;
			if (responseEntity != null) {
				responseBody = (T) responseEntity.getBody();
			}

			return responseBody;

		} catch (HttpClientErrorException e) {
			// Only a 404 gets its own type, carrying just the message; other client errors keep
			// the target URI. Server errors and I/O failures reach the generic catch and become
			// XSBException with an empty message.
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			}
			throw new RestClientPostException(e.getMessage(), e, targetURI.toString());
		} catch (Exception ex) {
			throw new XSBException("", ex);
		}

	}

	/**
	 * Takes a full URI string rather than a path, so rootUrl and entryPoint are not applied and no
	 * https rewrite happens. A malformed string fails as XSBException with the parser's message.
	 */
	public <T, S> T putRemote(S requestBody, String uri, String sessionId, Class<T> clazz) {
		URI targetURI;
		try {
			targetURI = new URI(uri);
		} catch (URISyntaxException exception) {
			throw new XSBException(exception.getMessage(), exception);
		}
		try {
			HttpEntity<S> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);

			ObjectMapper objMapper = new ObjectMapper();
			setupObjectMapperForLog(objMapper);
			try {
				String jsonVal = objMapper.writeValueAsString(requestBody);
				logger.info(" value of request body is :::: " + jsonVal);
			} catch (Exception e) {
				// logging the body is best-effort
			}

			// Unlike postRemote, this also logs requestBody.toString(), so a null body throws
			// NullPointerException. The generic catch turns that into XSBException before anything
			// is sent.
			logger.info("request body " + requestBody.toString());
			logger.debug("URL for session ::: " + targetURI.toString());

			ResponseEntity<T> responseEntity = restTemplate.exchange(targetURI, HttpMethod.PUT, request, clazz);

			T responseBody = null;
			if (responseEntity != null)
				responseBody = responseEntity.getBody();

			return responseBody;
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND)
				throw new RestClientResourceNotFoundException(e.getMessage());
			throw new RestClientPutException(e.getMessage(), e, targetURI.toString());
		} catch (Exception ex) {
			// Keeps the cause's message, where the other verbs pass an empty one.
			throw new XSBException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends no body; the private overload builds the headers from the session id alone.
	 */
	public <T> T getRemote(String path, Class<T> clazz, String sessionId) {

		URI uri = buildTargetControllerUri(path);
		return getRemote(uri, clazz, sessionId);
	}

	public <T> T getRemoteWithHref(String href, Class<T> clazz, String sessionId) {

		URI uri = URI.create(href);
		return getRemote(uri, clazz, sessionId);
	}

	/**
	 * A GET that carries a body. A null body fails on the toString log line, just as in putRemote.
	 */
	public <T, S> T getRemote(S requestBody, String path, Class<T> clazz, String sessionId) {
		URI targetURI = buildTargetControllerUri(path);
		try {

			HttpEntity<S> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);

			ObjectMapper objMapper = new ObjectMapper();
			setupObjectMapperForLog(objMapper);
			try {
				String jsonVal = objMapper.writeValueAsString(requestBody);
				logger.info(" value of request body is :::: " + jsonVal);
			} catch (Exception e) {
				// logging the body is best-effort
			}

			logger.info("request body " + requestBody.toString());
			logger.debug("URL for session ::: " + targetURI.toString());

			ResponseEntity<T> responseEntity = restTemplate.exchange(targetURI, HttpMethod.GET, request, clazz);

			T responseBody = null;
			if (responseEntity != null) {
				responseBody = responseEntity.getBody();
			}
			return responseBody;
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			}
			throw new RestClientGetException(e.getMessage(), e, targetURI.toString());
		} catch (Exception ex) {
			throw new XSBException("", ex);
		}
	}

	private <T> T getRemote(URI targetURI, Class<T> clazz, String sessionId) {

		try {

			HttpEntity<T> request = HttpUtil.getHttpRequestWithHeaders(sessionId);

			ResponseEntity<T> responseEntity = restTemplate.exchange(targetURI, HttpMethod.GET, request, clazz);

			T responseBody = null;
			if (responseEntity != null) {
				responseBody = responseEntity.getBody();
			}
			return responseBody;
		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			}
			throw new RestClientGetException(e.getMessage(), e, targetURI.toString());
		} catch (Exception ex) {
			throw new XSBException("", ex);
		}
	}

	public <T> void updateRemote(T requestBody, String path, String sessionId) {

		URI targetURI = buildTargetControllerUri(path);
		try {

			HttpEntity<T> entity = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);

			// RestTemplate.put returns nothing, so any body in the reply is dropped.
			restTemplate.put(targetURI, entity);

		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			}
			throw new RestClientPutException(e.getMessage(), e, targetURI.toString());
		} catch (Exception ex) {
			throw new XSBException("", ex);
		}
	}

	public void deleteRemote(String path, String sessionId) {

		URI targetURI = buildTargetControllerUri(path);
		deleteRemote(targetURI, sessionId);
	}

	public void deleteRemoteWithHref(String href, String sessionId) {

		URI targetURI = URI.create(href);
		deleteRemote(targetURI, sessionId);
	}

	/**
	 * Public, so callers that already have a URI can skip path building. The reply is read as
	 * Object and discarded.
	 */
	public void deleteRemote(URI targetURI, String sessionId) {
		try {

			HttpEntity<Object> entity = HttpUtil.getHttpRequestWithHeaders(sessionId);

			restTemplate.exchange(targetURI, HttpMethod.DELETE, entity, Object.class);

		} catch (HttpClientErrorException e) {
			if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
				throw new RestClientResourceNotFoundException(e.getMessage());
			}
			// For errors other than 404, the exception carries the status text rather than the
			// exception message.
			throw new RestClientDeleteException(e.getStatusText(), e, targetURI.toString());
		} catch (Exception ex) {
			throw new XSBException("", ex);
		}

	}

}
