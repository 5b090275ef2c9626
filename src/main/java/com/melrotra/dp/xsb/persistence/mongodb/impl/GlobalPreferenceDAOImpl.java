/*
 * Persists global preference records through the shared document DAO base, whose helpers all read
 * the entity type fixed in myDTO by the constructor. Both create and upsert give a null name the
 * value UNKNOWN before writing. Create also keeps the id sequence from falling behind the new id,
 * and upsert writes every preference field in one update spec. Reads, deletes and listing go
 * straight to the inherited helpers, keyed by entityId or by name.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.GlobalPreferenceDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.GlobalPreferenceDTO;

import java.util.List;

import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class GlobalPreferenceDAOImpl extends DBEntityDAOImpl<GlobalPreferenceDTO> 
	implements GlobalPreferenceDAO {

  private static final String NAME = "name";
  private static final String NAMEKEY = "nameKey";
  private static final String CATEGORY ="category";
  private static final String CATEGORYKEY = "categoryKey";
  private static final String TYPE = "type";
  private static final String TYPEKEY = "typeKey";
  private static final String SUBTYPE = "subtype";
  private static final String SUBTYPEKEY = "subtypeKey";
  private static final String VERSION = "version";
  private static final String VALUE = "value";
  private static final String UIOPTION = "uiOption";	
  private static final String NAME_UNKNOWN = "UNKNOWN";
  private static final String CASE_SENSITIVE = "CASE_SENSITIVE";
  private static final String PATTERN_STAR = "*";
  private static final int MINIMUM_UPDATE_CRITERIA = 1;

  @Override
  public Long create(GlobalPreferenceDTO domainObj)
  {
    // A null name is replaced by UNKNOWN, so a record created here is never stored without a name.
    if(domainObj.getName() == null)
      domainObj.setName(NAME_UNKNOWN);
    // Starts at 0 so the finally block has a value to compare even when createWithLongId throws
    // before assigning.
    Long kID = 0L;

    try {
      kID=createWithLongId(myDTO, domainObj);
    }finally {
      // Runs whether the insert succeeded or not: if the stored last id is below the id just
      // assigned, the sequence is reset to it. For example, last id 7 and new id 9 resets to 9,
      // while last id 9 and new id 9 leaves it unchanged.
      Long lastId = getLastId();
      if( lastId < kID)
        resetNextId(kID);
    }
    return kID;
  }

  @Override
  public void update(GlobalPreferenceDTO domainObj)
  {
    updateExistingDocument(domainObj);
  }

  @Override
  public GlobalPreferenceDTO read(Long id)
  {
    return (readByDocumentId(id,"entityId")); 
  }

  @Override
  public GlobalPreferenceDTO readByName(String name)
  {
    return (readByDocumentName(name)); 
  }

  @Override
  public void delete(Long id)
  {
    deleteByDocumentId(id, "entityId");
  }

  public void deleteByName(String name)
  {
    deleteByDocumentName(name);
  }

  public List<GlobalPreferenceDTO> listAll()
  {
    return listAllDocuments();
  }

  public GlobalPreferenceDAOImpl(){
    // Every inherited call, such as createWithLongId(myDTO, ...) and upsert(myDTO, ...), takes the
    // entity type from this field.
    myDTO = DTOType.GLOBALPREFERENCE;	
  }

  public void upsert(GlobalPreferenceDTO domainObj)
  {
    //name cannot be null, default it.
    if(domainObj.getName() == null)
      domainObj.setName(NAME_UNKNOWN);
    //create an update spec with all of the object's values.
    Update u = new Update();
    // Each field is set from the DTO even when its getter returns null, so a matched document gets
    // that field written as null instead of keeping its old value.
    u.set(NAME, domainObj.getName());
    u.set(NAMEKEY, domainObj.getNameKey());
    u.set(CATEGORY, domainObj.getCategory());
    u.set(CATEGORYKEY, domainObj.getCategoryKey());
    u.set(TYPE, domainObj.getType());
    u.set(TYPEKEY, domainObj.getPrefTypeKey());
    u.set(SUBTYPE, domainObj.getSubtype());
    u.set(SUBTYPEKEY, domainObj.getSubtypeKey());
    u.set(VALUE, domainObj.getValue());
    u.set(VERSION, domainObj.getVersion());
    u.set(UIOPTION, domainObj.getUiOption());
    upsert(myDTO, null, domainObj, u);
  }

}
