/*
 * Builds a log message query from request filters, sorters and parameters, and turns the query
 * result into a paged InfoMessagesResource with navigation links. getLogMessageQueryCriteria reads
 * paging and language from params, maps each filter onto include or exclude lists by property
 * name, and collects sort orders. It then rewrites a single name or message value into an exact
 * phrase or a wildcard pattern, converting the pattern to a regex on the result of duplicate().
 * toResource runs the query through the given LogService, converts each DTO with the injected
 * single-message assembler, and builds links from the criteria's paging values.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.infomessage.controller.InfoMessageController;
import com.melrotra.dp.xsb.commons.XSBFilterOperator;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.SortCriteria;
import com.melrotra.dp.xsb.service.log.LogService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class InfoMessagesResourceAssembler extends BasePageResourceAssembler {
	/**
	 * A value containing SIGN_STAR or SIGN_QUESTION is handled as a pattern. A trimmed pattern
	 * equal to any of these three markers counts as match-all.
	 */
	private final static String SIGN_STAR = "*";
	private final static String SIGN_STAR_DOT_STAR = "*.*";
	private final static String SIGN_QUESTION = "?";
	/**
	 * Keys read from params. toResource also removes the two paging keys from params before
	 * building links.
	 */
	private final static String PAGESTARTINDEX = "pageStartIndex";
	private final static String PAGESIZE = "pageSize";
	private final static String LANGTYPE = "langType";
	private final static String NAME = "name";
	private final static String MESSAGE = "message";
	private final static String MESSAGEID = "messageId";
	private final static String CATEGORY = "category";

	@Autowired
	private InfoMessageResourceAssembler infoMessageResourceAssembler;

	public void setInfoMessageResourceAssembler(InfoMessageResourceAssembler infoMessageResourceAssembler) {
		this.infoMessageResourceAssembler = infoMessageResourceAssembler;
	}

	/**
	 * The value is cast to String, so a non-String value under the key throws ClassCastException
	 * rather than returning null.
	 */
	public String processParam(Map<String, Object> params, String key) {
		if (params == null || key == null) {
			return null;
		}

		return (params.containsKey(key)) ? (String)params.get(key) : null;
	}

	public LogMessageQueryCriteria getLogMessageQueryCriteria(XSBFilters filters, Sorters sorters, Map<String, Object> params, String langType) {

		LogMessageQueryCriteria sC = new LogMessageQueryCriteria();

		String pageStartIndex = processParam(params, PAGESTARTINDEX);
		if (pageStartIndex != null) {
			// Integer.valueOf throws NumberFormatException for a non-numeric page value, for
			// example "abc".
			sC.setStartIndex(Integer.valueOf(pageStartIndex));
		}

		String pageSize = processParam(params, PAGESIZE);
		if (pageSize != null) {
			sC.setRequestCount(Integer.valueOf(pageSize));
		}

		// A langType entry in params overrides the argument. Example: " en_us " is uppercased,
		// then trimmed below to "EN_US".
		if (processParam(params, LANGTYPE) != null) {
			langType = processParam(params, LANGTYPE);
		}

		if (langType != null) {
			langType = langType.toUpperCase();
		} else {
			langType = LogMessageLangType.EN_US.name();
		}

		sC.setLangType(langType.trim());

        // These flags are set once and never reset inside the loop, so they stay true for every
        // later filter in the same request.
        boolean exclusion = false;
        boolean exclusionMessage = false;

		if (filters != null && filters.getFilters() != null) {
			for (XSBFilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();
				String op = f.getOp();
				Object value = f.getValue();

				if (name != null && value != null) {

					// The lists are created fresh for each filter. A later filter on the same
					// property replaces the lists set by an earlier one.
					List<String> filterValueAsList = new ArrayList<String>();
                    List<String> exList = new ArrayList<String>();

					// For IN, an ArrayList value contributes each element's toString(). Any other
					// value is split on commas with surrounding spaces trimmed, so "a, b ,c" gives
					// [a, b, c].
					if (op != null && op.equalsIgnoreCase(XSBFilterOperator.IN.toString())) {
						if (value instanceof java.util.ArrayList) {

							ArrayList<Object> vList = (ArrayList<Object>) value;

							for (Object o : vList) {
								filterValueAsList.add(o.toString());
							}
						}
						else {
							String sList = value.toString();
							if (sList.contains(",")) {
								List<String> items =
										Arrays.asList(sList.split("\\s*,\\s*"));

								for (String s : items) {
									filterValueAsList.add(s);
								}
							}
							else {
								filterValueAsList.add(sList);
							}
						}
					}
					else if (op != null && op.equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString())) {
						if (value instanceof java.util.ArrayList) {

							ArrayList<Object> vList = (ArrayList<Object>) value;

							for (Object o : vList) {
								exList.add(o.toString());
							}
						}
						else {
							String sList = value.toString();
							if (sList.contains(",")) {
								List<String> items =
										Arrays.asList(sList.split("\\s*,\\s*"));

								for (String s : items) {
									exList.add(s);
								}
							}
							else {
								exList.add(sList);
							}
						}
                        // The exclusion flags are checked with case-sensitive equals, while the
                        // property dispatch below ignores case.
                        if (name.equals(NAME)) {
                            exclusion = true;
                        }
                        if (name.equals(MESSAGE)) {
                        	exclusionMessage = true;
						}
					}
					else if (op != null && op.equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString())) {
						String sList = value.toString();
						exList.add(sList);
                        if (name.equals(NAME)) {
                            exclusion = true;
                        }
                        if (name.equals(MESSAGE)) {
                            exclusionMessage = true;
                        }
					}
					else {
						// Any other operator, or a null operator, adds the whole value as a single
						// include entry.
						String sList = value.toString();
						filterValueAsList.add(sList);
					}

					// Filters on other property names are parsed but not stored in the criteria.
					if (name.compareToIgnoreCase(CATEGORY) == 0) {
						sC.setCategories(filterValueAsList);
					}
					else if (name.compareToIgnoreCase(MESSAGEID) == 0) {
						sC.setMessageIds(filterValueAsList);
					}
					else if (name.compareToIgnoreCase(NAME) == 0) {
						sC.setNames(filterValueAsList);
						sC.setExcludeNames(exList);
						sC.setExclusion(exclusion);
					}
                    else if (name.compareToIgnoreCase(MESSAGE) == 0) {
						sC.setMessages(filterValueAsList);
						sC.setExcludeMessages(exList);
						sC.setExclusionMessage(exclusionMessage);
					}
				}
			}
		}

		// Sorters with a null property are skipped. Each remaining one becomes ascending or
		// descending according to checkIfAsc().
		if (sorters != null) {
			List<SortCriteria> scList = new ArrayList<SortCriteria>();
			for (Sorter s : sorters.getSorters()) {
				String name = s.getProperty();

				if (name != null) {
					SortCriteria sc = new SortCriteria(name, (s.checkIfAsc()) ? SortCriteria.SortOrderType.ASCENDING : SortCriteria.SortOrderType.DESCENDING);
					scList.add(sc);
				}
			}

			sC.setSortCriteria(scList);
		}

        // crit stays sC unless a wildcard name pattern triggers duplicate() below.
        LogMessageQueryCriteria crit = sC;

		// Process wildcard if exists
		if (sC.isExclusion()) {
			List<String> nameList = sC.getExcludeNames();
			// Only a single value is rewritten. With several values, the plain lists are left for
			// the query.
			if (nameList.size() == 1) {
				String pattern = nameList.get(0);
				// Example: "error" becomes the exact phrase. "err*" is stored as the match
				// pattern, and the duplicate's copy of it is then turned into a regex.
				if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
					sC.setExactPhrase(pattern);
				} else {
					sC.setMatchesPattern(pattern);
					try {
						// sC keeps the raw wildcard, and crit holds the converted form. If
						// duplicate() throws CloneNotSupportedException, crit remains sC with the
						// raw wildcard.
						crit = sC.duplicate();
						processWildcardString(crit);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		} else {  // Inclusion
			List<String> nameList = sC.getNames();
			if (nameList.size() == 1) {
				String pattern = nameList.get(0);
				if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
					sC.setExactPhrase(pattern);
				} else {
					sC.setMatchesPattern(pattern);
					try {
						crit = sC.duplicate();
						processWildcardString(crit);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		}

		// The message step works on crit, so it carries over any name rewrite made above.
		LogMessageQueryCriteria criteria = crit;

		if (crit.isExclusionMessage()) {
			List<String> messageList = crit.getExcludeMessages();
			if (messageList.size() == 1) {
				String pattern = messageList.get(0);
				if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
					crit.setExactPhraseMessage(pattern);
				} else {
					crit.setPatternMessage(pattern);
					try {
						// As with names, the regex goes into the duplicate. When the duplicate
						// succeeds, criteria differs from crit.
						criteria = crit.duplicate();
						processWildcardStringMessage(criteria);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		} else {  // Inclusion
			List<String> messageList = sC.getMessages();
			if (messageList.size() == 1) {
				String pattern = messageList.get(0);
				if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
					crit.setExactPhraseMessage(pattern);
				} else {
					crit.setPatternMessage(pattern);
					try {
						criteria = crit.duplicate();
						processWildcardStringMessage(criteria);
					} catch (CloneNotSupportedException e) {
						// do nothing
					}
				}
			}
		}

		return criteria;
	}

	/**
	 * Leaves a null or empty pattern unchanged. A trimmed "*", "?" or "*.*" becomes an empty
	 * pattern; any other pattern is converted to a regex, with the exclusion flag passed to the
	 * converter.
	 */
	private void processWildcardString(LogMessageQueryCriteria criteria) {

		String wildcardString = criteria.getMatchesPattern();
		if (null == wildcardString) {
			return;
		}
		if (wildcardString.length() == 0) {
			return;
		}

		String wc = wildcardString.trim();
		// Special cases: a match-all pattern clears the pattern
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
			criteria.setMatchesPattern("");
		} else {
			//Convert wc to a regex
			criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
		}
	}

	/**
	 * Mirrors processWildcardString, applied to the message pattern and the message exclusion
	 * flag.
	 */
	private void processWildcardStringMessage(LogMessageQueryCriteria criteria) {

		String wildcardString = criteria.getPatternMessage();
		if (null == wildcardString) {
			return;
		}
		if (wildcardString.length() == 0) {
			return;
		}

		String wc = wildcardString.trim();
		// Special cases: a match-all pattern clears the pattern
		if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
			criteria.setPatternMessage("");
		} else {
			//Convert wc to a regex
			criteria.setPatternMessage(StringUtils.wildcardToRegex(wc, criteria.isExclusionMessage()));
		}
	}

    /**
     * Queries with the given criteria and wraps the results with page, total and links. params is
     * modified in place.
     */
    public InfoMessagesResource toResource(
	        LogService logService,
			LogMessageQueryCriteria qC,
			Map<String, Object> params ) {

		InfoMessagesResource infoMessageResource = new InfoMessagesResource();

		List<LogMessageDTO> logMessageDTOs = null;
		logMessageDTOs = logService.queryLogMessages(qC);
		long total = 0;
		int page = 0;
		// Total and page come from the first DTO only. An empty result leaves both at 0.
		if (logMessageDTOs.size() > 0) {
			LogMessageDTO dto = logMessageDTOs.get(0);
			total = dto.getTotal();
			page = dto.getPage();
		}

		List<InfoMessageResource> messageSet = new ArrayList<InfoMessageResource>();
		for (LogMessageDTO dto : logMessageDTOs) {//Loop through the log message list to translate to list of messages resource.
			messageSet.add(infoMessageResourceAssembler.toResource(dto));
		}

		// Ensures the language path segment used in the links below is never null for criteria
		// built elsewhere.
		if (qC.getLangType() == null) {
			qC.setLangType(LogMessageLangType.EN_US.name());
		}

		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(InfoMessageController.class);
		// The total is narrowed from long to int for the link utility.
		int tot = (int)total;
		// The paging keys are removed here, so the caller's map loses them. The links take paging
		// from qC instead.
		params.remove(PAGESTARTINDEX);
		params.remove(PAGESIZE);
		// Links are rooted at InfoMessageController with the language as a path segment, using the
		// request count, start index and total.
		BaseResourceLinks basicLinks = LinkUtility.createResourceLinksWithTotal(linkBuilder, linkBuilder.slash(qC.getLangType()),
		        qC.getRequestCount(), qC.getStartIndex(), tot, params);
		infoMessageResource.setLinks(basicLinks);
		infoMessageResource.setPage(page);
		infoMessageResource.setTotal(total);
		infoMessageResource.setMessages(messageSet);
		return infoMessageResource;
	}

}
