/*
 * Removes the ibmxiv entries: every constant whose key contains that text, then the catalog entry
 * with that name.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.persistence.dao.CatalogDAO;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class XivDeprecate {

	private static final String IBMXIV = "ibmxiv";

	@Autowired
	private ConstantDAO constantDAO;
	@Autowired
	private CatalogDAO catalogDAO;

	public void deprecate() {
		List<ConstantDTO> dtos = constantDAO.listAll();
		for(ConstantDTO dto : dtos) {
			// contains is a case-sensitive substring match, so any key with ibmxiv anywhere in it
			// is deleted, but one spelled in uppercase is not.
			if(dto.getConstantKey().contains(IBMXIV)) {
				constantDAO.delete(dto.getId());
			}
		}
		try {
			catalogDAO.deleteByName(IBMXIV);
		} catch(Exception e) {
			// Failures to delete the catalog entry are ignored
		}
	}
}
