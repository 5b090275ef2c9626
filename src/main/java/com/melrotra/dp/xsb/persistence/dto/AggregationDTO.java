package com.melrotra.dp.xsb.persistence.dto;

/**
 * Result of an aggregation: the result documents as one JSON array text, and how many there are.
 */
public class AggregationDTO {

	private String results;
	private long total;

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
