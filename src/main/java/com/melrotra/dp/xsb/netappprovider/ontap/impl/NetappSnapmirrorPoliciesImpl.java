/*
 * Lists, reads, creates, modifies and deletes SnapMirror policies and their rules through a
 * NetappSessionImpl. Listing pages through snapmirror-policy-get-iter by next-tag, and each
 * policy-info element is unmarshalled with XmlUtility; a single policy is read with
 * snapmirror-policy-get. Every change method asserts that the session has a vserver before sending
 * its command. create sends the policy, then adds any rules one call each, and then reads the
 * policy back so the returned object includes them.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;

import java.util.ArrayList;
import java.util.List;

import netapp.manage.NaElement;

import org.springframework.util.Assert;

public class NetappSnapmirrorPoliciesImpl {

    private final NetappSessionImpl session;

    public NetappSnapmirrorPoliciesImpl(NetappProvCtx npCtx) {
        this.session = (NetappSessionImpl) npCtx.getSession();
    }

    public NetappSnapmirrorPoliciesImpl(NetappSessionImpl session) {
        this.session = session;
    }

    /**
     * Non-cluster sessions get an empty array. vserverOnly narrows the query to policies owned by
     * vserver_admin, but only when the session has a vserver; otherwise all policies are listed.
     */
    public NetappSnapmirrorPolicy[] getSnapmirrorPolicies(boolean vserverOnly) {
        if (!session.isCluster()) {
            return new NetappSnapmirrorPolicy[0];
        }
        ArrayList<Object> resultList = new ArrayList<Object>(0);
        NaElement cmd = new NaElement("snapmirror-policy-get-iter");
        if (session.getVserver() != null && vserverOnly) {
            NaElement q_info = new NaElement("snapmirror-policy-info");
            q_info.addNewChild("owner", "vserver_admin");
            NaElement q = new NaElement("query");
            q.addChildElem(q_info);
            cmd.addChildElem(q);
        }
        // Pages hold 100 records. The same request element is reused, so a later page updates the
        // existing tag child instead of adding a second one.
        int count = 100;
        cmd.addNewChild("max-records", String.valueOf(count));
        String lastTag = null;
        boolean done = false;
        while (!done) {
            if (lastTag != null) {
                NaElement tagElem = cmd.getChildByName("tag");
                if (tagElem == null) {
                    cmd.addNewChild("tag", lastTag);
                } else {
                    tagElem.setContent(lastTag);
                }
            }
            NaElement resultSet = session.callAPI(cmd);
            if (resultSet != null) {
                // A reply without next-tag, or no reply at all, ends the loop.
                lastTag = resultSet.getChildContent(("next-tag"));
                NaElement infoList = resultSet.getChildByName("attributes-list");
                if (infoList != null) {
                    @SuppressWarnings("unchecked")
                    List<NaElement> eleList = infoList.getChildren();
                    resultList.addAll(eleList);
                }
            } else {
                lastTag = null;
            }
            if (lastTag == null) {
                done = true;
            }
        }
        // The array is sized from the raw element count, so its length equals the number of policy
        // elements returned.
        NetappSnapmirrorPolicy[] resultArray = new NetappSnapmirrorPolicy[resultList.size()];
        int i = 0;
        for (Object item : resultList) {
            NaElement xinfo = (NaElement) item;
            NetappSnapmirrorPolicy s = XmlUtility.unmarshal(NetappSnapmirrorPolicy.class, xinfo.toString());
            if (s != null) {
                resultArray[i++] = s;
            }
        }
        return resultArray;
    }

    /**
     * Returns null when the reply, its attributes element or the policy-info element is missing.
     */
    public NetappSnapmirrorPolicy getSnapmirrorPolicy(String policyName) {
        NaElement cmd = new NaElement("snapmirror-policy-get");
        cmd.addNewChild("policy-name", policyName);
        NaElement NaResult = session.callAPI(cmd);
        if (NaResult == null) {
            return null;
        }
        NaElement result = NaResult.getChildByName("attributes");
        if (result == null) {
            return null;
        }
        NaElement info = result.getChildByName("snapmirror-policy-info");
        if (info == null) {
            return null;
        }
        return XmlUtility.unmarshal(NetappSnapmirrorPolicy.class, info.toString());
    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException when the session has no vserver,
     * before the input is checked.
     */
    public NetappSnapmirrorPolicy create(NetappSnapmirrorPolicyCreate create) {
        Assert.notNull(session.getVserver());
        if (create.notValid()) {
            throw new NetappInvalidInputException();
        }
        NetappSnapmirrorPolicy policy = null;
        NaElement cmd = new NaElement("snapmirror-policy-create");
        cmd.addNewChild("policy-name", create.getName());
        if (create.getComment() != null) {
            cmd.addNewChild("comment", create.getComment());
        }
        if (create.isIgnoreAtime() != null) {
            cmd.addNewChild("ignore-atime", create.isIgnoreAtime().toString());
        }
        if (create.getRestart() != null) {
            cmd.addNewChild("restart", create.getRestart());
        }
        if (create.getTransferPriority() != null) {
            cmd.addNewChild("transfer-priority", create.getTransferPriority());
        }
        if (create.getTries() != null) {
            cmd.addNewChild("tries", create.getTries());
        }
        // Asks the reply to include the created record, which is used when no rules are given.
        cmd.addNewChild("return-record", "true");
        NaElement out = session.callAPI(cmd);
        // With rules, the policy is read back after they are added, since the record returned by
        // the create call was produced before any rule existed.
        NetappSnapmirrorPolicyRuleInfo[] rules = create.getSnapmirrorPolicyRule();
        if (rules != null) {
            for (NetappSnapmirrorPolicyRuleInfo rule : rules) {
                addRule(create.getName(), rule);
            }
            policy = getSnapmirrorPolicy(create.getName());
        } else {
            NaElement result = out.getChildByName("result");
            if (result != null) {
                NaElement info = result.getChildByName("snapmirror-policy-info");
                policy = XmlUtility.unmarshal(NetappSnapmirrorPolicy.class, info.toString());
            }
        }
        return policy;
    }

    /**
     * keep and snapmirror-label are required; warn and preserve are sent only when set.
     */
    public void addRule(String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
        Assert.notNull(session.getVserver());
        if (rule.getKeep() == null || rule.getSnapmirrorLabel() == null) {
            throw new NetappInvalidInputException();
        }
        NaElement cmd = new NaElement("snapmirror-policy-add-rule");
        cmd.addNewChild("policy-name", policyName);
        cmd.addNewChild("keep", rule.getKeep());
        cmd.addNewChild("snapmirror-label", rule.getSnapmirrorLabel());

        if (rule.getWarn() != null) {
            cmd.addNewChild("warn", rule.getWarn().toString());
        }
        if (rule.isPreserve() != null) {
            cmd.addNewChild("preserve", rule.isPreserve().toString());
        }
        session.callAPI(cmd);
    }

    /**
     * A null or empty name is rejected before any call is made.
     */
    public void delete(String policyName) {
        Assert.notNull(session.getVserver());
        if (policyName == null || policyName.isEmpty()) {
            throw new NetappInvalidInputException();
        }
        NaElement cmd = new NaElement("snapmirror-policy-delete");
        cmd.addNewChild("policy-name", policyName);
        session.callAPI(cmd);
    }

    /**
     * Sends the same optional fields as create but no rules and no return-record; rules are
     * changed through modifyRule.
     */
    public void modify(NetappSnapmirrorPolicyCreate create) {
        Assert.notNull(session.getVserver());
        if (create.notValid()) {
            throw new NetappInvalidInputException();
        }
        NaElement cmd = new NaElement("snapmirror-policy-modify");
        cmd.addNewChild("policy-name", create.getName());
        if (create.getComment() != null) {
            cmd.addNewChild("comment", create.getComment());
        }
        if (create.isIgnoreAtime() != null) {
            cmd.addNewChild("ignore-atime", create.isIgnoreAtime().toString());
        }
        if (create.getRestart() != null) {
            cmd.addNewChild("restart", create.getRestart());
        }
        if (create.getTransferPriority() != null) {
            cmd.addNewChild("transfer-priority", create.getTransferPriority());
        }
        if (create.getTries() != null) {
            cmd.addNewChild("tries", create.getTries());
        }
        session.callAPI(cmd);
    }

    /**
     * The snapmirror-label selects which rule of the policy is changed; keep is required as well.
     */
    public void modifyRule(String policyName, NetappSnapmirrorPolicyRuleInfo rule) {
        Assert.notNull(session.getVserver());
        if (rule.getKeep() == null || rule.getSnapmirrorLabel() == null) {
            throw new NetappInvalidInputException();
        }
        NaElement cmd = new NaElement("snapmirror-policy-modify-rule");
        cmd.addNewChild("policy-name", policyName);
        cmd.addNewChild("snapmirror-label", rule.getSnapmirrorLabel());
        if (rule.getKeep() != null) {
            cmd.addNewChild("keep", rule.getKeep());
        }
        if (rule.getWarn() != null) {
            cmd.addNewChild("warn", rule.getWarn().toString());
        }
        if (rule.isPreserve() != null) {
            cmd.addNewChild("preserve", rule.isPreserve().toString());
        }
        session.callAPI(cmd);
    }

    /**
     * Apart from the vserver assertion, the arguments are passed to the command unchecked.
     */
    public void removeRule(String policyName, String snapmirrorLabel) {
        Assert.notNull(session.getVserver());
        NaElement cmd = new NaElement("snapmirror-policy-remove-rule");
        cmd.addNewChild("policy-name", policyName);
        cmd.addNewChild("snapmirror-label", snapmirrorLabel);
        session.callAPI(cmd);
    }

}
