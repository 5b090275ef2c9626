package com.melrotra.dp.xsb.lucene;

/**
 * What to search: the query, the catalog provider whose index is searched, the page size
 * (docCount) and where the page starts (startPos, null for the first). unique drops repeated
 * documents of the same name and location.
 */
public class SearchCriteria {

	private XSBQuery query;
	private String provider;
	private int docCount = 100;
	private DocumentCursor startPos;
	private boolean unique;
	private boolean showDetail;

	public XSBQuery getQuery() {
		return query;
	}

	public void setQuery(XSBQuery query) {
		this.query = query;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public int getDocCount() {
		return docCount;
	}

	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}

	public DocumentCursor getStartPos() {
		return startPos;
	}

	public void setStartPos(DocumentCursor startPos) {
		this.startPos = startPos;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isShowDetail() {
		return showDetail;
	}

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}
}
