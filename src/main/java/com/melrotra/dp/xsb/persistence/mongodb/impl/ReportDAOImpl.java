/*
 * Creates, updates, reads and deletes report records, and keeps the inherited ID counter in step
 * with the IDs already stored. Both create methods stamp the creation time, settle the ID and
 * default an empty display name before calling createWithLongId. Update merges the caller's record
 * with the stored one first. insert and counterReset find the highest stored ID with lastIndex,
 * which scans every report.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ReportDTO;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class ReportDAOImpl extends DBEntityDAOImpl<ReportDTO> implements ReportDAO{

	public ReportDAOImpl() {
		super();
		myDTO = DTOType.REPORT;
	}
	
	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.persistence.dao.ReportDAO#create(com.melrotra.dp.xsb.persistence.dto.ReportDTO)
	 */
	@Override
	public Long create(ReportDTO domainObj)
	{
		domainObj.setCreationTime(new Date());
		// Any ID the caller set is dropped, so createWithLongId always chooses it here.
		domainObj.setId(null);
		// A null or empty display name takes the report name, e.g. reportName "sales" with
		// displayName "" is stored with displayName "sales".
		if (domainObj.getDisplayName() == null || domainObj.getDisplayName().length() == 0){
			domainObj.setDisplayName(domainObj.getReportName());
		}
		return createWithLongId(domainObj);
	}

	/**
	 * create a record, using the given ID when it is positive
	 */
 	public Long create(ReportDTO domainObj, Long id)
	{
		domainObj.setCreationTime(new Date());
		// Only a positive ID is kept; null, 0 or -5 are cleared as in create(ReportDTO).
		if (id != null && id > 0){
			domainObj.setId(id);
		}
		else{
			domainObj.setId(null);
		}
		if (domainObj.getDisplayName() == null || domainObj.getDisplayName().length() == 0){
			domainObj.setDisplayName(domainObj.getReportName());
		}
		return createWithLongId(domainObj);
	}
	
	
	/**
	 * insert a record and move the ID counter up to the highest existing ID
	 */
	public Long insert(ReportDTO domainObj) {
		Long kID = createWithLongId(domainObj);
		// The caller's ID is kept, so the counter may now be behind the stored IDs; e.g. highest
		// ID 42 with counter 30 makes setNextId(42).
		Long lastIndex = lastIndex(this);
		Long lastCounterValue = super.getLastId();
		if (lastIndex > lastCounterValue) {
			super.setNextId(lastIndex);
		}
		return kID;
	}

    /**
     * set the new DTO
     * 
     * @param domainObj the new DTO 
     */
    @Override
    public void update(ReportDTO domainObj)
    {
    	// The record must already exist under this ID, otherwise nothing is written and
    	// XSBRecordDoesNotExistException is thrown.
    	ReportDTO currentDTO = read(domainObj.getId());
    	if (null==currentDTO){
    		throw new XSBRecordDoesNotExistException();
    	}
    	prepareForUpdate(domainObj, currentDTO);
    	updateExistingDocument(domainObj);
    }	
    
    private void prepareForUpdate(ReportDTO dto, ReportDTO currentDTO){
    	// The stored UUID always wins over the caller's value.
    	dto.setUUID(currentDTO.getUUID());
    	
    	// Blank display name and category keep their stored values; non-empty ones replace them.
    	if (dto.getDisplayName() == null || dto.getDisplayName().length() == 0){
			dto.setDisplayName(currentDTO.getDisplayName());
		}
    	
    	if (dto.getCategory() == null || dto.getCategory().length() == 0){
			dto.setCategory(currentDTO.getCategory());
		}
    }
    
    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.persistence.dao.ReportDAO#read(java.lang.Long)
     */
    @Override
    public ReportDTO read(Long id)
    {
        return readByDocumentId(id, "entityId");
    }
    
    /* (non-Javadoc)
     * @see com.melrotra.dp.xsb.persistence.dao.ReportDAO#readByName(java.lang.String)
     */
    @Override
    public ReportDTO readByName(String name)
    {
        return readByDocumentName(name);
    }
    
	/* (non-Javadoc)
     * @see com.melrotra.dp.xsb.persistence.dao.ReportDAO#delete(java.lang.Long)
     */
    @Override
    public void delete(Long id)
    {
    	deleteByDocumentId(id, "entityId");
    }
       
    public void deleteByName(String name)
    {
    	deleteByDocumentName(name);
    }

	/* (non-Javadoc)
     * @see com.melrotra.dp.xsb.persistence.dao.ReportDAO#listAll()
     */
    @Override
    public List<ReportDTO> listAll()
    {
        return listAllDocuments();
    }
    
    public ReportDTO getByName(String name)
	{
		return readByName(name);
	}
    
	/**
	 * reset the ID counter to the highest existing ID
	 */
    public void counterReset()
	{
		 Long lastIndex = lastIndex(this);
		 // With no reports the counter is left as it is.
		 if (lastIndex == null) 
			 return;
		 setNextId(lastIndex);
	}
    
    private static Long lastIndex(ReportDAO dao) {
        List<ReportDTO> reportList = dao.listAll();
        if (reportList.isEmpty()) return null;
        // Sorts the listed reports in place by descending ID, so the first is the highest, e.g.
        // IDs 3, 9, 5 give 9; every ID must be non-null.
        Collections.sort(reportList, new Comparator<ReportDTO>() {
            @Override
            public int compare(ReportDTO o1, ReportDTO o2) {
                return o2.getId().compareTo(o1.getId());
            }
        });
        return reportList.get(0).getId();
    }
}
