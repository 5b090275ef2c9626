/*
 * SMTP settings DAO keyed by Long that can also list and delete the credentials for a given id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;

import java.util.List;

public interface SmtpDAO extends GenericDAO<Long, SmtpDTO> {
    public List<CredentialDTO> getCredentials(Long id);
    public void deleteCredentials(Long id);
}
