/*
 * Collects a storage host's protocol settings for NFS, CIFS and iSCSI from a session and packs
 * them into a single NetappProtocol record. getProtocols chooses a path with session.isCluster().
 * On a cluster host, several "-get-iter" commands are each paged through
 * getClusterOptionsFromServer, and every returned record is mapped field by field onto a cluster
 * type. On any other host, one "options-list-info" result is fetched once and scanned by option
 * name by the iSCSI, CIFS and NFS readers, and CIFS also gets a "cifs-list-config" query. Paging
 * state (tag and count) lives in the shared ctx, so the cluster queries run one after another and
 * each resets the tag before it starts.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPILicenseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappCifsNotConfiguredException;
import com.melrotra.dp.xsb.netappprovider.type.ClusterNetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.ClusterNetappCifsDomain;
import com.melrotra.dp.xsb.netappprovider.type.ClusterNetappCifsSymlink;
import com.melrotra.dp.xsb.netappprovider.type.ClusterNetappNfsOption;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsConfig;
import com.melrotra.dp.xsb.netappprovider.type.NetappIScsiOption;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsOption;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappProtocols {

	/**
	 * Taken from the context's session and cast, so the class only works with that session
	 * implementation.
	 */
	private NetappSessionImpl session = null;
	/**
	 * Kept because getClusterOptionsFromServer reads the page count from it and reads and writes
	 * its paging tag across calls.
	 */
	private NetappProvCtx ctx = null;

	public NetappProtocols(NetappProvCtx req) {
		// The cast throws ClassCastException if the context carries a session of any other type.
		this.session = (NetappSessionImpl) req.getSession();
		this.ctx = req;
	}

	/**
	 * Always returns a one-element array. Only the cluster setters or only the standalone setters
	 * are filled, depending on the host type, and the other group is left unset.
	 */
	public NetappProtocol[] getProtocols() {
		NetappProtocol[] protocols = new NetappProtocol[1];
		NetappProtocol protocol = new NetappProtocol();
		protocol.setName("protocol");
		protocol.setHost(this.session.getHostName());
		// The primary key is built only from the host name and a "Protocols:" prefix on that name,
		// so it does not depend on any of the queried settings.
		protocol.setPrimaryKey(GuidGenerator.generateGUID(
				this.session.getHostName(),
				"Protocols:" + this.session.getHostName()));
		if (this.session.isCluster()) {
			// Each of these four calls runs its own paged query, and each one resets ctx's tag on
			// entry, so they cannot disturb each other's paging.
			protocol.setNfsOptionsClst(getNfsOptionsClst());
			protocol.setCifsConfigClst(getCifsConfigClst());
			protocol.setCifsDomainsClst(this.getClusterCifsDomain());
			protocol.setCifsSymlinksClst(this.getClusterCifsSymlink());
		} else {
			// The options list is fetched once and handed to all three readers instead of being
			// queried three times. If it is null, each reader returns an object with no option
			// fields set, though getCifsConfig still tries cifs-list-config.
			NetappXMLResultSet resultSet = getOptionsList();
			protocol.setIscsiOptions(getIScsiOptions(resultSet));
			protocol.setCifsConfig(getCifsConfig(resultSet));
			protocol.setNfsOptions(getNfsOptions(resultSet));
		}
		protocols[0] = protocol;
		return protocols;
	}

	/**
	 * Concatenates three separate paged queries in a fixed order: options, then server, then
	 * security. Each record is its own object with only its own query's fields set, so one vserver
	 * can appear up to three times in the result.
	 */
	public ClusterNetappCifsConfig[] getCifsConfigClst() {
		List<ClusterNetappCifsConfig> clstCifs = new ArrayList<ClusterNetappCifsConfig>(
				0);
		clstCifs.addAll(getCifsOptions());
		clstCifs.addAll(getCifsServer());
		clstCifs.addAll(getCifsSecurityClst());
		return clstCifs
				.toArray(new ClusterNetappCifsConfig[clstCifs.size()]);
	}

	/**
	 * Maps each flattened attributes-list record to one domain entry. The array is sized from the
	 * list, so an empty result gives a zero-length array, not null.
	 */
	public ClusterNetappCifsDomain[] getClusterCifsDomain() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("cifs-domain-discovered-servers-get-iter");
		ClusterNetappCifsDomain[] cifsDomains = new ClusterNetappCifsDomain[rs.size()];
		int i = 0;
		for (NetappXMLResultSet r : rs) {
			ClusterNetappCifsDomain domain = new ClusterNetappCifsDomain();
			domain.setAddress(r.getValueAsString("address"));
			domain.setServerName(r.getValueAsString("name"));
			domain.setNode(r.getValueAsString("node"));
			domain.setPreferType(r.getValueAsString("prefer-type"));
			domain.setServerType(r.getValueAsString("server-type"));
			domain.setStatus(r.getValueAsString("status"));
			domain.setVserver(r.getValueAsString("vserver"));
			cifsDomains[i++] = domain;
		}

		return cifsDomains;
	}

	/**
	 * Returns a List instead of an array so that getCifsConfigClst can merge it with the other two
	 * CIFS lists. The numeric Kerberos values are read as longs.
	 */
	public List<ClusterNetappCifsConfig> getCifsSecurityClst() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("cifs-security-get-iter");
		ClusterNetappCifsConfig c;
		List<ClusterNetappCifsConfig> o = new ArrayList<ClusterNetappCifsConfig>(0);
		for (NetappXMLResultSet r : rs) {
			c = new ClusterNetappCifsConfig();
			c.setIsPasswordComplexityRequired(r.getValueAsBoolean("is-password-complexity-required"));
			c.setIsSigningRequired(r.getValueAsBoolean("is-signing-required"));
			c.setKerberosClockSkew(r.getValueAsLong("kerberos-clock-skew"));
			c.setKerberosRenewAge(r.getValueAsLong("kerberos-renew-age"));
			c.setKerberosTicketAge(r.getValueAsLong("kerberos-ticket-age"));
			c.setVserver(r.getValueAsString("vserver"));
			o.add(c);
		}
		return o;
	}

	/**
	 * Same record-to-object mapping as getClusterCifsDomain, with one symlink entry per
	 * attributes-list record and a zero-length array when there are none.
	 */
	public ClusterNetappCifsSymlink[] getClusterCifsSymlink() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("cifs-symlink-get-iter");
		ClusterNetappCifsSymlink[] cifsSymlinks = new ClusterNetappCifsSymlink[rs.size()];
		int i = 0;
		for (NetappXMLResultSet r : rs) {
			ClusterNetappCifsSymlink c = new ClusterNetappCifsSymlink();
			c.setCifsPath(r.getValueAsString("cifs-path"));
			// The record's "cifs-server" attribute is stored as the destination server of the
			// symlink.
			c.setDestCifsServer(r.getValueAsString("cifs-server"));
			c.setLocality(r.getValueAsString("locality"));
			c.setShareName(r.getValueAsString("share-name"));
			c.setUnixPath(r.getValueAsString("unix-path"));
			c.setVserver(r.getValueAsString("vserver"));
			cifsSymlinks[i++] = c;
		}
		return cifsSymlinks;
	}

	/**
	 * Like the other CIFS readers, it fills only the server-related fields of each config. The
	 * "auth-style" attribute is stored through setAuthType.
	 */
	public List<ClusterNetappCifsConfig> getCifsServer() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("cifs-server-get-iter");
		ClusterNetappCifsConfig c;
		List<ClusterNetappCifsConfig> o = new ArrayList<ClusterNetappCifsConfig>(0);
		for (NetappXMLResultSet r : rs) {
			c = new ClusterNetappCifsConfig();
			c.setAdministrativeStatus(r.getValueAsString("administrative-status"));
			c.setAuthType(r.getValueAsString("auth-style"));
			c.setCifsServer(r.getValueAsString("cifs-server"));
			c.setDomain(r.getValueAsString("domain"));
			c.setDomainWorkgroup(r.getValueAsString("domain-workgroup"));
			c.setVserver(r.getValueAsString("vserver"));
			o.add(c);
		}
		return o;
	}

	/**
	 * Builds one config per cifs-options record, carrying only option flags, default Unix user and
	 * group, max-mpx, shadow copy depth and the WINS server list.
	 */
	public List<ClusterNetappCifsConfig> getCifsOptions() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("cifs-options-get-iter");
		ClusterNetappCifsConfig c;
		List<ClusterNetappCifsConfig> o = new ArrayList<ClusterNetappCifsConfig>(0);
		for (NetappXMLResultSet r : rs) {
			c = new ClusterNetappCifsConfig();
			c.setDefaultUnixUser(r.getValueAsString("default-unix-user"));
			c.setIsExportpolicyEnabled(r.getValueAsBoolean("is-exportpolicy-enabled"));
			c.setIsLocalAuthEnabled(r.getValueAsBoolean("is-local-auth-enabled"));
			c.setIsLocalUsersAndGroupsEnabled(r.getValueAsBoolean("is-local-users-and-groups-enabled"));
			c.setIsReferralEnabled(r.getValueAsBoolean("is-referral-enabled"));
			c.setIsShadowcopyEnabled(r.getValueAsBoolean("is-shadowcopy-enabled"));
			c.setIsSmb2Enabled(r.getValueAsBoolean("is-smb2-enabled"));
			c.setIsSmb3Enabled(r.getValueAsBoolean("is-smb3-enabled"));
			c.setIsUseJunctionsAsReparsePointsEnabled(r.getValueAsBoolean("is-use-junctions-as-reparse-points-enabled"));
			c.setMaxMpx(r.getValueAsInt("max-mpx"));
			c.setReadGrantsExecute(r.getValueAsBoolean("read-grants-execute"));
			c.setShadowcopyDirDepth(r.getValueAsLong("shadowcopy-dir-depth"));
			c.setIsCopyOffloadEnabled(r.getValueAsBoolean("is-copy-offload-enabled"));
			c.setDefaultUnixGroup(r.getValueAsString("default-unix-group"));

			// The WINS servers are nested child elements, so they are read as children and their
			// text content is copied in order.
			List<NetappXMLResultSet> children = r.getChildren("wins-servers");
			String[] winsServer = null;

			// The array is allocated only when there is at least one child. With an empty list,
			// winsServer stays null and the loop below does not run, so null is stored rather than
			// an empty array.
			if (children != null && children.size() > 0)
				winsServer = new String[children.size()];

			int i = 0;
			for (NetappXMLResultSet child : children)
				winsServer[i++] = child.getContent();

			c.setWinsServers(winsServer);
			c.setVserver(r.getValueAsString("vserver"));

			o.add(c);
		}
		return o;
	}

	/**
	 * Produces one NFS service entry per record returned by nfs-service-get-iter. Booleans, ints,
	 * longs and strings are each read with the matching typed getter, and the array is zero-length
	 * when there are no records.
	 */
	public ClusterNetappNfsOption[] getNfsOptionsClst() {
		List<NetappXMLResultSet> rs = getClusterOptionsFromServer("nfs-service-get-iter");
		ClusterNetappNfsOption[] cs = new ClusterNetappNfsOption[rs.size()];
		int i = 0;
		for (NetappXMLResultSet r : rs) {
			ClusterNetappNfsOption c = new ClusterNetappNfsOption();
			c.setChownMode(r.getValueAsString("chown-mode"));
			c.setEnableEjukebox(r.getValueAsBoolean("enable-ejukebox"));
			c.setIsMountRootonlyEnabled(r.getValueAsBoolean("is-mount-rootonly-enabled"));
			c.setIsNfsAccessEnabled(r.getValueAsBoolean("is-nfs-access-enabled"));
			c.setIsNfsRootonlyEnabled(r.getValueAsBoolean("is-nfs-rootonly-enabled"));
			c.setIsNfsv2Enabled(r.getValueAsBoolean("is-nfsv2-enabled"));
			c.setIsNfsv3ConnectionDropEnabled(r.getValueAsBoolean("is-nfsv3-connection-drop-enabled"));
			c.setIsNfsv3Enabled(r.getValueAsBoolean("is-nfsv3-enabled"));
			c.setIsNfsv3FsidChangeEnabled(r.getValueAsBoolean("is-nfsv3-fsid-change-enabled"));
			c.setIsNfsv4FsidChangeEnabled(r.getValueAsBoolean("is-nfsv4-fsid-change-enabled"));
			c.setIsNfsv4NumericIdsEnabled(r.getValueAsBoolean("is-nfsv4-numeric-ids-enabled"));
			c.setIsNfsv40AclEnabled(r.getValueAsBoolean("is-nfsv40-acl-enabled"));
			c.setIsNfsv40Enabled(r.getValueAsBoolean("is-nfsv40-enabled"));
			c.setIsNfsv40MigrationEnabled(r.getValueAsBoolean("is-nfsv40-migration-enabled"));
			c.setIsNfsv40ReadDelegationEnabled(r.getValueAsBoolean("is-nfsv40-read-delegation-enabled"));
			c.setIsNfsv40ReferralsEnabled(r.getValueAsBoolean("is-nfsv40-referrals-enabled"));
			c.setIsNfsv40ReqOpenConfirmEnabled(r.getValueAsBoolean("is-nfsv40-req-open-confirm-enabled"));
			c.setIsNfsv40WriteDelegationEnabled(r.getValueAsBoolean("is-nfsv40-write-delegation-enabled"));
			c.setIsNfsv41AclEnabled(r.getValueAsBoolean("is-nfsv41-acl-enabled"));
			c.setIsNfsv41AclPreserveEnabled(r.getValueAsBoolean("is-nfsv41-acl-preserve-enabled"));
			c.setIsNfsv41Enabled(r.getValueAsBoolean("is-nfsv41-enabled"));
			c.setIsNfsv41MigrationEnabled(r.getValueAsBoolean("is-nfsv41-migration-enabled"));
			c.setIsNfsv41PnfsEnabled(r.getValueAsBoolean("is-nfsv41-pnfs-enabled"));
			c.setIsNfsv41PnfsStripedVolumesEnabled(r.getValueAsBoolean("is-nfsv41-pnfs-striped-volumes-enabled"));
			c.setIsNfsv41ReadDelegationEnabled(r.getValueAsBoolean("is-nfsv41-read-delegation-enabled"));
			c.setIsNfsv41ReferralsEnabled(r.getValueAsBoolean("is-nfsv41-referrals-enabled"));
			c.setIsNfsv41StateProtectionEnabled(r.getValueAsBoolean("is-nfsv41-state-protection-enabled"));
			c.setIsNfsv41WriteDelegationEnabled(r.getValueAsBoolean("is-nfsv41-write-delegation-enabled"));
			c.setIsVstorageEnabled(r.getValueAsBoolean("is-vstorage-enabled"));
			c.setNfsv4AclMaxAces(r.getValueAsInt("nfsv4-acl-max-aces"));
			c.setNfsv4GraceSeconds(r.getValueAsLong("nfsv4-grace-seconds"));
			c.setNfsv4IdDomain(r.getValueAsString("nfsv4-id-domain"));
			c.setNfsv4LeaseSeconds(r.getValueAsLong("nfsv4-lease-seconds"));
			c.setNfsv41ImplementationIdDomain(r.getValueAsString("nfsv41-implementation-id-domain"));
			c.setNfsv41ImplementationIdName(r.getValueAsString("nfsv41-implementation-id-name"));
			c.setNfsv41ImplementationIdTime(r.getValueAsInt("nfsv41-implementation-id-time"));
			c.setNfsv4xSessionNumSlots(r.getValueAsInt("nfsv4x-session-num-slots"));
			c.setNfsv4xSessionSlotReplyCacheSize(r.getValueAsInt("nfsv4x-session-slot-reply-cache-size"));
			c.setNtfsUnixSecurityOps(r.getValueAsString("ntfs-unix-security-ops"));
			c.setRpcsecCtxHigh(r.getValueAsLong("rpcsec-ctx-high"));
			c.setRpcsecCtxIdle(r.getValueAsLong("rpcsec-ctx-idle"));
			c.setVserver(r.getValueAsString("vserver"));
			cs[i++] = c;
		}

		return cs;
	}

	/**
	 * Fetches every record of a cluster "-get-iter" call and flattens the "attributes-list"
	 * children of each page into one list. Paging state lives in the shared ctx, not in locals. The
	 * tag in ctx is cleared on entry, so a next-tag left by an earlier command is never sent with
	 * this one and the first request starts at the first record. On return, ctx holds the last
	 * next-tag seen, or null.
	 */
	private List<NetappXMLResultSet> getClusterOptionsFromServer(String command) {
		// Collects the records from every page. A result that is null contributes nothing, so the
		// list can come back empty.
		ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(
				0);
		// The same parameter map is reused for every page. "max-records" is overwritten on each
		// pass, and "tag" is overwritten on each pass after the first.
		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappXMLResultSet rs;
		String lastTag;
		int count;
		boolean done = false;
		this.ctx.setTag(null);

		// A count of -1 means: page through all records until no next-tag is returned.
		while (!done) {
			// On the first pass the tag is null because it was cleared on entry, so no "tag" key
			// is sent and the query starts at the first record.
			lastTag = this.ctx.getTag();
			if (lastTag != null)
				mapObject.put("tag", lastTag);

			// For a positive count, exactly one page of up to that many records is requested. The
			// server's next-tag is left in ctx.
			count = this.ctx.getCount();
			// A count of -1 is turned into a page size of 100. For example, with 250 records,
			// pages of 100, 100 and 50 are requested if the server returns a next-tag after the
			// first two.
			if (count == -1)
				count = 100;

			mapObject.put("max-records", String.valueOf(count));

			// This is the two-argument query form. The CIFS reader below uses a four-argument form
			// that can throw license and not-configured exceptions.
			rs = this.session.queryForXMLResult(command, mapObject);
			if (rs != null) {
				// The next-tag is stored in ctx even in single-page mode, so a caller can see
				// whether more records remain.
				this.ctx.setTag(rs.getValueAsString("next-tag"));
				// Only the attributes-list children are kept, and the page wrapper is dropped, so
				// callers see a flat list of records.
				xList.addAll(rs.getChildren("attributes-list"));
			} else {
				// A null result clears the tag. In -1 mode this ends the loop, so a failed query
				// stops the paging instead of repeating the same request.
				this.ctx.setTag(null);
			}

			// The count is read again from ctx because the local variable may have been changed
			// from -1 to 100 above.
			if (this.ctx.getCount() == -1) {
				lastTag = this.ctx.getTag();
				if (lastTag == null)
					done = true;
			} else {
				done = true;
			}
		}
		return xList;
	}

	/**
	 * Scans every option and matches it against four iSCSI names. Options with other names are
	 * ignored, and if a name appears twice the later value wins. A null input gives an object with
	 * no fields set.
	 */
	private NetappIScsiOption getIScsiOptions(NetappXMLResultSet rs) {
		NetappIScsiOption iscsi = new NetappIScsiOption();
		if (rs != null) {
			List<NetappXMLResultSet> list = rs.getChildren("options");
			for (NetappXMLResultSet r : list) {
				if (r.getValueAsString("name").equals("iscsi.enable"))
					iscsi.setiScsiEnable(r.getValueAsString("value"));
				// The ISNS revision is the only iSCSI value converted to an int. The other three
				// values are kept as strings.
				if (r.getValueAsString("name").equals("iscsi.isns.rev"))
					iscsi.setIsnsRev(r.getValueAsInt("value"));
				if (r.getValueAsString("name").equals(
						"iscsi.max_connections_per_session"))
					iscsi.setMaxConnectionsPerSession(r
							.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"iscsi.max_error_recovery_level"))
					iscsi.setMaxErrorRecoveryLevel(r.getValueAsString("value"));
			}
		}
		return iscsi;
	}

	/**
	 * Combines two sources. The option values come from the shared options list, and the auth
	 * type, NetBIOS names, security style and Windows type come from a separate cifs-list-config
	 * query.
	 */
	private NetappCifsConfig getCifsConfig(NetappXMLResultSet rs) {
		NetappCifsConfig cifs = new NetappCifsConfig();
		if (rs != null) {
			List<NetappXMLResultSet> list = rs.getChildren("options");

			for (NetappXMLResultSet r : list) {
				if (r.getValueAsString("name").equals(
						"cifs.enable_share_browsing"))
					cifs.setEnableShareBrowsing(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals("cifs.home_dir_namestyle"))
					cifs.setHomeDirNamestyle(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.home_dirs_public_for_admin"))
					cifs.setHomeDirsPublicForAdmin(r.getValueAsString("value"));
				// The idle timeout and restrict_anonymous are the only CIFS options read as ints.
				// Every other value is stored as its raw string.
				if (r.getValueAsString("name").equals("cifs.idle_timeout"))
					cifs.setIdleTimeout(r.getValueAsInt("value"));
				if (r.getValueAsString("name").equals("cifs.ipv6.enable"))
					cifs.setIpv6Enable(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.netbios_over_tcp.enable"))
					cifs.setNetbiosOverTcpEnable(r.getValueAsString("value"));
				if (r.getValueAsString("name")
						.equals("cifs.nfs_root_ignore_acl"))
					cifs.setNfsRootIgnoreAcl(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals("cifs.oplocks.enable"))
					cifs.setOplocksEnable(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.per_client_stats.enable"))
					cifs.setPerClientStatsEnable(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.perm_check_use_gid"))
					cifs.setPermCheckUseGid(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.preserve_unix_security"))
					cifs.setPreserveUnixSecurity(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.restrict_anonymous"))
					cifs.setRestrictAnonymous(r.getValueAsInt("value"));
				if (r.getValueAsString("name").equals(
						"cifs.restrict_anonymous.enable"))
					cifs.setRestrictAnonymousEnable(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals("cifs.show_dotfiles"))
					cifs.setShowDotfiles(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals("cifs.show_snapshot"))
					cifs.setShowSnapshot(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals(
						"cifs.symlinks.cycleguard"))
					cifs.setSymlinksCycleguard(r.getValueAsString("value"));
				if (r.getValueAsString("name").equals("cifs.symlinks.enable"))
					cifs.setSymlinksEnable(r.getValueAsString("value"));
			}
		}

		// The second query runs even when the options list was null, so a host can return the
		// cifs-list-config fields without any option values.
		try {
			rs = this.session.queryForXMLResult("cifs-list-config", null,
					false, true);
		} catch (NetappAPILicenseException e) {
			return cifs;
		} catch (NetappCifsNotConfiguredException e) {
			return cifs;
		}

		// A null result is handled like the exceptions: the options-only config is returned
		// unchanged.
		if (rs == null)
			return cifs;

		// These five fields are set only when cifs-list-config returned a result. They do not
		// overlap with any option name matched above.
		cifs.setAuthType(rs.getValueAsString("auth-type"));
		cifs.setNetBIOSDomainName(rs.getValueAsString("NetBIOS-domainname"));
		cifs.setNetBIOSServerName(rs.getValueAsString("NetBIOS-servername"));
		cifs.setSecurityStyle(rs.getValueAsString("security-style"));
		cifs.setWindowsType(rs.getValueAsString("Windows-type"));

		return cifs;
	}

	/**
	 * Unlike getCifsConfig, this makes no further query. A null options list gives an NFS object
	 * with no fields set.
	 */
	private NetappNfsOption getNfsOptions(NetappXMLResultSet rs) {
		NetappNfsOption nfsOptions = new NetappNfsOption();
		if (rs == null)
			return nfsOptions;

		List<NetappXMLResultSet> list = rs.getChildren("options");
		// Each option's name is compared against every NFS name in turn, and an option that
		// matches none of them is skipped. Values for timeouts, limits and sizes are read as ints,
		// and all other values are kept as strings.
		for (NetappXMLResultSet r : list) {
			if (r.getValueAsString("name").equals(
					"nfs.acache.persistence.enabled"))
				nfsOptions.setAcachePersistenceEnabled(r
						.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.always.deny.truncate"))
				nfsOptions.setAlwaysDenyTruncate(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.assist.queue.limit"))
				nfsOptions.setAssistQueueLimit(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals(
					"nfs.export.allow_provisional_access"))
				nfsOptions.setExportAllowProvisionalAccess(r
						.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.export.auto-update"))
				nfsOptions.setExportAutoUpdate(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals(
					"nfs.export.exportfs_comment_on_delete"))
				nfsOptions.setExportExportfsCommentOnDelete(r
						.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.export.harvest.timeout"))
				nfsOptions.setExportHarvestTimeout(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.export.neg.timeout"))
				nfsOptions.setExportNegTimeout(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.export.pos.timeout"))
				nfsOptions.setExportPosTimeout(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.export.resolve.timeout"))
				nfsOptions.setExportSesolveTimeout(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.hide_snapshot"))
				nfsOptions.setHideSnapshot(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.ifc.rcv.high"))
				nfsOptions.setIfcRcvHigh(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.ifc.rcv.low"))
				nfsOptions.setIfcRcvLow(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.ifc.xmt.high"))
				nfsOptions.setIfcXmtHigh(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.ifc.xmt.low"))
				nfsOptions.setIfcXmtLow(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.ipv6.enable"))
				nfsOptions.setIpv6Enable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.kerberos.enable"))
				nfsOptions.setKerberosEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.locking.check_domain"))
				nfsOptions.setLockingCheckDomain(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.max_num_aux_groups"))
				nfsOptions.setMaxNumAuxGroups(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.mount_rootonly"))
				nfsOptions.setMountRootonly(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.mountd.trace"))
				nfsOptions.setMountdTrace(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.netgroup.strict"))
				nfsOptions.setNetgroupStrict(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.notify.carryover"))
				nfsOptions.setNotifyCarryover(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals(
					"nfs.ntacl_display_permissive_perms"))
				nfsOptions.setNtaclDisplayPermissivePerms(r
						.getValueAsString("value"));
			if (r.getValueAsString("name").equals(
					"nfs.per_client_stats.enable"))
				nfsOptions.setPerClientStatsEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals(
					"nfs.require_valid_mapped_uid"))
				nfsOptions.setRequireValidMappedUid(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.response.trace"))
				nfsOptions.setResponseTrace(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.response.trigger"))
				nfsOptions.setResponseTrigger(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.rpcsec.ctx.high"))
				nfsOptions.setRpcsecCtxHigh(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.rpcsec.ctx.idle"))
				nfsOptions.setRpcsecCtxIdle(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.tcp.enable"))
				nfsOptions.setTcpEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.thin_prov.ejuke"))
				nfsOptions.setThinProvEjuke(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.udp.enable"))
				nfsOptions.setUdpEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.udp.xfersize"))
				nfsOptions.setUdpXfersize(r.getValueAsInt("value"));
			if (r.getValueAsString("name").equals("nfs.v2.df_2gb_lim"))
				nfsOptions.setV2Df2gbLim(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v2.enable"))
				nfsOptions.setV2Enable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v3.enable"))
				nfsOptions.setV3Enable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v4.enable"))
				nfsOptions.setV4Enable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v4.acl.enable"))
				nfsOptions.setV4AclEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v4.id.domain"))
				nfsOptions.setV4IdDomain(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v4.read_delegation"))
				nfsOptions.setV4ReadDelegation(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.v4.write_delegation"))
				nfsOptions.setV4WriteDelegation(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.webnfs.enable"))
				nfsOptions.setWebnfsEnable(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.webnfs.rootdir"))
				nfsOptions.setWebnfsRootDir(r.getValueAsString("value"));
			if (r.getValueAsString("name").equals("nfs.webnfs.rootdir.set"))
				nfsOptions.setWebnfsRootDirSet(r.getValueAsString("value"));
		}
		return nfsOptions;
	}

	/**
	 * The standalone path calls this once per getProtocols call. Its result, possibly null, is
	 * shared by the iSCSI, CIFS and NFS readers.
	 */
	private NetappXMLResultSet getOptionsList() {
		NetappXMLResultSet resultSet = this.session.queryForXMLResult(
				"options-list-info", null);
		return resultSet;
	}
}
