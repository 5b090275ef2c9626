/*
 * Builds one page of preference resources. It runs the search, drops preferences flagged as hidden
 * and preferences that already appear as options of a list preference, and converts the rest one
 * by one through PreferenceResourceAssembler. It then adds self, first, previous, next and last
 * page links computed from the search criteria and the filtered count.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceOptionValue;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.service.preference.PreferenceService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.stereotype.Component;

@Component
public class PreferencesResourceAssembler extends BasePageResourceAssembler {

	@Autowired
	private PreferenceResourceAssembler preferenceResourceAssembler;

	public void setPreferenceResourceAssembler(final PreferenceResourceAssembler preferenceResourceAssembler) {
		this.preferenceResourceAssembler = preferenceResourceAssembler;
	}

	public PreferencesResource toResource(final PreferenceService preferenceService,
			final PreferenceSearchCriteria sC, final Map<String, Object> params, final Boolean pagination,
			final String langType) {

		PreferencesResource preferenceResource = new PreferencesResource();
		// The returned list is modified in place by iterator.remove below, so the search must
		// return a mutable list.
		final List<PreferenceDTO> preferenceDTOs = preferenceService.search(sC);

		List<String> nameKeysInList = new ArrayList<>();

		// loop dtos and Hide options and ui false
		Iterator<PreferenceDTO> iterator = preferenceDTOs.iterator();
		while (iterator.hasNext()) {
			final PreferenceDTO dto = iterator.next();
			// Only an explicit false hides a preference; a null UI flag keeps it. A hidden list
			// preference contributes none of its option keys.
			if (dto.getUiOption() != null && !dto.getUiOption()) {
				iterator.remove();
			} else if (dto.getPrefTypeKey() != null && "pref.type.list".equalsIgnoreCase(dto.getPrefTypeKey())) {

				final PreferenceValue preResourceValue = dto.getValue();

				if (preResourceValue != null && preResourceValue.getValues() != null) {
					List<PreferenceOptionValue> values = preResourceValue.getValues();
					for (PreferenceOptionValue value : values) {
						if (value.getNameKey() != null) {
							nameKeysInList.add(value.getNameKey());
						}
					}
				}
			}
		}

		// Options are removed in a second pass because an option may come before its list
		// preference in the search order. DTOs with a null name key are dropped as well. For
		// example, if list A has options B and C and the search returns A, B, C and D, only A and
		// D remain and the total is 2.
		final List<PreferenceDTO> preferenceDTOsFiltered = new ArrayList<>();
		for (PreferenceDTO dto : preferenceDTOs) {
			if (dto.getNameKey() != null) {
				if (!nameKeysInList.contains(dto.getNameKey())) {
					preferenceDTOsFiltered.add(dto);
				}
			}
		}

		// The total counts what remains after filtering, not the raw search size, and the next and
		// last links depend on it.
		final long total = preferenceDTOsFiltered.size();
		int page = 0;

		final List<PreferenceResource> preferenceSet = new ArrayList<PreferenceResource>();

		for (final PreferenceDTO dto : preferenceDTOsFiltered) {
			// The page comes from the last DTO converted; with an empty list it stays 0.
			page = dto.getPage();
			preferenceSet.add(preferenceResourceAssembler.toResource(preferenceService, dto, langType));
		}

		preferenceResource.setPreferences(preferenceSet); // set Preference
															// Resource Set

		// Links
		final PreferenceResourceLinks links = new PreferenceResourceLinks();

		// Builder Link for self
		String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
		links.setSelf(Link.of(path, "self")); // SelfLink

		// Paging parameters are stripped so that each page link can append its own size and start
		// index.
		String newPath = removePageSizeAndStartPageIndex(path);

		// Previous and next indexes are derived from the criteria's start index and request count
		// together with the filtered total.
		int curPageIndex = sC.getStartIndex();
		int pageSize = sC.getRequestCount();

		int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
		int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);

		links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
		links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
		links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()));
		// The last page link receives the total narrowed to int.
		links.setLastPage(getLastPageLink(newPath, pageSize, (int) total, isFirstFilter()));

		preferenceResource.setLinks(links);

		preferenceResource.setPage(page);
		preferenceResource.setTotal(total);
		return preferenceResource;
	}

}
