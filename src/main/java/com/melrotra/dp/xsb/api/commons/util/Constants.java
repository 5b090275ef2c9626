/*
 * Holds shared constants for the REST API layer: query parameter names for paging, sorting,
 * filtering and embedding, link relation names, HTTP header names, role names, output format names
 * and a local base URL. All are compile-time constants, so other classes get the values copied in
 * when compiled and must be recompiled after a value changes. Several names share a value, so code
 * that looks a constant up by its value cannot tell those names apart.
 */
package com.melrotra.dp.xsb.api.commons.util;

public class Constants {
	
	/**
	 * Private constructor: the class only holds static fields and cannot be instantiated from
	 * outside.
	 */
	private Constants() { }

	/**
	 * The three parts that BASE_URL is built from.
	 */
	public static final String PROTOCOL = "http";
	public static final String LOCALHOST = "localhost";
	public static final String PORT = "8082";
	public static final String BASE_URL = PROTOCOL + "://" + LOCALHOST + ":" + PORT + "/";
	/**
	 * Charset name in the form taken by APIs that accept an encoding as a String, such as
	 * URLEncoder.encode.
	 */
	public static final String UTF8 = "UTF-8";

	//-----------------------------------
	// REST response fields used in links
	//-----------------------------------
	/** Links */
	public static final String LINKS = "links";
	public static final String LINK_HREF = "href";
	public static final String LINK_TITLE = "title";
	public static final String LINK_REL = "rel";
	public static final String LINK_REL_UP = "up";
	public static final String LINK_REL_FIRST = "first";
	/**
	 * Each paging relation ("first", "prev", "next", "last") has a matching camel-case name ending
	 * in Page beside it.
	 */
	public static final String LINK_FIRST_PAGE = "firstPage";
	public static final String LINK_REL_PREV = "prev";
	public static final String LINK_PREV_PAGE = "prevPage";
	public static final String LINK_REL_NEXT = "next";
	public static final String LINK_NEXT_PAGE = "nextPage";
	public static final String LINK_REL_LAST = "last";
	public static final String LINK_LAST_PAGE = "lastPage";
	/**
	 * LINK_STATS and LINK_REL_STATS hold the same value "stats", just as LINK_REL_UPDATE and
	 * UPDATE both hold "update".
	 */
	public static final String LINK_STATS = "stats";		public static final String LINK_REL_STATS = "stats";
	public static final String LINK_REL_SELF = "self";
	public static final String LINK_REL_EDIT = "edit";
	public static final String LINK_REL_CREATE = "create";
	public static final String LINK_REL_UPDATE = "update";
	public static final String LINK_REL_DELETE = "delete";
	public static final String LINK_REL_RELATED = "related";
	public static final String LINK_REL_ACTION = "action";
	public static final String LINK_REL_ACTION_CUSTOM = "custom";
	public static final String LINK_REL_VIEW = "view";
	public static final String LINK_REL_LOCATION = "location";

	/**
	 * Whole query fragments, key and value joined by "=", ready to follow "?" or "&"; the key is
	 * the "action" parameter that the path-info matchers read.
	 */
	public static final String ACTION_INVENTORY = "action=inventory";
	public static final String ACTION_DISCOVER = "action=discover";
	public static final String ACTION_TEST = "action=test";
	
	/** Responses */
	public static final String VALUES = "values";

	public static final String QUERY = "query";
	public static final String GROUP = "group";
	public static final String GROUP_DIR = "groupDir";
	public static final String CLEAR = "clear";
	public static final String DOWNLOAD = "download";
	public static final String UPDATE = "update";

	/** Page requests */
	public static final String PAGE_SIZE = "pageSize";
	public static final String PAGE_START_INDEX = "pageStartIndex";
	public static final String SLA_PAGE_START_INDEX = "slaPageStartIndex";
	public static final String PAGE_SEEDS = "pageSeeds";
	/**
	 * Separator between several seeds packed into one pageSeeds value, for example "a:b" holds two
	 * seeds.
	 */
	public static final String PAGE_SEEDS_DELIM = ":";
	public static final String PAGE_SORT = "sort";
	public static final String PAGE_SORT_PROPERTY = "property";
	public static final String PAGE_SORT_DIRECTION = "direction";
	public static final String PAGE_SORT_DIRECTION_ASC  = "ASC";
	public static final String PAGE_SORT_DIRECTION_DESC = "DESC";
	/**
	 * PAGE_SORT and SORT share the value "sort", and PAGE_SORT_PROPERTY shares "property" with
	 * FILTER_PROPERTY.
	 */
	public static final String PAGE_SORT_DIR  = "sortDir";

	/**
	 * With these defaults the first page covers items 0 to 99.
	 */
	public static final int PAGE_SIZE_DEFAULT = 100;
	public static final int PAGE_START_DEFAULT = 0;
	public static final int PAGE_SIZE_ALL = 0; //page size = 0 : get all objects
	public static final int PAGE_NUMBER_DEFAULT = 0;
	public static final String SEARCH_SEED = "searchSeed";
	public static final String PAGE_NUMBER = "pageNumber";
	public static final String BROWSE_SESSION = "browseSession";
	
	public static final String PROVISIONED = "provisioned";
	public static final String UNIQUE = "unique";

	public static final String REQUEST_USERNAME = "request_username";

	/** Object requests */
	public static final String EMBEDDED = "embed";
	/**
	 * Separator between several names packed into one embed value, for example "children,links"
	 * names two.
	 */
	public static final String EMBEDDED_DELIM = ",";
	public static final String FILTER_TYPE = "filterType";
	public static final String FIELDS = "fields";
	
	/** Filters */
	public static final String FILTER = "filter";
	public static final String FILTER_PROPERTY = "property";
	public static final String FILTER_OP = "op";
	public static final String FILTER_VALUE = "value";
	public static final String UNDERSCORE_DC = "_dc";
	public static final String KEY_ID = "id";
	/**
	 * Key names for identifiers: "id", the primary key and the session id.
	 */
	public static final String KEY_PRIMARYKEY = "pk";
	public static final String KEY_SESSIONID = "sessionId";
	public static final String SORT = "sort";

	public static final String COPY_TYPE = "copytype";
	public static final String EXPORTDATA = "exportdata";
	public static final String AGGREGATE = "aggregate";
	public static final String DISTINCT = "distinct";
	public static final String DISTINCT_PROPERTY = "propertyName";
	public static final String SCHEMA = "schema";
	public static final String ASSOCIATION = "association";
	public static final String SEARCH = "search";

	public static final String RELATIVEBASE = "relativebase";
	public static final String ACTIONNAME = "actionname";
	
	public static final String ACTIONTYPE = "actiontype";
	public static final String SUBACTION = "subaction";
	public static final String LEVEL = "level";
	//--------------
	// HTTP headers
	//--------------
	public static final String SESSIONID_HEADER = "X-Endeavour-Sessionid";
	public static final String LOCALE_HEADER = "X-Endeavour-Locale";
	/**
	 * Name of a query parameter carrying the session id, beside the header names below.
	 */
	public static final String SESSIONID_QUERY_KEY = "esessionid";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_VAL_APPLICATION_JSON = "application/json";
	public static final String HEADER_AUDIT_REQUEST = "X-Endeavour-Auditrequest";	



	//----------------
	// HTTP body data
	//----------------
	public static final String ID_DB_KEY = "_id";
	
	//--------------
	// Role names
	//--------------
	public static final String ROLE_USER = "USER";
	/**
	 * Role names, stored upper case.
	 */
	public static final String ROLE_SUPERUSER = "SUPERUSER";
	public static final String ROLE_SYSADMIN = "SYSADMIN";
	
	public static final String HTML = "html";
	public static final String PDF = "pdf";
	public static final String WORD = "word";
	public static final String EXCEL = "excel";
	public static final String TEXT = "text";
	public static final String UNKNOWN = "unknown";
	public static final String IMG = "img";
	public static final String SAMPLE = "sample";
	
	public static final String IMAGE = "image";
	public static final String CSV = "csv";
	public static final String ZIP = "zip";
	
	public static final String TRUE = "true";
	public static final String TYPE = "type";
	
	public static final String OBJECT = "object";
	public static final String DOT = ".";	
	public static final String LICENSEINFO = "licenseInfo";
	
	public static final String DEFAULT_LOCALE_STR = "EN_US";
	
	/** catalog obj */
	public static final String CATALOG_OBJECTS_EMBED = "children";
	/**
	 * Embed values in the name(sub) form: children alone, or children together with their
	 * properties or their links.
	 */
	public static final String CATALOG_OBJECTS_PROPERTIES_EMBED = "children(properties)";
	public static final String CATALOG_OBJECTS_EXCLUDELINKS = "children(links)";
	
	public static final String STORAGEPROFILES = "storageprofiles";
	
	public static final String SPEC = "spec";

	public static final String OPTIONS = "options";
	public static final String FROM = "from";
	
	public static final String INCLUDE_DELETED = "includeDeleted";

	public static final String DELETE_NOW = "deleteNow";
	
	//--------------
	// Application type
	//--------------

	public static final String APPLICATION_TYPE  = "applicationType";
	public static final String APPLICATION_TYPES  = "applicationTypes";
	/**
	 * Key under "applications" that EurekaUtility reads and turns into an array.
	 */
	public static final String APPLICATION  = "application";
	public static final String APPLICATIONSERVER = "appServer";
	public static final String SCRIPT = "script";
	public static final String DIAGNOSTICS = "diagnostics";

	
	/**
	 * Header whose mere presence HttpServletRequestUtil.hasAPITokenHeader checks.
	 */
	public static final String SESSION_TOKEN_HEADER = "X-Endeavour-Api-Token";

	
}
