/*
 * Refers to a resource by href, name and id, plus an include flag. The id is worked out lazily
 * from the href, and the loadIfNeeded overloads fill in a missing name by reading the resource
 * through a DAO keyed by that id as a Long.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dao.GenericDAO;
import com.melrotra.dp.xsb.persistence.dao.HypervisorDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.HypervisorDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;

public class SourceNode {
	
	private String href;
	private String name;
    private String id;
    
    private boolean include;

	public String getHref() {
        return href;
    }

	public void setHref(String href) {
        this.href = href;
    }

	public String getName() {
        return name;
    }

	public void setName(String name) {
        this.name = name;
    }

	public String getId() {
		// The id is the text after the last slash, so ".../hypervisor/42" gives "42". With no
		// slash, lastIndexOf is -1 and the whole href is used. The result is cached, so a later
		// setHref does not change it.
		if (id == null && href != null) {
			id = href.substring(href.lastIndexOf("/") + 1);
		}
		return id;
    }

	public void setId(String id) {
        this.id = id;
    }
	
	
	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public <T extends GenericDAO<Long, ? extends DTOBase>> void loadIfNeeded(T dao) {
		if(name == null) {
			final String id = getId();
			// If getId() yields null or non-numeric text, Long.parseLong throws
			// NumberFormatException. A read that finds nothing leaves name null, so the next call
			// reads again.
			final DTOBase resourceDTO = dao.read(Long.parseLong(id));
			if(resourceDTO != null) {
				name = resourceDTO.getName();
			}
		}
	}
	
	public void loadIfNeeded(StorageDAO storageDAO) {
		if(name == null) {
			final String id = getId();
			final StorageCommonDTO storageDTO = storageDAO.read(Long.parseLong(id));
			if(storageDTO != null) {
				name = storageDTO.getName();
			}
		}
	}

	public void loadIfNeeded(HypervisorDAO hypervisorDAO) {
		if(name == null) {
			final String id = getId();
			final HypervisorDTO hypervisorDTO = hypervisorDAO.read(Long.parseLong(id));
			if(hypervisorDTO != null) {
				name = hypervisorDTO.getName();
			}
		}
	}

	public void loadIfNeeded(ApplicationServerDAO appServerDAO) {
		if(name == null) {
			final String id = getId();
			final ApplicationServerDTO appServerDTO = appServerDAO.read(Long.parseLong(id));
			if(appServerDTO != null) {
				name = appServerDTO.getName();
			}
		}
	}
}
