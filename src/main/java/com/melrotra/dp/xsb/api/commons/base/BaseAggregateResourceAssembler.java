/*
 * Strips and adds the pageSize and pageStartIndex query parameters on URL strings for paged links.
 * removePageSizeAndStartPageIndex records in the isFirstFilter field whether either parameter came
 * straight after '?'. That flag can then be passed as isFirst to getPagePath or getLastPagePath to
 * choose '?' or '&' as the joiner. Because the flag is instance state, calls for different paths
 * on one instance overwrite it.
 */
package com.melrotra.dp.xsb.api.commons.base;

public class BaseAggregateResourceAssembler extends BasePageResourceAssembler {

	private static final String PAGE_SIZE = "pageSize=";
	private static final String PAGE_START_INDEX = "pageStartIndex=";
	private static final String SIGN_AND = "&";
	private static final String SIGN_QUESTION = "?";
	private boolean isFirstFilter = false;
	
	
	@Override
	public String removePageSizeAndStartPageIndex(String path) {
		String newPath = path;
		
		int start = path.indexOf(PAGE_SIZE);
		setFirstFilter(false);
		
		// start > 0 needs a character before the parameter; substring(0, start-1) removes that '?'
		// or '&' too, e.g. "/r&pageSize=10&x=1" becomes "/r&x=1".
		if ( start > 0 ) {
			String sub = path.substring(start-1, start);
			if ( sub.equals(SIGN_QUESTION)) {
				setFirstFilter(true);
			}
			int end = path.indexOf(SIGN_AND, start);
			if ( end != -1 )
				newPath = path.substring(0, start-1) + path.substring(end);
			else 
				newPath = path.substring(0, start-1);
		}
		
		path = newPath;
		start = path.indexOf(PAGE_START_INDEX);
		if ( start > 0 ) {
			String sub = path.substring(start-1, start);
			if ( sub.equals(SIGN_QUESTION)) {
				setFirstFilter(true);
			}
			int end = path.indexOf(SIGN_AND, start);
			if ( end != -1 )
				newPath = path.substring(0, start-1) + newPath.substring(end);
			else 
				newPath = path.substring(0, start-1);
		}
		return newPath;
	}
	
	@Override
	public String getPagePath(String path, int pageSize, int startIndex, boolean isFirst) {
		
		// Callers pass a 1-based startIndex, but the URL carries it 0-based.
		String pagePath = path + SIGN_AND + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex-1);
		if ( isFirst ) {
			pagePath = path + SIGN_QUESTION+ PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex-1);			
		}
		return pagePath;
	} 
	
	@Override
	public String getLastPagePath(String path, int pageSize, int total, boolean isFirst) {
		
		String pagePath = path;
		// A zero or negative size or total returns the path unchanged.
		if ( pageSize > 0 && total > 0 ) {
			// Example: total=25, size=10 gives pages=2, start 21, URL index 20; total=20 gives
			// start 21>20, so start 11, URL index 10.
			int pages = total/pageSize;
			int startIndex = pages * pageSize + 1;
			if ( startIndex > total ) {
				startIndex = (pages - 1)*pageSize + 1;
			}
			if ( isFirst ) {
				pagePath = path + SIGN_QUESTION + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex-1);
			} else {
				pagePath = path + SIGN_AND + PAGE_SIZE + pageSize + SIGN_AND + PAGE_START_INDEX + (startIndex-1);
			}
		}
		
		return pagePath;
	}
	
	@Override
	public boolean isFirstFilter() {
		return isFirstFilter;
	}

	@Override
	public void setFirstFilter(boolean isFirstFilter) {
		this.isFirstFilter = isFirstFilter;
	}
}
