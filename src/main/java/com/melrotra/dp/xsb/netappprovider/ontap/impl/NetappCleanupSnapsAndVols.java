package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command-line tool that by default only reports matching snapshots and volumes, and removes them
 * with -r. Exit codes are 1 for bad options, 0 for help, 2 for a fatal error, 3 when nothing was
 * removed and 4 for a partial removal.
 */
public class NetappCleanupSnapsAndVols {

	private String							cluster, userName, password;								
	private NaServer						s;														

	private String							vserverName, volName;									
	List<String>							errors							= new ArrayList<String>();	

	private int								totalSnapsForRemoval, totalSnapsRemoved, 				// running totals for summary
											totalVolsForRemoval, totalVolsRemoved;									
	private String							vserverNameToCleanup, snapshotLabel;					
	private boolean							isShowSnapsAndVolsForCleanup	= true,					// default
											isRunAlternateRemovalMethod		= false,				// optional
											isCloneVol						= false,				
											fatalError						= false;								// if true, system will exit(2)
	
	/*Pattern for the deciding the ecx vol names and ecx snapshot names*/
	static final Matcher					volNamePrefixUnderscoreDateTimeUnderscoreVolName = Pattern.compile("^cecx_(sm|sv)_\\d{8}_\\d{6}_[A-Za-z]+\\w+$").matcher("");
	
	/**
	 * These Matchers are shared and reused through reset(). A Matcher holds state, so they must be
	 * used from one thread at a time. This one matches names like "cecx_x_12345678_123456".
	 */
	static final Matcher					snapNamePrefixUnderscoreSomethingUnderscoreDateTime = Pattern.compile("^cecx_\\w+(_\\d{8}_\\d{6})$").matcher("");
	
	static final Matcher					UnderscoreSomethingUnderscoreDateTime = Pattern.compile("^_\\w+(_\\d{8}_\\d{6})$").matcher("");
	
	static final Matcher					idUnderscoreDateTime = Pattern.compile("^\\d+_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}").matcher("");

	// only called from main
	/**
	 * Initialises the netapp server object and takes in the various arguments
	 * @param args command line arguments
	 */
	public NetappCleanupSnapsAndVols(String[] args) {
		// Used only as the program name in the help text.
		String command = "/opt/ECX/tools/scripts/netappCleanup.sh";
		Options options = new Options();

		OptionBuilder.withArgName("address");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("cluster IP address");
		options.addOption (OptionBuilder.create("c"));

		OptionBuilder.withArgName("user");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("admin user name");
		options.addOption (OptionBuilder.create("u"));

		OptionBuilder.withArgName("password");
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription("admin password");
		options.addOption (OptionBuilder.create("p"));

		OptionBuilder.withArgName("vserver");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Vserver name");
		options.addOption (OptionBuilder.create("v"));

		OptionBuilder.withArgName("label");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("snapshot label");
		options.addOption (OptionBuilder.create("l"));

		options.addOption(new Option("h","print this message"));
		options.addOption(new Option("r", "remove snapshots, relationships and volumes"));
		options.addOption(new Option("a", "try alternate volume removal method"));

		CommandLine cmd = null;
		try {
			cmd = new GnuParser().parse(options, args);
		} catch (ParseException e) {
			System.out.println(e.getMessage() + "\n");
			new HelpFormatter().printHelp(command, options); 
			System.exit(1);
		} 
		// cmd is non-null here, because a parse failure has already exited.
		if (cmd.hasOption("h")) {
			new HelpFormatter().printHelp(command, options); 
			System.exit(0);
		}

		// -u and -p are left out so the credentials are never echoed.
		System.out.print("\nOptions:");
		for (Option o : cmd.getOptions())
			if (!o.getOpt().equals("u") && !o.getOpt().equals("p"))
				System.out.print(" -" + o.getOpt() + " " + ((o.getValue()==null) ? "" : o.getValue()));
		System.out.println("");

		cluster = cmd.getOptionValue("c");
		userName = cmd.getOptionValue("u");
		password = cmd.getOptionValue("p");

		vserverNameToCleanup = cmd.getOptionValue("v");
		snapshotLabel = cmd.getOptionValue("l");

		// Without -r the run only reports, and the removed totals stay 0.
		if (cmd.hasOption("r"))
			isShowSnapsAndVolsForCleanup = false;
		if (cmd.hasOption("a"))
			isRunAlternateRemovalMethod = true;
	}

	/**
	 * The main method of the program
	 * @param args command line options
	 * @throws InterruptedException
	 */
	public static void main(String args[]) throws InterruptedException {
		// delete snapshots from the cluster
		NetappCleanupSnapsAndVols rv = new NetappCleanupSnapsAndVols(args);
		// The summary prints before the connection is closed, so an error from closing is not in
		// the printed diagnostics.
		rv.cleanUp();
		rv.summary();
		rv.closeConnection();

		if (rv.fatalError)
			System.exit(2);
		// The partial-failure codes apply only in removal mode: 3 when nothing at all was removed,
		// 4 when some but not all was removed.
		if (!rv.isShowSnapsAndVolsForCleanup && 					// all should be removed
				(rv.totalSnapsRemoved != rv.totalSnapsForRemoval ||
						rv.totalVolsRemoved != rv.totalVolsForRemoval)) {
			if (rv.totalSnapsRemoved == 0 && rv.totalVolsRemoved == 0)
				System.exit(3);
			System.exit(4);
		}
	}

	/**
	 * Removes the snap shots from the netapp filer
	 */
	private void cleanUp() {
		try {
			System.out.println("\n=============== Cleanup ================");
			s = getNaServer();

			// get list of vservers and volumes
			NaElement da = new NaElement("desired-attributes");
			// Asks only for volume names, with max-records set to Integer.MAX_VALUE so every
			// volume comes in one reply. The reply is not paged further here.
			NaElement get_vols = new NaElement("volume-get-iter");
			get_vols.addChildElem(da);
			NaElement va = new NaElement("volume-attributes");
			da.addChildElem(va);
			NaElement via = new NaElement("volume-id-attributes");
			va.addChildElem(via);
			via.addNewChild("name","<name>");
			get_vols.addNewChild("max-records",String.valueOf(Integer.MAX_VALUE));
			NaElement xo = s.invokeElem(get_vols);

			// false selects the volume-id-attributes layout when hoseSnapsAndVols reads names.
			isCloneVol = false;
			hoseSnapsAndVols(s, xo);						// hose regular volumes, if any
		} catch (Exception e) {
			addError("cleanUp failed", e);
			fatalError = true;
		}
	}
	
	/**
	 * Prints the summarized information of the removed snapshots
	 */
	private void summary() {
		System.out.println("\n=============== Summary ================");
		System.out.println(totalSnapsRemoved + " of " + totalSnapsForRemoval + " snapshots have been removed");
		System.out.println(totalVolsRemoved + " of " + totalVolsForRemoval + " volumes have been removed");
		if (!errors.isEmpty()) {
			System.out.println("\n======== Diagnostic information ========");
			for (String err : errors)
				System.out.println(err);
		}
	}

	/**
	 * Closes the connection from the filer
	 */
	private void closeConnection() {
		try {
			s.close();
		} catch (Exception e) {
			addError("closeConnection failed", e);
		}
	}

	/**
	 * Create a Naserver instanc and set ups the required fields
	 * @return NaServer instance
	 * @throws UnknownHostException
	 */
	private NaServer getNaServer() throws UnknownHostException {
		NaServer ns = new NaServer(cluster, 1, 20);					
		ns.setServerType(1);
		ns.setTransportType(2);								// HTTPS needed on port 443
		ns.setPort(443);
		ns.setStyle(1);
		ns.setAdminUser(userName, password);

		return ns;
	}

	/**
	 * iterates through the xml document of volumes &amp; snapshots and issues the command
	 * to remove the snapshots
	 * @param s
	 * @param xo
	 */
	private void hoseSnapsAndVols(NaServer s, NaElement xo) {
		volName = null;
		NaElement attributes = xo.getChildByName("attributes-list");
		if (attributes == null)
			return;
		for (NaElement attrib : attributes.getChildren()) {
			// Reset for each entry so addError never reports the previous volume.
			volName = null;
			vserverName = null;
			try {
				// Clone entries carry vserver and volume directly, while regular entries nest them
				// under volume-id-attributes.
				if (isCloneVol) {
					vserverName = attrib.getChildByName("vserver").getContent();
					volName = attrib.getChildByName("volume").getContent();
				}
				else {
					vserverName = attrib.getChildByName("volume-id-attributes").getChildByName("owning-vserver-name").getContent();
					volName = attrib.getChildByName("volume-id-attributes").getChildByName("name").getContent();
				}
			} catch (Exception e) {
				addError("obtaining vserver or volume name failed for " + cluster + "(" + vserverName + "):/" + volName, e);
				continue;
			}
			if (vserverName == null || volName == null) {
				addError("obtaining vserver or volume name failed for " + cluster + "(" + vserverName + "):/" + volName, null);
				continue;
			}
			// Sets the vserver on the shared connection, so every following call on s runs against
			// this entry's vserver.
			s.setVserver(vserverName);
			// Volumes with product naming are destroyed whole. Other volumes only have their
			// matching snapshots removed.
			if (isEcxVol())
				hoseVol();
			else
				hoseSnaps();
		}
	}

	/**
	 * Removes the snapshots whose name matches the pattern for the current vserver and volume
	 */
	private void hoseSnaps() {
		// When -v is given, every other vserver is skipped.
		if (vserverNameToCleanup != null && !vserverName.equals(vserverNameToCleanup))
			return;
		List<NaElement> ssi;
		try {
			// get list of all snapshots for the volume
			NaElement get_snapshots = new NaElement("snapshot-list-info");
			get_snapshots.addNewChild("volume",volName);
			NaElement x1 = s.invokeElem(get_snapshots);
			NaElement ss = x1.getChildByName("snapshots");
			if (ss == null)
				return;
			ssi = ss.getChildren();
			if (ssi == null)
				return;
		} catch (Exception e) {
			addError("obtaining snapshots failed", e);
			return;
		}
		for (NaElement si : ssi) {
			if (si == null || si.getChildByName("name") == null)
				continue;
			String snapName = si.getChildByName("name").getContent();

			if (isEcxSnapshot(snapName)) {
				String snapLocMsg = "snapshot " + snapName + " on " + cluster + "(" + vserverName + "):/" + volName;
				// Counted in report mode too, so the summary shows how many would be removed.
				totalSnapsForRemoval++;
				// if showing, do nothing other than report that removal would have been performed
				if (isShowSnapsAndVolsForCleanup) {
					System.out.println(snapLocMsg + " would be be removed");
					continue;
				}
				// removing snapshot
				NaElement snap_delete = new NaElement("snapshot-delete");
				snap_delete.addNewChild("snapshot", snapName);
				snap_delete.addNewChild("volume", volName);
				try {
					s.invokeElem(snap_delete);
					totalSnapsRemoved++;
					System.out.println(snapLocMsg + " has been removed");
				} catch (Exception e) {
					addError("removal failed", e, snapName);
					System.out.println(snapLocMsg + " removal failed");
				}
			}
		}
	}


	/**
	 * Removes the specified volume from the filer
	 */
	private void hoseVol() {
		if (vserverNameToCleanup != null && !vserverName.equals(vserverNameToCleanup))
			return;
		// Steps run in order: release source-side relationships, release destination-side ones,
		// destroy mirrors, then offline and destroy. A failed step is recorded and the next step
		// is still tried.
		String volLocMsg = (isCloneVol ? "clone " : "") + "volume " + volName + " on " + cluster + "(" + vserverName + ")";
		totalVolsForRemoval++;

		// if showing, do nothing other than report that removal would have been performed
		if (isShowSnapsAndVolsForCleanup) {
			System.out.println(volLocMsg + " would be be removed");
			return;
		}
		// removing volume
		try {
			releaseRelationship(false);					// release source instances of any relationships
		} catch (Exception e) {
			addError ("source release failed", e);
		}
		try {
			releaseRelationship(true);					// release destination instances of any relationships
		} catch (Exception e) {
			addError("destination release failed", e);
		}
		try {
			NaElement destroy_mirror = new NaElement("snapmirror-destroy-iter");
			destroy_mirror.addNewChild("continue-on-failure",  "true");
			destroy_mirror.addNewChild("max-records", String.valueOf(Integer.MAX_VALUE));
			NaElement q = new NaElement("query");
			destroy_mirror.addChildElem(q);
			NaElement smi = new NaElement("snapmirror-info");
			q.addChildElem(smi);
			smi.addNewChild("destination-volume", volName);
			smi.addNewChild("destination-vserver", vserverName);
			s.invokeElem(destroy_mirror);
		} catch (Exception e) {
			addError("destroy failed", e);
		}

		// A second attempt happens only if this one fails and -a was given.
		if (removeVolume(volLocMsg))					// 1st removal attempt
			return;

		if (!isRunAlternateRemovalMethod)
			return;

		// 2nd attempt, via CLI and a new server connection
		NaServer sc = null;										
		try {
			System.out.println(volLocMsg + " attempting alternate removal method");
			NaElement api = new NaElement("system-cli");
			NaElement xi = new NaElement("args");
			api.addChildElem(xi);
			xi.addNewChild("arg", "snapmirror");
			xi.addNewChild("arg", "release");
			xi.addNewChild("arg", "-S");
			// The source is given as "vserver:volume" (e.g. "vs1:vol1"), and "*" stands for every
			// destination.
			xi.addNewChild("arg", vserverName + ":" + volName);
			xi.addNewChild("arg", "*");
			// A separate connection with no vserver set on it. The volume removal that follows
			// still goes through s.
			sc = getNaServer();
			sc.invokeElem(api);								// issue release command on volume

			removeVolume(volLocMsg);						// try volume remove one last time
		}
		catch (Exception e) {
			addError("2nd destroy attempt failed", e);
		} finally {
			try {
				sc.close();
			}
			catch (Exception e) {
				addError("cluster session closure failed", e);
			}
		}
	}

	/**
	 * Performs a volume-offline followed by volume-destroy on the current volume.
	 * Called from hoseVol() to remove its volume
	 * @param volLocMsg message to be used in status updates
	 * @return boolen indicating whether the volume-destroy operation was successful or not
	 */
	private boolean removeVolume(String volLocMsg) {
		// a failed offline is recorded but does not stop the destroy attempt
		try {
			NaElement api = new NaElement("volume-offline");
			api.addNewChild("name", volName); 
			s.invokeElem(api);
		} catch (Exception e) {
			addError("offline failed", e);
		}
		try {
			NaElement api = new NaElement("volume-destroy");
			api.addNewChild("name", volName); 
			s.invokeElem(api);
			// Counted only when the destroy call returns without an exception.
			totalVolsRemoved++;
			System.out.println(volLocMsg + " has been removed");
			return true;
		} catch (Exception e) {
			addError("removal failed", e);
			System.out.println(volLocMsg + " removal failed");
		}
		return false;
	}
	
	/**
	 * Releases the volume mirror
	 * @param isDestination true/false, which determines the mirror as a destination
	 * volume or a source volume
	 * @throws IOException
	 * @throws NaAuthenticationException
	 * @throws NaAPIFailedException
	 * @throws NaProtocolException
	 */
	private void releaseRelationship(boolean isDestination)
			throws IOException, NaAuthenticationException,
			NaAPIFailedException, NaProtocolException {
		NaElement api = new NaElement("snapmirror-release-iter");
		api.addNewChild("continue-on-failure",  "true");
		api.addNewChild("max-records", String.valueOf(Integer.MAX_VALUE));
		NaElement xi = new NaElement("query");
		api.addChildElem(xi);
		NaElement xi1 = new NaElement("snapmirror-destination-info");
		xi.addChildElem(xi1);
		// Selects which side of the relationship must match this volume.
		if (isDestination) {
			xi1.addNewChild("destination-volume", volName);
			xi1.addNewChild("destination-vserver", vserverName);
		}
		else {
			xi1.addNewChild("source-volume", volName);
			xi1.addNewChild("source-vserver", vserverName);
		}
		s.invokeElem(api);
	}

	private boolean isEcxVol() {
		// Any name matching either pattern is at least 26 characters long, e.g. "cecx_sm_" (8) + 8
		// digits + "_" + 6 digits + "_" + 2 characters, so this check rejects no match.
		if (volName == null || volName.length() < 25)
			return false;
		return volNamePrefixUnderscoreDateTimeUnderscoreVolName.reset(volName).matches() ||
				isEcxOldVol();
	}

	private boolean isEcxOldVol() {
		
		if (!volName.startsWith("CDPXSV_") &&
				!volName.startsWith("CDPXSM_"))
			return false;

		// "CDPXSV_" and "CDPXSM_" are 7 characters, e.g. "CDPXSV_42_01_02_03_04_05_06" checks
		// "42_01_02_03_04_05_06".
		return idUnderscoreDateTime.reset(volName.substring(7)).matches();
	}

	private boolean isEcxSnapshot(String snapName) {
		if (snapName==null)
			return false;
		// With label "daily", "daily_x_12345678_123456" matches, because the rest after the label
		// is "_x_12345678_123456".
		if (snapshotLabel != null && 									// first look for specific label and datetime
				snapName.length() > 16 &&
				snapName.startsWith(snapshotLabel)) {
			if (UnderscoreSomethingUnderscoreDateTime.reset(snapName.substring(snapshotLabel.length())).matches())
				return true;
		}
		if (snapName.length() > 22 &&									// then the generic format
				snapNamePrefixUnderscoreSomethingUnderscoreDateTime.reset(snapName).matches())
			return true;
		
		return isEcxSnapshotOld(snapName);								// then the old formats
	}

	private boolean isEcxSnapshotOld(String snapName) {
		final int SNAPSHOT_NAME_LEN_AT_LEAST_THIS_LONG = 12;
		
		if (snapshotLabel != null) {
			// "_csps_" is 6 characters, so for label "daily", "daily_csps_42_x" tests "42_x".
			if (snapName.startsWith (snapshotLabel + "_csps_") &&
					snapName.length() > snapshotLabel.length() + 12 &&
					startsWithIdUnderscore(snapName.substring(snapshotLabel.length() + 6)))
				return true;
			// A name of the form "<label>_" followed by a non-number returns false here, and the
			// CDPX_/csps_ check below is never tried.
			if (snapName.startsWith (snapshotLabel + "_") &&
					snapName.length() > snapshotLabel.length() + 2) {
				try {
					Long.parseLong(snapName.substring(snapshotLabel.length() + 1));
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}

		// "CDPX_" and "csps_" are both 5 characters, hence substring(5).
		if (snapName.length() > SNAPSHOT_NAME_LEN_AT_LEAST_THIS_LONG && 
				(snapName.startsWith ("CDPX_") || snapName.startsWith ("csps_")) &&
				startsWithIdUnderscore(snapName.substring(5)))
			return true;

		return false;
	}

	private boolean startsWithIdUnderscore(String s) {
		if (s == null)
			return false;
		// split drops trailing empty strings, so "42_" gives one part and is rejected, while
		// "42_x" gives "42" and "x".
		String[] id = s.split("_");
		if (id.length == 1)
			return false;
		try {
			Long.parseLong(id[0]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/* 
	 * adds an error message to the diagnostic information
	 */
	private void addError(String errorMsg, Exception e, String... snapName) {
		// Only the first snapshot name is used. The output looks like "snapshot s1 on
		// cluster(vs):/vol removal failed rc=...".
		String eMsg = (snapName.length==0 ? "" : "snapshot " + snapName[0] + " on ") +
				cluster + (vserverName == null ? "" : "(" + vserverName + ")") + (volName == null ? "" : ":/" + volName) + " ";
		// With no exception only the message is kept, and a NullPointerException is replaced by
		// fixed text.
		if (e == null)
			eMsg += errorMsg;
		else if (e instanceof java.lang.NullPointerException)
			eMsg += "Null Pointer Exception";
		else if (e instanceof NaAPIFailedException)
			eMsg += errorMsg + " rc=" + ((NaAPIFailedException)e).getReason(); 
		else
			eMsg += errorMsg + " rc=" + ((e.getCause() == null) ? e.getMessage() : e.getCause());
		
		errors.add(eMsg);
	}
}
