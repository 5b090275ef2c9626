/*
 * Turns a parsed license schema JSON object into a LicenseSchemaResource for one locale.
 * toResource copies the name, type and version, and adds a localized comment and links. It calls
 * fillSchemaInfo, which re-parses each 'entities' and 'data' entry into a LicenseSchemaItem with
 * Jackson. fillSchemaInfo then attaches localized help and prompt text, looked up by entry key
 * through SCHEMA_ITEM_TEXT_MAP. An entry that fails to parse is logged by key and ends the whole
 * call with XSBLicenseSchemaErrorException.
 */
package com.melrotra.dp.xsb.api.endeavour.license.schema;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.endeavour.license.exception.XSBLicenseSchemaErrorException;
import com.melrotra.dp.xsb.api.endeavour.license.messages.LogMessages;
import com.melrotra.dp.xsb.api.endeavour.license.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseSchemaResourceAssembler {

	private static final Logger logger = LoggerFactory.getLogger(LicenseSchemaResourceAssembler.class);

	@Autowired
	private EnumResourceBundleMessageSource schemaTextResource;

	@Autowired
	private EnumResourceBundleMessageSource logMessageResource;

	/**
	 * The same locale picks the comment here and every help and prompt text set in fillSchemaInfo;
	 * a schema error thrown there stops the resource from being built.
	 */
	public LicenseSchemaResource toResource(JSONObject jsonSchemaObject, Locale locale) {

		LicenseSchemaResource resource = new LicenseSchemaResource();

		fillSchemaInfo(resource, jsonSchemaObject, locale);

		resource.setComment(schemaTextResource.getMessage(locale, Messages.LICENSE_ECX_COMMENT));

		// The casts require these fields to be strings or absent; an absent field leaves null.
		resource.setName((String) jsonSchemaObject.get("name"));

		resource.setType((String) jsonSchemaObject.get("type"));

		resource.setVersion((String) jsonSchemaObject.get("version"));

		LicenseSchemaResourceLinks links = new LicenseSchemaResourceLinks();
		// Links are always built for the 'ecx' license name, the same name given to every schema
		// error exception below.
		links.buildLinks("ecx");

		resource.setLinks(links);

		return resource;
	}

	private void fillSchemaInfo(LicenseSchemaResource resource, JSONObject jsonSchemaObject, Locale locale) {

		// The schema must hold 'entities' and 'data' objects; a missing one makes its loop below
		// fail on null.
		Map<String, Object> entitiesMap = (Map<String, Object>) jsonSchemaObject.get("entities");

		Map<String, LicenseSchemaItem> entities = new HashMap<String, LicenseSchemaItem>();

		LicenseSchemaItem schemaItem;

		for (Entry<String, Object> entry : entitiesMap.entrySet()) {

			try {
				// Each value is turned back into JSON text by toString, as a json-simple
				// JSONObject renders itself, then mapped by a fresh ObjectMapper.
				schemaItem = new ObjectMapper().readValue(entry.getValue().toString(), LicenseSchemaItem.class);
			} catch (JsonParseException e) {
				// JsonParseException and JsonMappingException both extend IOException, so these
				// two catches must come before the last one; all three log the failing key and
				// wrap the cause.
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			} catch (JsonMappingException e) {
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			} catch (IOException e) {
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			}

			entities.put(entry.getKey(), schemaItem);

		}

		if (entities != null) {

			resource.setLicenseEntities(entities);

			SchemaItem item;
			SchemaItemText schemaItemText;

			for (Entry<String, LicenseSchemaItem> entry : entities.entrySet()) {

				item = entry.getValue();

				// Every entity key must be listed in SCHEMA_ITEM_TEXT_MAP; for example
				// 'NETAPP_2XXX' yields NETAPP_2XXX_HELP_TEXT and NETAPP_2XXX_PROMPT_TEXT, while an
				// unlisted key gives null here.
				schemaItemText = SCHEMA_ITEM_TEXT_MAP.get(entry.getKey());

				// The table holds only message keys; the locale turns them into text at call time.
				item.setHelpText(schemaTextResource.getMessage(locale, schemaItemText.getHelpText()));

				item.setPromptText(schemaTextResource.getMessage(locale, schemaItemText.getPromptText()));

			}

		}

		// The data section repeats the entities steps, with its own keys such as
		// 'NETAPP_2XXX_DATA'.
		Map<String, Object> dataMap = (Map<String, Object>) jsonSchemaObject.get("data");

		Map<String, LicenseSchemaItem> data = new HashMap<String, LicenseSchemaItem>();

		for (Entry<String, Object> entry : dataMap.entrySet()) {

			try {
				schemaItem = new ObjectMapper().readValue(entry.getValue().toString(), LicenseSchemaItem.class);
			} catch (JsonParseException e) {
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			} catch (JsonMappingException e) {
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			} catch (IOException e) {
				logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_ERROR, new Object[] { entry.getKey() }));
				throw new XSBLicenseSchemaErrorException("ecx", e);
			}

			data.put(entry.getKey(), schemaItem);

		}

		if (data != null) {

			resource.setLicenseData(data);

			SchemaItem item;
			SchemaItemText schemaItemText;

			for (Entry<String, LicenseSchemaItem> entry : data.entrySet()) {

				item = entry.getValue();

				// Data keys resolve to the _DATA entries of the table, so each data key needs one
				// just as an entity key does.
				schemaItemText = SCHEMA_ITEM_TEXT_MAP.get(entry.getKey());

				item.setHelpText(schemaTextResource.getMessage(locale, schemaItemText.getHelpText()));

				item.setPromptText(schemaTextResource.getMessage(locale, schemaItemText.getPromptText()));

			}

		}

	}

	// Help and prompt text messages for each schema item key
	private static final Map<String, SchemaItemText> SCHEMA_ITEM_TEXT_MAP = new HashMap<String, SchemaItemText>() {

		private static final long serialVersionUID = -1566119403972528006L;

		{
			// Five entity keys and their five _DATA counterparts, each paired with its help and
			// prompt message keys; the table is filled once, when the class loads.
			put("NETAPP_2XXX", new SchemaItemText(Messages.NETAPP_2XXX_HELP_TEXT, Messages.NETAPP_2XXX_PROMPT_TEXT));
			put("NETAPP_3XXX", new SchemaItemText(Messages.NETAPP_3XXX_HELP_TEXT, Messages.NETAPP_3XXX_PROMPT_TEXT));
			put("NETAPP_6XXX", new SchemaItemText(Messages.NETAPP_6XXX_HELP_TEXT, Messages.NETAPP_6XXX_PROMPT_TEXT));
			put("MAX_VMWARE_ESX",
					new SchemaItemText(Messages.MAX_VMWARE_ESX_HELP_TEXT, Messages.MAX_VMWARE_ESX_PROMPT_TEXT));
			put("MAX_DPX_MS", new SchemaItemText(Messages.MAX_DPX_MS_HELP_TEXT, Messages.MAX_DPX_MS_PROMPT_TEXT));
			put("NETAPP_2XXX_DATA",
					new SchemaItemText(Messages.NETAPP_2XXX_DATA_HELP_TEXT, Messages.NETAPP_2XXX_DATA_PROMPT_TEXT));
			put("NETAPP_3XXX_DATA",
					new SchemaItemText(Messages.NETAPP_3XXX_DATA_HELP_TEXT, Messages.NETAPP_3XXX_DATA_PROMPT_TEXT));
			put("NETAPP_6XXX_DATA",
					new SchemaItemText(Messages.NETAPP_6XXX_DATA_HELP_TEXT, Messages.NETAPP_6XXX_DATA_PROMPT_TEXT));
			put("MAX_VMWARE_ESX_DATA", new SchemaItemText(Messages.MAX_VMWARE_ESX_DATA_HELP_TEXT,
					Messages.MAX_VMWARE_ESX_DATA_PROMPT_TEXT));
			put("MAX_DPX_MS_DATA",
					new SchemaItemText(Messages.MAX_DPX_MS_DATA_HELP_TEXT, Messages.MAX_DPX_MS_DATA_PROMPT_TEXT));

		}

	};

}
