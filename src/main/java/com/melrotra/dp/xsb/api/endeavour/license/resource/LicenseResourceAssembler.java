/*
 * Assembles the REST view of a license. toResource copies version, product, type, holder and dates
 * from ECXLicenseContent, then builds per-entity feature usage from the caller's usage map. After
 * that it works out the overall and per-feature compliance messages and adds a self link. Every
 * step fills the same LicenseResource, and the entity list must be set before both compliance
 * passes because they read getEntities().
 */
package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.melrotra.dp.xsb.api.endeavour.license.controller.LicenseControllerHelper;
import com.melrotra.dp.xsb.api.endeavour.license.messages.Messages;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.license.CustomerInfo;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseRelatedData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

@Component
public class LicenseResourceAssembler {

	@Autowired
	private Translator translator;
	
	@Autowired
	private LicenseControllerHelper licenseControllerHelper;
	
	@Autowired
	@Qualifier("messageResource")
	private ResourceBundleMessageSource messageSource;
	
	public LicenseResourceAssembler() 
	{

	}
	
	public LicenseResource toResource(ECXLicenseContent ecxLicenseContent, Map<String, Map<String, Integer>> usageInfo, Locale locale) 
	{
		LicenseResource licenseResource = new LicenseResource();
	
		ECXLicenseContent.Extra extra = ecxLicenseContent.getExtra();
		
		licenseResource.setLicenseVersion(extra.getLicenseVersion());
		licenseResource.setProductName(extra.getProductName());
		licenseResource.setLicenseType(extra.getLicenseType().name());
		
		CustomerInfo customerInfo = CustomerInfo.getCustomerInfo(ecxLicenseContent.getHolder());
		licenseResource.setCustomerInfo(CustomerInfoResource.toResource(customerInfo));
		
		Date activeDate = extra.getActiveDate();
		Date expiryDate = ecxLicenseContent.getNotAfter();
		int expireAfterNumberOfDays = extra.getExpireAfterNumberOfDays();
		String licenseType = extra.getLicenseType().name();
		// For a TRIAL license with a positive expireAfterNumberOfDays, the reported expiry is the
		// active date plus that many calendar days; for example, 30 days rolls across the month
		// end as Calendar requires. Otherwise the expiry stays as notAfter, which is also reported
		// on its own.
		if (licenseType.equals("TRIAL") && expireAfterNumberOfDays > 0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(activeDate);
			cal.add(Calendar.DATE, expireAfterNumberOfDays);
			expiryDate = cal.getTime();
		}
		
		licenseResource.setActiveDate(activeDate);
		licenseResource.setExpiryDate(expiryDate);
		licenseResource.setExpireAfterNumberOfDays(expireAfterNumberOfDays);
		licenseResource.setNotBefore(ecxLicenseContent.getNotBefore());
		licenseResource.setNotAfter(ecxLicenseContent.getNotAfter());
		
		// This must run before the two compliance passes below, which loop over the entity list it
		// sets.
		licenseResource.setEntities(setDetailedEntityInfo(ecxLicenseContent, usageInfo));
		
		setGlobalComplianceDetails(licenseResource,locale);
		
		setEntityComplianceMessages(licenseResource,locale);
		
		LicenseResourceLinks links = new LicenseResourceLinks();
		links.buildLinks("ecx");
		licenseResource.setLinks(links);
		
		return licenseResource;
	}

	private void setGlobalComplianceDetails(LicenseResource licenseResource, Locale locale) 
	{
		String messageKey = null;
		// done lets the inner break also end the outer loop once one feature fails. With no
		// entities or no features, the license counts as in compliance.
		boolean done = false, inCompliance = true;
		
		for(LicenseEntityInfo entity: licenseResource.getEntities()) {
			
			for( LicenseFeatureInfo feature : (entity.getUsageInfo().values() )) {
				if(feature.isInCompliance() == false ) {
					inCompliance = false;
					done = true;
					break;
				}
			}
			if(done) {
				break;
			}
		}
		
		if(inCompliance) {
			messageKey = Messages.ENTITIES_IN_COMPLIANCE.name();
		}else {
			messageKey = Messages.ENTITIES_OUT_OF_COMPLIANCE.name();
		}
		
		licenseResource.setInCompliance(inCompliance);
		
		// The overall message is looked up through Translator with the locale's string form, while
		// per-feature messages come from the message source.
		licenseResource.setComplianceMessage(translator.translateByKeyAndLocale(messageKey, locale.toString()));
		
	}

	private void setEntityComplianceMessages(LicenseResource licenseResource, Locale locale) 
	{
		String messageKey = null; 

		for(LicenseEntityInfo entity: licenseResource.getEntities()) {
			for(LicenseFeatureInfo feature : entity.getUsageInfo().values()) {
				
				boolean inCompliance = feature.isInCompliance();
				// In-compliance messages get no arguments. Out-of-compliance messages get used
				// then licensed, so 12 used against 10 licensed passes {12, 10}.
				Object[] params = new Object[]{};
				messageKey = (inCompliance ? Messages.ENTITY_IN_COMPLIANCE.name() : Messages.ENTITY_OUT_OF_COMPLIANCE.name()); 
				
				if ( !inCompliance )
				{
					Integer used = feature.getUsed();
					if(used == null) {
						used = 0;
					}
					Integer licensed = feature.getLicensed();
					if(licensed == null) {
						licensed = 0;
					}

					params = new Object[]{used, licensed};
				}	
				
				String message = messageSource.getMessage(messageKey, params, locale);
				
				feature.setComplianceMessage(message);
			} 
		}
	}

	/**
	 * This method produces the license entity details into a more readable format.  
	 * @param ecxLicenseContent
	 * @param usageInfo
	 * @return a list of object LicenseEntityInfo
	 */
	private List<LicenseEntityInfo> setDetailedEntityInfo(ECXLicenseContent ecxLicenseContent, Map<String, Map<String, Integer>> usageInfo) 
	{
		// Entities are driven by the usage map, so a licensed entity with no usage entry produces
		// no LicenseEntityInfo, and ignored entities are skipped.
		Map<String, Map<String, Integer>> licensedEntityInfo = ecxLicenseContent.getExtra().getLicenseEntities();
		
		List<LicenseEntityInfo> entities = new ArrayList<LicenseEntityInfo>(); 
		
		for(Map.Entry<String, Map<String, Integer>> entry : usageInfo.entrySet()) {
			String entityName = entry.getKey();
			Map<String, Integer> featureCount = entry.getValue();
			
			if( LicenseRelatedData.IGNORE_ENTITY_LIST.contains( entityName ) ) continue;
			
			String label = (String) ((Map) LicenseRelatedData.entityInfo.get(entityName)).get("label");
			String description = (String) ((Map) LicenseRelatedData.entityInfo.get(entityName)).get("description");
			Map<String, LicenseFeatureInfo> featureInfo = new HashMap<String, LicenseFeatureInfo>();
			
			for(Map.Entry<String, Integer> featureEntry: featureCount.entrySet()) {
				String feature = featureEntry.getKey();

				// The basic feature is dropped for vmwarevms and for every entity on the
				// unsupported list, so it neither appears nor affects compliance.
				if( feature.equalsIgnoreCase("com.catalogic.feature.basic") && entityName.equalsIgnoreCase("vmwarevms") ) continue; 

				if( feature.equalsIgnoreCase("com.catalogic.feature.basic") && LicenseRelatedData.BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST.contains( entityName ) ) continue;
				
				Integer used = featureEntry.getValue();
				if(used == null) {
					used = 0;
				}
				
				// A feature missing from the license, or a whole entity missing from it, counts as
				// 0 licensed. Any usage above zero then fails compliance: for example, 3 used
				// against none licensed.
				Integer licensed = null; 
				Map<String, Integer> licensedEntity = licensedEntityInfo.get(entityName);
				if ( licensedEntity != null ) {
					licensed = licensedEntity.get(feature);
				}
				if(licensed == null) {
					licensed = 0; 
				}
				
				featureInfo.put(feature, new LicenseFeatureInfo(feature, licensed, used));
			}
			
			LicenseEntityInfo licenseEntity = new LicenseEntityInfo(entityName, label, description, featureInfo);
			entities.add(licenseEntity);
		}
		return entities;

	}

}
