/*
 * Manages persisted VM credentials by mapping VmCredential to and from VmCredentialDTO records
 * held by VmCredentialDAO. Lookups that find nothing are turned into
 * VmCredentialDoesNotExistException. create rejects duplicates, inserts the record, then re-reads
 * it by its new id, so the caller receives the stored state. update finds the record either by id
 * or by vSphere, VM, user and instance name, and then overwrites selected fields. convertFromDTO
 * takes the username and type from the key when one is present, and otherwise resolves the user
 * href through VsphereUtils.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VmCredentialStore
{
    private static final Logger logger = LoggerFactory
            .getLogger(VmCredentialStore.class);

    @Autowired
    private VmCredentialDAO vmCredentialDAO;

    @Autowired
    private VsphereUtils vsphereUtils;

    public VmCredential create(VmCredential credential)
    {
        // A duplicate is judged on vSphere id, VM id, user, key and instance name together. The
        // error message then looks like "(vmId=vm1 instanceName=db)" and is also set as the
        // exception's parameter.
        if (vmCredentialDAO.isVmCredentialExist(
                                  credential.getVsphereId(), credential.getVmId(), credential.getUser(), credential.getKey(), credential.getInstanceName()))
        {
            String msg = "(vmId=" + credential.getVmId() 
                + " instanceName=" + credential.getInstanceName() + ")";
            VmCredentialAlreadyExistException ex =
                              new VmCredentialAlreadyExistException(msg);
            ex.setParams(new String[]{msg});
            throw ex;
        }

        // convertToDTO loads the existing record when the credential carries an id, and otherwise
        // starts from an empty DTO.
        VmCredentialDTO domainObj = convertToDTO(credential);
        Long id = vmCredentialDAO.create(domainObj);
        // Re-reading by the generated id returns the database view, including the id and a
        // username resolved through convertFromDTO.
        return read(id.toString());
    }

    public VmCredential read(final String id)
    {
        VmCredentialDTO dto = readFromDB(id);
        return convertFromDTO(dto);
    }

    /**
     * When a user link is given it decides the lookup and the key is ignored; the key is used only
     * when the user is null.
     */
    public VmCredential getVmCredential(String vsphereId, String vmId, ObjWithHref user,
            KeyWithHref key, final String instanceName)
    {
        VmCredentialDTO dto = null;
        if (user != null)
        {
            dto = vmCredentialDAO.getVmCredentialFromDB(vsphereId, vmId, user,
                    instanceName);
        }
        else
        {
            dto = vmCredentialDAO.getVmCredentialFromDB(vsphereId, vmId, key,
                    instanceName);
        }
        if (dto == null)
        {
            String msg = "(vmId=" + vmId + " instanceName="
                    + instanceName + ")";
            VmCredentialDoesNotExistException ex = new VmCredentialDoesNotExistException(
                    msg);
            throw ex;
        }
        return convertFromDTO(dto);
    }

    public List<VmCredential> listAll()
    {
        List<VmCredential> credentials = new ArrayList<VmCredential>();

        List<VmCredentialDTO> dtos = vmCredentialDAO.listAll();
        // A record whose user href no longer resolves raises XSBRecordDoesNotExistException in
        // convertFromDTO. That record is logged and skipped, so the rest of the list is still
        // returned.
        for (VmCredentialDTO dto : dtos)
        {
            try
            {
                VmCredential credential = convertFromDTO(dto);
                credentials.add(credential);
            }
            catch (final XSBRecordDoesNotExistException e)
            {
                logger.warn(e.toString());
            }
        }
        return credentials;
    }

    public VmCredential update(VmCredential credential)
    {
        VmCredentialDTO dto = null;

        // A non-empty id selects the record directly, and readFromDB throws if it is absent.
        // Without an id the lookup uses vSphere id, VM id, user and instance name; the key plays
        // no part in this lookup.
        if (credential.getId() != null && !credential.getId().isEmpty())
        {
            dto = readFromDB(credential.getId());
        }
        else
        {
            dto = vmCredentialDAO.getVmCredentialFromDB(credential.getVsphereId(),
                    credential.getVmId(), credential.getUser(), credential.getInstanceName());
        }

        if (dto == null)
        {
            String msg = "(vmId=" + credential.getVmId()
                    + " instanceName=" + credential.getInstanceName() + ")";
            VmCredentialDoesNotExistException ex = new VmCredentialDoesNotExistException(
                    msg);
            throw ex;
        }

        // A null or empty comment keeps the stored one. The fields below are overwritten
        // unconditionally, including user and key even when they are null.
        if (credential.getComment() != null && !credential.getComment().isEmpty())
        {
            dto.setComment(credential.getComment());
        }

        dto.setUseSystemCredentialsForApps(credential.isUseSystemCredentialsForApps());
        dto.setInstanceName(credential.getInstanceName());
        dto.setUseKeyAuthentication(credential.isUseKeyAuthentication());

        dto.setUser(credential.getUser());
        dto.setKey(credential.getKey());

        vmCredentialDAO.update(dto);

        // The result is converted from the DTO just written, not re-read from the DAO.
        return convertFromDTO(dto);
    }

    /**
     * Only a missing record is translated into VmCredentialDoesNotExistException; a non-numeric id
     * surfaces as NumberFormatException from Long.parseLong.
     */
    public void delete(final String id)
    {
        try
        {
            vmCredentialDAO.delete(Long.parseLong(id));
        }
        catch (XSBRecordDoesNotExistException e)
        {
            String msg = "(id=" + id + ")";
            VmCredentialDoesNotExistException ex = new VmCredentialDoesNotExistException(
                    msg);
            throw ex;
        }
    }

    private VmCredentialDTO readFromDB(String id)
    {
        return readFromDB(Long.parseLong(id));
    }

    /**
     * Wraps the DAO's not-found exception as the cause, so the original failure stays in the stack
     * trace.
     */
    private VmCredentialDTO readFromDB(Long id)
    {
        VmCredentialDTO dto = null;
        try
        {
            dto = vmCredentialDAO.read(id);
        }
        catch (final XSBRecordDoesNotExistException e)
        {
            String msg = "(id=" + id + ")";
            VmCredentialDoesNotExistException ex = new VmCredentialDoesNotExistException(
                    msg, e);
            throw ex;
        }
        return dto;
    }

    /**
     * Copies the stored fields and then derives identity. When a key is present it wins: the
     * username comes from the key, the type becomes "SYSTEM" and key authentication is forced on.
     * When only a user is present, username and type come from the resolved identity user and key
     * authentication is forced off. When neither is present, the stored type and flag stand.
     */
    private VmCredential convertFromDTO(final VmCredentialDTO dto)
    {
        VmCredential credential = new VmCredential();

        credential.setType(dto.getType());
        credential.setVsphereId(dto.getVsphereId());
        credential.setVmId(dto.getVmId());
        credential.setUseKeyAuthentication(dto.isUseKeyAuthentication());

        ObjWithHref user = dto.getUser();
        credential.setUser(user);
        KeyWithHref key = dto.getKey();
        credential.setKey(key);

        credential.setId(String.valueOf(dto.getId()));
        credential.setInstanceName(dto.getInstanceName());
        credential.setUseSystemCredentialsForApps(
                dto.isUseSystemCredentialsForApps());
        credential.setComment(dto.getComment());

        if (key != null)
        {
            credential.setUsername(key.getUsername());
            credential.setType("SYSTEM");
            credential.setUseKeyAuthentication(true);
        }
        else if (user != null)
        {
            try
            {
                IdentityUserDTO userDTO = vsphereUtils.getUserByUserHref(user.getHref());
                credential.setUsername(userDTO.getUsername());
                credential.setType(userDTO.getType());
                credential.setUseKeyAuthentication(false);
            }
            catch (XSBRecordDoesNotExistException e)
            {
                // The message names the href and the DTO id. The same exception type is rethrown
                // so that listAll can catch it and skip this record.
                e.setLocalizedMessage("Failed to get IdentityUserDTO from link " + 
                        user.getHref() + " for VmCredentialDTO " + dto.getId());
                throw  e;
            }
        }

        return credential;
    }

    /**
     * Starting from the stored record when an id exists keeps any DTO fields this method does not
     * set, such as type, at their stored values.
     */
    private VmCredentialDTO convertToDTO(final VmCredential credential)
    {
        VmCredentialDTO dto;

        if (credential.getId() == null)
        {
            dto = new VmCredentialDTO();
        }
        else
        {
            dto = readFromDB(Long.parseLong(credential.getId()));
        }

        ObjWithHref user = credential.getUser();
        KeyWithHref key = credential.getKey();

        dto.setUseKeyAuthentication(credential.isUseKeyAuthentication());
        dto.setUser(user);
        dto.setKey(key);

        dto.setVsphereId(credential.getVsphereId());
        dto.setVmId(credential.getVmId());
        dto.setUseSystemCredentialsForApps(credential.isUseSystemCredentialsForApps());
        dto.setInstanceName(credential.getInstanceName());
        dto.setComment(credential.getComment());

        return dto;
    }
}
