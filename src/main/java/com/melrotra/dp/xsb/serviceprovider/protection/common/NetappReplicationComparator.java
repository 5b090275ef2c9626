/*
 * Orders NetApp replication records first by primary source volume key, then by the number
 * embedded in the destination volume name. If either record, its replication info or its key is
 * null, the pair compares equal. Keys that match ignoring case go to the name comparison. Other
 * keys are ordered with case-sensitive compareTo.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.NetappReplicationInfo;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappReplicationComparator implements Comparator<NetappReplicationInfo> {

	private static final Logger logger = LoggerFactory
			.getLogger(NetappReplicationComparator.class);

	@Override
	public int compare(NetappReplicationInfo lhs, NetappReplicationInfo rhs) {

		if ((lhs == null) || (rhs == null)) {
			return 0;
		}

		ReplicationInfo lhsReplInfo = lhs.getReplicationInfo();
		ReplicationInfo rhsReplInfo = rhs.getReplicationInfo();

		if ((lhsReplInfo == null) || (rhsReplInfo == null)) {
			return 0;
		}

		String lhsPrimaryVolPk = lhs.getPrimarySourceVolumePk();
		String rhsPrimaryVolPk = rhs.getPrimarySourceVolumePk();

		if ((lhsPrimaryVolPk == null) || (rhsPrimaryVolPk == null)) {
			return 0;
		}

		if (lhsPrimaryVolPk.equalsIgnoreCase(rhsPrimaryVolPk)) {
			return compareVolumeNamesForSorting(lhs, rhs);
		} else {
			return lhsPrimaryVolPk.compareTo(rhsPrimaryVolPk);
		}
	}

	/**
	 * Prefers a 14-digit run between underscores and otherwise takes the leftmost digit run
	 * between underscores. A name with neither form gets Long.MAX_VALUE. A digit run too long for
	 * a long makes Long.parseLong throw NumberFormatException.
	 */
	private static int compareVolumeNamesForSorting(
			NetappReplicationInfo lhs, NetappReplicationInfo rhs) {

		String lhsStr = lhs.getReplicationInfo().getDestinationVolume();

		String rhsStr = rhs.getReplicationInfo().getDestinationVolume();

		if ((lhsStr == null) || (rhsStr == null)) {
			return 0;
		}
		// ptn pattern is used to get the 14 digit time stamp present in
		// destination volume name.
		Pattern ptn = Pattern.compile("\\w*?_(\\d{14})_\\w*");

		Matcher Ltm = ptn.matcher(lhsStr);
		// vTimeLong holds the rhs number and vTimeLong1 holds the lhs number. Both start at
		// Long.MAX_VALUE, so a name without a number sorts before names that have one.
		long vTimeLong = Long.MAX_VALUE;
		long vTimeLong1 = Long.MAX_VALUE;
		if (Ltm.matches()) {
			String vTimeStr1 = Ltm.group(1);
			vTimeLong1 = Long.parseLong(vTimeStr1);
		} else {
			// fall back to any number between underscores
			ptn = Pattern.compile("\\w*?_(\\d+)_\\w*");
			Ltm = ptn.matcher(lhsStr);
			if (Ltm.matches()) {
				String vTimeStr1 = Ltm.group(1);
				vTimeLong1 = Long.parseLong(vTimeStr1);
			}
		}
		logger.info("Netapp volume comapare, lhs volume:" + lhsStr
				+ " : lhs number:" + vTimeLong1);

		// rhs is matched the same way as lhs: the 14-digit form first, then any number between
		// underscores, or it falls back to Long.MAX_VALUE.
		ptn = Pattern.compile("\\w*?_(\\d{14})_\\w*");
		Ltm = ptn.matcher(rhsStr);
		if (!Ltm.matches()) {
			ptn = Pattern.compile("\\w*?_(\\d+)_\\w*");
			Ltm = ptn.matcher(rhsStr);
		}
		if (Ltm.matches()) {
			String vTimeStr2 = Ltm.group(1);
			vTimeLong = Long.parseLong(vTimeStr2);
		}
		logger.info("Netapp volume comapare, rhs volume:" + rhsStr
				+ " : rhs number:" + vTimeLong);

		// Larger numbers sort first. For example, lhs "a_12_b" and rhs "a_7_b" give 7 - 12 < 0, so
		// the result is -1 and lhs comes first. Both values are non-negative, so the subtraction
		// cannot overflow.
		return (vTimeLong - vTimeLong1 > 0) ? 1
				: ((vTimeLong - vTimeLong1 < 0) ? -1 : 0);
	}
}
