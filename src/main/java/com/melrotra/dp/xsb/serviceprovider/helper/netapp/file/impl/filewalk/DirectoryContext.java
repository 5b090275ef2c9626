/*
 * Holds the settings for one directory enumeration: filer connection details, provider options,
 * filer location, and walk controls such as page size, depth limit, concurrency, order and filter.
 * The path constructor starts a root context at depth 0 with default settings. The copy
 * constructor derives a context for another directory by taking every setting from a source and
 * replacing only path and depth. The setters for page size, depth limit and concurrency substitute
 * defaults for some inputs, and getOptionsString renders the walk controls for display.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import java.text.MessageFormat;
import java.util.Map;

public class DirectoryContext {
	// Directory enumeration context
	
	public static final int DEFAULT_COUNT = 4096;
	/**
	 * Integer.MAX_VALUE stands for no depth limit, and getOptionsString prints it as Unlimited.
	 */
	public static final int DEFAULT_DEPTH = Integer.MAX_VALUE;
	public static final int DEFAULT_CONCURRENCY = 5;
	
	public enum DirectoryMode {
		DEPTH,
		BREADTH
	};
	
	/**
	 * New contexts walk depth-first unless setDirMode changes it.
	 */
	public static final DirectoryMode DEFAULT_DIR_MODE = DirectoryMode.DEPTH;
		
	// Filer credentials including vserver if relevant
	private String filer;
	private String user;
	private String password;
	private String filerLabel;
	// Provider specific options used by the provider
	private Map<String, String>sOpts;
	
	// Filer context
	private String vServer;
	private String vFiler;
	private String volume;
	
	// Directory enumeration controls
	private String dirPath;
	private int dirDepth;
	private boolean recurse;
	private boolean scanFilteredDir;
	private int maxCount;
	private int maxDepth;
	private int maxConcurrency;
	private DirectoryMode dirMode;
	private FileFilter filter;
	
	public DirectoryContext(String dirPath) {
		this.dirPath = dirPath;
		this.recurse = false;
		this.scanFilteredDir = false;
		this.maxCount = DEFAULT_COUNT;
		this.maxDepth = DEFAULT_DEPTH;
		this.maxConcurrency = DEFAULT_CONCURRENCY;
		this.dirMode = DEFAULT_DIR_MODE;
		this.dirDepth = 0;
	}
	
	// Clone with override for directory path and depth
	public DirectoryContext(DirectoryContext src, String path, int depth) {
		// Reference fields are assigned, not duplicated, so the sOpts map and the filter object
		// are shared between source and copy. Changing the map's contents through one context is
		// visible through the other.
		this.filer = src.filer;
		this.user = src.user;
		this.password = src.password;
		this.filerLabel = src.filerLabel;
		this.sOpts = src.sOpts;
		this.vServer = src.vServer;
		this.vFiler = src.vFiler;
		this.volume = src.volume;
		this.recurse = src.recurse;
		this.scanFilteredDir = src.scanFilteredDir;
		this.maxCount = src.maxCount;
		this.maxDepth = src.maxDepth;
		this.maxConcurrency = src.maxConcurrency;
		this.dirMode = src.dirMode;
		this.filter = src.filter;
		
		// Override of path and depth
		this.dirPath = path;
		this.dirDepth = depth;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getFiler() {
		return filer;
	}

	public void setFiler(String filer) {
		this.filer = filer;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFilerLabel() {
		return filerLabel;
	}

	public void setFilerLabel(String filerLabel) {
		this.filerLabel = filerLabel;
	}

	public Map<String, String> getsOpts() {
		return sOpts;
	}

	public void setsOpts(Map<String, String> sOpts) {
		this.sOpts = sOpts;
	}

	public String getvServer() {
		return vServer;
	}

	public void setvServer(String vServer) {
		this.vServer = vServer;
	}

	public String getvFiler() {
		return vFiler;
	}

	public void setvFiler(String vFiler) {
		this.vFiler = vFiler;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		// Zero or negative sizes fall back to DEFAULT_COUNT: setMaxCount(-1) stores 4096, while
		// setMaxCount(10) stores 10.
		this.maxCount = (maxCount > 0) ? maxCount : DEFAULT_COUNT;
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

	public boolean isScanFilteredDir() {
		return scanFilteredDir;
	}

	public void setScanFilteredDir(boolean scanFilteredDir) {
		this.scanFilteredDir = scanFilteredDir;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		// Only 0 is replaced by the unlimited default; a negative depth is stored unchanged.
		this.maxDepth = (maxDepth == 0) ? DEFAULT_DEPTH : maxDepth;
	}

	public int getMaxConcurrency() {
		return maxConcurrency;
	}

	public void setMaxConcurrency(int maxConcurrency) {
		// As with depth, only 0 maps to DEFAULT_CONCURRENCY (5), and negative values are kept.
		this.maxConcurrency = (maxConcurrency == 0) ? DEFAULT_CONCURRENCY : maxConcurrency;
	}

	public DirectoryMode getDirMode() {
		return dirMode;
	}

	public void setDirMode(DirectoryMode dirMode) {
		this.dirMode = dirMode;
	}

	public FileFilter getFilter() {
		return filter;
	}

	public void setFilter(FileFilter filter) {
		this.filter = filter;
	}
	
	public String getOptionsString() {
		// MessageFormat formats numeric arguments with the default locale's number format, while
		// MaxDepth is passed as a string and so is not grouped. With defaults in an English locale
		// this yields MaxCount=4,096, MaxConcurrency=5, MaxDepth=Unlimited, Recurse=false,
		// Mode=DEPTH, ScanFilteredDir=false; No Filters.
		String fmt = "MaxCount={0}, MaxConcurrency={1}, MaxDepth={2}, Recurse={3}, Mode={4}, ScanFilteredDir={5}; {6}";
		String sFilter = (filter == null) ? "No Filters" : filter.toString();
		String sDepth = (maxDepth == DEFAULT_DEPTH) ? "Unlimited" : String.valueOf(maxDepth);
		return MessageFormat.format(fmt, maxCount, maxConcurrency, sDepth, recurse, dirMode, scanFilteredDir, sFilter);
	}
}
