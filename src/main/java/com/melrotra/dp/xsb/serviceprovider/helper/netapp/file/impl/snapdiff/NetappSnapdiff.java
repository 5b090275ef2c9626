/*
 * Returns the files that changed between two snapshots of a volume through the snapdiff iterator
 * calls. The first `getFiles` call sends `snapdiff-iter-start` and keeps the returned session id
 * in `tag`. Each call then fetches one batch with `snapdiff-iter-next` and converts each change
 * record into a `NetappFile` with a full path. When a batch reports zero changes, the server
 * session is ended, `tag` is cleared and `getFiles` sets progress to 100. The `numChanges`,
 * `apiTime` and `pctDone` counters accumulate across calls until `setContext` resets them.
 * `deleteContext` ends any iterator still open.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.snapdiff;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapdiffInternalErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapdiffInvalidSessionException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotChangedException;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappXMLResultSet;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile.ChangeType;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile.FileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetappSnapdiff implements NetappFilesProvider {
	
	private static final Logger logger = LoggerFactory.getLogger(NetappSnapdiff.class.getSimpleName());
	
	/**
	 * Numeric `ftype` codes as they appear in change records, mapped to `FileType` by
	 * `translateFileType`.
	 */
	private static final int TYPE_FILE = 1;
	private static final int TYPE_DIR = 2;
	private static final int TYPE_BLKDEV = 3;
	private static final int TYPE_CHRDEV = 4;
	private static final int TYPE_SYMLINK = 5;
	private static final int TYPE_SOCKET = 6;
	private static final int TYPE_FIFO = 7;

	private NetappFileCtx ctx = null;
	/**
	 * Total `NetappFile` objects returned by `getFiles` since the last `setContext`.
	 */
	long numChanges = 0;
	/**
	 * The last `progress` value from the server, or 100 once a call returns no files.
	 */
	int pctDone = 0;
	/**
	 * Session id of the open snapdiff iterator. Null means none is open, so the next `getFiles`
	 * starts one.
	 */
	String tag = null;
	/**
	 * Milliseconds spent in `getFilesFromServer`, summed over calls.
	 */
	long apiTime = 0;
	// Instance variables
	private EnumMessageSource messages;
	/**
	 * These path prefixes are set when the iterator starts and are used by `getFileInfo` to turn
	 * relative names into full paths. `baseSnapshotPath` is set only when a base snapshot is
	 * given.
	 */
	private String diffSnapshotPath;
	private String baseSnapshotPath;
	private String diffVolumePath;
	
	@Override
	public void setContext(NetappFileCtx ctx) {
		// Resets the counters and forgets `tag`. An iterator still open under the old tag is not
		// ended here; `deleteContext` does that.
		this.ctx = ctx;
		pctDone = 0;
		numChanges = 0;
		tag  = null;
		apiTime = 0;
	}
	
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}


	@Override
	public long getProcessedFileCount() {
		return numChanges;
	}

	@Override
	public int getPercentDone() {
		// Before the server reports any progress, the percentage is estimated from changes seen
		// versus files in use: 500 changes out of 2,000 files used gives 25. The estimate is
		// capped at 99, so only the server or a finished scan yields 100.
		if (pctDone == 0 && ctx.getInodeAttr() != null) {
			int pct = (int)(numChanges * 100 / ctx.getInodeAttr().getFilesUsed().longValue());
			if (pct > 99)
				pct = 99;
			return pct;
		} else {
			return pctDone;
		}
	}

	@Override
	public NetappFile[] getFiles() {
		// Without a context there is nothing to scan, so the scan reports done and returns an
		// empty array.
		if (ctx == null) {
			pctDone = 100;
			return new NetappFile[0];
		}
		// Metric API call
		long apistartTime = System.currentTimeMillis();
		// The old snapshot is passed as the base and the recent one as the diff snapshot.
		List<NetappXMLResultSet> xList = getFilesFromServer(ctx.getOldSnapshot(), ctx.getRecentSnapshot());
		apiTime += (System.currentTimeMillis() - apistartTime);
		List<NetappFile> files = new ArrayList<NetappFile>();
		for (NetappXMLResultSet result : xList) {
			NetappFile file = getFileInfo(result);
			if (file != null) {
				files.add(file);
			}
		}
		
		numChanges += files.size();
		
		// An empty batch marks the end of the diff; `getFilesFromServer` has already ended the
		// server session in the zero-change case.
		if (0 == files.size())
			pctDone = 100;
		
		return files.toArray(new NetappFile[files.size()]);
	}
	
	/**
	 * Builds one `NetappFile` from a change record. It returns null only for a null record.
	 */
	private NetappFile getFileInfo (NetappXMLResultSet resultSet) {
		if (resultSet == null)
			return null;
		NetappFile fileStat = new NetappFile();
		fileStat.setChgType(translateChangeType(resultSet.getValueAsString("change-type")));
		String fileName = resultSet.getValueAsString("filename");

		//  if the filename comes relative to the volume, e.g. /abc/fdfd/babbb, prepend the snapshot path
		//  if the filename comes as /, then its a root directory.  so use only /vol/vol name

		if (!fileName.startsWith(this.diffSnapshotPath) && !fileName.startsWith(this.diffVolumePath)) {
			if (fileName.equals("/"))
				fileName = diffVolumePath;
			else
				// deleted files are only in the base snapshot
				if (fileStat.getChgType().equals(ChangeType.DELETE))
					fileName = this.baseSnapshotPath + fileName;
				else
					// created/modified files are only in the diff snapshot
					fileName = this.diffSnapshotPath + fileName;
		}

		// Worked example with volume `vol1` and diff snapshot `s2`: a modified `/a/b` becomes
		// `/vol/vol1/.snapshot/s2/a/b`, a deleted `/a/b` gets the base snapshot prefix instead,
		// and `/` becomes `/vol/vol1`.
		fileStat.setName(fileName);
		// The host name comes from the session, which must be a `NetappSessionImpl` for this cast
		// to succeed.
		fileStat.setHost(((NetappSessionImpl)ctx.getSession()).getHostName());
		fileStat.setVolume(ctx.getVolume());
		fileStat.setVserver(ctx.getvServer());
		// The record's `crtime` fills `cTime`, while its `ctime` fills the change time.
		fileStat.setcTime(resultSet.getValueAsLong("crtime"));
		fileStat.setmTime(resultSet.getValueAsLong("mtime"));
		fileStat.setChgTime(resultSet.getValueAsLong("ctime"));
		fileStat.setfType(translateFileType(resultSet.getValueAsInt("ftype")));
		fileStat.setuID(resultSet.getValueAsInt("owner"));
		fileStat.setgID(resultSet.getValueAsInt("group"));
		fileStat.setLinks(resultSet.getValueAsInt("links"));
		fileStat.setInode(resultSet.getValueAsLong("inode"));
		fileStat.setSize(resultSet.getValueAsLong("size"));
		fileStat.setAttr(resultSet.getValueAsInt("fattr"));
		fileStat.setDosBits(resultSet.getValueAsInt("dos-bits"));
		fileStat.setfExt(fileName);
		return fileStat;
	}
	
	/**
	 * Starts an iterator if none is open, then fetches one batch of change records. It returns an
	 * empty list when there are none.
	 */
	private List<NetappXMLResultSet> getFilesFromServer(String baseSnapshot, String diffSnapshot) {
		NetappSessionImpl session = (NetappSessionImpl) ctx.getSession();
		List<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		Map<String, Object> mapObject = new HashMap<String, Object>();

		// The start parameters are sent once per server session. The paths computed here serve
		// every later batch of that session.
		if (tag == null) {
			mapObject.put("volume", ctx.getVolume());
			diffVolumePath = "/vol/" + ctx.getVolume();
			
			// Batch size has a floor of 256. A requested count of 100 is raised to 256 and written
			// back into the context.
			if (ctx.getCount() < 256)
				ctx.setCount(256);
			mapObject.put("max-diffs", String.valueOf(ctx.getCount()));
			
			// With no base snapshot, the base-snapshot parameter is omitted and `baseSnapshotPath`
			// keeps its earlier value.
			if (baseSnapshot != null) {
				mapObject.put("base-snapshot", baseSnapshot);
				this.baseSnapshotPath = "/vol/" + ctx.getVolume() + "/.snapshot/" + baseSnapshot;
			}
			
			if (ctx.isUnicodeSupported())
				mapObject.put("file-access-protocol", "cifs");
			
			//  Add an application type and name
			if (ctx.getvServer() != null && ctx.getvServer().length() > 0) {
				mapObject.put("application-name", "ecx");
				mapObject.put("application-type", "catalog");
			}
			
			mapObject.put("diff-snapshot", diffSnapshot);
			
			this.diffSnapshotPath = "/vol/" + ctx.getVolume() + "/.snapshot/" + diffSnapshot;
			
			NetappXMLResultSet rs = session.queryForXMLResultwithThrow("snapdiff-iter-start", mapObject);
			// No start result leaves `tag` null, so `getFiles` sees an empty batch and reports
			// done.
			if (rs == null) {
				return new ArrayList<NetappXMLResultSet>(0);
			}
			mapObject.clear();
			tag = rs.getValueAsString("session-id");
		}
				
		mapObject.clear();
		mapObject.put("session-id", tag);
		NetappXMLResultSet resultSet = null;
		try {
			// The next call gets the session id only, with 3 passed as the retry count.
			resultSet = session.queryForXMLResultwithThrowAndRetry("snapdiff-iter-next", mapObject, 3);
		} catch (NetappSnapshotChangedException scE) {
			logger.warn(messages.getMessage( XSBEnv.getLogLocale(), 
				LogMessages.NP_SNAPSHOT_CHANGED, new Object[]{baseSnapshot, diffSnapshot}));
			throw scE;
		} catch (NetappSnapdiffInternalErrorException idE) {
			// Try to determine which snapshot is no longer available.
			try {
				
				NetappProvCtx sCtx = new NetappProvCtx(session);
				sCtx.setVolume(ctx.getVolume());
				sCtx.setName(ctx.getvServer());
	
				// The base snapshot counts as missing only if one was requested. The diff snapshot
				// is presumed missing until it shows up in the listing.
				boolean baseSnapshotNotFound = (baseSnapshot != null);
				boolean diffSnapshotNotFound = true;
				for(NetappSnapshot snapshot : ctx.getNetappProvider().getSnapshots(sCtx, null)) {
					if (snapshot != null && snapshot.getName() != null) {
						if (snapshot.getName().equals(baseSnapshot)) {
							baseSnapshotNotFound = false;
						};
						if (snapshot.getName().equals(diffSnapshot)) {
							diffSnapshotNotFound = false;
						};
					}
				};
			
				if (baseSnapshotNotFound) {
					logger.warn(messages.getMessage( XSBEnv.getLogLocale(), 
							LogMessages.NP_SNAPSHOT_NO_LONGER_AVAILABLE, new Object[]{baseSnapshot}));
				};
				
				if (diffSnapshotNotFound) {
					logger.warn(messages.getMessage( XSBEnv.getLogLocale(), 
							LogMessages.NP_SNAPSHOT_NO_LONGER_AVAILABLE, new Object[]{diffSnapshot}));
				};
			
			} catch (Exception ex) {
				// A failure to list snapshots is only logged, so the original internal error is
				// still rethrown below.
				String emsg = "Failed to determine snaphot availablity.  e=" + ex.getMessage();
				logger.warn(emsg);
				logger.info(emsg, ex);
			}
			logger.error(messages.getMessage( XSBEnv.getLogLocale(), 
				LogMessages.NP_SNAPDIFF_INTERNAL_ERROR, new Object[]{idE.getMessage()}));
			throw idE;
		}
		if (resultSet != null) {
			// When present, the server's progress value replaces `pctDone`.
			if (resultSet.getValueAsInt("progress") != null)
				pctDone = resultSet.getValueAsInt("progress");
			// A missing `num-changes` counts as 0, which ends the session below.
			int changesReturned = (resultSet.getValueAsInt("num-changes") == null) ? 0 : resultSet.getValueAsInt("num-changes");
			if (changesReturned > 0) {
				List<NetappXMLResultSet> result = resultSet.getChildren("snapshot-changes");
				if (result != null)
					xList.addAll(result);
			} else {
				// Zero changes means the diff is finished. The server session is ended and `tag`
				// is cleared, so the next `getFiles` would start a new iterator.
				mapObject.clear();
				mapObject.put("session-id", tag);
				session.queryForXMLResultwithThrow("snapdiff-iter-end", mapObject);
				tag = null;
			}
		} else {
			// A null batch clears `tag` without sending `snapdiff-iter-end`.
			tag  = null;
		}
		return xList;
	}
	
	/**
	 * Any code outside 1 to 7 maps to `UNKNOWN`.
	 */
	private static FileType translateFileType(int fType) {
		switch (fType) {
		case TYPE_FILE:
			return FileType.FILE;
		case TYPE_DIR:
			return FileType.DIR;
		case TYPE_BLKDEV:
			return FileType.BLKDEV;
		case TYPE_CHRDEV:
			return FileType.CHRDEV;
		case TYPE_SYMLINK:
			return FileType.SYMLINK;
		case TYPE_SOCKET:
			return FileType.SOCKET;
		case TYPE_FIFO:
			return FileType.FIFO;
		default:
			return FileType.UNKNOWN;
		}
	}

	/**
	 * Matching ignores case; `inode_creation` maps to `EXISTS`, and null or unmatched strings map
	 * to `UNKNOWN`.
	 */
	private ChangeType translateChangeType(String cType) {
		if (cType != null) {
			if (cType.equalsIgnoreCase("file_creation"))
				return ChangeType.CREATE;
			if (cType.equalsIgnoreCase("inode_creation"))
				return ChangeType.EXISTS;
			if (cType.equalsIgnoreCase("inode_modification"))
				return ChangeType.MODIFY;
			if (cType.equalsIgnoreCase("file_deletion"))
				return ChangeType.DELETE;
		}
		return ChangeType.UNKNOWN;	
	}

	@Override
	public long getAPITime() {
		return apiTime;
	}

	@Override
	public boolean isAlive() {
		// Returns true only when an iterator is open and the server reports
		// `snapdiff_status_active`. A null response or any other status gives false. A context is
		// needed, because its session is read before `tag` is checked.
		Map<String, Object> mapObject = new HashMap<String, Object>();
		NetappSessionImpl session = (NetappSessionImpl) ctx.getSession();
		if (tag != null) {
			mapObject.put("session-id", this.tag);
			NetappXMLResultSet rs = session.queryForXMLResult("snapdiff-iter-status", mapObject);
			if (rs != null) {
				String status = rs.getValueAsString("session-status");
				if (status != null && status.equals("snapdiff_status_active"))
					return true;
			}
		}
		return false;
	}

	@Override
	public void deleteContext() {
		// Ends the server iterator only when one is open, then clears `tag`.
		if (ctx != null && tag != null) {
			Map<String, Object> mapObject = new HashMap<String, Object>();
			mapObject.put("session-id", tag);
			((NetappSessionImpl) ctx.getSession()).queryForXMLResult("snapdiff-iter-end", mapObject);
			tag = null;
		}	
	}

	@Override
	public boolean isDiffSupported(NetappSession session) {
		// Non-cluster sessions always qualify. Cluster sessions qualify if the version check with
		// 8, 2, 1 passes; otherwise the status call is probed.
		if (!session.isCluster())
			return true;
		if (((NetappSessionImpl)session).checkOntapVersion(8, 2, 1))
			return true;

		// Probe snapdiff-iter-status with a dummy session id; an invalid-session error means the API is there.
		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("session-id", "11111111-1111-1111-1111-111111111111:22222222-2222-2222-2222-222222222222");
		try {
			((NetappSessionImpl) session).queryForXMLResult("snapdiff-iter-status", mapObject, false, true);
		} catch (NetappSnapdiffInvalidSessionException e1) {
			// Only an invalid-session error proves the call exists. Any other exception, or a call
			// that returns normally, yields false.
			return true;
		} catch (Exception xe) {
			return false;
		}
		return false;
	}

}
