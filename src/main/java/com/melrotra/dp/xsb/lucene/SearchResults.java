package com.melrotra.dp.xsb.lucene;

import java.util.List;

/**
 * One page of hits, the total hit count, the number of documents in the index, the search time in
 * milliseconds and the position of the page's last hit (null when the page is empty).
 */
public class SearchResults {

	private List<MatchedDocument> resultSet;
	private long hits;
	private long indexSize;
	private long searchTime;
	private DocumentCursor lastPosition;

	public SearchResults(List<MatchedDocument> resultSet, long hits, long indexSize, long searchTime,
			DocumentCursor lastPosition) {
		this.resultSet = resultSet;
		this.hits = hits;
		this.indexSize = indexSize;
		this.searchTime = searchTime;
		this.lastPosition = lastPosition;
	}

	public List<MatchedDocument> getResultSet() {
		return resultSet;
	}

	public long getHits() {
		return hits;
	}

	public long getIndexSize() {
		return indexSize;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public DocumentCursor getLastPosition() {
		return lastPosition;
	}
}
