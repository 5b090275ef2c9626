/*
 * Wraps an incoming servlet request so audit logging can read the request's method, resource type,
 * resource name or id, operation and session. Resource type comes from the context path. Resource
 * name comes from the JSON body, with the request URL as a fallback. Ids come from the path info.
 * Subclasses decide how the body text is obtained. The session is fixed at construction. The
 * authorization library only decides whether URL-based resource and RBAC lookups run.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.audit.resource.TypedAndNamedAuditResource;
import com.melrotra.dp.xsb.api.commons.audit.resource.TypedOnlyAuditResource;
import com.melrotra.dp.xsb.api.commons.exception.InvalidSessionException;
import com.melrotra.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.melrotra.dp.xsb.api.commons.util.UrlMapper;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

/*
 * Wraps the HttpServletRequest giving access to audit-specific request data
 * and to the session data of the request.
 */
public abstract class AuditHttpRequest extends HttpServletRequestWrapper {
	/**
	 * One mapper is shared by all instances; it is used only through readTree.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private static Pattern pattern = Pattern.compile("^(https|http)://\\S+/api/\\S+/\\S+/(?<resourceId>\\d+)");
	private static final Logger logger = LoggerFactory.getLogger(AuditHttpRequest.class);
	private final HttpServletRequest request;
	private final SessionData session;
	private final AuditOperations operations;
	private final Optional<AuthorizationLib> authorizationLib;
	

	/**
	 * The session must be non-null or construction throws; the raw request is kept so the body,
	 * headers and context path can be read from it directly.
	 */
	public AuditHttpRequest(final HttpServletRequest request, final SessionData session, final Optional<AuthorizationLib> authorizationLib, AuditOperations operations) {
		super(request);
		this.request = request;
		this.session = Objects.requireNonNull(session);
		this.authorizationLib = authorizationLib;
		this.operations = operations;
	}

	/**
	 * Static form for callers that hold only a plain servlet request, before any wrapping.
	 */
	public static boolean isPreflight(HttpServletRequest request) {
		return request.getMethod().equalsIgnoreCase(HttpMethod.OPTIONS.toString());
	}

	public Optional<String> getResourceName() {
		return extractOptionalResourceNameFromRequestBody();
	}

	/**
	 * A missing content type yields empty; a content type other than the two JSON forms is logged
	 * and skipped without reading the body.
	 */
	private Optional<String> extractOptionalResourceNameFromRequestBody() {
		final String contentType = request.getContentType();
		if (contentType == null) {
			return Optional.empty();
		}

		if (isJsonRequest(contentType)) {
			return extractNameFromJsonRequestBody();
		}

		logger.info("Request body is not JSON...skipping extraction of entity resource name.");
		return Optional.empty();
	}

	/**
	 * Exact, case-sensitive comparison, so a value such as "application/json; charset=utf-8" is
	 * treated as non-JSON.
	 */
	private static boolean isJsonRequest(String contentType) {
		return contentType.equals("application/json") || contentType.equals("application/json;charset=UTF-8");
	}

	/**
	* Tries to extract the "name" of the entity on the request body,
	* falling back to its "id" and then to the numeric id at the end of the request URL.
	*
	* @return The resource name
	*
	*  returns empty Optional in case:
	*  - anything goes wrong while parsing json
	*  - the body is empty
	*  - neither "name" nor "id" is present in the json and the URL holds no id
	*/
	private Optional<String> extractNameFromJsonRequestBody() {
		// A read failure or malformed JSON is caught below and gives empty; asText turns a numeric
		// id such as 7 into "7".
		try {
			String requestBody = getBodyWithoutConsumingInputStream();
			if (requestBody == null || requestBody.isEmpty()) {
				logger.info("No body to extract entity resource name from");
				return Optional.empty();
			}

			final JsonNode jsonNode = mapper.readTree(requestBody);
			final JsonNode nameNode = jsonNode.get("name");
			if (nameNode == null) {
				JsonNode resourceId = jsonNode.get("id");
				if (resourceId == null) {
					// getRequestURL excludes the query string and matches() must cover the whole
					// URL, so a trailing slash after the id means no match.
					final Matcher urlMatcher = pattern.matcher(request.getRequestURL());
					if (urlMatcher.matches()) {
						return Optional.ofNullable(urlMatcher.group("resourceId"));
					}
					return Optional.empty();
				}
				return Optional.ofNullable(resourceId.asText());
			}
			return Optional.ofNullable(nameNode.asText());
		} catch (Exception e) {
			logger.info("Error while extracting entity resource name", e);
			return Optional.empty();
		}
	}

	/**
	 * Supplies the raw body text used for the resource-name lookup.
	 */
	public abstract String getBodyWithoutConsumingInputStream() throws IOException;

	public Optional<String> getActionParameter() {
		return Optional.ofNullable(getParameter("action"));
	}

	/*
	 * The resource type is the last element of the context path, upper-cased.
	 */
	public Optional<String> getResourceType() {
		// For example, a context path of /xsb/users splits into "", "xsb", "users" and gives
		// USERS.
		if (request.getContextPath() == null || request.getContextPath().isEmpty()) {
			return Optional.empty();
		}
		String[] contextPathElements = request.getContextPath().split("/");
		// A path made only of slashes splits into zero elements, which this guard covers.
		if (contextPathElements.length > 0) {
			return Optional.ofNullable(getLast(contextPathElements).toUpperCase());
		}
		return Optional.empty();
	}

	private static String getLast(String[] input) {
		return input[input.length - 1];
	}

	protected HttpServletRequest getHttpRequest() {
		return request;
	}

	public boolean isGet() {
		return getMethod().equalsIgnoreCase(HttpMethod.GET.toString());
	}

	public boolean isPost() {
		return getMethod().equalsIgnoreCase(HttpMethod.POST.toString());
	}

	public boolean isPut() {
		return getMethod().equalsIgnoreCase(HttpMethod.PUT.toString());
	}

	public boolean isDelete() {
		return getMethod().equalsIgnoreCase(HttpMethod.DELETE.toString());
	}

	public boolean isOptions() {
		return getMethod().equalsIgnoreCase(HttpMethod.OPTIONS.toString());
	}

	public boolean isPreflight() {
		return isOptions();
	}

	public SessionData getSessionData() throws MissingSessionIdException, InvalidSessionException {
		return session;
	}

	/**
	 * A GET is logged unless the header is present and not "true" (case-insensitive); every other
	 * method is logged.
	 */
	public boolean shouldBeAuditLogged() {
		if (isGet()) {
			final String auditRequest = this.request.getHeader("X-Endeavour-Auditrequest");
			if (auditRequest != null) {
				return Boolean.parseBoolean(auditRequest);
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * A POST builds the resource from the context-path type, which falls back to "unknown", plus
	 * the body name if one is found. Other methods map the URL path, but only when an
	 * authorization library was supplied.
	 */
	public Optional<AuditResource> getAuditResource() {
		if (isPost()) {
			final String type = getResourceType().orElse("unknown");
			final Optional<String> name = getResourceName();
			if (name.isPresent()) {
				return Optional.of(new TypedAndNamedAuditResource(type, name.get()));
			}
			return Optional.of(new TypedOnlyAuditResource(type));
		} else {
			if (this.authorizationLib.isPresent()) {
				return UrlMapper.getAuditResource(this.getUrlPath());
			} else {
				return Optional.empty();
			}
		}
	}

	public String getUrlPath() {
		return request.getContextPath() + request.getPathInfo();
	}

	public Optional<Entity> getRbacEntity() {
		if (this.authorizationLib.isPresent()) {
			return UrlMapper.getRbacEntity(this.getUrlPath());
		}
		return Optional.empty();
	}

	/**
	 * An action query parameter takes precedence over the HTTP method's display name.
	 */
	public String getOperation() {
		if (isAction()) {
			return "Action";
		}
		return operations.getByHttpMethod(getMethod());
	}

	/**
	 * A missing path info or a bare "/" has no id to extract.
	 */
	public Optional<Long> getResourceId() {
		if ((getPathInfo() == null) || getPathInfo().equals("/")) {
			return Optional.empty();
		}

		return extractIdFromNonRootPath();
	}

	/**
	 * The last path segment must parse as a long: /users/42 gives 42, while /users/abc or /users/
	 * (last segment "users") give empty.
	 */
	private Optional<Long> extractIdFromNonRootPath() {
		try {
			String[] pathComponents = getPathInfo().split("/");
			String idString = pathComponents[pathComponents.length - 1];
			return Optional.of(Long.valueOf(idString));
		}
		catch (NumberFormatException e) {
			return Optional.empty();
		}
	}

	public boolean isAction() {
		return getParameter("action") != null;
	}

	/**
	 * Any method other than these four, such as OPTIONS or PATCH, maps to UNKNOWN.
	 */
	public Operation getAuditOperation() {
		if(isGet()) {
			return Operation.RETRIEVE;
		}
		if(isPost()) {
			return Operation.CREATE;
		}
		if(isPut()) {
			return Operation.UPDATE;
		}
		if(isDelete()) {
			return Operation.DELETE;
		}
		return Operation.UNKNOWN;
	}
	
}
