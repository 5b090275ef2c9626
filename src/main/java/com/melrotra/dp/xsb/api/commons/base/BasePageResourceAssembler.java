package com.melrotra.dp.xsb.api.commons.base;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;

/**
 * isFirstFilter is per-instance state set by removePageSizeAndStartPageIndex and removeAction. It
 * tells whether the first paging parameter added later must start with "?" instead of "&". Read it
 * right after the call that set it, and share no instance across requests.
 */
public class BasePageResourceAssembler {

        private static final Logger logger = LoggerFactory.getLogger(BasePageResourceAssembler.class);


        private static final String PAGE_SIZE = "pageSize=";
        private static final String PAGE_START_INDEX = "pageStartIndex=";
        private static final String ACTION = "action=";
        private static final String SIGN_AND = "&";
        private static final String SIGN_QUESTION = "?";
        private static final List<String> PAGE_SIZE_AND_PAGE_START_INDEX = Arrays.asList("pageSize", "pageStartIndex");
        private boolean isFirstFilter = false;

        /**
         * Remove pagesize and pagestartindex parameters from url query string.
         * @param path
         * @return String
         */
        public String removePageSizeAndStartPageIndex(String path) {
            // Reset first, so a parse failure leaves the flag false and later parameters are
            // joined with "&".
            setFirstFilter(false);
            try {
                URIBuilder uriBuilder = new URIBuilder(path);
                List<NameValuePair> queryParameters = uriBuilder.getQueryParams();
                Iterator<NameValuePair> queryParameterItr = queryParameters.iterator();
                while (queryParameterItr.hasNext()) {
                    NameValuePair queryParameter = queryParameterItr.next();
                    // Drops every occurrence, including repeated keys. Other parameters keep their
                    // order.
                    if (PAGE_SIZE_AND_PAGE_START_INDEX.contains(queryParameter.getName())) {
                        queryParameterItr.remove();
                    }
                }
                uriBuilder.setParameters(queryParameters);
                URI result = uriBuilder.build();
                // With no query left, the paging parameters appended next must start with "?".
                updateFirstFilterFlag(result);
                return result.toString();
            } catch (URISyntaxException e) {
                logger.error("Failed to parse URI.", e);
            }
            // A path that fails to parse is returned unchanged, paging parameters included.
            return path;
        }

        private void updateFirstFilterFlag(URI result) {
            setFirstFilter(result.getQuery() == null);
        }

        /**
         * Remove action from url.
         * @param path
         * @return String
         */
        public String removeAction(String path) {
            String newPath = path;
            int start = path.indexOf(ACTION);
            while (start > 0 && !path.substring(start - 1, start).equals(SIGN_QUESTION)
                    && !path.substring(start - 1, start).equals(SIGN_AND)) {
                start = path.indexOf(ACTION, start + 1);
            }
            setFirstFilter(false);
            //If ACTION is present in the URL.
            if (start > 0) {
                String sub = path.substring(start - 1, start);
                // If ACTION is the only query string, we should set isFirstFilter to true.
                // When geting next page, the URL will be added "?" before "pageSize";
                if (sub.equals(SIGN_QUESTION) && path.indexOf(SIGN_AND, start) == -1) {
                    setFirstFilter(true);
                }
                //try to find out "&" from ACTION.
                int end = path.indexOf(SIGN_AND, start);
                //If ACTION is not last query string in the URL.
                if (end != -1) {
                    //Remove ACTION.
                    newPath = path.substring(0, start) + path.substring(end + 1);
                } else {
                    //Remove ACTION.
                    newPath = path.substring(0, start - 1);
                }
            }
            return newPath;
        }

        /**
         * Get page url.
         * @param path
         * @param pageSize
         * @param startIndex
         * @param isFirst
         * @return String
         */
        public String getPagePath(String path, int pageSize, int startIndex, boolean isFirst) {
            // isFirst picks "?" when the path has no query yet. For example, "/jobs", 10, 20, true
            // gives "/jobs?pageSize=10&pageStartIndex=20".
            String pagePath = path + SIGN_AND + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + startIndex;
            if (isFirst) {
                pagePath = path + SIGN_QUESTION + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + startIndex;
            }
            return pagePath;
        }

        /**
         * Get last page url.
         * @param path
         * @param pageSize
         * @param total
         * @param isFirst
         * @return String
         */
        public  String getLastPagePath(String path, int pageSize, int total, boolean isFirst) {
            // A size or total of zero or less returns the path without paging parameters.
            String pagePath = path;
            if (pageSize > 0 && total > 0) {
                // Zero-based start of the last page. Total 25, size 10: pages 2, start 21, emitted
                // as 20. Total 30, size 10: 31 exceeds 30, so start 21, emitted as 20.
                int pages = total / pageSize;
                int startIndex = pages * pageSize + 1;
                if (startIndex > total) {
                    startIndex = (pages - 1) * pageSize + 1;
                }
                if (isFirst) {
                    pagePath = path + SIGN_QUESTION + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex - 1);
                } else {
                    pagePath = path + SIGN_AND + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex - 1);
                }
            }
            return pagePath;
        }

        /**
         * Get next page index.
         * @param currentPageIndex
         * @param pageSize
         * @param total
         * @return Integer
         */
        public Integer getNextPageIndex(Integer currentPageIndex, Integer pageSize, Long total) {
            // 0 means no later page. For example, current 20, size 10, total 30 gives 0, while
            // total 31 gives 30.
            int nextPageIndex = 0;
            if (currentPageIndex > pageSize) {
                if (currentPageIndex + pageSize < total) {
                    nextPageIndex = currentPageIndex + pageSize;
                }
            } else {
                if (currentPageIndex + pageSize < total) {
                    nextPageIndex = currentPageIndex + pageSize;
                }
            }
            return nextPageIndex;
        }

        /**
         * Get previous page index.
         * @param currentPageIndex
         * @param pageSize
         * @return Integer
         */
        public Integer getPrevPageIndex(Integer currentPageIndex, Integer pageSize) {
            int prevPageIndex = 0;
            // Clamps to 0 when less than a full page comes before. For example, current 5, size 10
            // gives 0.
            if (currentPageIndex >= pageSize) {
                prevPageIndex = currentPageIndex - pageSize;
            }
            return prevPageIndex;
        }

        /**
         * Get first page url.
         * @param path
         * @param pageSize
         * @param pageIndex
         * @param isFirstFilter
         * @return Link
         */
        public Link getFirstPageLink(String path, int pageSize, int pageIndex, Boolean isFirstFilter) {
            // A null isFirstFilter throws NullPointerException when unboxed.
            return Link.of(getPagePath(path, pageSize, pageIndex, isFirstFilter), "first");
        }

        /**
         * Get next page url.
         * @param path
         * @param pageSize
         * @param pageIndex
         * @param isFirstFilter
         * @return Link
         */
        public Link getNextPageLink(String path, int pageSize, int pageIndex, Boolean isFirstFilter) {
            // Index 0 means no next page, so this returns null and callers must handle that.
            if (pageIndex > 0) {
                return Link.of(getPagePath(path, pageSize, pageIndex, isFirstFilter), "next");
            }
            return null;
        }

        /**
         * Get previous page url.
         * @param path
         * @param pageSize
         * @param curPageIndex
         * @param pageIndex
         * @param isFirstFilter
         * @return Link
         */
        public Link getPrevPageLink(String path, int pageSize, int curPageIndex, int pageIndex, Boolean isFirstFilter) {
            // No link when the target is not before the current index, as on the first page where
            // both are 0.
            if (pageIndex >= 0 && curPageIndex > pageIndex) {
                return Link.of(getPagePath(path, pageSize, pageIndex, isFirstFilter), "prev");
            }
            return null;
        }

        /**
         * Get last page url.
         * @param path
         * @param pageSize
         * @param total
         * @param isFirstFilter
         * @return Link
         */
        public Link getLastPageLink(String path, int pageSize, int total, Boolean isFirstFilter) {
            return Link.of(getLastPagePath(path, pageSize, total, isFirstFilter), "last");
        }

        public boolean isFirstFilter() {
            return isFirstFilter;
        }

        public void setFirstFilter(boolean isFirstFilter) {
            this.isFirstFilter = isFirstFilter;
        }
    }
