/*
 * Holds the static lookup tables for storage license enforcement. These are string keys for each
 * licensable entity, the set of entity keys each license version allows, lists of entities to
 * ignore or to keep out of the basic feature, and label and description maps for entities and
 * features. All tables are filled by static initializers, which run in textual order when the
 * class is first loaded. That order means each set must be declared before any initializer that
 * copies or registers it. Callers resolve a version string through entityLists to a set of keys,
 * then look each key up in entityInfo for its display text. The class holds no instance state, so
 * every table is shared by all callers.
 */
package com.melrotra.dp.xsb.service.license;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constants and static data structures used for supporting storage license type
 * enforcement.
 */
public class LicenseRelatedData {

    /**
     * Entity keys are the lowercase strings stored in the version sets and used as keys of
     * entityInfo. These first four also make up ENTITY_LIST_DPXREPORTS.
     */
    public static final String ENTITY_NETAPP_2XXX = "netapp2xxx";
    public static final String ENTITY_NETAPP_3XXX = "netapp3xxx";
    public static final String ENTITY_NETAPP_6XXX = "netapp6xxx";
    public static final String ENTITY_NETAPP_8XXX = "netapp8xxx";
    public static final String ENTITY_ESX_SOCKETS = "esxsockets";
    public static final String ENTITY_VMWARE_VMS = "vmwarevms";
    /**
     * Unlike the other keys, this one is camel-case. It is listed in IGNORE_ENTITY_LIST and has
     * text in entityInfo, but it is in no version set.
     */
    public static final String ENTITY_MAX_VMWARE_ESX = "maxVmwareESX";
    
    /**
     * These six keys first appear in ENTITY_LIST_2_2, and every one of them is also in
     * BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST.
     */
    public static final String ENTITY_IBMSTORWIZE_V3XXX = "storwizev3xxx"; 
    public static final String ENTITY_IBMSTORWIZE_V5XXX = "storwizev5xxx"; 
    public static final String ENTITY_IBMSTORWIZE_V7XXX = "storwizev7xxx"; 
    public static final String ENTITY_IBM_V9XXX = "ibmv9xxx";
    public static final String ENTITY_IBM_SVC = "ibmsvc";
    public static final String ENTITY_IBM_MISC = "ibmmisc";
    
    /**
     * These eight keys, like the eight of the next family, appear in no version set earlier than
     * ENTITY_LIST_2_5.
     */
    public static final String ENTITY_IBMXIV_A9000R_9835_415 ="ibmxiv9835415";
    public static final String ENTITY_IBMXIV_A9000R_9837_415 ="ibmxiv9837415";
    public static final String ENTITY_IBMXIV_A9000_9836_415  ="ibmxiv9836415";
    public static final String ENTITY_IBMXIV_A9000_9838_415  ="ibmxiv9838415";
    public static final String ENTITY_IBMXIV_MODELGEN3_2810_114  ="ibmxiv2810114";
    public static final String ENTITY_IBMXIV_MODELGEN3_2810_214  ="ibmxiv2810214";
    public static final String ENTITY_IBMXIV_MODELGEN3_2810_999  ="ibmxiv2810999";
    public static final String ENTITY_IBMXIV_MISC  ="ibmxivmisc";
    
    public static final String ENTITY_PURE_FA405 ="purefa405";
    public static final String ENTITY_PURE_FA420 ="purefa420";
    public static final String ENTITY_PURE_FA450 ="purefa450";
    
    
    public static final String ENTITY_PURE_m10="purem10";
    public static final String ENTITY_PURE_m20="purem20";
    public static final String ENTITY_PURE_m50="purem50";
    public static final String ENTITY_PURE_m70="purem70";
    
    public static final String ENTITY_PURE_MISC ="puremisc";
    
    /**
     * LABEL and DESCRIPTION are the only two keys put into each inner map of entityInfo and
     * featureInfo.
     */
    public static final String LABEL="label";
    public static final String DESCRIPTION="description";

	// Entity names that are ignored
	public static final List<String> IGNORE_ENTITY_LIST = 
			Arrays.asList("MAX_NETAPP_NODES", 
							"MAX_VMWARE_ESX",
							"MAX_DPX_MS", 
							ENTITY_MAX_VMWARE_ESX);

	//Entities which are not supported in Basic Feature
    public static final List<String> BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST = Arrays.asList(
    		ENTITY_IBMSTORWIZE_V3XXX,
    		ENTITY_IBMSTORWIZE_V5XXX,
    		ENTITY_IBMSTORWIZE_V7XXX,
    		ENTITY_IBM_V9XXX,
    		ENTITY_IBM_SVC,
    		ENTITY_IBM_MISC, 		
    		ENTITY_IBMXIV_A9000R_9835_415,
    		ENTITY_IBMXIV_A9000R_9837_415,
    		ENTITY_IBMXIV_A9000_9836_415,
    		ENTITY_IBMXIV_A9000_9838_415,
    		ENTITY_IBMXIV_MODELGEN3_2810_114,
    		ENTITY_IBMXIV_MODELGEN3_2810_214,
    		ENTITY_IBMXIV_MODELGEN3_2810_999,
    		ENTITY_IBMXIV_MISC,
    		ENTITY_PURE_FA405,
    		ENTITY_PURE_FA420,
    		ENTITY_PURE_FA450,
    		ENTITY_PURE_m10,
    		ENTITY_PURE_m20,
    		ENTITY_PURE_m50,
    		ENTITY_PURE_m70,
    		ENTITY_PURE_MISC);
	
	//Entity lists per version
	public static final Set<String> ENTITY_LIST_1_1 = 
			new LinkedHashSet<String>(Arrays.asList(ENTITY_NETAPP_2XXX,
			                                        ENTITY_NETAPP_3XXX,
			                                        ENTITY_NETAPP_6XXX
	                                                ));
	
	/**
	 * Each version set is a LinkedHashSet, so iteration follows the listed order. Version 2.0 adds
	 * a fourth key to the three of 1.1.
	 */
	public static final Set<String> ENTITY_LIST_2_0 = 
			new LinkedHashSet<String>(Arrays.asList(ENTITY_NETAPP_2XXX, 
													ENTITY_NETAPP_3XXX,
													ENTITY_NETAPP_6XXX, 
													ENTITY_NETAPP_8XXX ));


	/**
	 * Version 2.1 adds the VM count key, giving five keys.
	 */
	public static final Set<String> ENTITY_LIST_2_1 = 
			new LinkedHashSet<String>(Arrays.asList(ENTITY_NETAPP_2XXX, 
													ENTITY_NETAPP_3XXX,
													ENTITY_NETAPP_6XXX, 
													ENTITY_NETAPP_8XXX,
													ENTITY_VMWARE_VMS 	 ));
	
	
	/**
	 * Version 2.2 adds the six keys of the second family, giving eleven in all.
	 */
	public static final Set<String> ENTITY_LIST_2_2 = 
			new LinkedHashSet<String>(Arrays.asList(
						ENTITY_NETAPP_2XXX, 
						ENTITY_NETAPP_3XXX, 
						ENTITY_NETAPP_6XXX, 
						ENTITY_NETAPP_8XXX, 
						ENTITY_VMWARE_VMS, 
						ENTITY_IBMSTORWIZE_V3XXX, 
						ENTITY_IBMSTORWIZE_V5XXX, 
						ENTITY_IBMSTORWIZE_V7XXX, 
						ENTITY_IBM_V9XXX, 
						ENTITY_IBM_SVC, 
						ENTITY_IBM_MISC 	
						));
	
	
	/**
	 * Holds the same eleven keys, in the same order, as ENTITY_LIST_2_2, but as a separate set
	 * object.
	 */
	public static final Set<String> ENTITY_LIST_2_3 = 
			new LinkedHashSet<String>(Arrays.asList(
					ENTITY_NETAPP_2XXX, 
					ENTITY_NETAPP_3XXX, 
					ENTITY_NETAPP_6XXX, 
					ENTITY_NETAPP_8XXX, 
					ENTITY_VMWARE_VMS, 
					ENTITY_IBMSTORWIZE_V3XXX, 
					ENTITY_IBMSTORWIZE_V5XXX, 
					ENTITY_IBMSTORWIZE_V7XXX, 
					ENTITY_IBM_V9XXX, 
					ENTITY_IBM_SVC, 
					ENTITY_IBM_MISC 	
					));
	
	/**
	 * Also holds those eleven keys, as its own set object, so changing one of these three sets
	 * leaves the other two untouched.
	 */
	public static final Set<String> ENTITY_LIST_2_4 = 
			new LinkedHashSet<String>(Arrays.asList(
					ENTITY_NETAPP_2XXX, 
					ENTITY_NETAPP_3XXX, 
					ENTITY_NETAPP_6XXX, 
					ENTITY_NETAPP_8XXX, 
					ENTITY_VMWARE_VMS, 
					ENTITY_IBMSTORWIZE_V3XXX, 
					ENTITY_IBMSTORWIZE_V5XXX, 
					ENTITY_IBMSTORWIZE_V7XXX, 
					ENTITY_IBM_V9XXX, 
					ENTITY_IBM_SVC,
    		        ENTITY_IBM_MISC
					));
	
	/**
	 * The widest set, with 27 keys: the eleven of 2.2 plus eight keys from each of the next two
	 * families. Its last 22 keys are exactly the entries of
	 * BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST (6 + 8 + 8).
	 */
	public static final Set<String> ENTITY_LIST_2_5 = 
			new LinkedHashSet<String>(Arrays.asList(
						ENTITY_NETAPP_2XXX, 
						ENTITY_NETAPP_3XXX, 
						ENTITY_NETAPP_6XXX, 
						ENTITY_NETAPP_8XXX, 
						ENTITY_VMWARE_VMS, 
						ENTITY_IBMSTORWIZE_V3XXX, 
						ENTITY_IBMSTORWIZE_V5XXX, 
						ENTITY_IBMSTORWIZE_V7XXX, 
						ENTITY_IBM_V9XXX, 
						ENTITY_IBM_SVC, 
						ENTITY_IBM_MISC, 		
						ENTITY_IBMXIV_A9000R_9835_415,
						ENTITY_IBMXIV_A9000R_9837_415,
						ENTITY_IBMXIV_A9000_9836_415,
						ENTITY_IBMXIV_A9000_9838_415,
						ENTITY_IBMXIV_MODELGEN3_2810_114,
						ENTITY_IBMXIV_MODELGEN3_2810_214,
						ENTITY_IBMXIV_MODELGEN3_2810_999,
						ENTITY_IBMXIV_MISC,
						ENTITY_PURE_FA405,
						ENTITY_PURE_FA420,
						ENTITY_PURE_FA450,
						ENTITY_PURE_m10,
						ENTITY_PURE_m20,
						ENTITY_PURE_m50,
						ENTITY_PURE_m70,
						ENTITY_PURE_MISC
			 ));
	
	/**
	 * A copy, not an alias, so a change to ENTITY_LIST_0 leaves ENTITY_LIST_2_5 as it was. This
	 * declaration must stay below ENTITY_LIST_2_5, because Java rejects a simple-name read of a
	 * static field that is declared later.
	 */
	public static final Set<String> ENTITY_LIST_0 = new LinkedHashSet<String>(ENTITY_LIST_2_5);

	//Only NetApp nodes for DPX Reports
	public static final Set<String> ENTITY_LIST_DPXREPORTS =  
			new LinkedHashSet<String>(Arrays.asList(ENTITY_NETAPP_2XXX, 
													ENTITY_NETAPP_3XXX, 
													ENTITY_NETAPP_6XXX, 
													ENTITY_NETAPP_8XXX));
	
	/**
	 * The three MISC keys, one per non-node family. Each is also in ENTITY_LIST_2_5 and in
	 * BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST.
	 */
	public static final Set<String> ENTITY_LIST_LICENSE_CREATE_IGNORE= 
			new LinkedHashSet<String>(Arrays.asList(	 
					ENTITY_IBM_MISC, 		
					ENTITY_IBMXIV_MISC,
					ENTITY_PURE_MISC
			 ));
	
	

	/**
	 * Maps a version string to its allowed entity set. The reference is final but the map is not,
	 * so its contents can still change. It is a plain HashMap, so iterating it does not follow
	 * version order. A lookup for a version not registered below returns null.
	 */
	public static final Map<String, Set<String>> entityLists =      new HashMap<String, Set<String>>();
	/**
	 * Maps upper-case entity type names to entity keys. Only three names are registered, so get()
	 * for any other name returns null.
	 */
	public static Map<String, String>            entityNameMap =    new HashMap<String, String>();

		static {
		// Name matchups from entity type names to entity names.
		entityNameMap.put("NETAPP_2XXX", ENTITY_NETAPP_2XXX);
		entityNameMap.put("NETAPP_3XXX", ENTITY_NETAPP_3XXX);
		entityNameMap.put("NETAPP_6XXX", ENTITY_NETAPP_6XXX);

		
		
		// Version "0" resolves to the copy of the widest set, not to ENTITY_LIST_2_5 itself.
		entityLists.put("0",   ENTITY_LIST_0);
		entityLists.put("1.1", ENTITY_LIST_1_1);
		entityLists.put("2.0", ENTITY_LIST_2_0);
		entityLists.put("2.1", ENTITY_LIST_2_1);
		entityLists.put("2.2", ENTITY_LIST_2_2);
		entityLists.put("2.3", ENTITY_LIST_2_3);
		entityLists.put("2.4", ENTITY_LIST_2_4);
		entityLists.put("2.5", ENTITY_LIST_2_5);
		// Versions 2.5, 2.6 and 2.7 share one set object, so a change made through any of these
		// keys shows under all three. For example, entityLists.get("2.7").size() returns 27, the
		// same as for "2.5".
		entityLists.put("2.6", ENTITY_LIST_2_5);
		entityLists.put("2.7", ENTITY_LIST_2_5);
	}
		
	/**
	 * Keyed by entity key, each value is an inner map holding LABEL and DESCRIPTION text. As a
	 * LinkedHashMap, it yields its 28 entries in the order they are put below: 4 + 2 + 6 + 8 + 8.
	 */
	public static Map<String, Map<String, String>> entityInfo = new LinkedHashMap<String, Map<String, String>>();
	
	static {
		//NetApp
		Map<String, String> info = new HashMap<String, String>();
		info.put(LABEL, "NetApp ONTAP FAS 2XXX");
		info.put(DESCRIPTION, "NetApp ONTAP FAS 2XXX");
		entityInfo.put(ENTITY_NETAPP_2XXX, info);
		
		// A fresh map is created before each entry. If the previous map were reused, every entity
		// would point at the same inner map and show the last text written.
		info = new HashMap<String, String>();
		info.put(LABEL, "NetApp ONTAP FAS 3XXX/8020/8040");
		info.put(DESCRIPTION, "NetApp ONTAP FAS 3XXX/8020/8040");
		entityInfo.put(ENTITY_NETAPP_3XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "NetApp ONTAP FAS 6XXX/8060");
		info.put(DESCRIPTION, "NetApp ONTAP FAS 6XXX/8060");
		entityInfo.put(ENTITY_NETAPP_6XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "NetApp ONTAP FAS 8080");
		info.put(DESCRIPTION, "NetApp ONTAP FAS 8080");
		entityInfo.put(ENTITY_NETAPP_8XXX, info);
		
		// VMWARE
		info = new HashMap<String, String>();
		info.put(LABEL, "VMware ESX");
		info.put(DESCRIPTION, "VMware ESX");
		// This key is in IGNORE_ENTITY_LIST yet still gets display text here, so label lookups for
		// it return a value.
		entityInfo.put(ENTITY_MAX_VMWARE_ESX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "VMware VMs");
		info.put(DESCRIPTION, "VMware VMs");
		entityInfo.put(ENTITY_VMWARE_VMS, info);
		
		//IBM Storwize
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Virtualize V3xxx");
		// Strings are stored exactly as written, including any leading or trailing spaces, and
		// nothing in this class trims them. Label and description for the same entity therefore
		// need not be equal strings.
		info.put(DESCRIPTION, " IBM Spectrum Virtualize V3xxx");
		entityInfo.put(ENTITY_IBMSTORWIZE_V3XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " IBM Spectrum Virtualize V5000");
		info.put(DESCRIPTION, " IBM Spectrum Virtualize V5000");
		entityInfo.put(ENTITY_IBMSTORWIZE_V5XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " IBM Spectrum Virtualize V7000");
		info.put(DESCRIPTION, " IBM Spectrum Virtualize V7000");
		entityInfo.put(ENTITY_IBMSTORWIZE_V7XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " IBM Spectrum Virtualize V9000");
		info.put(DESCRIPTION, " IBM Spectrum Virtualize V9000");
		entityInfo.put(ENTITY_IBM_V9XXX, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " IBM Spectrum Virtualize");
		info.put(DESCRIPTION, " IBM Spectrum Virtualize");
		entityInfo.put(ENTITY_IBM_SVC, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Miscellaneous");
		info.put(DESCRIPTION,"IBM Miscellaneous");
		entityInfo.put(ENTITY_IBM_MISC, info);
		
		//IBM XIV
		info = new HashMap<String, String>();
		// Each of the eight entries in this group repeats the same text for label and description.
		info.put(LABEL, "IBM Spectrum Accelerate A9000R 9835-415");
		info.put(DESCRIPTION,"IBM Spectrum Accelerate A9000R 9835-415");
		entityInfo.put(ENTITY_IBMXIV_A9000R_9835_415, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate A9000R 9837-415");
		info.put(DESCRIPTION,"IBM Spectrum Accelerate A9000R 9837-415");
		entityInfo.put(ENTITY_IBMXIV_A9000R_9837_415, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate A9000 9836-415");
		info.put(DESCRIPTION,"IBM Spectrum Accelerate A9000 9836-415");
		entityInfo.put(ENTITY_IBMXIV_A9000_9836_415, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate A9000 9838-415");
		info.put(DESCRIPTION,"IBM Spectrum Accelerate A9000 9838-415");
		entityInfo.put(ENTITY_IBMXIV_A9000_9838_415, info);

		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate Model Gen3 114");
		info.put(DESCRIPTION, "IBM Spectrum Accelerate Model Gen3 114");
		entityInfo.put(ENTITY_IBMXIV_MODELGEN3_2810_114, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate Model Gen3 214");
		info.put(DESCRIPTION, "IBM Spectrum Accelerate Model Gen3 214");
		entityInfo.put(ENTITY_IBMXIV_MODELGEN3_2810_214, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate Model Gen3 999");
		info.put(DESCRIPTION, "IBM Spectrum Accelerate Model Gen3 999");
		entityInfo.put(ENTITY_IBMXIV_MODELGEN3_2810_999, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "IBM Spectrum Accelerate Miscellaneous");
		info.put(DESCRIPTION,"IBM Spectrum Accelerate Miscellaneous");
		entityInfo.put(ENTITY_IBMXIV_MISC, info);
		
		//Pure Storage
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray FA-405 ");
		info.put(DESCRIPTION, " Pure Storage FlashArray FA-405");
		entityInfo.put(ENTITY_PURE_FA405, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray FA-420 ");
		info.put(DESCRIPTION, " Pure Storage FlashArray FA-420");
		entityInfo.put(ENTITY_PURE_FA420, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray FA-450 ");
		info.put(DESCRIPTION, " Pure Storage FlashArray FA-450");
		entityInfo.put(ENTITY_PURE_FA450, info);
		
		
		info = new HashMap<String, String>();
		// The "//" here is part of the string literal, not a Java comment, because it sits inside
		// quotes.
		info.put(LABEL, " Pure Storage FlashArray //m10");
		info.put(DESCRIPTION, " Pure Storage FlashArray //m10");
		entityInfo.put(ENTITY_PURE_m10, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray //m20");
		info.put(DESCRIPTION, " Pure Storage FlashArray //m20");
		entityInfo.put(ENTITY_PURE_m20, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray //m50");
		info.put(DESCRIPTION, " Pure Storage FlashArray //m50");
		entityInfo.put(ENTITY_PURE_m50, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, " Pure Storage FlashArray //m70");
		info.put(DESCRIPTION, " Pure Storage FlashArray //m70");
		entityInfo.put(ENTITY_PURE_m70, info);
		
		
		info = new HashMap<String, String>();
		// Last put into entityInfo, so it is the last entry seen when the map is iterated.
		info.put(LABEL, " Pure Storage FlashArray Miscellaneous");
		info.put(DESCRIPTION, " Pure Storage FlashArray Miscellaneous");
		entityInfo.put(ENTITY_PURE_MISC, info);

	}
	
	//Supported features
	public static final String FEATURE_CLAW = "com.catalogic.feature.claw";
	/**
	 * Feature identifiers, used as keys of featureInfo.
	 */
	public static final String FEATURE_BASIC = "com.catalogic.feature.basic";
	
	/**
	 * A LinkedHashMap, so iteration yields the basic feature first and the other feature second,
	 * in put order.
	 */
	public static Map<String, Map<String, String>> featureInfo = new LinkedHashMap<String, Map<String, String>>();
	static {
		
		// The local name info is declared again here because this static block has its own scope,
		// separate from the entity block above.
		Map<String, String> info = new HashMap<String, String>();
		info.put(LABEL, "File Analytics");
		// For this feature, the label and the description are different strings.
		info.put(DESCRIPTION, "Catalog and Search");
		featureInfo.put(FEATURE_BASIC, info);
		
		info = new HashMap<String, String>();
		info.put(LABEL, "Copy Data Management");
		info.put(DESCRIPTION, "Copy Data Management");
		featureInfo.put(FEATURE_CLAW, info);
	}
	
	/**
	 * Product names; PRODUCT_NAMES lists these two in this order.
	 */
	public static final String PRODUCT_ECX = "ECX";
	public static final String PRODUCT_DPX_REPORTS = "DPX Reports";
		
	/**
	 * A fixed-size list from Arrays.asList: set() works, but add() or remove() throws
	 * UnsupportedOperationException. The same holds for IGNORE_ENTITY_LIST and
	 * BASIC_FEATURE_NOT_SUPPORTED_ENTITY_LIST.
	 */
	public static final List<String> PRODUCT_NAMES = Arrays.asList(PRODUCT_ECX,PRODUCT_DPX_REPORTS);
	
}
