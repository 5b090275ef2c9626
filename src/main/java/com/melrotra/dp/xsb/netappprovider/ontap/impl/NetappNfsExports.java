/*
 * Reads the NFS export rules from "nfs-exportfs-list-rules-2" and turns each rule into a
 * NetappNfsExport with its security rules, host lists, an access path under "/net/" and a primary
 * key. It also creates, updates and deletes exports. On a cluster session that is not scoped to a
 * vserver, getNfsExportRules2 points the shared session at each data vserver in turn. On a
 * non-cluster session that is not a vserver, it tunnels to each vfiler other than vfiler0 and
 * merges the results by name. In both cases a finally block puts the session's vserver or
 * tunneling back. Create and update go through createModifyExport, which may mount the context
 * volume first, then sends the rule and, if that call fails, sends it again with "/vol" prefixed.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportSecurityRuleInfo2;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportsHostnameInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappNfsExports {
	/**
	 * PREFIX_VOL is used only when matching paths on non-cluster systems; DEFAULT_AUTOMOUNT_PATH
	 * starts every access path built here.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NetappNfsExports.class);
	private static final String PREFIX_VOL = "/vol";
	private static final String DEFAULT_AUTOMOUNT_PATH = "/net/";
	private NetappSessionImpl session;
	private NetappProvCtx ctx;

	public NetappNfsExports(NetappProvCtx ctx) {
		this.ctx = ctx;
		// The session must be a NetappSessionImpl, or the cast throws ClassCastException here.
		this.session = (NetappSessionImpl) ctx.getSession();
	}

	/**
	 * Returns every export visible to the session. The branch is chosen by whether the session is
	 * a cluster and whether it is scoped to a vserver.
	 */
	public NetappNfsExport[] getNfsExportRules2() {
		if (session.isCluster() && !session.isVserver()) {
			// The current vserver is saved so the finally block can restore it even if a query in
			// the loop throws.
			String oldVserver = session.getVserver();
			List<NetappNfsExport> nfs = new ArrayList<NetappNfsExport>();
			try {
				NetappVserver[] vss = new NetappVserverImpl(ctx.getSession()).getVserversSummary(
						new String[] { "name", "id", "vserverType" });
				for (NetappVserver vs : vss) {
					// Only vservers with a name, a uuid and the type "data" are queried; any other
					// vserver is skipped.
					if (vs.getName() != null && vs.getVserverType() != null && vs.getVserverType().equals("data")
							&& vs.getUuid() != null) {
						// Switching the session's vserver makes the list query and the volume
						// lookup in getNfsExportsFromServer run against this vserver.
						session.setVserver(vs.getName());
						// filters for vserver
						NetappNfsExport[] nes = getNfsExportsFromServer(vs.getUuid());
						for (NetappNfsExport ne : nes) {
							nfs.add(ne);
						}
					}
				}
			}
			finally {
				session.setVserver(oldVserver);
			}
			return nfs.toArray(new NetappNfsExport[nfs.size()]);
		}
		else {
			// The direct query passes a null vserverId, so these exports carry no vserver id.
			NetappNfsExport[] ne = getNfsExportsFromServer(null);
			if (session.isVserver()) {
				return ne;
			}
			// Keying by export name lets a vfiler export with the same pathname replace the
			// earlier entry. The returned order follows the HashMap, not the server.
			Map<String, NetappNfsExport> neWithVfilerExports = new HashMap<String, NetappNfsExport>();
			for (NetappNfsExport n : ne) {
				neWithVfilerExports.put(n.getName(), n);
			}
			String SYSTEM_VFILER_NAME = "vfiler0";
			try {
				for (NetappVfiler vf : (new NetappVhosts(ctx)).getVfilers()) {
					// A null vfiler name is treated as vfiler0, and so it is skipped along with
					// the system vfiler and blank names.
					String vfilerName = vf.getName() == null ? "vfiler0" : vf.getName().trim();
					if (!vfilerName.isEmpty() && !vfilerName.equals(SYSTEM_VFILER_NAME)) {
						// Tunneling routes the following list query to this vfiler; the finally
						// block resets it to null.
						session.setVfilerTunneling(vfilerName);
						for (NetappNfsExport n : getNfsExportsFromServer(vf.getUUID())) {
							neWithVfilerExports.put(n.getName(), n);
						}
					}
				}
			}
			finally {
				session.setVfilerTunneling(null);
			}
			return neWithVfilerExports.values().toArray(new NetappNfsExport[neWithVfilerExports.size()]);
		}
	}

	/**
	 * On a cluster, an empty array is returned unless both arguments are given, and any exception
	 * is logged and swallowed. On a non-cluster system vServerId is ignored and exceptions
	 * propagate.
	 */
	public NetappNfsExport[] getNfsExportRules2ForPath(String junctionPath, String vServerId) {
		if (session.isCluster()) {
			List<NetappNfsExport> nfs = new ArrayList<NetappNfsExport>();
			try {
				if (vServerId != null && junctionPath != null) {
					NetappNfsExport[] nes = getNfsExportsFromServerForPath(vServerId, junctionPath);
					for (NetappNfsExport ne : nes) {
						nfs.add(ne);
					}
				}
			}
			catch (Exception e) {
				logger.info("Ignoring exception " + " " + e.getLocalizedMessage());

			}
			return nfs.toArray(new NetappNfsExport[nfs.size()]);
		}
		else {
			return getNfsExportsFromServerForPath(null, junctionPath);
		}

	}

	/**
	 * Lists all rules, then keeps those whose path plus a trailing separator starts with the
	 * junction path plus a separator. For example, with junctionPath "/data" the subPath is
	 * "/data/": rule "/data/x" becomes "/data/x/" and matches, while "/database" becomes
	 * "/database/" and does not. File.separator is "/" on Unix-like hosts.
	 */
	private NetappNfsExport[] getNfsExportsFromServerForPath(String vserverId, String junctionPath) {
		NetappNfsExport[] nfsExportsArray = null;
		NetappXMLResultSet rs = session.queryForXMLResultAndLogAsInfo("nfs-exportfs-list-rules-2", null);
		if (rs == null) {
			return new NetappNfsExport[0];
		}

		List<NetappXMLResultSet> rules = rs.getChildren("rules");
		String rulePathname;
		String actualPathname;
		String subPath = null;
		NetappNfsExport nfs;
		NetappVolume[] vols = new NetappVolume[0];
		List<NetappNfsExport> nfsExportList = new ArrayList<NetappNfsExport>();
		// Volumes are looked up by vserver id. On failure the exception is logged and vols stays
		// empty, so exports are returned without an actual pathname or volume id.
		if (session.isCluster()) {
			try {
				NetappVolumesImpl vo = new NetappVolumesImpl(session);
				vols = vo.getVolumesSummaryByVserverId(vserverId,
						new String[] { "name", "junctionPath", "id" });
			}
			catch (Exception e) {
				logger.info("Volumes are not returned from NetApp ONTAP volume Impl");
			}
		}

		for (NetappXMLResultSet rule : rules) {
			if (session.isCluster()) {
				subPath = junctionPath + File.separator;
				rulePathname  = rule.getValueAsString("pathname") + File.separator;
			}
			else {
				// On non-cluster systems the junction path is taken as relative to "/vol": "/x"
				// becomes subPath "/vol/x/". The rule's actual-pathname is preferred over its
				// pathname when present.
				subPath = PREFIX_VOL + junctionPath + File.separator;
				actualPathname = rule.getValueAsString("actual-pathname");
				if (actualPathname == null) {
					rulePathname = rule.getValueAsString("pathname") + File.separator;
				}
				else {
					rulePathname = actualPathname + File.separator;
				}
				
			}
							
			if (rulePathname.startsWith(subPath)) {
				nfs = new NetappNfsExport();
				// Unlike getNfsExportsFromServer, the pathname and name stored here keep the
				// trailing separator, for example "/data/x/".
				nfs.setPathname(rulePathname);
				nfs.setName(rulePathname);
				if (session.isCluster()) {
					// The access path is "/net/" plus the vserver plus the pathname, for example
					// "/net/vs1/data/x/".
					nfs.setAccessPath(DEFAULT_AUTOMOUNT_PATH + session.getVserver() + nfs.getPathname());
					for (NetappVolume vol : vols) {
						// A volume matches when its junction path plus a separator equals the
						// stored pathname. The first match wins, and the instance uuid is
						// preferred over the plain uuid.
						if (vol.getJunctionPath() != null && (vol.getJunctionPath() + File.separator).equals(nfs.getPathname())) {
							nfs.setActualPathname("/vol/" + vol.getName());
							nfs.setVolumeId(vol.getInstanceUuid() != null ? vol.getInstanceUuid() : vol.getUuid());
							break;
						}
					}
				}
				else {
					nfs.setAccessPath(DEFAULT_AUTOMOUNT_PATH + session.getHostName() + nfs.getPathname());
					// When actual-pathname is missing, the stored pathname, which ends in a
					// separator, is used instead.
					nfs.setActualPathname(rule.getValueAsString("actual-pathname") == null ? nfs.getPathname() : rule
							.getValueAsString("actual-pathname"));
				}
				// The key depends on the pathname, so it must be set after setPathname.
				setPK(nfs);
				nfs.setHost(session.getHostName());
				nfs.setVserver(session.getVserver());
				nfs.setVserverId(vserverId);
				List<NetappXMLResultSet> srules = rule.getChildren("security-rules");
				// The array is sized to the number of security-rules children and filled in their
				// order.
				NetappNfsExportSecurityRuleInfo2[] srs = new NetappNfsExportSecurityRuleInfo2[srules.size()];
				int j = 0;
				for (NetappXMLResultSet r : srules) {
					NetappNfsExportSecurityRuleInfo2 sr = new NetappNfsExportSecurityRuleInfo2();
					sr.setAnon(r.getValueAsString("anon"));
					sr.setNosuid(r.getValueAsBoolean("nosuid"));
					sr.setReadOnly(getHostnameInfo("read-only", r));
					sr.setReadWrite(getHostnameInfo("read-write", r));
					sr.setRoot(getHostnameInfo("root", r));
					sr.setSecFlavor(getSecFlavor(r));
					srs[j++] = sr;
				}
				nfs.setRules(srs);
				if (nfs != null) {
					nfsExportList.add(nfs);
				}
			}
		 }

		 nfsExportsArray =  new NetappNfsExport[nfsExportList.size()];
		 int l = 0;
		 for (NetappNfsExport nfsExport : nfsExportList) {
			   nfsExportsArray[l] = nfsExport;
		       l++;
		 }

		return nfsExportsArray;
	}

	/**
	 * Create and update differ only in whether the rules element is "rules" with the append call,
	 * or "rule" with the modify call.
	 */
	public boolean createNfsExport(NetappNfsExport export) {
		return createModifyExport(export, true);
	}

	public boolean updateNfsExport(NetappNfsExport export) {
		return createModifyExport(export, false);
	}

	/**
	 * Deletes the given export path names persistently.
	 */
	public boolean deleteNfsExport(String[] pathNames) {
		// Each path becomes a pathname-info element with a name child; an empty array sends an
		// empty pathnames element.
		NetappElementBuilder pn = new NetappElementBuilder("pathnames");
		for (String pathName : pathNames) {
			NetappElementBuilder pni = new NetappElementBuilder("pathname-info");
			pn.addNestedElement(pni);
			pni.addChildElement("name", pathName);
		}
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("persistent", new Boolean(true).toString());
		mapObject.put("pathnames", pn);
		// The result is not inspected; true is returned whenever this call returns.
		session.queryForXMLResultwithThrow("nfs-exportfs-delete-rules", mapObject);
		return true;
	}

	/**
	 * Builds one export per rule, in server order, with vserverId stored on each. A null query
	 * result gives an empty array.
	 */
	private NetappNfsExport[] getNfsExportsFromServer(String vserverId) {
		NetappNfsExport nfs;
		logger.debug("KJMDBG: Getting NFS exports from server...");
		NetappXMLResultSet rs = session.queryForXMLResultAndLogAsInfo("nfs-exportfs-list-rules-2", null);
		if (rs == null) {
			return new NetappNfsExport[0];
		}
		List<NetappXMLResultSet> rules = rs.getChildren("rules");
		NetappNfsExport[] nfsList = new NetappNfsExport[rules.size()];
		int i = 0;
		NetappVolume[] vols = new NetappVolume[0];
		// Volumes are looked up by the session's current vserver name; any exception is discarded
		// and vols stays empty.
		if (session.isCluster()) {
			try {
				logger.debug("KJMDBG: Getting volume summary list from server...");
				NetappVolumesImpl vo = new NetappVolumesImpl(session);
				vols = vo.getVolumesSummaryByVserver(session.getVserver(),
						new String[] { "name", "junctionPath", "id" });
				logger.debug("KJMDBG: Volume list size({})", vols.length);
			}
			catch (Exception e) {
			}
		}
		
		
		for (NetappXMLResultSet rule : rules) {
			nfs = new NetappNfsExport();
			// The pathname is kept exactly as returned, with no trailing separator added.
			nfs.setPathname(rule.getValueAsString("pathname"));
			nfs.setName(rule.getValueAsString("pathname"));
			if (session.isCluster()) {
				nfs.setAccessPath(DEFAULT_AUTOMOUNT_PATH + session.getVserver() + nfs.getPathname());
				boolean matchVolName = false;
				String matchValue = nfs.getPathname();
				// A pathname under "/vol/" is matched to a volume by name, otherwise by junction
				// path. For example "/vol/vol1" is compared as "vol1" with each volume name, and
				// "/data" with each junction path; "/vol/a/b" becomes "a/b" and matches no plain
				// volume name.
				if (matchValue.startsWith("/vol/"))
				{
					matchValue = matchValue.substring(5);
					matchVolName = true;
				}
				for (NetappVolume vol : vols) {
					String matchProp = matchVolName ? vol.getName() : vol.getJunctionPath(); 
					if (matchProp != null && matchProp.equals(matchValue)) {
						nfs.setActualPathname("/vol/" +  vol.getName());
						nfs.setVolumeId(vol.getInstanceUuid() != null ? vol.getInstanceUuid() : vol.getUuid());
						nfs.setVolumeName(vol.getName());
						break;
					}
				}
			}
			else {
				// On non-cluster systems the host name takes the place of the vserver in the
				// access path.
				nfs.setAccessPath(DEFAULT_AUTOMOUNT_PATH + session.getHostName() + nfs.getPathname());
				nfs.setActualPathname(rule.getValueAsString("actual-pathname") == null ? nfs.getPathname() : rule
						.getValueAsString("actual-pathname"));
			}
			setPK(nfs);
			nfs.setHost(session.getHostName());
			nfs.setVserver(session.getVserver());
			nfs.setVserverId(vserverId);
			List<NetappXMLResultSet> srules = rule.getChildren("security-rules");
			NetappNfsExportSecurityRuleInfo2[] srs = new NetappNfsExportSecurityRuleInfo2[srules.size()];
			int j = 0;
			for (NetappXMLResultSet r : srules) {
				NetappNfsExportSecurityRuleInfo2 sr = new NetappNfsExportSecurityRuleInfo2();
				sr.setAnon(r.getValueAsString("anon"));
				sr.setNosuid(r.getValueAsBoolean("nosuid"));
				sr.setReadOnly(getHostnameInfo("read-only", r));
				sr.setReadWrite(getHostnameInfo("read-write", r));
				sr.setRoot(getHostnameInfo("root", r));
				sr.setSecFlavor(getSecFlavor(r));
				srs[j++] = sr;
			}
			nfs.setRules(srs);
			// nfsList has exactly one slot per rule, so every slot is filled.
			nfsList[i++] = nfs;
		}
		return nfsList;
	}

	/**
	 * The key is built from the host name joined with the session's current vserver, and the
	 * pathname. So it must run after the pathname is set and while the session still points at the
	 * right vserver.
	 */
	private void setPK(NetappNfsExport nfs) {
		nfs.setPrimaryKey(GuidGenerator.generateGUID(session.getHostName() + session.getVserver(), nfs.getPathname()));
	}

	/**
	 * Reads every child named cmd ("read-only", "read-write" or "root") into hostname info; if
	 * there are none, the array is empty.
	 */
	private NetappNfsExportsHostnameInfo[] getHostnameInfo(String cmd, NetappXMLResultSet result) {
		List<NetappXMLResultSet> rs = result.getChildren(cmd);
		NetappNfsExportsHostnameInfo[] his = new NetappNfsExportsHostnameInfo[rs.size()];
		int i = 0;
		for (NetappXMLResultSet r : rs) {
			NetappNfsExportsHostnameInfo hi = new NetappNfsExportsHostnameInfo();
			hi.setAllHosts(r.getValueAsBoolean("all-hosts"));
			hi.setName(r.getValueAsString("name"));
			hi.setNegate(r.getValueAsBoolean("negate"));
			his[i++] = hi;
		}
		return his;
	}

	/**
	 * Collects the "flavor" value of each sec-flavor child in order.
	 */
	private String[] getSecFlavor(NetappXMLResultSet result) {
		List<NetappXMLResultSet> rs = result.getChildren("sec-flavor");
		String[] sfs = new String[rs.size()];
		int i = 0;
		for (NetappXMLResultSet r : rs) {
			sfs[i++] = r.getValueAsString("flavor");
		}
		return sfs;
	}

	
	/**
	 * On a cluster with a context volume, the volume is mounted at the export pathname when it has
	 * no junction path. A failure while reading the volume is swallowed and treated as unmounted,
	 * so the mount is attempted. The method returns true unless a query throws.
	 */
	private boolean createModifyExport(NetappNfsExport export, boolean create) {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		if (session.isCluster() && ctx.getVolume() != null) {
			String jp = null;
			try {
				NetappVolumesImpl nv = new NetappVolumesImpl(session);
				jp = nv.getVolume(ctx.getVolume()).getJunctionPath();
			}
			catch (Exception e) {
			}
			if (jp == null || jp.length() == 0) {
				mapObject.put("junction-path", export.getPathname());
				mapObject.put("volume-name", ctx.getVolume());
				session.queryForXMLResultwithThrow("volume-mount", mapObject);
			}
		}
		// The first attempt sends the path as given. It returns true when that call failed with
		// XSBException, and then the rule is sent again with "/vol" prefixed, for example "/data"
		// as "/vol/data".
		if (applyRulesToNFSExport(export, create, false)) {
			applyRulesToNFSExport(export, create, true);
		}
		// The key is set only after the rules are applied, from the export's pathname as passed
		// in.
		setPK(export);
		return true;
	}
	
	/**
	 * Builds a single exports-rule-info-2 element, with its pathname and security rules, and sends
	 * it persistently.
	 */
	private boolean applyRulesToNFSExport(NetappNfsExport export, boolean create, boolean prefixWithVolAndThrowException)
	{
		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappElementBuilder rules = new NetappElementBuilder(create ? "rules" : "rule");
		NetappElementBuilder rule = new NetappElementBuilder("exports-rule-info-2");
		rules.addNestedElement(rule);
		// actual-pathname is sent only on non-cluster systems, and only when it differs from the
		// pathname ignoring case.
		if (!session.isCluster() && export.getActualPathname() != null && !export.getActualPathname().equalsIgnoreCase(export.getPathname())) {
			rule.addChildElement("actual-pathname", prefixWithVolAndThrowException ? "/vol" + export.getActualPathname() : export.getActualPathname());
		}
		rule.addChildElement("pathname", prefixWithVolAndThrowException ? "/vol" + export.getPathname() : export.getPathname());
		NetappElementBuilder securityRules = new NetappElementBuilder("security-rules");
		rule.addNestedElement(securityRules);
		// With no security rules, one empty security-rule-info is still sent.
		if (export.getRules() == null) {
		    NetappElementBuilder sr = new NetappElementBuilder("security-rule-info");
		    securityRules.addNestedElement(sr);
			
		}
		else {
			for (NetappNfsExportSecurityRuleInfo2 securityRule : export.getRules()) {
			    NetappElementBuilder sr = new NetappElementBuilder("security-rule-info");
			    securityRules.addNestedElement(sr);
			    if (securityRule.getAnon() != null) {
			    	sr.addChildElement("anon", securityRule.getAnon());
			    }
			    
			    ArrayList<NetappNfsExportsHostnameInfo> nfsExportReadOnlys = new ArrayList<NetappNfsExportsHostnameInfo>();
			    		
			    // A read-only entry is dropped when read-write already covers it: both are set
			    // for all hosts, or the names match ignoring case.
			    if (securityRule.getReadOnly() != null) {
			    	for (NetappNfsExportsHostnameInfo readOnly : securityRule.getReadOnly()) {
			    		boolean isSkip = false;
					    // When read-write is null, no read-only entry is dropped.
					    for (NetappNfsExportsHostnameInfo readWrite : securityRule.getReadWrite() != null ? securityRule.getReadWrite() : new NetappNfsExportsHostnameInfo[0]) {
					    		if (Boolean.TRUE.equals(readOnly.isAllHosts()) && Boolean.TRUE.equals(readWrite.isAllHosts())) {
					    			isSkip = true;
					    			break;
					    		}
					    				    		
					    		if (readOnly.getName() != null && readWrite.getName() != null && readOnly.getName().equalsIgnoreCase(readWrite.getName())) {
					    			isSkip = true;
					    			break;
					    		}
			    		}
			    		if (!isSkip) {
			    			nfsExportReadOnlys.add(readOnly);
			    		}
			    	   
			    	}
			    }
			    // addHostInfo leaves out the read-only element when every entry was dropped.
			    addHostInfo(sr, "read-only", nfsExportReadOnlys.toArray(new NetappNfsExportsHostnameInfo[nfsExportReadOnlys.size()]));
			    addHostInfo(sr, "read-write", securityRule.getReadWrite());
			    addHostInfo(sr, "root", securityRule.getRoot());
			    String[] sfs = securityRule.getSecFlavor();
			    // The sec-flavor element is left out when no flavors are given.
			    if (sfs != null && sfs.length != 0) {
			    	NetappElementBuilder ne = new NetappElementBuilder("sec-flavor");
			    	sr.addNestedElement(ne);
			    	for (String sf : sfs) {
			    		NetappElementBuilder sfi = new NetappElementBuilder("sec-flavor-info");
			    		ne.addNestedElement(sfi);
			    		sfi.addChildElement("flavor", sf);
			    	}
			    }
			  }
		}
		mapObject.clear();
		mapObject.put("persistent", new Boolean(true).toString());
		mapObject.put("rules", rules);
		if (prefixWithVolAndThrowException) {
			session.queryForXMLResultwithThrow(create ? "nfs-exportfs-append-rules-2" : "nfs-exportfs-modify-rule-2", mapObject);
		}
		// The return value says whether this call failed with XSBException: true makes
		// createModifyExport retry with the "/vol" prefix, and false means the call was accepted.
		try {
			session.queryForXMLResultwithThrowAndLogAsInfo(create ? "nfs-exportfs-append-rules-2" : "nfs-exportfs-modify-rule-2", mapObject);
			return false;
		}
		catch (XSBException e) {
			return true;
		}
	}

	/**
	 * Adds the named element only for a non-null, non-empty array. Each entry becomes
	 * exports-hostname-info, with all-hosts and name added only when they are non-null; negate is
	 * not sent.
	 */
	private void addHostInfo(NetappElementBuilder parentElement, String newElementName, NetappNfsExportsHostnameInfo[] hostInfo) {
		if (hostInfo != null && hostInfo.length != 0) {
			NetappElementBuilder ne = new NetappElementBuilder(newElementName);
			parentElement.addNestedElement(ne);
			for (NetappNfsExportsHostnameInfo h : hostInfo) {
				NetappElementBuilder hi = new NetappElementBuilder("exports-hostname-info");
				ne.addNestedElement(hi);
				if (h.isAllHosts() != null) {
					hi.addChildElement("all-hosts", h.isAllHosts().toString());
				}
				if (h.getName() != null) {
					hi.addChildElement("name", h.getName());
				}
			}
		}
	}
}
