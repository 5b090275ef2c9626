/*
 * Reads storage policies from a clustered controller through the session held by the context, and
 * returns empty arrays when that session is not a cluster. getPolicies wraps the snapshot and
 * snapmirror lists into one record for the host. Both lists come through getPoliciesFromServer,
 * which pages an "-iter" command using the tag and count stored in the shared context, so each
 * list call both reads and rewrites ctx's tag. Each XML record is then copied field by field into
 * a policy object by a private converter. getSnapmirrorPolicy instead asks for one named policy
 * without paging.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshotPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappPolicies {

    private NetappSessionImpl session;
    private NetappProvCtx ctx;

    public NetappPolicies(NetappProvCtx ctx) {
        this.ctx = ctx;
        // The context's session is cast to NetappSessionImpl, so a context holding any other
        // session type fails here with ClassCastException.
        this.session = (NetappSessionImpl) ctx.getSession();
    }
    
    /**
     * Builds a single aggregate record for the connected host, so the result has length 1 on a
     * cluster and 0 otherwise.
     */
    public NetappPolicy[] getPolicies() {
    	if (!session.isCluster()) {
    		return new NetappPolicy [0];
    	}
    	NetappPolicy policy = new NetappPolicy();
    	policy.setHost(session.getHostName());
    	policy.setSnapshotPolicy(getSnapshotPolicies());
    	// Without this reset, a next-tag left over from the snapshot command would be sent as the
    	// starting tag of the snapmirror command.
    	ctx.setTag(null);
    	policy.setSnapmirrorPolicy(getSnapmirrorPolicies());
    	// The GUID input pairs the host name with the literal "Policies:" plus the host name
    	// again; for host filer1 the second argument is "Policies:filer1".
    	policy.setPrimaryKey(GuidGenerator.generateGUID(session.getHostName(),
    			"Policies" + ":" + session.getHostName()));
    	policy.setName("policy");
		NetappPolicy [] policies = new NetappPolicy[1];
		policies[0] = policy;
		return policies;
    }

    public NetappSnapshotPolicy[] getSnapshotPolicies() {
    	if (!session.isCluster()) {
    		return new NetappSnapshotPolicy [0];
    	}
    	List<NetappXMLResultSet> xList = getPoliciesFromServer("snapshot-policy-get-iter");
    	// The array is sized to the raw record count, and a slot stays null only if the converter
    	// returns null, which it does just for a null record.
    	NetappSnapshotPolicy [] resultArray = new NetappSnapshotPolicy [xList.size()];
    	int i = 0;
    	NetappSnapshotPolicy s;
    	for (NetappXMLResultSet xmlResultObj : xList ) {
    		if ( (s = getNaSnapshotPolicy(xmlResultObj)) != null) {
    			resultArray[i++] = s;
    		}
    	}
		return resultArray;
    }

    public NetappSnapmirrorPolicy[] getSnapmirrorPolicies() {
    	if (!session.isCluster()) {
    		return new NetappSnapmirrorPolicy [0];
    	}
    	// This uses the same paging as the snapshot list and shares the tag kept in ctx, which
    	// getPolicies clears between the two lists.
    	List<NetappXMLResultSet> xList = getPoliciesFromServer("snapmirror-policy-get-iter");
    	NetappSnapmirrorPolicy [] resultArray = new NetappSnapmirrorPolicy [xList.size()];
    	int i = 0;
    	NetappSnapmirrorPolicy s;
    	for (NetappXMLResultSet xmlResultObj : xList ) {
    		if ( (s = getNaSnapmirrorPolicy(xmlResultObj)) != null) {
    			resultArray[i++] = s;
    		}
    	}
		return resultArray;
    }
    
    /**
     * Looks up one policy by name with snapmirror-policy-get and walks attributes, then
     * snapmirror-policy-info; a missing level at any of the three steps returns null instead of
     * throwing. The paging tag in ctx is neither read nor changed.
     */
    public NetappSnapmirrorPolicy getSnapmirrorPolicy(String policyName) {
    	Map<String,Object> mapObject = new HashMap<String,Object> ();
    	mapObject.put("policy-name", policyName);
    	NetappXMLResultSet resultSet = session.queryForXMLResult("snapmirror-policy-get", mapObject);
    	if (resultSet == null) {
    		return null;
    	}
    	NetappXMLResultSet result = resultSet.getObject("attributes");
    	if ( result == null) {
    		return null;
    	}
    	NetappXMLResultSet info = result.getObject("snapmirror-policy-info");
    	if ( info == null) {
    		return null;
    	}
    	return getNaSnapmirrorPolicy(info);
    }

    /**
     * Collects the "attributes-list" children of one or more pages of the given iterator command.
     * With count -1 it keeps following next-tag until none is returned: for 250 records that is
     * pages of 100, 100 and 50. With any other count it reads exactly one page and leaves the next
     * tag in ctx, so a later call resumes from there.
     */
    private List<NetappXMLResultSet>  getPoliciesFromServer(String cmd) {
    
    		ArrayList <NetappXMLResultSet> xList = new ArrayList <NetappXMLResultSet>(0);
    		Map<String,Object> mapObject = new HashMap<String,Object> ();
        	boolean done = false;
        	// A count of -1 means "all records", fetched 100 per page; any other value is sent as
        	// max-records unchanged.
        	int count = ctx.getCount();
    		if (count == -1) {
			count = 100;
		}
        	while (!done) {
        		// On the first pass this picks up a tag left by an earlier bounded call, which
        		// lets that call's caller resume paging.
        		String lastTag = ctx.getTag();
    			if (lastTag != null) {
    				mapObject.put("tag", lastTag);
    			}
    			mapObject.put("max-records", String.valueOf(count));
            	NetappXMLResultSet resultSet = session.queryForXMLResult(cmd, mapObject);
            	if ( resultSet != null) {
                	ctx.setTag(resultSet.getValueAsString("next-tag"));
                	xList.addAll(resultSet.getChildren("attributes-list"));
            	} else {
            		// A failed query clears the tag, which also ends the loop in unbounded mode
            		// instead of retrying forever.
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
    
    /**
     * Copies the snapshot policy fields. The schedule array is set only when the record has a
     * non-empty "snapshot-policy-schedules" list; otherwise it is left as the new object's
     * default.
     */
    private NetappSnapshotPolicy getNaSnapshotPolicy(NetappXMLResultSet resultSet) {
    	if ( resultSet == null ) {
    		return null;
    	}
    	NetappSnapshotPolicy sp = new NetappSnapshotPolicy();
    	sp.setComment(resultSet.getValueAsString("comment"));
    	sp.setEnabled(resultSet.getValueAsBoolean("enabled"));
    	sp.setPolicy(resultSet.getValueAsString("policy"));
    	sp.setPolicyOwner(resultSet.getValueAsString("policy-owner"));
    	List<NetappXMLResultSet> rs = resultSet.getChildren("snapshot-policy-schedules");
    	if ( rs != null && !rs.isEmpty()) {
    		NetappSnapshotPolicy.NetappSnapshotPolicyInfo[] pis = new NetappSnapshotPolicy.NetappSnapshotPolicyInfo[rs.size()];
    		int i = 0;
    		for (NetappXMLResultSet r : rs) {
    			// NetappSnapshotPolicyInfo is an inner class, so each entry needs an enclosing
    			// NetappSnapshotPolicy; this throwaway instance serves only that purpose and is
    			// not the sp being filled.
    			NetappSnapshotPolicy policy = new NetappSnapshotPolicy();
    			NetappSnapshotPolicy.NetappSnapshotPolicyInfo pi = policy.new NetappSnapshotPolicyInfo ();
    			pi.setCount(r.getValueAsLong("count"));
    			pi.setPrefix(r.getValueAsString("prefix"));
    			pi.setSchedule(r.getValueAsString("schedule"));
    			pi.setSnapmirrorLabel(r.getValueAsString("snapmirror-label"));
    			pis[i++] = pi;
    		}
    		sp.setSnapshotPolicy(pis);
    	}
    	sp.setTotalSchedules(resultSet.getValueAsInt("total-schedules"));
    	sp.setVserverName(resultSet.getValueAsString("vserver-name"));
    	return sp;
    }

    /**
     * Copies the snapmirror policy fields in the same way. The rule array is set only when
     * "snapmirror-policy-rules" has entries.
     */
    private NetappSnapmirrorPolicy getNaSnapmirrorPolicy(NetappXMLResultSet resultSet) {
    	if ( resultSet == null ) {
    		return null;
    	}
    	NetappSnapmirrorPolicy sp = new NetappSnapmirrorPolicy();
    	sp.setComment(resultSet.getValueAsString("comment"));
    	sp.setIgnoreAtime(resultSet.getValueAsBoolean("ignore-atime"));
    	sp.setOwner(resultSet.getValueAsString("owner"));
    	sp.setName(resultSet.getValueAsString("policy-name"));
    	sp.setRestart(resultSet.getValueAsString("restart"));
    	List<NetappXMLResultSet> rs = resultSet.getChildren("snapmirror-policy-rules");
    	if ( rs != null && !rs.isEmpty()) {
    		NetappSnapmirrorPolicyRuleInfo[] prs = new NetappSnapmirrorPolicyRuleInfo[rs.size()];
    		int i = 0;
    		for (NetappXMLResultSet r : rs) {
    			NetappSnapmirrorPolicyRuleInfo pr = new NetappSnapmirrorPolicyRuleInfo();
    			pr.setKeep(r.getValueAsString("keep"));
    			pr.setPreserve(r.getValueAsBoolean("preserve"));
    			pr.setSnapmirrorLabel(r.getValueAsString("snapmirror-label"));
    			pr.setWarn(r.getValueAsLong("warn"));
    			prs[i++] = pr;
    		}
    		sp.setSnapmirrorPolicyRule(prs);
    	}
    	sp.setTotalKeep(resultSet.getValueAsLong("total-keep"));
    	sp.setTotalRules(resultSet.getValueAsLong("total-rules"));
    	sp.setTransferPriority(resultSet.getValueAsString("transfer-priority"));
    	sp.setTries(resultSet.getValueAsString("tries"));
    	sp.setVserverName(resultSet.getValueAsString("vserver-name"));
    	return sp;
    }
    
}
