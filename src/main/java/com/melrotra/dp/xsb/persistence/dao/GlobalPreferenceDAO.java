/*
 * Declares Long-keyed GlobalPreferenceDTO access, plus an upsert that takes only the preference
 * DTO, with no separate id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.GlobalPreferenceDTO;

public interface GlobalPreferenceDAO extends GenericDAO<Long, GlobalPreferenceDTO> {
   
    public void upsert(final GlobalPreferenceDTO globalPreference);

}
