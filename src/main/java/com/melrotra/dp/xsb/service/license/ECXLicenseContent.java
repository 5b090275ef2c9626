/*
 * Holds the contents of a signed license as a serializable bean, copying the standard fields of a
 * LicenseContent and turning its extra payload, a JSON string, into the nested Extra object.
 * getInstance is the entry point: it copies each field and hands the JSON to convertJSONToExtra.
 * That conversion first checks the licenseVersion value and then builds an Extra from selected
 * keys. Base-version payloads carry a flat entity map that is rebuilt into the per-feature nested
 * form used by later versions. Extra can also write itself back to JSON through Jackson's
 * getter-based mapping.
 */
package com.melrotra.dp.xsb.service.license;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.license.LICENSE_FEATURES;
import com.melrotra.dp.xsb.service.license.LicenseClient.LICENSE_TYPE;

import de.schlichtherle.license.LicenseContent;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public final class ECXLicenseContent implements Serializable{
	/**
	 * The base version string is compared exactly; any other version must parse as an integer not
	 * above MAX_LICENSE_VERSION, so "2" is accepted and "3" rejected.
	 */
	private static final String BASE_LICENSE_VERSION = "1.1" ;
	private static final int MAX_LICENSE_VERSION = 2 ;
	
	private static final long serialVersionUID = 1L;
	
	private Date issuedDate;
	private X500Principal issuer;
	private X500Principal holder;
	private String info;	
	private String subject;
	private String consumerType;
	private int consumerAmount;
	
	private Date notAfter;
	private Date notBefore;
	
	public static final class Extra implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int expireAfterNumberOfDays;
		/**
		 * Default trial length; the JSON parser never sets it, so a parsed Extra keeps 120 unless
		 * setNumOfTrialDay is called.
		 */
		private int numOfTrialDay = 120;
		private LICENSE_TYPE type;
		private String licenseVersion;
		private Date activeDate;
		
		private String productName = "ECX" ;
		
		/**
		 * Maps an entity name to a map of feature key to count; base-version payloads get it from
		 * convertEntitiesFromOldFormat, later versions take it from the JSON as parsed.
		 */
		private Map<String,Map<String,Integer>> licenseEntities ;
		/**
		 * Not restored by _convertJSONToExtra, so a parsed Extra leaves it null.
		 */
		private Map<LICENSE_FEATURES, Boolean> licenseFeatures;
		
		public Map<String, Map<String, Integer>> getLicenseEntities() {
			return licenseEntities;
		}
		public void setLicenseEntities(Map<String, Map<String, Integer>> licenseEntities) {
			this.licenseEntities = licenseEntities;
		}
		public Map<LICENSE_FEATURES, Boolean> getLicenseFeatures() {
			return licenseFeatures;
		}
		public void setLicenseFeatures(Map<LICENSE_FEATURES, Boolean> licenseFeatures) {
			this.licenseFeatures = licenseFeatures;
		}
		public String getLicenseVersion() {
			return licenseVersion;
		}
		public void setLicenseVersion(String licenseVersion) {
			this.licenseVersion = licenseVersion;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		
		public void setNumOfTrialDay(int day){
			numOfTrialDay = day;
		}
		public int getNumOfTrialDay(){
			return numOfTrialDay;
		}
		public void setExpireAfterNumberOfDays(int expireAfterNumberOfDays) {
			this.expireAfterNumberOfDays = expireAfterNumberOfDays;
		}
		public int getExpireAfterNumberOfDays() {
			return expireAfterNumberOfDays;
		}
		/**
		 * Rewrites a stored PRODUCT to PERPETUAL when read, so the field itself changes and later
		 * reads, including the outer getLicenseType, see PERPETUAL.
		 */
		public LICENSE_TYPE getLicenseType() {
			// a PRODUCT type is treated internally as PERPETUAL
			if ( type == LICENSE_TYPE.PRODUCT ) {
				type = LICENSE_TYPE.PERPETUAL;
			}
			
			return type;	
		}
		public void setLicenseType(LICENSE_TYPE type ) {
			this.type = type;
		}
		
		private static ObjectMapper objectMapper = new ObjectMapper();
		
		/**
		 * Jackson serializes through the public getters, so the licenseType property goes through
		 * getLicenseType and emits PERPETUAL for PRODUCT; any failure becomes an
		 * XSBLicenseContentException.
		 */
		public String convertExtraToJSON() {
			try {
				return objectMapper.writeValueAsString(this);
			}
			catch(Exception e ) {
				throw new XSBLicenseContentException("Convert From License Extra Content", e);
			}
		}
		public Date getActiveDate() {
			return activeDate;
		}
		public void setActiveDate(Date activeDate) {
			this.activeDate = activeDate;
		}
	}
	
	private Extra extra;
	
	/**
	 * Starts with a default Extra so getExtra and getLicenseType have an object before getInstance
	 * or setExtra replaces it.
	 */
	public ECXLicenseContent() {
		extra = new Extra();
	}
	public void setIssuedDate(Date date) {
		this.issuedDate = date;
	}
	
	public Date getIssuedDate() {
		return issuedDate;
	}
	public X500Principal getIssuer() {
		return issuer;
	}
	public void setIssuer(X500Principal issuer) {
		this.issuer = issuer;
	}

	public X500Principal getHolder() {
		return holder;
	}
	public void setHolder(X500Principal holder) {
		this.holder = holder;
	}

	public int getConsumerAmount() {
		return consumerAmount;
	}
	
	public void setConsumerAmount(int consumerAmount) {
		this.consumerAmount = consumerAmount;
	}
	
	public String getConsumerType() {
		return consumerType;
	}
	
	public void setConsumerType(String consumerType) {
		this.consumerType = consumerType;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * Reads the field directly rather than through Extra.getLicenseType, so PRODUCT is returned
	 * unchanged unless that getter has already run on this Extra.
	 */
	public LICENSE_TYPE getLicenseType() {
		return extra.type;
	}
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Parses the whole payload only to read licenseVersion; a missing or null value raises
	 * XSBLicenseVersionNotFoundException.
	 */
	@SuppressWarnings("unchecked")
	private static String getLicenseVersionFromJson(String jsonStr ) {
		Map<String,Object>  jsonData = null;
		try {
			jsonData = mapper.readValue(jsonStr, Map.class);
		} catch (IOException e) {
			throw new XSBException("Problem in parsing license JSON data",e);
		}
		
		String licenseVersion = (String) jsonData.get("licenseVersion") ;
		if ( licenseVersion == null ) {
			throw new XSBLicenseVersionNotFoundException();
		}		
		return licenseVersion ;
	}
	
	private static void verifyThatLicenseVersionIsCompatible(String licenseExtraJson) {
		String licenseVersion = getLicenseVersionFromJson( licenseExtraJson ) ;
		
		if ( licenseVersion.equals(BASE_LICENSE_VERSION)) {
			return ;
		}
		// A version that is neither the base string nor an integer string, such as "1.5", makes
		// Integer.valueOf throw NumberFormatException.
		int licenseVersionVal = Integer.valueOf(licenseVersion) ;
		
		if ( licenseVersionVal > MAX_LICENSE_VERSION ) {
			XSBIncompatibleLicenseException exc = new XSBIncompatibleLicenseException() ;
			exc.setParams( new String [] {licenseVersion}) ;
			throw exc ;
		}
	}
	
	/**
	 * Wraps only IOException into XSBException; runtime failures from the version check or the
	 * field casts pass through unchanged.
	 */
	public static Extra convertJSONToExtra(String jsonStr) {
		
		try {
			return _convertJSONToExtra ( jsonStr) ;
		}
		catch(IOException e) {
			throw new XSBException("Problem in parsing license JSON data",e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Extra _convertJSONToExtra(String jsonStr) throws IOException {
		
		// Runs before the main parse, so the payload is read twice and an incompatible version
		// stops conversion before any field is read.
		verifyThatLicenseVersionIsCompatible ( jsonStr ) ;
		
		Map<String,Object>  jsonData = mapper.readValue(jsonStr, Map.class);
		
		String licenseVersion = (String) jsonData.get("licenseVersion") ;
		
		int expireAfterNumberOfDays = 0 ;
		if ( jsonData.containsKey("expireAfterNumberOfDays")) { // might be "not" available
			expireAfterNumberOfDays = (Integer) jsonData.get("expireAfterNumberOfDays") ;
		}
		
		String licenseTypeStr = (String) jsonData.get("licenseType");
		// The type is required: Enum.valueOf throws NullPointerException when licenseType is
		// absent and IllegalArgumentException for an unknown name.
		LICENSE_TYPE licenseType = LICENSE_TYPE.valueOf( licenseTypeStr );		
		
		Date activeDate = null ;
		// The active date is expected as a string of epoch milliseconds, e.g. "0" gives the epoch
		// start; null or empty leaves it null.
		String activeDateStr = (String) jsonData.get("activeDate");
		if(activeDateStr != null && activeDateStr.length() != 0)
			activeDate = new Date(Long.valueOf(activeDateStr));
		
		Map<String,Map<String,Integer>> entities = null;
		
		if ( licenseVersion.equals ( BASE_LICENSE_VERSION )) {
			 entities = convertEntitiesFromOldFormat ( jsonData ) ;
		}
		else {
			entities = (Map<String, Map<String, Integer>>) jsonData.get("licenseEntities");
		}
		
		Extra extraInfo = new Extra();
		extraInfo.setLicenseVersion(licenseVersion);
		extraInfo.setExpireAfterNumberOfDays(expireAfterNumberOfDays);
		extraInfo.setLicenseType(licenseType);
		extraInfo.setActiveDate(activeDate);
		extraInfo.setLicenseEntities(entities);
		
		// An absent or empty product name keeps the default set in Extra.
		String productName = (String) jsonData.get("productName");
		if(productName != null && productName.length() != 0)
			extraInfo.setProductName(productName);
		
		return extraInfo;
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String,Map<String,Integer>> convertEntitiesFromOldFormat ( 
			Map<String,Object>  jsonData ) {
		
		// Rebuilds a flat entity-to-count map into the nested form: an old entry with count 5
		// becomes its mapped name pointing to the first feature key at 5 and the second at 0.
		Map<String,Map<String,Integer>> entities = new HashMap<String,Map<String,Integer>>() ;
		
		Map<String, Integer> oldEntities = (Map<String, Integer>) jsonData.get("licenseEntities");
		
		for(Map.Entry<String, Integer> entry: oldEntities.entrySet()) {
			String entityName = entry.getKey() ;
			
			// entities in this list are skipped
			if ( LicenseRelatedData.IGNORE_ENTITY_LIST.contains(entityName)) {
				continue ;
			}
			
			// replace the old entity name with the corresponding new one
			entityName = LicenseRelatedData.entityNameMap.get(entityName);
			
			Integer count = entry.getValue();
			Map<String,Integer> entityCountMap = new HashMap<String,Integer>() ;
			entityCountMap.put( "com.catalogic.feature.basic" , count);
			entityCountMap.put( "com.catalogic.feature.claw" , 0);
			entities.put(entityName, entityCountMap) ;			
		}
		
		// Need to add one more NetApp entity which was not considered in the prev version..
		Map<String,Integer> entityCountMap = new HashMap<String,Integer>() ;
		entityCountMap.put( "com.catalogic.feature.basic" , 0);
		entityCountMap.put( "com.catalogic.feature.claw" , 0);
		// Added after the loop, so this fixed entry with zero counts replaces any entry of the
		// same name produced above.
		entities.put( "netapp8xxx" , entityCountMap);
		
		return entities ;
	}
	
	public Date getNotBefore() {
		return notBefore;
	}
	
	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}
	
	public Date getNotAfter() {
		return notAfter;
	}
	
	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}
	
	public void setExtra(Extra extra) {
		this.extra = extra;
	}
	
	public Extra getExtra() {
		return extra;
	}
	
	/**
	 * Its extra object must be the JSON string, since it is cast to String before conversion.
	 */
	public static ECXLicenseContent getInstance(LicenseContent licenseContent) {
		ECXLicenseContent ecxLicenseContent = new ECXLicenseContent();
		ecxLicenseContent.setConsumerAmount( licenseContent.getConsumerAmount() );
		ecxLicenseContent.setConsumerType( licenseContent.getConsumerType() );
		ecxLicenseContent.setHolder( licenseContent.getHolder() );
		ecxLicenseContent.setInfo( licenseContent.getInfo() );
		ecxLicenseContent.setIssuedDate( licenseContent.getIssued() );
		ecxLicenseContent.setIssuer( licenseContent.getIssuer() );
		ecxLicenseContent.setSubject( licenseContent.getSubject() );
		ecxLicenseContent.setNotAfter( licenseContent.getNotAfter() );
		ecxLicenseContent.setNotBefore( licenseContent.getNotBefore() );
		Extra localExtra = convertJSONToExtra((String) licenseContent.getExtra());
		ecxLicenseContent.setExtra( localExtra);
		return ecxLicenseContent;
	}
}
