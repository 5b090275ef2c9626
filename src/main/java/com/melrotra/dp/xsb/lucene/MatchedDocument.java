package com.melrotra.dp.xsb.lucene;

import java.util.Map;

/**
 * One search hit: its score, its link to the catalog object and its stored fields.
 */
public class MatchedDocument {

	private float score;
	private String link;
	private Map<String, Object> data;

	public MatchedDocument(float score, String link, Map<String, Object> data) {
		this.score = score;
		this.link = link;
		this.data = data;
	}

	public float getScore() {
		return score;
	}

	public String getLink() {
		return link;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
