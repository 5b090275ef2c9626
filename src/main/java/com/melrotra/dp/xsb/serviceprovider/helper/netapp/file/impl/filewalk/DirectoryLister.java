package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.filewalk;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the logic used to walk a directory structure and queue files for processing.
 */
public class DirectoryLister implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(DirectoryLister.class);

    /**
     * Matched as suffixes of the joined path: in dir "/vol/a" the names "." and ".." become
     * "/vol/a/." and "/vol/a/..", and an empty name becomes "/vol/a/".
     */
    public static final String DIR_SELF_REF = "/.";
    public static final String DIR_PARENT_REF = "/..";
    public static final String FILE_NULL_NAME = "/";

    /**
     * Bound on entries queued by concurrent jobs; once it is full, put() blocks the workers until
     * next() drains the queue.
     */
    private static final int MAX_QUEUE_SIZE = 32768;
    /**
     * Poll interval in milliseconds used by nextMT while the queue is empty.
     */
    private static final int QUEUE_WAIT_INTERVAL = 1000; // 1s
    /**
     * close() waits at most this long for running jobs; shutdown does not interrupt them.
     */
    private static final int SHUTDOWN_WAIT_INTERVAL = 5; // seconds

    private DirectoryContext dirContext;
    boolean doSetup;
    boolean modeST;
    boolean opCompleted;
    NetappProvider myProvider;
    private NetAppDataProvider myDataProvider;
    private String errorStatus;
    private long totalFiles = 0l;
    private long totalDirs = 0l;
    private long totalTime = 0l;
    
    /**
     * FIFO: dirs are taken from the head and added at the tail, so the walk is breadth-first.
     */
    private List<DirectoryContext> dirList; // ST walker queue
    private DirectoryContext currDC = null;
    private DirectoryEnumerator currDE = null;


    // MT walker related data
    //
    protected BlockingQueue<NetappFile> fileList;
    /**
     * These three are shared by every lister of one concurrent scan; each new job is given the
     * same references.
     */
    protected ExecutorService execSvc;
    protected JobManager jobMgr;

    // MT walker job queue manager
    //
    public static class JobManager {
	/**
	 * Counters change only inside synchronized methods. A parent job queues its children before
	 * its own endJob, so completedJobs reaches totalJobs only when no running job can add more
	 * work.
	 */
	private int totalJobs;
	private int waitingJobs;
	private int runningJobs;
	private int completedJobs;
	DirectoryLister rootLister;

	//Construct
	//
	public JobManager(DirectoryLister rootLister) {
	    this.totalJobs = 0;
	    this.waitingJobs = 0;
	    this.runningJobs = 0;
	    this.completedJobs = 0;
	    this.rootLister = rootLister;
	}

	//Queue an available job to be scanned
	//
	public synchronized void queueJob(DirectoryLister job, ExecutorService jobSvc) {
	    // submit runs while the lock is held, so the new job's startJob waits until these counts
	    // are updated and waitingJobs never goes negative.
	    jobSvc.submit(job);
	    this.totalJobs++;
	    this.waitingJobs++;
	    logger.debug(MessageFormat.format("File Scanner Task queued for directory({0})", job.getDirectory()));
	}

	//Indicate that a job has started
	//
	public synchronized void startJob(DirectoryLister job) {
	    this.runningJobs++;
	    this.waitingJobs--;
	    logger.debug(MessageFormat.format("File Scanner Task started for directory({0})", job.getDirectory()));
	}

	//Indicate that a job has ended. Collect stats from that Task into the root lister
	//
	public synchronized void endJob(DirectoryLister job) {
	    this.completedJobs++;
	    this.runningJobs--;
	    // Totals from concurrent jobs are summed under the manager lock; totalTime becomes the sum
	    // of per-job fetch times, e.g. four jobs of 1000 ms running together give 4000 ms.
	    this.rootLister.incrementTotalFiles(job.getTotalFiles());
	    this.rootLister.incrementTotalDirs(job.getTotalDirs());
	    this.rootLister.incrementTotalTime(job.getTotalTime());
	    // Keep an earlier failure from being cleared by a later successful job
	    if (job.getErrorStatus() != null) {
		this.rootLister.setErrorStatus(job.getErrorStatus());
	    }
	    logger.debug(MessageFormat.format("File Scanner Task completed for directory({0}). Error status({1})",
		    job.getDirectory(), job.getErrorStatus()));
	}

	//Check to see if all queued jobs have completed
	//
	public synchronized boolean allJobsCompleted() {
	    boolean allDone = false;
	    printStats();
	    // Also true when nothing is queued, but setupMT queues the root job before nextMT first
	    // asks, so this cannot end the scan early.
	    if (this.completedJobs == this.totalJobs) {
		allDone = true;
		if (this.totalJobs == 0) {
		    logger.warn("No File Scanner tasks were submitted for execution");
		}
	    }
	    return allDone;
	}

	public synchronized void printStats() {
	    logger.trace(MessageFormat.format("File Scanner task stats: Total({0}), Waiting({1}), Running({2}), Completed({3}) ",
		    String.valueOf(this.totalJobs), String.valueOf(this.waitingJobs), String.valueOf(this.runningJobs),
		    String.valueOf(this.completedJobs)));
	}
    }

    /**
     * Creates an instance of a DirectoryLister initialized with the supplied context
     * 
     * @param dirContext
     *            The directory context information for the lister
     * @param provider
     *            The provider used to access the directory contents
     */

    public DirectoryLister(DirectoryContext dirContext, NetappProvider provider) {
	this.dirContext = dirContext;
	this.myProvider = provider;
	this.doSetup = true;
	// A concurrency of 1 or less, including 0 or negative, selects the single-threaded walk; the
	// mode never changes afterwards.
	this.modeST = dirContext.getMaxConcurrency() <= 1;
	this.opCompleted = false;
    }

    public String getDirectory() {
	return this.dirContext.getDirPath();
    }

    public String getErrorStatus() {
	return this.errorStatus;
    }

    public void setErrorStatus(String errorStatus) {
	this.errorStatus = errorStatus;
    }

    public long getTotalFiles() {
	return this.totalFiles;
    }

    public void incrementTotalFiles(long delta) {
	this.totalFiles += delta;
    }

    public long getTotalDirs() {
	return this.totalDirs;
    }

    public void incrementTotalDirs(long delta) {
	this.totalDirs += delta;
    }

    public long getTotalTime() {
	return this.totalTime;
    }

    public void incrementTotalTime(long delta) {
	this.totalTime += delta;
    }

    public void close() throws Exception {
	// ST mode closes the data provider opened in setupST; MT mode stops accepting jobs and waits
	// up to SHUTDOWN_WAIT_INTERVAL seconds.
	if (this.modeST) {
	    myDataProvider.close();
	} else {
	    this.execSvc.shutdown();
	    this.execSvc.awaitTermination(SHUTDOWN_WAIT_INTERVAL, TimeUnit.SECONDS);
	}
    }

    public void printStats(Level level) {
	// Entries per second of fetch time only, e.g. 5000 entries in 2000 ms give 2500.0. With
	// totalTime 0 the double division yields Infinity, or NaN with no entries, rather than an
	// exception.
	double rate = ((double) totalFiles) / (((double) totalTime) / 1000.0);
	// Any other level, such as FINE from run(), logs at debug.
	if (level == Level.INFO) {
	    logger.info(MessageFormat.format(
		    "File scan of dir({0}) completed; Total entries({1} [{2} dirs]), Total time ({3}ms), Rate({4} files/s)",
		    dirContext.getDirPath(), String.valueOf(totalFiles), String.valueOf(totalDirs),
		    String.valueOf(totalTime), String.valueOf(rate)));
	} else {
	    logger.debug(MessageFormat.format(
		    "File scan of dir({0}) completed; Total entries({1} [{2} dirs]), Total time ({3}ms), Rate({4} files/s)",
		    dirContext.getDirPath(), String.valueOf(totalFiles), String.valueOf(totalDirs),
		    String.valueOf(totalTime), String.valueOf(rate)));
	}
    }

    // Initialize all of the constant file attributes that apply to all files in a
    // given walked directory, and set the change type to EXISTS.
    //
    private void initFileRefs(NetappFile file, DirectoryContext ctx) {
	file.setHost(ctx.getFiler());
	file.setVserver(ctx.getvServer());
	file.setVolume(ctx.getVolume());
	// Called before the filter runs, so a date filter can replace EXISTS with CREATE or MODIFY;
	// calling it afterwards would overwrite that.
	file.setChgType(NetappFile.ChangeType.EXISTS);
    }

    private void setupST() throws Exception {

	this.myDataProvider = ProviderFactory.getDataProvider(myProvider, dirContext);

	// Initialize an empty list and add the initial discovery root context to it
	//
	dirList = new LinkedList<DirectoryContext>();
	dirList.add(dirContext);
    }

    /**
     * Returns the selected entries of the first enumerator fetch that yields any, so a batch is
     * not capped at getMaxCount, which only sizes the list. An empty list means the walk is done;
     * later calls return an empty list without work.
     */
    private List<NetappFile> nextST() throws Exception {
	// Collect the next list of files and return them to the caller
	//
	List<NetappFile> xList = new ArrayList<NetappFile>(dirContext.getMaxCount());
	if (opCompleted) {
	    return xList;
	}

	// Loop to get the next available List of files
	//
	while (true) {
	    // Dequeue the next directory to be enumerated, or get the next item from the
	    // current dir enumeration, or exit the loop if all work is completed
	    //
	    if (currDE == null) {
		if (dirList.size() > 0) {
		    currDC = dirList.remove(0);
		    currDE = myDataProvider.getDirectoryEnumerator(currDC);
		    totalDirs++;
		    logger.debug(MessageFormat.format("Enumerating contents of dir({0}) at Level({1})",
			    currDC.getDirPath(), String.valueOf(currDC.getDirDepth())));
		} else {
		    break; // all directories have been enumerated
		}
	    }

	    // Set up local variables that store processing details for the directory scan.
	    //
	    boolean recurse = dirContext.isRecurse();
	    // Recursion, depth and filter settings are read from the root context, not currDC, so
	    // every level follows the root's settings.
	    boolean scanFilteredDir = dirContext.isScanFilteredDir();
	    int maxDepth = dirContext.getMaxDepth();
	    FileFilter fF = dirContext.getFilter();
	    String currDir = currDC.getDirPath();
	    int currDepth = currDC.getDirDepth();

	    // When there are no more files in the currently enumerated directory, dequeue
	    // the next dir for enumeration.
	    //
	    if (!currDE.hasNext()) {
		// Dropping the finished enumerator makes the next pass take the following dir, or end the
		// loop when none remain.
		currDE = null;
		continue;
	    }

	    // Enumerate the additional file(s) for possible selection and possible inclusion within the response list
	    //
	    
	    // ******** Start timing the list operation to measure the rate for each fetch
	    long startTime = System.currentTimeMillis();
	    List<NetappFile> fList = currDE.next();
	    // ******** Stop timing the list operation to measure the rate for each fetch
	    long endTime = System.currentTimeMillis();

	    // Collect statistics for the size of the list and the time taken to fetch it
	    //
	    this.totalTime += endTime - startTime;
	    // totalFiles counts every fetched entry, including those excluded by the checks below.
	    this.totalFiles += fList.size();

	    // Process this iterations set of discovered files, deciding for each if it
	    // should be included in the returned list or discarded
	    //
	    NetappFile x;
	    for (Iterator<NetappFile> it = fList.iterator(); it.hasNext();) {
		x = it.next();

		// Always append the directory component within which we are working to the front
		// of the file name
		//
		String xFilePath = currDir + "/" + x.getName();
		// The entry's name is replaced by its full path, which the suffix checks and child
		// contexts rely on.
		x.setName(xFilePath);

		// Check for discovered entry with a NULL NAME - only the directory component; that is the "/"
		//
		if(xFilePath.endsWith(FILE_NULL_NAME)) {
		    logger.debug(MessageFormat.format("Excluding null File({0})", xFilePath));
		    continue;
		}
		
		// Check for discovered DIR that represent "parent" or "self" references, and skip recursion on them
		//
		if (xFilePath.endsWith(DIR_SELF_REF) || xFilePath.endsWith(DIR_PARENT_REF)) {
		    // Skipping these before the recursion check keeps the walk from re-entering the same
		    // or the parent dir without end.
		    logger.trace(MessageFormat.format("Excluding ref link File({0})", xFilePath));
		    continue;
		}

		// Initialize attributes for the file as relevant to it and the associated directory
		//
		initFileRefs(x, currDC);

		// Exclude this file if a filter is specified and it doesn't pass it. We still
		// allow filtered out DIRs to be recursed and scanned if requested by user
		//
		if ((fF != null) && !fF.evaluate(x)) {
		    logger.trace(MessageFormat.format("File({0}) discarded by FILTER", xFilePath));
		    // A rejected entry is kept only as a dir to recurse into, and only when
		    // scanFilteredDir is set; it is never returned.
		    if (!x.isDirectory() || !scanFilteredDir) {
			continue;
		    } else {
			logger.trace(MessageFormat.format("Filtered directory({0}) allowed for scan", xFilePath));
		    }
		} else {
		    // Include this discovered item in the return list for processing by the caller
		    //
		    xList.add(x);
		}

		// Enqueue a new directory context for recursion if associated with this object
		// type
		//
		if (x.isDirectory()) {
		    // Depth grows by one per level; with maxDepth 2 and a root at depth 0, dirs at depth 2
		    // are listed but their subdirs are not entered.
		    if (recurse && (currDepth < maxDepth)) {
			DirectoryContext dX = new DirectoryContext(currDC, xFilePath, currDepth + 1);
			dirList.add(dX);
		    }
		}
	    }// end-for ~ each file in one level

	    // If the selected set is empty continue until we have something to return
	    //
	    if (xList.size() > 0) {
		// Stop after the first fetch that selected anything; a fetch with nothing selected keeps
		// the loop going.
		break;
	    }
	} // end-while

	// Send the next batch of traversed files to the caller
	//
	if (xList.size() == 0) {
	    opCompleted = true;
	    printStats(Level.INFO);
	}
	return xList;
    }

    /**
     * Queues the root directory as the first job on a fixed pool of getMaxConcurrency threads;
     * this lister only polls the shared queue and receives the jobs' totals and errors through
     * JobManager.
     */
    private void setupMT() throws Exception {
	int cLimit = dirContext.getMaxConcurrency();
	this.fileList = new LinkedBlockingQueue<NetappFile>(MAX_QUEUE_SIZE);
	this.execSvc = Executors.newFixedThreadPool(cLimit);
	this.jobMgr = new JobManager(this);

	// Submit the root directory context for concurrent scanning
	//
	DirectoryLister rootDL = new DirectoryLister(dirContext, myProvider);
	rootDL.fileList = this.fileList;
	rootDL.execSvc = this.execSvc;
	rootDL.jobMgr = this.jobMgr;
	this.jobMgr.queueJob(rootDL, this.execSvc);
	logger.debug(MessageFormat.format("Initiated dir list operation with concurrency({0})", String.valueOf(cLimit)));
    }

    private List<NetappFile> nextMT() throws Exception {
	// Now wait for a list of files to be queued and return them to the caller
	//
	List<NetappFile> xList = new ArrayList<NetappFile>();
	if (opCompleted) {
	    return xList;
	}

	// Dequeue the next set of files, or wait until they are available or
	// until all work is completed
	//
	int maxElements = dirContext.getMaxCount();
	int availableElements = this.fileList.size();

	// Poll once per QUEUE_WAIT_INTERVAL until entries appear or every job has ended, failing early
	// if a job has recorded an error.
	while ((availableElements == 0) && !this.jobMgr.allJobsCompleted()) {
	    // Check for a fatal error reported by one of the directory scan worker
	    // tasks
	    //
	    if (errorStatus != null) {
		throw new XSBException("DirectoryLister asynchronous process failed with error: " + errorStatus);
	    }

	    // Wait for a bit before testing again
	    //
	    try {
		logger.trace(MessageFormat.format("Waiting({0}s) for file entries...", String.valueOf(1)));
		Thread.sleep(QUEUE_WAIT_INTERVAL);
		availableElements = this.fileList.size();
	    } catch (InterruptedException e) {
		logger.warn("DirectoryLister interrupted waiting for queued files...");
		throw new XSBException("DirectoryLister queue wait interrupted", e);
	    }
	}

	// Entries put by the last job before it ended are seen once all jobs are counted complete
	//
	if (availableElements == 0) {
	    availableElements = this.fileList.size();
	}

	// After the queue appears empty check for an error state or completion of all
	// jobs; then either abort or terminate listing
	//
	if (errorStatus != null) {
	    // endJob records a job's error in the same synchronized call that counts it complete, so
	    // an error from the last job is seen here instead of the scan ending as finished.
	    throw new XSBException("DirectoryLister asynchronous process failed with error: " + errorStatus);
	}

	if (availableElements > 0) {
	    // Takes at most getMaxCount entries; the rest stay queued for the next call.
	    this.fileList.drainTo(xList, maxElements);

	} else {
	    // Hit the exit condition for the loop; this states that all tasks have completed
	    // AND that a zero length list of items was found in the queue. Thread completion
	    // does not mean that error status is null!!
	    if (!this.jobMgr.allJobsCompleted()) {
		logger.error("DirectoryLister nextMT() unexpected loop exit condition...");
		throw new XSBException("DirectoryLister internal logic error");
	    } else {
		// Runs once, on the call that finds the scan finished; opCompleted keeps later calls from
		// reaching it again.
		close();
		opCompleted = true;
		printStats(Level.INFO);
	    }
	}

	return xList;
    }

    /**
     * Returns the next batch of files from the directory list operation
     * 
     * @return The next batch of discovered files; an empty list once the scan is completed
     * @throws Exception
     */

    public List<NetappFile> next() throws Exception {
	// Setup is deferred to the first call and done only once.
	if (doSetup) {
	    if (modeST) {
		this.setupST();
	    } else {
		this.setupMT();
	    }
	    doSetup = false;
	    logger.info(MessageFormat.format("Initiated file scan on directory({0})", dirContext.getDirPath()));
	}

	List<NetappFile> xList = null;
	if (modeST) {
	    xList = nextST();
	} else {
	    xList = nextMT();
	}
	return xList;
    }

    /**
     * Executes the directory list operation
     * 
     * @throws Exception
     */

    public void list() throws Exception {

	// Set up local variables that store processing details for the directory scan.
	//
	boolean recurse = dirContext.isRecurse();
	boolean scanFilteredDir = dirContext.isScanFilteredDir();
	int maxDepth = dirContext.getMaxDepth();
	FileFilter fF = dirContext.getFilter();

	// Walks the whole tree in the calling thread, breadth-first, with the same checks as nextST;
	// entries are only counted and logged, and nothing is returned or queued.
	this.myDataProvider = ProviderFactory.getDataProvider(myProvider, dirContext);

	// Initialize the directory list queue with the 1st element
	//
	dirList = new LinkedList<DirectoryContext>();
	dirList.add(dirContext);

	// Process dirs in the order discovered
	//
	while (dirList.size() > 0) {
	    DirectoryContext dC = dirList.remove(0);
	    DirectoryEnumerator dE = myDataProvider.getDirectoryEnumerator(dC);
	    totalDirs++;

	    // Constants for use with a directory iteration
	    //
	    String currDir = dC.getDirPath();
	    int currDepth = dC.getDirDepth();

	    logger.debug(MessageFormat.format("Enumerating contents of dir({0}) at Level({1})", currDir,
		    String.valueOf(currDepth)));
	    // Process all discovered objects within the present directory
	    //
	    while (dE.hasNext()) {

		// ******** Start timing the list operation to measure the rate for each fetch
		long startTime = System.currentTimeMillis();
		List<NetappFile> xList = dE.next();
		// ******** Stop timing the list operation to measure the rate for each fetch
		long endTime = System.currentTimeMillis();

		// Collect statistics for the size of the list and the time taken to fetch it
		//
		this.totalTime += endTime - startTime;
		this.totalFiles += xList.size();

		// Iterate over the set of discovered files, deciding for each if it should be
		// processed or discarded
		//
		NetappFile x;
		for (Iterator<NetappFile> it = xList.iterator(); it.hasNext();) {
		    x = it.next();

		    // Always append the directory component within which we are working to the front
		    // of the file name
		    //
		    String xFilePath = currDir + "/" + x.getName();
		    x.setName(xFilePath);

		    // Check for discovered entry with a NULL NAME - only the directory component; that is the "/"
		    //
		    if(xFilePath.endsWith(FILE_NULL_NAME)) {
			logger.debug(MessageFormat.format("Excluding null File({0})", xFilePath));
    			continue;
		    }
		    
		    // Check for discovered DIR that represent "parent" or "self" references, and skip recursion on them
		    //
		    if (xFilePath.endsWith(DIR_SELF_REF) || xFilePath.endsWith(DIR_PARENT_REF)) {
			logger.trace(MessageFormat.format("Excluding ref link File({0})", xFilePath));
			continue;
		    }

		    // Initialize the fileRef for the file
		    //
		    initFileRefs(x, dC);

		    // Exclude this file if a filter is specified and it doesn't pass it. We still
		    // allow filtered out DIRs to be recursed and scanned if requested by user
		    //
		    if ((fF != null) && !fF.evaluate(x)) {
			logger.trace(MessageFormat.format("File({0}) discarded by FILTER", xFilePath));
			if (!x.isDirectory() || !scanFilteredDir) {
			    continue;
			} else {
			    logger.trace(MessageFormat.format("Filtered directory({0}) allowed for scan", xFilePath));
			}
		    } else {
			logger.debug(MessageFormat.format("{0}", x));
		    }

		    // Enqueue a new directory context for recursion if associated with this object
		    // type
		    //
		    if (x.isDirectory()) {
			if (recurse && (currDepth < maxDepth)) {
			    DirectoryContext dX = new DirectoryContext(dC, xFilePath, currDepth + 1);
			    dirList.add(dX);
			}
		    }
		}
	    }
	}

	printStats(Level.INFO);
    }

    @Override
    public void run() {

	try {

	    // Each job enumerates exactly one directory and hands each subdirectory to a new job
	    // instead of recursing itself.
	    this.jobMgr.startJob(this);
	    // Each job opens its own data provider.
	    this.myDataProvider = ProviderFactory.getDataProvider(myProvider, dirContext);
	    DirectoryContext dC = dirContext; // Get the current run context passed in the constructor
	    DirectoryEnumerator dE = myDataProvider.getDirectoryEnumerator(dC);

	    // Constants for use with a directory iteration
	    //
	    String currDir = dC.getDirPath();
	    int currDepth = dC.getDirDepth();

	    // Set up local variables that store processing details for the directory scan.
	    //
	    boolean recurse = dC.isRecurse();
	    boolean scanFilteredDir = dC.isScanFilteredDir();
	    int maxDepth = dC.getMaxDepth();
	    FileFilter fF = dC.getFilter();

	    totalDirs++;
	    logger.debug(MessageFormat.format("TID({0}): Enumerating contents of dir({1}) at Level({2})",
		    Thread.currentThread().getName(), currDir, String.valueOf(currDepth)));
	    // Process all discovered objects within the present directory
	    //
	    while (dE.hasNext()) {

		// ******** Start timing the list operation to measure the rate for each fetch
		long startTime = System.currentTimeMillis();
		List<NetappFile> xList = dE.next();
		// ******** Stop timing the list operation to measure the rate for each fetch
		long endTime = System.currentTimeMillis();

		// Collect statistics for the size of the list and the time taken to fetch it
		//
		this.totalTime += endTime - startTime;
		this.totalFiles += xList.size();

		// Process the discovered files, queueing the selected ones for the caller
		//
		NetappFile x;
		for (Iterator<NetappFile> it = xList.iterator(); it.hasNext();) {
		    x = it.next();

		    // Always append the directory component within which we are working to the front
		    // of the file name
		    //
		    String xFilePath = currDir + "/" + x.getName();
		    x.setName(xFilePath);

		    // Check for discovered entry with a NULL NAME - only the directory component; that is the "/"
		    //
		    if(xFilePath.endsWith(FILE_NULL_NAME)) {
			logger.debug(MessageFormat.format("Excluding null File({0})", xFilePath));
    			continue;
		    }
		    
		    // Check for discovered DIR that represent "parent" or "self" references, and skip recursion on them
		    //
		    if (xFilePath.endsWith(DIR_SELF_REF) || xFilePath.endsWith(DIR_PARENT_REF)) {
			logger.debug(MessageFormat.format("Excluding ref link File({0})", xFilePath));
			continue;
		    }

		    // Initialize the fileRef for the file
		    //
		    initFileRefs(x, dC);

		    // Exclude this file if a filter is specified and it doesn't pass it. We still
		    // allow filtered out DIRs to be recursed and scanned if requested by user
		    //
		    if ((fF != null) && !fF.evaluate(x)) {
			logger.trace(MessageFormat.format("File({0}) discarded by FILTER", xFilePath));
			if (!x.isDirectory() || !scanFilteredDir) {
			    continue;
			} else {
			    logger.trace(MessageFormat.format("Filtered directory({0}) allowed for scan", xFilePath));
			}
		    } else {
			// May block until next() drains the shared queue.
			this.fileList.put(x);
		    }

		    // If this is a directory and recurse is set, queue a scanning job to start a
		    // new List thread for it
		    //
		    if (x.isDirectory()) {
			if (recurse && (currDepth < maxDepth)) {
			    DirectoryContext dX = new DirectoryContext(dC, xFilePath, currDepth + 1);
			    DirectoryLister lX = new DirectoryLister(dX, myProvider);
			    lX.fileList = this.fileList;
			    lX.execSvc = this.execSvc;
			    lX.jobMgr = this.jobMgr;
			    // Queued before this job's endJob, so totalJobs rises before completedJobs can
			    // catch up.
			    this.jobMgr.queueJob(lX, this.execSvc);
			}
		    }
		}
	    }
	    myDataProvider.close();
	    printStats(Level.FINE);

	    // Process any exception and set its toString into the processing context for
	    // inspection by the parent thread
	    //
	} catch (Exception e) {
	    logger.error(MessageFormat.format("DirectoryLister failed with exception: {0}", e.toString()));
	    e.printStackTrace();
	    // Set before finally runs endJob, which copies it to the root lister; this is how the
	    // caller learns of the failure, since the Future returned by submit is not kept.
	    this.errorStatus = e.toString();
	    throw new XSBException("File scan failed for directory: " + dirContext.getDirPath(), e);

	} finally {
	    this.jobMgr.endJob(this);
	}
    }
}
