/*
 * Maps task create, read, update, delete and list straight onto the base class document helpers
 * for the ENDEAVOURTASK collection, with ids kept in the "entityId" field and no extra processing
 * of the records.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.EndeavourTaskDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourTaskDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class EndeavourTaskDAOImpl extends DBEntityDAOImpl<EndeavourTaskDTO> implements EndeavourTaskDAO 
{
    
  public EndeavourTaskDAOImpl() 
  {
    super();
    // myDTO must be set here because the base class helpers and getColumnNames use it to pick the
    // collection.
    myDTO = DTOType.ENDEAVOURTASK;
  }
  
  public List<String> getColumnNames()
  {
    return getColumnNames(myDTO.name());  
  }

  
  @Override  
  public Long create(EndeavourTaskDTO domainObj)
  {
    return createWithLongId(domainObj);
  }

 
  @Override
  public void update(EndeavourTaskDTO domainObj)
  {
    updateExistingDocument(domainObj);
  }

  @Override
  public EndeavourTaskDTO read(Long id)
  {
    // Looks the task up by its "entityId" field.
    return readByDocumentId(id, "entityId");
  }


  @Override
  public EndeavourTaskDTO readByName(String name)
  {
    return readByDocumentName(name);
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
  
  public List<EndeavourTaskDTO> listAll()
  {
    return listAllDocuments();
      
  }
}
