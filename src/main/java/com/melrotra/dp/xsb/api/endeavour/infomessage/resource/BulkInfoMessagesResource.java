/*
 * Holds a bulk lookup result: a map of found results and the set of keys that were not found. The
 * two counts have no setters; each is derived from the size of the collection passed to its
 * setter, so they stay in step with the data only through those setters.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;
import java.util.Set;

public class BulkInfoMessagesResource extends BaseResourceSupport {
	private int total;
	private int totalKeysNotFound;
	private Set<String> keysNotFound;
	private Map<String, String> results;

	public Set<String> getKeysNotFound() {
		return keysNotFound;
	}

	public void setKeysNotFound(final Set<String> keysNotFound) {
		this.keysNotFound = keysNotFound;
		// A null set leaves the earlier count in place: after three missing keys then null,
		// getTotalKeysNotFound still returns 3.
		if (keysNotFound != null)
			this.totalKeysNotFound = keysNotFound.size();
	}

	public Map<String, String> getResults() {
		return results;
	}

	public void setResults(final Map<String, String> results) {
		this.results = results;
		// Same rule as above: passing null keeps the previous total.
		if (results != null)
			this.total = results.size();
	}

	public int getTotal() {
		return total;
	}

	public int getTotalKeysNotFound() {
		return totalKeysNotFound;
	}

}
