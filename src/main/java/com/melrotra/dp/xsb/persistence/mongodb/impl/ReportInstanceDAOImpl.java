package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.commons.XSBSorter;
import com.melrotra.dp.xsb.persistence.dao.ReportInstanceDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Repository;

/**
 * the data access object for report instance
 * 
 *
 */
@Repository
public class ReportInstanceDAOImpl extends ReportBaseDAOImpl<ReportInstanceDTO> implements ReportInstanceDAO {

	private static final Logger logger = LoggerFactory.getLogger(ReportInstanceDAOImpl.class);
	private static final String CONTENT_DELETION_RETRY_S_OF_S_WAIT_S = "Content Deletion (retry=%s of %s, wait=%s)";
	private static final String REPORT_CONTENTS_NOT_FOUND_FILE_S = "Report contents not found. (file=%s)";
	private static final String CONTENT_READ_RETRY_S_OF_S_WAIT_S = "Content Read (retry=%s of %s, wait=%s)";
	/**
	 * Report contents are kept in a separate GridFS collection, keyed by the report instance name,
	 * apart from the metadata documents.
	 */
	private static final String REPORTINSTANCE_CONTENTS_COLLECTION = "REPORTINSTANCE_CONTENTS";
	
    // The number of count of retries to execute operations.
    public static final int RETRY_COUNT = 2;
    
    // The period of the interval between each retries in millis.
    public static final long WAIT_MILLIS = 500;
    
    /**
     * a map to track locks by key
     */
    private static final ConcurrentHashMap<String, Integer> locks =
    		new ConcurrentHashMap<String, Integer>();
    
    /**
     * mongoTemplate from spring
     */
    @Autowired
    protected MongoTemplate mongoTemplate;
    
	/**
	 * the GridFS store for report instance contents
	 */
	private XSBGridFS reportInstanceContentsXSBGridFS;
    
    /**
     * The defaults are two attempts with a 500 ms pause. A retry count of 0 or less makes reads
     * fail at once with XSBNotFoundException, and deletion makes no attempt.
     */
    private int retryCount = RETRY_COUNT;
    private long waitMillis = WAIT_MILLIS;
    
    
	/**
	 * instantiates a new object
	 */
	public ReportInstanceDAOImpl() {
		super();
		myDTO = DTOType.REPORTINSTANCE;
	}
	
	/*
	 * (non-JavaDoc)
	 * 
	 * initialize the xsbGridFS instance by collection name
	 */
	@PostConstruct
	public void init() {
		// Must run after mongoTemplate has been injected and before any content operation; until
		// then the GridFS store is null.
		reportInstanceContentsXSBGridFS = new XSBGridFS(REPORTINSTANCE_CONTENTS_COLLECTION, mongoTemplate, getListener());
	}

	@Override
	public List<String> getColumnNames()
    {
    	return getColumnNames(myDTO.name());
    }
    
        
	/**
	 * list report instance DTOs with filters, sorters and paging.
	 */
	public List<ReportInstanceDTO> list(String filterType, XSBFilterWithOp[] filterWithOps, XSBSorter[] sorters,
            String pageStart, String pageSize) {
		
		return super.list(filterType, filterWithOps, sorters, pageStart, pageSize, ReportInstanceDTO.class);
	}
    
	
	/**
	 * delete a report instance DTO by name together with its contents.
	 * 
	 * @param name the name of DTO to be deleted.
	 */
	@Override
	public void deleteByName(String name)
    {
		// The record is read first so that its stored contents or local file can be removed
		// together with it.
		ReportInstanceDTO reportInstanceDTO = super.readByName(name);
		delete(reportInstanceDTO);
    }
    
	
	/**
	 * delete report instance DTOs matching filters with operators, together with their contents.
	 * 
	 * @param filterType either 'all' or 'any'
	 * @param filterWithOps an array of filters with operator
	 */
    @Override
    public void delete(String filterType, XSBFilterWithOp[] filterWithOps)
    {
    	// No paging is applied, so every match is loaded and then deleted one at a time along with
    	// its contents.
    	List<ReportInstanceDTO> reportInstances = list(filterType, filterWithOps, null, null, null);
    	for (ReportInstanceDTO reportInstance : reportInstances) {
    		delete(reportInstance);
    	}
    }
    
	/**
     * delete a report instance DTO together with its contents
     * 
     * @param id the ID of report instance DTO to be deleted.
     */
    @Override
    public void delete(Long id)
    {
    	ReportInstanceDTO reportInstanceDTO = super.read(id);
    	
    	delete(reportInstanceDTO);
    }
        
    /**
     * create a new instance of report
     * 
     * @param domainObj the report instance DTO to be created
     * @return the ID of created DTO instance 
     */
	@Override
	public Long create(ReportInstanceDTO domainObj) {
		Long id = null;
		String filename = domainObj.getName();
		String objName = domainObj.getName();
		// A copy without contents is stored, so the document holds only metadata. The bytes go to
		// GridFS under the instance name. Null or empty contents store no GridFS file.
		ReportInstanceDTO dto = ReportInstanceDTO.getInstance(domainObj);
		dto.setContents(null);
		try {
			id = super.create(dto);
			if (domainObj.getContents() != null && domainObj.getContents().length != 0){
				reportInstanceContentsXSBGridFS.create(filename, domainObj.getContents());
			}
		} catch (Exception e) {
			// On any failure, partial state is removed unless both the record and the GridFS file
			// exist. An XSBException is rethrown as is; anything else is wrapped. Disk space
			// problems are also logged.
			if (e instanceof XSBDiskSpaceConcernException) {
				logger.error(e.getMessage());
			}
			cleanup(objName, filename);
			if (e instanceof XSBException) throw (XSBException)e;
			throw new XSBException(e.getMessage(), e);
		}
		
		// The new ID is written back to the caller's object only on success.
		domainObj.setId(id);
		return id;
    }
    
	
	/**
	 * create an instance of report instance 
	 * 
	 * @param domainObj the instance of report instance DTO
	 * @param data the data file to be persisted by DAO
	 * @return the ID of newly created DTO instance
	 */
    public Long create(ReportInstanceDTO domainObj, File data)
    {
    	InputStream inputStream = null;
    	Long retVal = null;
    	try{
    		// The record is created first, and then the file is streamed into GridFS under the
    		// same name. A failure at either step surfaces as XSBDAOException. The stream is
    		// closed in finally, and a failed close is only logged.
    		retVal = create(domainObj);
    		inputStream = new FileInputStream(data);
    		reportInstanceContentsXSBGridFS.create(domainObj.getName(), inputStream);
    	} catch (Exception e){
    		throw new XSBDAOException("Failed to create record", e);
    	} finally {
    		if(inputStream != null){
        		try {
					inputStream.close();
				} catch (IOException e) {
					logger.warn("Failed to close inputstream.");
				}
        	}
    	}
    	return retVal;
    }

    /**
     * get instance content in byte array
     * 
     * @param reportInstanceDTO the report instance DTO
     * @return byte array of the contents.
     */
    public byte[] getContents(ReportInstanceDTO reportInstanceDTO) {
    	// Contents already held in the DTO take precedence over GridFS.
    	if (null!=reportInstanceDTO.getContents())
    		return reportInstanceDTO.getContents();
    	try {
			return readGridFSBytes(reportInstanceDTO.getName());
		} catch (IOException e) {
			throw new XSBException();
		}
    }

    /**
     * get instance content as an input stream instance
     * 
     * @param reportInstanceDTO the report instance DTO
     * @return an input stream instance of the contents
     */
    public InputStream getInputStream(ReportInstanceDTO reportInstanceDTO) {
    	if (null==reportInstanceDTO.getContents()) {
    		return getGridFSInputStream(reportInstanceDTO.getName());
    	}
    	return new ByteArrayInputStream(reportInstanceDTO.getContents());
    }
    
    /**
     * lock a key for write
     * 
     * @param key the key to be locked
     */
    protected void lockForWrite(String key){
    	// A write lock is exclusive. Any key already in the map, whether held for read or write,
    	// raises XSBDuplicateRecordException.
    	Integer lock = locks.putIfAbsent(key, 1);
    	if (lock != null){
    		throw new XSBDuplicateRecordException(key);
    	}
    }
    
    /**
     * lock a key for read
     * 
     * @param key the key to be locked
     */
    protected void lockForRead(String key){
    	// A key that is absent is registered with a count of 1.
    	Integer lock = locks.putIfAbsent(key, 1);
    	while (lock != null && !locks.replace(key, lock, lock + 1)) {
    		lock = locks.putIfAbsent(key, 1);
    	}
    }
    
    /**
     * release a lock
     * 
     * @param key the key to be released
     */
    protected void releaseLock(String key){
    	// The key must be present; otherwise unboxing null throws NullPointerException.
    	Integer lock = locks.get(key);
    	while (!(lock == 1 ? locks.remove(key, lock) : locks.replace(key, lock, lock - 1))) {
    		lock = locks.get(key);
    	}
    }
    
    /**
     * check if a key as been locked
     * 
     * @param key the key to be checked
     * @return true is locked otherwise false
     */
    protected boolean isLocked(String key) {
    	if (locks.containsKey(key)) 
    		return true;
    	return false;
    }

    /**
     * delete a report instance DTO and contained physical files
     * 
     * @param reportInstanceDTO	the report instance DTO instance
     */
    private void delete(ReportInstanceDTO reportInstanceDTO) {
    	String name = reportInstanceDTO.getName();
    	
		// A file path means the contents live on local disk, and only that file is removed.
		// Otherwise the GridFS file with the instance name is deleted. The record is removed last.
		if (reportInstanceDTO.getFilePath() != null){
    		File file = new File(reportInstanceDTO.getFilePath());
        	if(file.exists() && file.isFile()){
        		file.delete();
        	}
    	} else {
    		deleteGridFSFile(name);
    	}
    	
    	super.delete(reportInstanceDTO.getId());
    }
    
    private void cleanup(String objName, String filename) {
        // Both the record and the file are kept only if both exist; otherwise whichever remains is
        // removed. check treats any error as incomplete.
        if (!check(objName, filename)) {
            forceDelete(objName, filename);
        }
    }
    
    private boolean check(String name, String filename) {
		try {
			if (!reportInstanceContentsXSBGridFS.exists(filename)
					|| null == readByName(name)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void forceDelete(String name, String filename) {
		try {
			// Each deletion is attempted on its own and errors are ignored, so one failure cannot
			// block the other or replace the exception the caller rethrows.
			deleteByDocumentName(name);
		} catch(Exception e) {}
		
		try {
			deleteGridFSFile(filename);
		} catch(Exception e) {}
	}

	private byte[] readGridFSBytes(String name) throws IOException {
		// Retries cover contents that are not yet visible in GridFS. With the defaults of 2 and
		// 500 there are at most two checks and about one second of waiting before
		// XSBNotFoundException.
		for (int i = 0; i < getRetryCount(); i++) {
			if (reportInstanceContentsXSBGridFS.exists(name)) {
				return reportInstanceContentsXSBGridFS.readBytes(name);
			} else {
				logger.info(String.format(CONTENT_READ_RETRY_S_OF_S_WAIT_S, i, getRetryCount(), getWaitMillis()));
				_wait();
			}
		}
		
		throw new XSBNotFoundException(String.format(REPORT_CONTENTS_NOT_FOUND_FILE_S, name));
	}
    
    private InputStream getGridFSInputStream(String name) {
		for (int i = 0; i < getRetryCount(); i++) {
			if (reportInstanceContentsXSBGridFS.exists(name)) {
				return reportInstanceContentsXSBGridFS.getInputStream(name);
			} else {
				logger.info(String.format(CONTENT_READ_RETRY_S_OF_S_WAIT_S, i, getRetryCount(), getWaitMillis()));
				_wait();
			}
		}
		
		throw new XSBNotFoundException(String.format(REPORT_CONTENTS_NOT_FOUND_FILE_S, name));
	}
	
	private void deleteGridFSFile(String name) {
		// Every attempt runs and waits, even after a successful delete, so with the defaults this
		// takes about one second.
		for (int i = 0; i < getRetryCount(); i++) {
			if (reportInstanceContentsXSBGridFS.exists(name)) {
				reportInstanceContentsXSBGridFS.delete(name);
			}
			logger.info(String.format(CONTENT_DELETION_RETRY_S_OF_S_WAIT_S, i, getRetryCount(), getWaitMillis()));
			_wait();
		}
	}
	
    /**
	 * Sleep for a while!  Call this method if retry is needed.
	 */
	private void _wait() {
		try {
			// An interruption ends this pause early and the retry loop carries on.
			Thread.sleep(getWaitMillis());
		} catch (InterruptedException e) {
			logger.info("Interrupted sleep");
		}
	}

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	/**
	 * @return the xsbGridFS
	 */
	public XSBGridFS getXSBGridFS() {
		return reportInstanceContentsXSBGridFS;
	}

	/**
	 * @param xsbGridFS the xsbGridFS to set
	 */
	public void setXSBGridFS(XSBGridFS xsbGridFS) {
		this.reportInstanceContentsXSBGridFS = xsbGridFS;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @return the waitMillis
	 */
	public long getWaitMillis() {
		return waitMillis;
	}

	/**
	 * @param waitMillis the waitMillis to set
	 */
	public void setWaitMillis(long waitMillis) {
		this.waitMillis = waitMillis;
	}
}
