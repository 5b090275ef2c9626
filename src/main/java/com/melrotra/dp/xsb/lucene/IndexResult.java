package com.melrotra.dp.xsb.lucene;

/**
 * The number of documents an indexing call wrote.
 */
public class IndexResult {

	private long count;

	public IndexResult(long count) {
		this.count = count;
	}

	public long getCount() {
		return count;
	}
}
