/*
 * Stores site records in MongoDB, mostly by delegating to the inherited DBEntityDAOImpl helpers.
 * Only create adds work: it queries the collection named by myDTO for a document with the same
 * name and type, wraps any query failure, and writes only when no match is found.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class SiteDAOImpl extends DBEntityDAOImpl<SiteDTO> implements SiteDAO {
  /**
   * Stored field names that the duplicate query in create matches on.
   */
  private static final String POLICY_TYPE = "type";
  private static final String POLICY_NAME = "name";

  /**
   * create's findOne uses myDTO.name() as the collection name, so this must be SITE before create
   * runs.
   */
  public SiteDAOImpl() {
	myDTO = DTOType.SITE;
  }

  public List<String> getColumnNames() {
	return getColumnNames(myDTO.name());
  }

  @Override
  public Long create(SiteDTO domainObj) {
	// A site is unique by name and type together. The same name with a different type is allowed.
	Query q = Query.query(Criteria.where(POLICY_NAME).is(domainObj.getName())
			.and(POLICY_TYPE).is(domainObj.getType()));
	SiteDTO site = null;
	// Any failure of the lookup is rethrown as XSBDAOException tagged SITE, so callers see one
	// exception type and nothing is inserted.
	try {
		site = mongoOps.findOne(q, SiteDTO.class, myDTO.name());
	} catch (Exception e) {
		XSBDAOException x = new XSBDAOException(e.toString(),e);
		x.setType(myDTO);
		throw x;
	}
	// A duplicate is reported with its name and type through XSBRecordAlreadyExistException, and
	// nothing is written.
	if (site != null) {
		throw new XSBRecordAlreadyExistException(messageResource
				.getMessage(LogMessages.MONGO_DOCUMENT_ALREADY_EXIST.name(),
						new Object[] { domainObj.getName(),
								domainObj.getType() }, locale), DTOType.SITE);
	}
	// Reached only when no stored document matched both the name and the type.
	return createWithLongId(domainObj);
  }

  @Override
  public void update(SiteDTO domainObj) {
	updateExistingDocument(domainObj);
  }

  @Override
  public SiteDTO read(Long id) {
	return this.readByDocumentId(id, "entityId");
  }

  @Override
  public SiteDTO readByName(String name) {
	return this.readByDocumentName(name);
  }

  @Override
  public void delete(Long id) {
	this.deleteByDocumentId(id, "entityId");
  }

  public void deleteByName(String name) {
	this.deleteByDocumentName(name);
  }

  public List<SiteDTO> listAll() {
	return this.listAllDocuments();
  }
}
