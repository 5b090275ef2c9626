/*
 * Groups a volume's snapshots into SnapManager recovery-point records, one per server, for SQL and
 * for Exchange. A snapshot counts as SQL or Exchange when its name parses against SQL_FORMAT or
 * EXCH_FORMAT; the first parsed argument is the server name used as the grouping key. Each group
 * keeps every matching snapshot name plus the oldest and latest by creation time.
 * getAppRecoveryPoints runs both passes over the same array and joins the results.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.SnapManager;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappSnapManagerSnapshots {
	private static final Logger logger = LoggerFactory.getLogger(NetappSnapManagerSnapshots.class);
	/**
	 * MessageFormat parsing makes {0} end at the first underscore after the double-underscore
	 * prefix and {1} take the rest: sqlsnap__SRV1_daily gives server SRV1, while a name with no
	 * underscore after the prefix fails to parse.
	 */
	public static final String  SQL_FORMAT  = "sqlsnap__{0}_{1}";
	public static final String  EXCH_FORMAT = "exchsnap__{0}_{1}";
	
	/**
	 * Returns null when the name does not start with the SQL prefix or lacks a later underscore;
	 * callers only reach it after isSQLSnapManagerBackup has accepted the name.
	 */
	private String getSQLNodeName(String snap) {
		MessageFormat mf = new MessageFormat(SQL_FORMAT);
		try {
		    Object[] objs = null;
			objs = mf.parse(snap);
			return (String) objs[0];
		} catch (ParseException e) {
			return null;
		}
	}
	
	private String getEXCHNodeName(String snap) {
		MessageFormat mf = new MessageFormat(EXCH_FORMAT);
		try {
		    Object[] objs  = null;
			objs = mf.parse(snap);
			return (String)objs[0];
		} catch(ParseException e) {
			return null;
		}
	}
	
	/**
	 * Accepts a name only if the full SQL pattern parses; the parsed values are discarded here and
	 * recomputed by getSQLNodeName.
	 */
	private boolean isSQLSnapManagerBackup (String snap) {
		MessageFormat mf = new MessageFormat(SQL_FORMAT);
		try {
			mf.parse(snap);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
	
	private boolean isEXCHSnapManagerBackup (String snap) {
		MessageFormat mf = new MessageFormat(EXCH_FORMAT);
		try {
			mf.parse(snap);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * Builds one SnapManager per server name. The first snapshot for a server seeds both oldest
	 * and latest; later ones are appended and replace either end only on a strictly earlier or
	 * later createUTC, so on ties the first one seen stays. Output order follows HashMap iteration
	 * and is unspecified; an empty or non-matching array gives an empty list.
	 */
	public List<SnapManager> getSQLRecoveryPoints(NetappVolume volume, NetappSnapshot[] snapshots) {
		Map<String, SnapManager> app = new HashMap<String,SnapManager>();
		for (NetappSnapshot snap : snapshots) {
			if (isSQLSnapManagerBackup(snap.getName())) {
				String server = getSQLNodeName(snap.getName());
				SnapManager smgr = null;
				if (app.containsKey(server)) {
					smgr = app.get(server);
					smgr.getRecoveryPoints().add(snap.getName());
					if (smgr.getOldestSnapCreationTime().compareTo(snap.getCreateUTC()) > 0) {
						smgr.setOldestSnapCreationTime(snap.getCreateUTC());
						smgr.setOldestRecoveryPoint(snap.getName());
					}
					if (smgr.getLatestSnapCreationTime().compareTo(snap.getCreateUTC()) < 0) {
						smgr.setLatestSnapCreationTime(snap.getCreateUTC());
						smgr.setLatestRecoveryPoint(snap.getName());
					}
				} else  {
					smgr = new SnapManager();
					smgr.setVolume(volume.getName());
					smgr.setHost(volume.getHost());
					smgr.setApplication("SQL");
					smgr.setServerName(server);
					smgr.setVserver(volume.getVserver());
					smgr.setOwningVfiler(volume.getOwningVfiler());
					smgr.setLatestSnapCreationTime(snap.getCreateUTC());
					smgr.setOldestSnapCreationTime(snap.getCreateUTC());
					smgr.setLatestRecoveryPoint(snap.getName());
					smgr.setOldestRecoveryPoint(snap.getName());
					List<String> recPoints = new ArrayList<String>();
					recPoints.add(snap.getName());
					smgr.setRecoveryPoints(recPoints);
					smgr.setPrimaryKey(GuidGenerator.generateGUID("sqlsnap_"+server, volume.getHost()+volume.getName()));
					smgr.setName("Snap Manager for SQL - "+ server);
				}
				app.put(server, smgr);
			}
		}
		List<SnapManager> smgs = new ArrayList<SnapManager>();
		for (Map.Entry<String, SnapManager> entry : app.entrySet()) {
			smgs.add(entry.getValue());	
		}
		return smgs;
	}
	
	/**
	 * Same grouping as getSQLRecoveryPoints, with EXCH_FORMAT, the Exchange application label and
	 * an exchsnap_ key prefix.
	 */
	public List<SnapManager> getEXCHRecoveryPoints(NetappVolume volume, NetappSnapshot[] snapshots) {
		Map<String, SnapManager> app = new HashMap<String,SnapManager>();
		for (NetappSnapshot snap : snapshots) {
			if (isEXCHSnapManagerBackup(snap.getName())) {
				String server = getEXCHNodeName(snap.getName());
				SnapManager smgr = null;
				if (app.containsKey(server)){
					smgr = app.get(server);
					smgr.getRecoveryPoints().add(snap.getName());
					if (smgr.getOldestSnapCreationTime().compareTo(snap.getCreateUTC()) > 0) {
						smgr.setOldestSnapCreationTime(snap.getCreateUTC());
						smgr.setOldestRecoveryPoint(snap.getName());
					}
					if (smgr.getLatestSnapCreationTime().compareTo(snap.getCreateUTC()) < 0) {
						smgr.setLatestSnapCreationTime(snap.getCreateUTC());
						smgr.setLatestRecoveryPoint(snap.getName());
					}
				} else {
					smgr  = new SnapManager();
					smgr.setVolume(volume.getName());
					smgr.setHost(volume.getHost());
					smgr.setVserver(volume.getVserver());
					smgr.setOwningVfiler(volume.getOwningVfiler());
					smgr.setApplication("Exchange");
					smgr.setServerName(server);
					smgr.setLatestSnapCreationTime(snap.getCreateUTC());
					smgr.setOldestSnapCreationTime(snap.getCreateUTC());
					smgr.setOldestRecoveryPoint(snap.getName());
					smgr.setLatestRecoveryPoint(snap.getName());
					List<String> recPoints = new ArrayList<String>();
					recPoints.add(snap.getName());
					smgr.setRecoveryPoints(recPoints);
					smgr.setPrimaryKey(GuidGenerator.generateGUID("exchsnap_"+server, volume.getHost()+volume.getName()));
					smgr.setName("Snap Manager for EXCH - "+ server);
				}
				app.put(server, smgr);
			}
		}
		List<SnapManager> smgs = new ArrayList<SnapManager>();        
		for (Map.Entry<String, SnapManager> entry : app.entrySet()) {
			smgs.add(entry.getValue());
		}
		return smgs;
	}
	
	/**
	 * SQL records fill the front of the array and Exchange records follow; the two prefixes
	 * differ, so a snapshot can land in at most one of them. The array is sized to the exact
	 * total, e.g. 2 SQL and 1 Exchange records give length 3.
	 */
	public SnapManager[] getAppRecoveryPoints(NetappVolume volume, NetappSnapshot[] snapshots) {
		List<SnapManager> sql = this.getSQLRecoveryPoints(volume, snapshots);
		List<SnapManager> exch = this.getEXCHRecoveryPoints(volume, snapshots);
		SnapManager[] apps = new SnapManager[sql.size() + exch.size()];
		int i = 0;
		for (SnapManager s : sql) {
			apps[i++] = s;
		}
		for(SnapManager s : exch) {
			apps[i++] = s;
		}
		return apps;		
	}
}
