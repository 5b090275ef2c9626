package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One page of preferences with the paging links, the page and the total shown.
 */
public class PreferencesResource extends BaseResourceSupport {

	private List<PreferenceResource> preferences;
	private int page;
	private long total;

	public List<PreferenceResource> getPreferences() { return preferences; }
	public void setPreferences(List<PreferenceResource> preferences) { this.preferences = preferences; }

	public int getPage() { return page; }
	public void setPage(int page) { this.page = page; }

	public long getTotal() { return total; }
	public void setTotal(long total) { this.total = total; }
}
