/*
 * Declares role lookups that return RoleDTO objects: a list of roles, or one role by its Long id.
 */
package com.melrotra.dp.xsb.service.role;

import com.melrotra.dp.xsb.persistence.dto.RoleDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

public interface RoleService extends XSBBaseService {
    
    List<RoleDTO> list();

    RoleDTO get(Long id);
}
