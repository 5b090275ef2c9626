/*
 * Maps a netapp id and snapmirror id pair to its source and destination locations in a Guava table
 * whose row key is the netapp id, so entries can be dropped one at a time, per netapp, or all at
 * once.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import org.springframework.stereotype.Component;

/**
 * A cache for snapmirror information, keyed by netapp id and snapmirror id.
 */
@Component
public class NodeSnapmirrorIdCache {
	
	private Table<String, String, SnapmirrorPair> mirror_table = HashBasedTable.create();
	
	public void add(String netappId, String snapmirrorId, String sourceLocation, String destinationLocation){
		SnapmirrorPair pair = new SnapmirrorPair(sourceLocation, destinationLocation);
		mirror_table.put(netappId, snapmirrorId, pair);
	}
	
	public void remove(String netappId, String snapmirrorId){
		mirror_table.remove(netappId, snapmirrorId);
	}
	
	public void clear(){
		mirror_table.clear();
	}

	public void clear(String netappId){
		// Clearing the row view removes that netapp's entries from the table itself; an unknown
		// netapp id clears nothing.
		mirror_table.row(netappId).clear();
	}

	public SnapmirrorPair get(String netappId, String snapmirrorId) {
		return mirror_table.get(netappId, snapmirrorId);
	}

	
	

}
