/*
 * Lists qtrees for the session's host, optionally limited to the volume named in the context. On a
 * cluster it pages qtree-list-iter with the context's tag and count. On other systems, count -1
 * fetches everything with one qtree-list call, and any other count drives a start/next/end
 * iterator whose tag lives in the context between calls. Every path ends in getNaQTreeInfo, which
 * filters records and builds the objects. getQTreeInfoList records the raw size of the last batch
 * in returnedQtreeCount, and that count decides when the iterator is closed.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappQTrees {

	private static final String VOLUME_PREFIX = "/vol/";
	private NetappSessionImpl session = null;
	private NetappProvCtx ctx = null;
	private String volume = null;
	/**
	 * Raw record count of the most recent batch, taken before volume and name filtering; 0 means
	 * the batch was empty or the query failed.
	 */
	private int returnedQtreeCount = 0;
	
	public NetappQTrees(NetappProvCtx req) {
		this.session = (NetappSessionImpl)req.getSession();
		this.volume = req.getVolume();
		this.ctx = req;
	}
	
	public NetappQTree[] getQTrees() {
		NetappQTree [] qtrees = new NetappQTree[0];
		if (session.isCluster()) {
			return getClusterQtrees();
		}
		if (ctx.getCount() == -1) {
			qtrees = getQTreeList();
		} else {
			if (ctx.getTag() == null) {
				// A count of 0 with no tag returns at once without opening a server-side iterator.
				if (ctx.getCount() == 0) {
					return new NetappQTree[0];
				}
	        	getQTreesStart(); 
				qtrees = getQTreesNext();
				// An empty first batch closes the iterator and clears the tag right away;
				// otherwise the tag stays in ctx, so the next call takes the else branch.
				if (returnedQtreeCount == 0) {
					getQTreesEnd();
				}
			} else {
				returnedQtreeCount = 0;
				qtrees = getQTreesNext();
				// Keeps fetching while the last batch was non-empty but smaller than count. With
				// count 50 and batches of 30, 30 and 0, it makes three next calls, returns 60
				// qtrees, and then ends the iterator.
				while (returnedQtreeCount < ctx.getCount() && returnedQtreeCount != 0) {
					qtrees = appendQtree(qtrees, getQTreesNext());
				}
				if (returnedQtreeCount == 0) {
					getQTreesEnd();
				}
			}
		}
		return qtrees;
		
	}
	
	private NetappQTree[] appendQtree(NetappQTree [] qtrees, NetappQTree[] qTreesNext) {
		NetappQTree [] list = new NetappQTree [qtrees.length + qTreesNext.length];
		System.arraycopy(qtrees, 0, list, 0, qtrees.length);
		System.arraycopy(qTreesNext, 0, list, qtrees.length, qTreesNext.length);
		return list;
	}

	public void getQTreesStart() {
		NetappXMLResultSet resultSet = getQTreesFromServer("qtree-list-iter-start", null);
		if ( resultSet != null) {
			ctx.setTag(resultSet.getValueAsString("tag"));
		}
	}

	public NetappQTree[] getQTreesNext() {
		Map<String,Object> mapObject = new HashMap<String,Object> ();
		if (ctx.getTag() == null) {
			return new NetappQTree [0];
		} else {
			mapObject.put("tag", ctx.getTag());
			// The server-side batch size is the caller's count.
			mapObject.put("maximum", Integer.toString(ctx.getCount()));
			NetappXMLResultSet resultSet = getQTreesFromServer("qtree-list-iter-next", mapObject);
			return getQTreeInfoList(resultSet, volume);
		}
	}

	public void getQTreesEnd() {
		Map<String,Object> mapObject = new HashMap<String,Object> ();
		// Sends the current tag and then clears it, so a later call starts a fresh iterator.
		mapObject.put("tag", ctx.getTag());
		getQTreesFromServer("qtree-list-iter-end", mapObject);
		ctx.setTag(null);
	}

	private NetappQTree getNaQTreeInfo(NetappXMLResultSet result, String volume) {
		// With a volume set, records from other volumes are dropped, ignoring case; a null volume
		// keeps every record.
		if ( volume != null && !result.getValueAsString("volume").equalsIgnoreCase(volume)) {
			return null;
		}
		// Records with a missing or empty qtree name produce no qtree.
		if ( result.getValueAsString("qtree") == null || result.getValueAsString("qtree").isEmpty()) {
			return null;
		}
		NetappQTree qtree = new NetappQTree();
        qtree.setOplocks(result.getValueAsString("oplocks"));
        if (session.isCluster()) {
        	qtree.setVserver(result.getValueAsString("vserver"));
        } else {
        	qtree.setVserver(result.getValueAsString("owning-vfiler"));
        }
        qtree.setName(result.getValueAsString("qtree"));
        qtree.setQtreeId(result.getValueAsInt("id"));
        qtree.setSecurityStyle(result.getValueAsString("security-style"));
        qtree.setStatus(result.getValueAsString("status"));
        qtree.setVolume(result.getValueAsString("volume"));
        qtree.setHost(session.getHostName());
        if ( session.getHostName() != null) {
            // The key input is volume, "/", name and id run together, so volume vol1, qtree q1 and
            // id 3 give "vol1/q13". No key is set when the host name is null.
            String pKey = GuidGenerator.generateGUID(session
                    .getHostName(), qtree.getVolume() + "/" + qtree.getName() + result.getValueAsString("id"));
            qtree.setPrimaryKey(pKey);
        }
		return qtree;
	}
	
    private NetappXMLResultSet getQTreesFromServer(String command, Map<String,Object> mapObject) {
        return session.queryForXMLResult(command, mapObject);
	}
	
	private NetappQTree[] getQTreeInfoList(NetappXMLResultSet resultSet, String volume) {
		if ( resultSet == null ) {
			returnedQtreeCount = 0;
			return new NetappQTree [0];
		}
		List<NetappXMLResultSet> set = resultSet.getChildren("qtrees");
		// The count is taken before filtering, so a batch whose records were all filtered out
		// still counts as non-empty and paging goes on.
		returnedQtreeCount = set.size();
		List<NetappQTree> qtrees = new ArrayList<NetappQTree>(0);
		for (NetappXMLResultSet result : set) {
			NetappQTree qtree = getNaQTreeInfo(result, volume);
			if ( qtree != null) {
				qtrees.add(qtree);
			}
		}
		return qtrees.toArray(new NetappQTree[qtrees.size()]);
	}

	private NetappQTree[] getQTreeList() {
		Map<String,Object> mapObject = new HashMap<String,Object> ();
		if (volume != null) {
			mapObject.put("volume", volume);
		}
		NetappXMLResultSet resultSet = getQTreesFromServer("qtree-list", mapObject);
		return getQTreeInfoList(resultSet, volume);
	}
	
	private List<NetappXMLResultSet>	getClusterQtreesFromServer() {
		ArrayList <NetappXMLResultSet> xList = new ArrayList <NetappXMLResultSet>();
		Map<String,Object> mapObject = new HashMap<String,Object> ();
    	boolean done = false;
    	while (!done) {
    		String lastTag = ctx.getTag();
			if (lastTag != null) {
				mapObject.put("tag", lastTag);
			}
    		// The count is re-read on every page, and -1 becomes pages of 100.
    		int count = ctx.getCount();
    		if (count == -1) {
    			count = 100;
    		}
    		mapObject.put("max-records", String.valueOf(count));
        	NetappXMLResultSet resultSet = session.queryForXMLResult("qtree-list-iter", mapObject);
        	if ( resultSet != null) {
	        	ctx.setTag(resultSet.getValueAsString("next-tag"));
	        	xList.addAll(resultSet.getChildren("attributes-list"));
        	} else {
        		ctx.setTag(null);
        	}
			// if caller only asked for some records, then we are done
			// else if tag is not null then read next records
			if (ctx.getCount() == -1) {
				lastTag = ctx.getTag();
            	if ( lastTag == null) {
            		done = true;
            	}
			} else {
				done = true;
			}
    	}
		return xList;
	}
	
	private NetappQTree[] getClusterQtrees() {
		List<NetappXMLResultSet> xList = getClusterQtreesFromServer();
		List<NetappQTree> qtrees = new ArrayList<NetappQTree>(0);
		for (NetappXMLResultSet result : xList) {
			NetappQTree qtree = getNaQTreeInfo(result, volume);
			if ( qtree != null) {
				qtrees.add(qtree);
			}
		}
		return qtrees.toArray(new NetappQTree[qtrees.size()]);
	}

}
