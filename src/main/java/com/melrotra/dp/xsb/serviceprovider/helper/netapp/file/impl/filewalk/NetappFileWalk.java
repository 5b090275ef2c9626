/*
 * Lists the files in a volume's recent snapshot by walking its directory tree, returning one batch
 * per `getFiles` call. The first call builds a `DirectoryContext` for the snapshot path and a
 * `DirectoryLister`, then parks the lister in the context's diff tag so later calls resume the
 * same walk. If an older snapshot is named, only files passing a date filter built from that
 * snapshot's creation time are listed. The counters and `deleteContext` read the same cached
 * lister. `setContext` must run before any other method that reads the context.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("netappFilesWalk")
@Scope("prototype")
public class NetappFileWalk implements NetappFilesProvider{
	private static final Logger logger = LoggerFactory.getLogger(NetappFileWalk.class);
    /**
     * `MessageFormat` pattern with `{0}` as the volume and `{1}` as the snapshot: volume `vol1`
     * and snapshot `s2` give `/vol/vol1/.snapshot/s2`.
     */
    private static final String DIRPATH_FMT  = "/vol/{0}/.snapshot/{1}";
	@Autowired
	private NetappProvider netappProvider;
	private MessageSource msgRes;
    private Locale localeForLog = XSBEnv.getLogLocale();
	/**
	 * Supplies connection and scan settings, and its diff-tag slot carries the `DirectoryLister`
	 * between calls, so scan state lives in the context rather than in this bean.
	 */
	private NetappFileCtx ctx;
	
	@Autowired
	public void setMessages(MessageSource msgRes) {
		this.msgRes = msgRes;
		
	}

	@Override
	public void setContext(NetappFileCtx ctx) {
		this.ctx = ctx;
		
	}
	
	/**
	 * Asks the provider for the volume's snapshots and builds a `FileDateFilter` from the creation
	 * time of the first one whose name equals `snapName`. Returns null when no name matches.
	 */
	private FileFilter getDateFilterForSnapshot(String snapName) {
		FileFilter fD = null;
		NetappProvCtx req = new NetappProvCtx(this.ctx.getSession());
		req.setVolume(this.ctx.getVolume());
		req.setVserver(this.ctx.getvServer());
		NetappSnapshot[] xList = netappProvider.getSnapshots(req, null);
		for (NetappSnapshot x : xList) {
			if (x.getName().equals(snapName)) {
				fD = new FileDateFilter(x.getCreateUTC());
				break;
			}
		}
		return fD;
	}

	public NetappFile[] getFiles() {
		// A null diff tag means this is the first call, so the scan is set up once here. Every
		// later call skips this block and reads the next batch from the same lister.
		DirectoryLister dL = (DirectoryLister) this.ctx.getDiffTag();
		if (dL == null) {
			String host = this.ctx.getHost();
			String uid = this.ctx.getUser();
			String pwd = this.ctx.getPassword();
			String hostLabel = this.ctx.getLogicalHost();
			String vServer = this.ctx.getvServer();
			String vol = this.ctx.getVolume();
			FileFilter fD = null;
			String diffSnap = this.ctx.getRecentSnapshot();
			String baseSnap = this.ctx.getOldSnapshot();
			// Without a base snapshot no filter is set and every file under the recent snapshot is
			// listed. With one, a missing snapshot aborts the scan before any listing starts.
			if (baseSnap != null) {
				fD = getDateFilterForSnapshot(baseSnap);
				if (fD == null) {
					throw new XSBException("File Scanner failed to get properties for base snapshot: " + baseSnap);
				}
				logger.debug(MessageFormat.format("Created FileFilter for diff operation: {0} ", fD.toString()));
			}
			String dirPath = MessageFormat.format(DIRPATH_FMT, vol, diffSnap);
			DirectoryContext dC = new DirectoryContext(dirPath);
			dC.setFiler(host);
			dC.setUser(uid);
			dC.setPassword(pwd);
			dC.setFilerLabel(hostLabel);
			dC.setvServer(vServer);
			dC.setsOpts(this.ctx.getOptions());
			dC.setVolume(vol);
			dC.setRecurse(this.ctx.isRecurse());
			dC.setScanFilteredDir(false);
			dC.setMaxConcurrency(this.ctx.getMaxConcurrency());
			dC.setMaxCount(this.ctx.getMaxCount());
			dC.setMaxDepth(this.ctx.getMaxDepth());
			dC.setFilter(fD);
			dL = new DirectoryLister(dC, netappProvider);
			// The lister is stored before its first batch is read, so the counters and
			// `deleteContext` can find it even if that read fails.
			this.ctx.setDiffTag(dL);
			logger.info(MessageFormat.format("Initialization complete for file scan on directory({0});  Options: {1}", 
					dirPath, dC.getOptionsString()));
		}
		try {
			List<NetappFile> xList = null;
			// Each call takes the lister's next batch. An empty batch comes back as a zero-length
			// array.
			xList = dL.next();
			int n = xList.size();
			if (n == 0) {
				return new NetappFile[0];
			} 
			NetappFile[] xArray = new NetappFile[n];
			xArray = xList.toArray(xArray);
			return xArray;

		} catch (Exception e) {
			// Any failure while reading a batch is logged and rethrown wrapped in `XSBException`.
			// The lister stays in the diff tag.
			logger.error(msgRes.getMessage(LogMessages.NP_FILE_SCANNER_FAILED.name(), new Object[] { e }, localeForLog));
			e.printStackTrace();
			throw new XSBException("File scanner failed", e);
		}
	}
	@Override
	public long getProcessedFileCount() {
		// Returns 0 until the first `getFiles` call creates the lister.
		DirectoryLister dL = (DirectoryLister) this.ctx.getDiffTag();
		if (dL == null) {
			return 0L;
		} else {
			return dL.getTotalFiles();
		}
	}
	@Override
	public int getPercentDone() {
		// Progress is not tracked here, so this always reports 0.
		return 0;
	}
	@Override
	public long getAPITime() {
		DirectoryLister dL = (DirectoryLister) this.ctx.getDiffTag();
		if (dL == null) {
			return 0L;
		} else {
			return dL.getTotalTime();
		}
	}
	@Override
	public boolean isAlive() {
		// There is no remote session to check, so this always reports true.
		return true;
	}
	@Override
	public void deleteContext() {
		try {
			// Closes the cached lister, then drops the context. If `close` throws, the error is
			// logged and swallowed, `ctx` is left set, and this method does not throw.
			if (this.ctx != null) {
				DirectoryLister dL = (DirectoryLister) this.ctx.getDiffTag();
				if (dL != null) {
					dL.close();
				}
				this.ctx = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn("Failed to delete File Scanner context. Reason({0})", e);
		}
		return;
	}
	@Override
	public boolean isDiffSupported(NetappSession session) {
		// Assume this is supported for file scanner
		return true;
	}
}
