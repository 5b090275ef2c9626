/*
 * Describes an exclusion calendar on top of DTOBase, routing the calendar id, name and type
 * through the inherited fields and storing the type as an enum constant name. Weekday and
 * day-of-month choices live in two boolean arrays where slot 0 holds the "last" flag, and the
 * per-day accessors each read or write one fixed slot. The date and calendar lists have string
 * accessors that always return an empty XML element and ignore their input.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.List;

public class ExclusionCalendarDTO extends DTOBase {
	
	/**
	 * The constant names are the strings kept in the inherited type field, and setType parses them
	 * back exactly, case included.
	 */
	public enum ExclusionCalendarType {
		UNKNOWN,
		
		GENERIC,
	    
	    DAILY,
	    WEEKLY,
		MONTHLY,
	    PERPETUAL,
	    
	    HOLIDAY,
	    
	    CUSTOM
	    
	}
	
	/**
	 * Each size is one more than the day count because slot 0 is reserved: 7 + 1 = 8 and 31 + 1 =
	 * 32.
	 */
	private static final int DOWLIST_SIZE = 8;
	private static final int DOMLIST_SIZE = 32;
	
	private static final int DOWINDEX_LAST = 0;
	
	/**
	 * Each day index equals its day number, so day 15 is read from domList[15].
	 */
	private static final int DOMINDEX_LAST = 0;
	private static final int DOMINDEX_DAY01 = 1;
	private static final int DOMINDEX_DAY02 = 2;
	private static final int DOMINDEX_DAY03 = 3;
	private static final int DOMINDEX_DAY04 = 4;
	private static final int DOMINDEX_DAY05 = 5;
	private static final int DOMINDEX_DAY06 = 6;
	private static final int DOMINDEX_DAY07 = 7;
	private static final int DOMINDEX_DAY08 = 8;
	private static final int DOMINDEX_DAY09 = 9;
	private static final int DOMINDEX_DAY10 = 10;
	private static final int DOMINDEX_DAY11 = 11;
	private static final int DOMINDEX_DAY12 = 12;
	private static final int DOMINDEX_DAY13 = 13;
	private static final int DOMINDEX_DAY14 = 14;
	private static final int DOMINDEX_DAY15 = 15;
	private static final int DOMINDEX_DAY16 = 16;
	private static final int DOMINDEX_DAY17 = 17;
	private static final int DOMINDEX_DAY18 = 18;
	private static final int DOMINDEX_DAY19 = 19;
	private static final int DOMINDEX_DAY20 = 20;
	private static final int DOMINDEX_DAY21 = 21;
	private static final int DOMINDEX_DAY22 = 22;
	private static final int DOMINDEX_DAY23 = 23;
	private static final int DOMINDEX_DAY24 = 24;
	private static final int DOMINDEX_DAY25 = 25;
	private static final int DOMINDEX_DAY26 = 26;
	private static final int DOMINDEX_DAY27 = 27;
	private static final int DOMINDEX_DAY28 = 28;
	private static final int DOMINDEX_DAY29 = 29;
	private static final int DOMINDEX_DAY30 = 30;
	private static final int DOMINDEX_DAY31 = 31;
	

	/**
	 * Hours default to 0 and the setters check neither range nor null.
	 */
	private Integer hourStart = 0;
	private Integer hourEnd = 0;
	
	// Index 0 is the "last" flag, 1..7 are SUN..SAT
	private boolean[] dowList = new boolean[DOWLIST_SIZE];
	
	// Index 0 is the "last" flag, 1..31 are the days of the month
	private boolean[] domList = new boolean[DOMLIST_SIZE];
	
	/**
	 * Both lists start as null, not empty.
	 */
	private List<Date> dateList;
	private List<Object> xCalList;

	
	public ExclusionCalendarDTO()
	{
		super();
		// Seeds the inherited type field with UNKNOWN's name, so a new calendar already carries a
		// valid constant name.
		this.type = ExclusionCalendarType.UNKNOWN.name();
	}

	/**
	 * Id and name are kept in the base class fields under calendar-specific accessor names.
	 */
	public Long getExclusionCalendarId() {
		return super.getId();
	}

	public void setExclusionCalendarId(Long id) {
		super.setId(id);
	}

	public String getExclusionCalendarName() {
		return super.getName();
	}

	public void setExclusionCalendarName(String name) {
		super.setName(name);
	}
    
	@Override
	public void setType( String type ) {
		// A null type maps to UNKNOWN; any other string must match a constant exactly, or
		// Enum.valueOf throws IllegalArgumentException, so "WEEKLY" is accepted and "weekly" is
		// not.
		if ( type == null ) {
			setExclusionCalendarType( ExclusionCalendarType.UNKNOWN );
		} else {
			ExclusionCalendarType x = ExclusionCalendarType.valueOf( type );
			setExclusionCalendarType( x );	
		}		
	}
    
    public ExclusionCalendarType getExclusionCalendarType() {
    	// Parses the base type string back into the enum; a value that is not a constant name
    	// throws.
    	return ExclusionCalendarType.valueOf( super.getType() );
    }

    public void setExclusionCalendarType(ExclusionCalendarType type) {
        // Stores only the constant's name; passing null throws NullPointerException at name().
        this.type = type.name();
    }
	    
	public Integer getHourStart() {
		return this.hourStart;
	}

	public void setHourStart( Integer hourStart )
	{
		this.hourStart = hourStart;
	}
	
	public Integer getHourEnd() {
		return this.hourEnd;
	}

	public void setHourEnd( Integer hourEnd )
	{
		this.hourEnd = hourEnd;
	}
	
	
    /**
     * Returns the live array, so writing through it changes what the per-day getters report.
     */
    public boolean[] getDowList() {
		return this.dowList;
	}
    
    public void setDowList(boolean[] dowList) {
    	// Replaces the array reference; an array shorter than 8 makes the higher-slot accessors
    	// throw ArrayIndexOutOfBoundsException.
    	this.dowList = dowList;
    }
    
	public Boolean getDowLast() {
		// Autoboxes the primitive slot, so these getters never return null.
		return this.dowList[DOWINDEX_LAST];
	}

	public void setDowLast(Boolean dowLast ) {
		// The Boolean argument is unboxed into the primitive array, so passing null throws
		// NullPointerException; the same holds for every per-day setter.
		dowList[DOWINDEX_LAST] = dowLast;
	}

	public Boolean getDowSUN() {
		// Weekday slots use literal indices, e.g. setDowMON(true) sets dowList[2] and setDowSAT
		// writes dowList[7], the last slot.
		return this.dowList[1];
	}

	public void setDowSUN( Boolean dowSUN ) {
		dowList[1] = dowSUN;
	}
	
	public Boolean getDowMON() {
		return this.dowList[2];
	}

	public void setDowMON( Boolean dowMON ) {
		dowList[2] = dowMON;
	}

	public Boolean getDowTUE() {
		return this.dowList[3];
	}

	public void setDowTUE( Boolean dowTUE ) {
		dowList[3] = dowTUE;
	}

	public Boolean getDowWED() {
		return this.dowList[4];
	}

	public void setDowWED( Boolean dowWED ) {
		dowList[4] = dowWED;
	}

	public Boolean getDowTHU() {
		return this.dowList[5];
	}

	public void setDowTHU( Boolean dowTHU ) {
		dowList[5] = dowTHU;
	}

	public Boolean getDowFRI() {
		return this.dowList[6];
	}

	public void setDowFRI( Boolean dowFRI ) {
		dowList[6] = dowFRI;
	}

	public Boolean getDowSAT() {
		return this.dowList[7];
	}

	public void setDowSAT( Boolean dowSAT ) {
		dowList[7] = dowSAT;
	}


    /**
     * Same live-array behavior as the weekday list, with 32 slots.
     */
    public boolean[] getDomList() {
		return this.domList;
	}
    
    public void setDomList(boolean[] domList) {
    	// An array shorter than 32 breaks the higher day accessors.
    	this.domList = domList;
    }

	public Boolean getDomLast() {
		// Slot 0 is the month's "last" flag and is separate from day 31 in slot 31.
		return this.domList[DOMINDEX_LAST];
	}

	public void setDomLast(Boolean domLast ) {
		domList[DOMINDEX_LAST] = domLast;
	}

	public Boolean getDom1() {
		// Each getDomN/setDomN pair touches only domList[N]; e.g. setDom31(true) sets the final
		// slot, index 31.
		return this.domList[DOMINDEX_DAY01];
	}

	public void setDom1( Boolean dom1 ) {
		domList[DOMINDEX_DAY01] = dom1;
	}
	
	public Boolean getDom2() {
		return this.domList[DOMINDEX_DAY02];
	}
	
	public void setDom2( Boolean dom2 ) {
		domList[DOMINDEX_DAY02] = dom2;
	}
	
	public Boolean getDom3() {
		return this.domList[DOMINDEX_DAY03];
	}
	
	public void setDom3( Boolean dom3 ) {
		domList[DOMINDEX_DAY03] = dom3;
	}
	
	public Boolean getDom4() {
		return this.domList[DOMINDEX_DAY04];
	}
	
	public void setDom4( Boolean dom4 ) {
		domList[DOMINDEX_DAY04] = dom4;
	}
	
	public Boolean getDom5() {
		return this.domList[DOMINDEX_DAY05];
	}
	
	public void setDom5( Boolean dom5 ) {
		domList[DOMINDEX_DAY05] = dom5;
	}
	
	public Boolean getDom6() {
		return this.domList[DOMINDEX_DAY06];
	}
	
	public void setDom6( Boolean dom6 ) {
		domList[DOMINDEX_DAY06] = dom6;
	}
	
	public Boolean getDom7() {
		return this.domList[DOMINDEX_DAY07];
	}
	
	public void setDom7( Boolean dom7 ) {
		domList[DOMINDEX_DAY07] = dom7;
	}
	
	public Boolean getDom8() {
		return this.domList[DOMINDEX_DAY08];
	}
	
	public void setDom8( Boolean dom8 ) {
		domList[DOMINDEX_DAY08] = dom8;
	}
	
	public Boolean getDom9() {
		return this.domList[DOMINDEX_DAY09];
	}
	
	public void setDom9( Boolean dom9 ) {
		domList[DOMINDEX_DAY09] = dom9;
	}
	
	public Boolean getDom10() {
		return this.domList[DOMINDEX_DAY10];
	}
	
	public void setDom10( Boolean dom10 ) {
		domList[DOMINDEX_DAY10] = dom10;
	}
	
	public Boolean getDom11() {
		return this.domList[DOMINDEX_DAY11];
	}
	
	public void setDom11( Boolean dom11 ) {
		domList[DOMINDEX_DAY11] = dom11;
	}
	
	public Boolean getDom12() {
		return this.domList[DOMINDEX_DAY12];
	}
	
	public void setDom12( Boolean dom12 ) {
		domList[DOMINDEX_DAY12] = dom12;
	}
	
	public Boolean getDom13() {
		return this.domList[DOMINDEX_DAY13];
	}
	
	public void setDom13( Boolean dom13 ) {
		domList[DOMINDEX_DAY13] = dom13;
	}
	
	public Boolean getDom14() {
		return this.domList[DOMINDEX_DAY14];
	}
	
	public void setDom14( Boolean dom14 ) {
		domList[DOMINDEX_DAY14] = dom14;
	}
	
	public Boolean getDom15() {
		return this.domList[DOMINDEX_DAY15];
	}
	
	public void setDom15( Boolean dom15 ) {
		domList[DOMINDEX_DAY15] = dom15;
	}
	
	public Boolean getDom16() {
		return this.domList[DOMINDEX_DAY16];
	}
	
	public void setDom16( Boolean dom16 ) {
		domList[DOMINDEX_DAY16] = dom16;
	}
	
	public Boolean getDom17() {
		return this.domList[DOMINDEX_DAY17];
	}
	
	public void setDom17( Boolean dom17 ) {
		domList[DOMINDEX_DAY17] = dom17;
	}
	
	public Boolean getDom18() {
		return this.domList[DOMINDEX_DAY18];
	}
	
	public void setDom18( Boolean dom18 ) {
		domList[DOMINDEX_DAY18] = dom18;
	}
	
	public Boolean getDom19() {
		return this.domList[DOMINDEX_DAY19];
	}
	
	public void setDom19( Boolean dom19 ) {
		domList[DOMINDEX_DAY19] = dom19;
	}
	
	public Boolean getDom20() {
		return this.domList[DOMINDEX_DAY20];
	}
	
	public void setDom20( Boolean dom20 ) {
		domList[DOMINDEX_DAY20] = dom20;
	}
	
	public Boolean getDom21() {
		return this.domList[DOMINDEX_DAY21];
	}
	
	public void setDom21( Boolean dom21 ) {
		domList[DOMINDEX_DAY21] = dom21;
	}
	
	public Boolean getDom22() {
		return this.domList[DOMINDEX_DAY22];
	}
	
	public void setDom22( Boolean dom22 ) {
		domList[DOMINDEX_DAY22] = dom22;
	}
	
	public Boolean getDom23() {
		return this.domList[DOMINDEX_DAY23];
	}
	
	public void setDom23( Boolean dom23 ) {
		domList[DOMINDEX_DAY23] = dom23;
	}

	public Boolean getDom24() {
		return this.domList[DOMINDEX_DAY24];
	}
	
	public void setDom24( Boolean dom24 ) {
		domList[DOMINDEX_DAY24] = dom24;
	}
	
	public Boolean getDom25() {
		return this.domList[DOMINDEX_DAY25];
	}
	
	public void setDom25( Boolean dom25 ) {
		domList[DOMINDEX_DAY25] = dom25;
	}
	
	public Boolean getDom26() {
		return this.domList[DOMINDEX_DAY26];
	}
	
	public void setDom26( Boolean dom26 ) {
		domList[DOMINDEX_DAY26] = dom26;
	}
	
	public Boolean getDom27() {
		return this.domList[DOMINDEX_DAY27];
	}
	
	public void setDom27( Boolean dom27 ) {
		domList[DOMINDEX_DAY27] = dom27;
	}
	
	public Boolean getDom28() {
		return this.domList[DOMINDEX_DAY28];
	}
	
	public void setDom28( Boolean dom28 ) {
		domList[DOMINDEX_DAY28] = dom28;
	}
	
	public Boolean getDom29() {
		return this.domList[DOMINDEX_DAY29];
	}
	
	public void setDom29( Boolean dom29 ) {
		domList[DOMINDEX_DAY29] = dom29;
	}

	public Boolean getDom30() {
		return this.domList[DOMINDEX_DAY30];
	}
	
	public void setDom30( Boolean dom30 ) {
		domList[DOMINDEX_DAY30] = dom30;
	}

	public Boolean getDom31() {
		return this.domList[DOMINDEX_DAY31];
	}
	
	public void setDom31( Boolean dom31 ) {
		domList[DOMINDEX_DAY31] = dom31;
	}

	
	public List<Date> getDateList() {
		// Returned and stored by reference; stays null until set.
		return this.dateList;
	}

	public void setDateList(List<Date> dateList) {
		this.dateList = dateList;
	}
    
	// Always an empty <dateList> element; dateList is not serialized
	public String getDtLst( ) {
		// The text is a constant, so the result is the same on every call, whatever dateList
		// holds.
		StringBuffer sb = new StringBuffer();
		sb.append( "<dateList></dateList>" );
		
		return sb.toString();
	}
    
	// Input is ignored
	public void setDtLst(String xml) {
	}
    
	public List<Object> getxCalList() {
		return this.xCalList;
	}

	/**
	 * Stored by reference with no element type checks beyond Object.
	 */
	public void setxCalList(List<Object> xCalList) {
		this.xCalList = xCalList;
	}

	// Always an empty <xCalList> element; xCalList is not serialized
	public String getXCLst( ) {
		// Produces fixed text unrelated to the xCalList contents.
		StringBuffer sb = new StringBuffer();
		sb.append( "<xCalList></xCalList>" );
		
		return sb.toString();
	}
    
	// Input is ignored
	public void setXCLst(String xml) {
	}
	
}
