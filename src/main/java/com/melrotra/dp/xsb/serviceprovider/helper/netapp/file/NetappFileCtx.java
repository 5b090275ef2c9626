/*
 * Holds the settings that a NetappFilesProvider receives through setContext: the connection
 * details (host, user, password, vserver, volume, session, provider), the directory walk limits,
 * and the two snapshot names used for diffing. It is a plain mutable bean with no constructor, so
 * every field except recurse starts at 0, false or null until it is set. The one link between
 * fields is that setting the host also fills logicalHost while that is still null. Because of
 * this, the order in which setHost and setLogicalHost are called decides which logical host is
 * kept.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file;

import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

import java.util.Map;

public class NetappFileCtx {
	// ------------------------------------------------------
	public static final int DEFAULT_COUNT = 256;
	public static final int DEFAULT_DEPTH = Integer.MAX_VALUE;// depth for the directory processing
	public static final int DEFAULT_CONCURRENCY = 1;

	public static enum DirectoryMode {
		DEPTH, BREADTH
	};

	/**
	 * Depth-first is the suggested order. Like the other defaults, it is not applied to dirMode
	 * automatically.
	 */
	public static final DirectoryMode DEFAULT_DIR_MODE = DirectoryMode.DEPTH;

	// ------------------------------------------------------
	// Input Parameters For File Provider

	private String host; // Netapp Filer/System host name
	private String user ;
	private String password;
	private String logicalHost;
	/**
	 * The map is stored by reference, so later changes the caller makes to it are visible through
	 * getOptions.
	 */
	private Map<String, String> options;
	private String vServer;
	private String cifsPath;
	private String volume;
	private int count;
	/**
	 * The session object is kept as given and shared with whoever reads it from this context.
	 */
	private NetappSession session;
    private Object diffTag;

	// Optional: Directory to start from
	private String dirPath;

	// Optional: Maximum number of files to return
	private int maxCount;
	// Optional: Depth under `dirPath` to traverse
	private int dirDepth;

	/**
	 * This is the only setting with a non-default initial value. Recursion stays on unless
	 * setRecurse(false) is called.
	 */
	private boolean recurse = true;

	// Optional: Limit the number of directory levels to recurse.
	private int maxDepth;

	// Optional: Limits the number of concurrent actions to retrieve the
	// inode records for files.
	private int maxConcurrency;

	// The order in which directories are processed, depth-first or breadth-first.
	private DirectoryMode dirMode;
	// Optional: From Snapshot Differ provider
	private String recentSnapshot;

	// Optional: From Snapshot Differ provider
	private String oldSnapshot;

	/**
	 * Defaults to false until setUnicodeSupported(true) is called.
	 */
	private boolean unicodeSupported;

	// ------------------------------------------------------

	private NetappVolume.InodeAttr inodeAttr;
	private NetappProvider netappProvider;

	public String getHost() {
		return host;
	}

	/**
	 * logicalHost is filled only while it is null, so the first host set wins. For example,
	 * setHost("a") followed by setHost("b") leaves host as "b" and logicalHost as "a".
	 */
	public void setHost(String host) {
		this.host = host;

		if (this.logicalHost == null) {
			this.logicalHost = host;
		}
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogicalHost() {
		return logicalHost;
	}

	/**
	 * To override the fallback, call this after setHost. Setting null here lets the next setHost
	 * fill logicalHost again.
	 */
	public void setLogicalHost(String logicalHost) {
		this.logicalHost = logicalHost;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public NetappSession getSession() {
		return session;
	}

	public void setSession(NetappSession session) {
		this.session = session;
	}

	public String getvServer() {
		return vServer;
	}

	public void setvServer(String vServer) {
		this.vServer = vServer;
	}

	/**
	 * Filer is another name for host, so both names read and write the same field.
	 */
	public String getFiler() {
		return getHost();
	}

	/**
	 * Goes through setHost, so it also fills logicalHost when that is still null.
	 */
	public void setFiler(String filer) {
		setHost(filer);
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getDirDepth() {
		return dirDepth;
	}

	public void setDirDepth(int dirDepth) {
		this.dirDepth = dirDepth;
	}

	public boolean isRecurse() {
		return recurse;
	}

	public void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getMaxConcurrency() {
		return maxConcurrency;
	}

	public void setMaxConcurrency(int maxConcurrency) {
		this.maxConcurrency = maxConcurrency;
	}

	public DirectoryMode getDirMode() {
		return dirMode;
	}

	public void setDirMode(DirectoryMode dirMode) {
		this.dirMode = dirMode;
	}

	public String getOldSnapshot() {
		return oldSnapshot;
	}

	public void setOldSnapshot(String oldSnapshot) {
		this.oldSnapshot = oldSnapshot;
	}

	public String getRecentSnapshot() {
		return recentSnapshot;
	}

	public void setRecentSnapshot(String recentSnapshot) {
		this.recentSnapshot = recentSnapshot;
	}

	public Object getDiffTag() {
        return diffTag;
    }

    public void setDiffTag(Object diffTag) {
        this.diffTag = diffTag;
    }

    public boolean isUnicodeSupported() {
		return unicodeSupported;
	}

	public void setUnicodeSupported(boolean unicodeSupported) {
		this.unicodeSupported = unicodeSupported;
	}

	public NetappVolume.InodeAttr getInodeAttr() {
		return inodeAttr;
	}

	public void setInodeAttr(NetappVolume.InodeAttr inodeAttr) {
		this.inodeAttr = inodeAttr;
	}

	public String getCifsPath() {
		return cifsPath;
	}

	public void setCifsPath(String cifsPath) {
		this.cifsPath = cifsPath;
	}

	public NetappProvider getNetappProvider() {
		return netappProvider;
	}

	public void setNetappProvider(NetappProvider netappProvider) {
		this.netappProvider = netappProvider;
	}
}
