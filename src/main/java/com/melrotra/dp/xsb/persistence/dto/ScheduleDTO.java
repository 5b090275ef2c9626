package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrotra.dp.xsb.commons.XSBCategory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Schedule data transfer object 
 *
 */
public class ScheduleDTO extends DTOBase {
	/**
	 * Slot 0 holds the "last day of week" flag, and slots 1..7 hold SUN..SAT.
	 */
	private static final int DOWLIST_SIZE = 8;
	/**
	 * Slot 0 holds the "last day of month" flag, so day n is at index n with no offset.
	 */
	private static final int DOMLIST_SIZE = 32;
	/**
	 * Unlike the two lists above, this one has no "last" slot and is 0-based: JAN is at 0.
	 */
	private static final int MOYLIST_SIZE = 12;
	private static final int DOWINDEX_LAST = 0;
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
	
	
	public enum ScheduleType {UNKNOWN, GENERIC, CRON, ONCE, SUBHOURLY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY};
	/**
	 * The ordinal is one less than the dowList index and the translateWeekday number (SUN is
	 * ordinal 0 but index 1). Use translateWeekday for conversion, not ordinal().
	 */
	public enum Weekday {SUN, MON, TUE, WED, THU, FRI, SAT};
	/**
	 * The ordinal equals the moyList index and the translateMonth number.
	 */
	public enum Month {JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC};
	
	public static final String SCHEDULE_MAINTENANCE = "MAINTENANCE_SCHEDULE";
	
	/**
	 * Keys of the updates map. Each fieldName is the property name the recorded value belongs to.
	 */
	public enum ScheduleUpdatableField {
		CATEGORY("category"),
		;
		
		private String fieldName;
		
		private ScheduleUpdatableField(String value) {
			this.fieldName = value;
		}
		
		public String getFieldName() {
			return fieldName;
		}
	}
	
	/**
	 * Name of the associated subpolicy.
	 */
	private String subpolicyName;
	
	/**
	 * Optional calendar used for exclusion.
	 */
	private Long exclusionCalendarId;
	/**
	 * The hour in 24-hour format.
	 */
	private Integer todHour;
	/**
	 * Minute.
	 */
	private Integer todMinute;
	/**
	 * Second.
	 */
	private Integer todSecond;
	/**
	 * The day when the policy is to run.
	 */
	private Integer day;
	/**
	 * The month when the policy is to run.
	 */
	private Integer month;
	/**
	 * The year when the policy is to run.
	 */
	private Integer year;
	/**
	 * Days of week: an array of 8 flags with first as the "Last Day of Week" indicator;
	 * the rest corresponds to Sunday ... to Saturday.
	 */
	private boolean[] dowList = new boolean[DOWLIST_SIZE];
	/**
	 * Days of month: an array of 32 flags with first as the "Last Day of Month" indicator;
	 * the rest corresponds to the 31 possible days.
	 */
	private boolean[] domList = new boolean[DOMLIST_SIZE];
	/**
	 * Months of year: an array of 12 flags, January through December respectively.
	 */
	private boolean[] moyList = new boolean[MOYLIST_SIZE];
	/**
	 * Repeat frequency.
	 */
	private Integer frequency;
	/**
	 * Second interval flag.
	 */
	private Boolean secIntvl;
	/**
	 * Stores the cron string.
	 */
	private String cronSpec;
	/**
	 * Priority of performing this policy. Optional.
	 */
	private Integer priority;
	/**
	 * Activate date. Optional.
	 */
	private Date activateDate;
	/**
	 * Deactivate date. Optional.
	 */
	private Date deactivateDate;
	/**
	 * Timezone for the schedule.
	 */
	private TimeZone timezone;
	/**
	 * Start of the operation window.
	 */
	private Date windowStart;
	/**
	 * End of the operation window.
	 */
	private Date windowEnd;
	/**
	 * Schedule properties.
	 */
	private String properties;
	/**
	 * schedule category
	 */
	private String category;
	/**
	 * System object type
	 */
	private String sysObj;
	/**
	 * The transient modifier only affects Java serialization. The defaults make a new object
	 * report page 1 with total 0.
	 */
	private transient Integer total = 0;
	private transient Integer page = 1;
	/**
	 * The attributes that will be updated
	 */
	private transient Map<ScheduleUpdatableField, Object> updates;
	/**
	 * Defaults to false, so a new schedule is not on hold unless a caller sets it.
	 */
	private Boolean onHold = false;
	
	/**
	 * Default constructor.
	 */
	public ScheduleDTO() {
		super();
		// These defaults give type and category valid values before any setter runs.
		// getScheduleType relies on type being a ScheduleType name.
		type = ScheduleType.UNKNOWN.name();
		category = XSBCategory.SCHEDULE.name();
	}
	/**
	 * @return the timezone
	 */
	public TimeZone getTimeZone() {
		return timezone;
	}
	/**
	 * @param timezone the timezone to set
	 */
	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}
	/**
	 * @return the scheduleId
	 */
	public Long getScheduleId() {
		return super.getId();
	}
	/**
	 * @param id the scheduleId to set
	 */
	public void setScheduleId(Long id) {
		super.setId(id);
	}
	public String getScheduleName() {
		return super.getName();
	}
	
	/**
	 * @param name the scheduleName to set
	 */
	public void setScheduleName(String name) {
		super.setName(name);
	}
	/**
	 * @return the subpolicyName
	 */
	public String getSubpolicyName() {
		return subpolicyName;
	}
	/**
	 * @param subpolicyName the subpolicyName to set
	 */
	public void setSubpolicyName(String subpolicyName) {
		this.subpolicyName = subpolicyName;
	}
	
	@Override
	public void setType(String type) {
		// A null type resets the schedule to UNKNOWN. Any other string must exactly match a
		// ScheduleType name, or valueOf throws IllegalArgumentException.
		if( type == null ) {
			setScheduleType(ScheduleType.UNKNOWN);
		} else {
			ScheduleType x = ScheduleType.valueOf(type);
			setScheduleType(x);
		}
	}
	
	public ScheduleType getScheduleType() {
		// The stored type must be a ScheduleType name. The constructor sets it to UNKNOWN so that
		// this call does not fail on a new object.
		return ScheduleType.valueOf(super.getType());
	}
	/**
	 * @param type the scheduleType to set
	 */
	public void setScheduleType(ScheduleType type) {
		this.type = type.name();
	}
	/**
	 * @return the exclusionCalendarId
	 */
	public Long getExclusionCalendarId() {
		return exclusionCalendarId;
	}
	/**
	 * @param exclusionCalendarId the exclusionCalendarId to set
	 */
	public void setExclusionCalendarId(Long exclusionCalendarId) {
		this.exclusionCalendarId = exclusionCalendarId;
	}
	/**
	 * @return the todHour
	 */
	public Integer getTodHour() {
		return todHour;
	}
	/**
	 * @param todHour the todHour to set
	 */
	public void setTodHour(Integer todHour) {
		this.todHour = todHour;
	}
	/**
	 * @return the todMinute
	 */
	public Integer getTodMinute() {
		return todMinute;
	}
	/**
	 * @param todMinute the todMinute to set
	 */
	public void setTodMinute(Integer todMinute) {
		this.todMinute = todMinute;
	}
	/**
	 * @return the todSecond
	 */
	public Integer getTodSecond() {
		return todSecond;
	}
	/**
	 * @param todSecond the todSecond to set
	 */
	public void setTodSecond(Integer todSecond) {
		this.todSecond = todSecond;
	}
	/**
	 * @return the day
	 */
	public Integer getDay() {
		return day;
	}
	/**
	 * @param day the day to set
	 */
	public void setDay(Integer day) {
		this.day = day;
	}
	/**
	 * @return the month
	 */
	public Integer getMonth() {
		return month;
	}
	/**
	 * @param month the month to set
	 */
	public void setMonth(Integer month) {
		this.month = month;
	}
	/**
	 * @return the year
	 */
	public Integer getYear() {
		return year;
	}
	/**
	 * @param year the year to set
	 */
	public void setYear(Integer year) {
		this.year = year;
	}
	/**
	 * @return the dowList
	 */
	public boolean[] getDowList() {
		// This returns the live array, so changes the caller makes show up in this object.
		return dowList;
	}
	/**
	 * @param dowList the dowList to set
	 */
	public void setDowList(boolean[] dowList) {
		// This keeps the caller's array, not a copy. Its length is not checked: a shorter array
		// makes the indexed accessors below throw ArrayIndexOutOfBoundsException.
		this.dowList = dowList;
	}
	/**
	 * @return the dowLast
	 */
	public Boolean getDowLast() {
		return dowList[DOWINDEX_LAST];
	}
	/**
	 * @param dowLast the dowLast to set
	 */
	public void setDowLast(Boolean dowLast) {
		// A null Boolean throws when it is unboxed into the primitive array. The same holds for
		// every per-day and per-month setter.
		this.dowList[DOWINDEX_LAST] = dowLast;
	}
	/**
	 * @return the dowSUN
	 */
	public Boolean getDowSUN() {
		// Index 1 is Sunday, because index 0 holds the "last" flag.
		return dowList[1];
	}
	/**
	 * @param dowSUN the dowSUN to set
	 */
	public void setDowSUN(Boolean dowSUN) {
		this.dowList[1] = dowSUN;
	}
	/**
	 * @return the dowMON
	 */
	public Boolean getDowMON() {
		return dowList[2];
	}
	/**
	 * @param dowMON the dowMON to set
	 */
	public void setDowMON(Boolean dowMON) {
		this.dowList[2] = dowMON;
	}
	/**
	 * @return the dowTUE
	 */
	public Boolean getDowTUE() {
		return dowList[3];
	}
	/**
	 * @param dowTUE the dowTUE to set
	 */
	public void setDowTUE(Boolean dowTUE) {
		this.dowList[3] = dowTUE;
	}
	/**
	 * @return the dowWED
	 */
	public Boolean getDowWED() {
		return dowList[4];
	}
	/**
	 * @param dowWED the dowWED to set
	 */
	public void setDowWED(Boolean dowWED) {
		this.dowList[4] = dowWED;
	}
	/**
	 * @return the dowTHU
	 */
	public Boolean getDowTHU() {
		return dowList[5];
	}
	/**
	 * @param dowTHU the dowTHU to set
	 */
	public void setDowTHU(Boolean dowTHU) {
		this.dowList[5] = dowTHU;
	}
	/**
	 * @return the dowFRI
	 */
	public Boolean getDowFRI() {
		return dowList[6];
	}
	/**
	 * @param dowFRI the dowFRI to set
	 */
	public void setDowFRI(Boolean dowFRI) {
		this.dowList[6] = dowFRI;
	}
	/**
	 * @return the dowSAT
	 */
	public Boolean getDowSAT() {
		return dowList[7];
	}
	/**
	 * @param dowSAT the dowSAT to set
	 */
	public void setDowSAT(Boolean dowSAT) {
		this.dowList[7] = dowSAT;
	}
	/**
	 * @return the domList
	 */
	public boolean[] getDomList() {
		return domList;
	}
	/**
	 * @param domList the domList to set
	 */
	public void setDomList(boolean[] domList) {
		// As with setDowList, the array is stored as given. It needs 32 slots for getDom31 and
		// setDom31 to work.
		this.domList = domList;
	}
	/**
	 * @return the domLast
	 */
	public Boolean getDomLast() {
		return domList[DOMINDEX_LAST];
	}
	/**
	 * @param domLast the domLast to set
	 */
	public void setDomLast(Boolean domLast) {
		this.domList[DOMINDEX_LAST] = domLast;
	}
	/**
	 * @return the dom1
	 */
	public Boolean getDom1() {
		return domList[DOMINDEX_DAY01];
	}
	/**
	 * @param dom1 the dom1 to set
	 */
	public void setDom1(Boolean dom1) {
		this.domList[DOMINDEX_DAY01] = dom1;
	}
	/**
	 * @return the dom2
	 */
	public Boolean getDom2() {
		return domList[DOMINDEX_DAY02];
	}
	/**
	 * @param dom2 the dom2 to set
	 */
	public void setDom2(Boolean dom2) {
		this.domList[DOMINDEX_DAY02] = dom2;
	}
	/**
	 * @return the dom3
	 */
	public Boolean getDom3() {
		return domList[DOMINDEX_DAY03];
	}
	/**
	 * @param dom3 the dom3 to set
	 */
	public void setDom3(Boolean dom3) {
		this.domList[DOMINDEX_DAY03] = dom3;
	}
	/**
	 * @return the dom4
	 */
	public Boolean getDom4() {
		return domList[DOMINDEX_DAY04];
	}
	/**
	 * @param dom4 the dom4 to set
	 */
	public void setDom4(Boolean dom4) {
		this.domList[DOMINDEX_DAY04] = dom4;
	}
	/**
	 * @return the dom5
	 */
	public Boolean getDom5() {
		return domList[DOMINDEX_DAY05];
	}
	/**
	 * @param dom5 the dom5 to set
	 */
	public void setDom5(Boolean dom5) {
		this.domList[DOMINDEX_DAY05] = dom5;
	}
	/**
	 * @return the dom6
	 */
	public Boolean getDom6() {
		return domList[DOMINDEX_DAY06];
	}
	/**
	 * @param dom6 the dom6 to set
	 */
	public void setDom6(Boolean dom6) {
		this.domList[DOMINDEX_DAY06] = dom6;
	}
	/**
	 * @return the dom7
	 */
	public Boolean getDom7() {
		return domList[DOMINDEX_DAY07];
	}
	/**
	 * @param dom7 the dom7 to set
	 */
	public void setDom7(Boolean dom7) {
		this.domList[DOMINDEX_DAY07] = dom7;
	}
	/**
	 * @return the dom8
	 */
	public Boolean getDom8() {
		return domList[DOMINDEX_DAY08];
	}
	/**
	 * @param dom8 the dom8 to set
	 */
	public void setDom8(Boolean dom8) {
		this.domList[DOMINDEX_DAY08] = dom8;
	}
	/**
	 * @return the dom9
	 */
	public Boolean getDom9() {
		return domList[DOMINDEX_DAY09];
	}
	/**
	 * @param dom9 the dom9 to set
	 */
	public void setDom9(Boolean dom9) {
		this.domList[DOMINDEX_DAY09] = dom9;
	}
	/**
	 * @return the dom10
	 */
	public Boolean getDom10() {
		return domList[DOMINDEX_DAY10];
	}
	/**
	 * @param dom10 the dom10 to set
	 */
	public void setDom10(Boolean dom10) {
		this.domList[DOMINDEX_DAY10] = dom10;
	}
	/**
	 * @return the dom11
	 */
	public Boolean getDom11() {
		return domList[DOMINDEX_DAY11];
	}
	/**
	 * @param dom11 the dom11 to set
	 */
	public void setDom11(Boolean dom11) {
		this.domList[DOMINDEX_DAY11] = dom11;
	}
	/**
	 * @return the dom12
	 */
	public Boolean getDom12() {
		return domList[DOMINDEX_DAY12];
	}
	/**
	 * @param dom12 the dom12 to set
	 */
	public void setDom12(Boolean dom12) {
		this.domList[DOMINDEX_DAY12] = dom12;
	}
	/**
	 * @return the dom13
	 */
	public Boolean getDom13() {
		return domList[DOMINDEX_DAY13];
	}
	/**
	 * @param dom13 the dom13 to set
	 */
	public void setDom13(Boolean dom13) {
		this.domList[DOMINDEX_DAY13] = dom13;
	}
	/**
	 * @return the dom14
	 */
	public Boolean getDom14() {
		return domList[DOMINDEX_DAY14];
	}
	/**
	 * @param dom14 the dom14 to set
	 */
	public void setDom14(Boolean dom14) {
		this.domList[DOMINDEX_DAY14] = dom14;
	}
	/**
	 * @return the dom15
	 */
	public Boolean getDom15() {
		return domList[DOMINDEX_DAY15];
	}
	/**
	 * @param dom15 the dom15 to set
	 */
	public void setDom15(Boolean dom15) {
		this.domList[DOMINDEX_DAY15] = dom15;
	}
	/**
	 * @return the dom16
	 */
	public Boolean getDom16() {
		return domList[DOMINDEX_DAY16];
	}
	/**
	 * @param dom16 the dom16 to set
	 */
	public void setDom16(Boolean dom16) {
		this.domList[DOMINDEX_DAY16] = dom16;
	}
	/**
	 * @return the dom17
	 */
	public Boolean getDom17() {
		return domList[DOMINDEX_DAY17];
	}
	/**
	 * @param dom17 the dom17 to set
	 */
	public void setDom17(Boolean dom17) {
		this.domList[DOMINDEX_DAY17] = dom17;
	}
	/**
	 * @return the dom18
	 */
	public Boolean getDom18() {
		return domList[DOMINDEX_DAY18];
	}
	/**
	 * @param dom18 the dom18 to set
	 */
	public void setDom18(Boolean dom18) {
		this.domList[DOMINDEX_DAY18] = dom18;
	}
	/**
	 * @return the dom19
	 */
	public Boolean getDom19() {
		return domList[DOMINDEX_DAY19];
	}
	/**
	 * @param dom19 the dom19 to set
	 */
	public void setDom19(Boolean dom19) {
		this.domList[DOMINDEX_DAY19] = dom19;
	}
	/**
	 * @return the dom20
	 */
	public Boolean getDom20() {
		return domList[DOMINDEX_DAY20];
	}
	/**
	 * @param dom20 the dom20 to set
	 */
	public void setDom20(Boolean dom20) {
		this.domList[DOMINDEX_DAY20] = dom20;
	}
	/**
	 * @return the dom21
	 */
	public Boolean getDom21() {
		return domList[DOMINDEX_DAY21];
	}
	/**
	 * @param dom21 the dom21 to set
	 */
	public void setDom21(Boolean dom21) {
		this.domList[DOMINDEX_DAY21] = dom21;
	}
	/**
	 * @return the dom22
	 */
	public Boolean getDom22() {
		return domList[DOMINDEX_DAY22];
	}
	/**
	 * @param dom22 the dom22 to set
	 */
	public void setDom22(Boolean dom22) {
		this.domList[DOMINDEX_DAY22] = dom22;
	}
	/**
	 * @return the dom23
	 */
	public Boolean getDom23() {
		return domList[DOMINDEX_DAY23];
	}
	/**
	 * @param dom23 the dom23 to set
	 */
	public void setDom23(Boolean dom23) {
		this.domList[DOMINDEX_DAY23] = dom23;
	}
	/**
	 * @return the dom24
	 */
	public Boolean getDom24() {
		return domList[DOMINDEX_DAY24];
	}
	/**
	 * @param dom24 the dom24 to set
	 */
	public void setDom24(Boolean dom24) {
		this.domList[DOMINDEX_DAY24] = dom24;
	}
	/**
	 * @return the dom25
	 */
	public Boolean getDom25() {
		return domList[DOMINDEX_DAY25];
	}
	/**
	 * @param dom25 the dom25 to set
	 */
	public void setDom25(Boolean dom25) {
		this.domList[DOMINDEX_DAY25] = dom25;
	}
	/**
	 * @return the dom26
	 */
	public Boolean getDom26() {
		return domList[DOMINDEX_DAY26];
	}
	/**
	 * @param dom26 the dom26 to set
	 */
	public void setDom26(Boolean dom26) {
		this.domList[DOMINDEX_DAY26] = dom26;
	}
	/**
	 * @return the dom27
	 */
	public Boolean getDom27() {
		return domList[DOMINDEX_DAY27];
	}
	/**
	 * @param dom27 the dom27 to set
	 */
	public void setDom27(Boolean dom27) {
		this.domList[DOMINDEX_DAY27] = dom27;
	}
	/**
	 * @return the dom28
	 */
	public Boolean getDom28() {
		return domList[DOMINDEX_DAY28];
	}
	/**
	 * @param dom28 the dom28 to set
	 */
	public void setDom28(Boolean dom28) {
		this.domList[DOMINDEX_DAY28] = dom28;
	}
	/**
	 * @return the dom29
	 */
	public Boolean getDom29() {
		return domList[DOMINDEX_DAY29];
	}
	/**
	 * @param dom29 the dom29 to set
	 */
	public void setDom29(Boolean dom29) {
		this.domList[DOMINDEX_DAY29] = dom29;
	}
	/**
	 * @return the dom30
	 */
	public Boolean getDom30() {
		return domList[DOMINDEX_DAY30];
	}
	/**
	 * @param dom30 the dom30 to set
	 */
	public void setDom30(Boolean dom30) {
		this.domList[DOMINDEX_DAY30] = dom30;
	}
	/**
	 * @return the dom31
	 */
	public Boolean getDom31() {
		return domList[DOMINDEX_DAY31];
	}
	/**
	 * @param dom31 the dom31 to set
	 */
	public void setDom31(Boolean dom31) {
		this.domList[DOMINDEX_DAY31] = dom31;
	}
	/**
	 * @return the moyList
	 */
	public boolean[] getMoyList() {
		return moyList;
	}
	/**
	 * @param moyList the moyList to set
	 */
	public void setMoyList(boolean[] moyList) {
		// This is stored as given. It needs 12 slots for the DEC accessors to work.
		this.moyList = moyList;
	}
	/**
	 * @return the moyJAN
	 */
	public Boolean getMoyJAN() {
		// January is at index 0; this list has no "last" slot.
		return moyList[0];
	}
	/**
	 * @param moyJAN the moyJAN to set
	 */
	public void setMoyJAN(Boolean moyJAN) {
		this.moyList[0] = moyJAN;
	}
	/**
	 * @return the moyFEB
	 */
	public Boolean getMoyFEB() {
		return moyList[1];
	}
	/**
	 * @param moyFEB the moyFEB to set
	 */
	public void setMoyFEB(Boolean moyFEB) {
		this.moyList[1] = moyFEB;
	}
	/**
	 * @return the moyMAR
	 */
	public Boolean getMoyMAR() {
		return moyList[2];
	}
	/**
	 * @param moyMAR the moyMAR to set
	 */
	public void setMoyMAR(Boolean moyMAR) {
		this.moyList[2] = moyMAR;
	}
	/**
	 * @return the moyAPR
	 */
	public Boolean getMoyAPR() {
		return moyList[3];
	}
	/**
	 * @param moyAPR the moyAPR to set
	 */
	public void setMoyAPR(Boolean moyAPR) {
		this.moyList[3] = moyAPR;
	}
	/**
	 * @return the moyMAY
	 */
	public Boolean getMoyMAY() {
		return moyList[4];
	}
	/**
	 * @param moyMAY the moyMAY to set
	 */
	public void setMoyMAY(Boolean moyMAY) {
		this.moyList[4] = moyMAY;
	}
	/**
	 * @return the moyJUN
	 */
	public Boolean getMoyJUN() {
		return moyList[5];
	}
	/**
	 * @param moyJUN the moyJUN to set
	 */
	public void setMoyJUN(Boolean moyJUN) {
		this.moyList[5] = moyJUN;
	}
	/**
	 * @return the moyJUL
	 */
	public Boolean getMoyJUL() {
		return moyList[6];
	}
	/**
	 * @param moyJUL the moyJUL to set
	 */
	public void setMoyJUL(Boolean moyJUL) {
		this.moyList[6] = moyJUL;
	}
	/**
	 * @return the moyAUG
	 */
	public Boolean getMoyAUG() {
		return moyList[7];
	}
	/**
	 * @param moyAUG the moyAUG to set
	 */
	public void setMoyAUG(Boolean moyAUG) {
		this.moyList[7] = moyAUG;
	}
	/**
	 * @return the moySEP
	 */
	public Boolean getMoySEP() {
		return moyList[8];
	}
	/**
	 * @param moySEP the moySEP to set
	 */
	public void setMoySEP(Boolean moySEP) {
		this.moyList[8] = moySEP;
	}
	/**
	 * @return the moyOCT
	 */
	public Boolean getMoyOCT() {
		return moyList[9];
	}
	/**
	 * @param moyOCT the moyOCT to set
	 */
	public void setMoyOCT(Boolean moyOCT) {
		this.moyList[9] = moyOCT;
	}
	/**
	 * @return the moyNOV
	 */
	public Boolean getMoyNOV() {
		return moyList[10];
	}
	/**
	 * @param moyNOV the moyNOV to set
	 */
	public void setMoyNOV(Boolean moyNOV) {
		this.moyList[10] = moyNOV;
	}
	/**
	 * @return the moyDEC
	 */
	public Boolean getMoyDEC() {
		return moyList[11];
	}
	/**
	 * @param moyDEC the moyDEC to set
	 */
	public void setMoyDEC(Boolean moyDEC) {
		this.moyList[11] = moyDEC;
	}
	/**
	 * @return the frequency
	 */
	public Integer getFrequency() {
		return frequency;
	}
	/**
	 * @param frequency the frequency to set
	 */
	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}
	
	/**
	 * @return the secIntvl
	 */
	public Boolean getSecIntvl() {
		return secIntvl;
	}
	/**
	 * @param secIntvl the secIntvl to set
	 */
	public void setSecIntvl(Boolean secIntvl) {
		this.secIntvl = secIntvl;
	}
	/**
	 * @return the cronSpec
	 */
	public String getCronSpec() {
		return cronSpec;
	}
	/**
	 * @param cronSpec the cronSpec to set
	 */
	public void setCronSpec(String cronSpec) {
		this.cronSpec = cronSpec;
	}
	
	/**
	 * @return the priority
	 */
	public Integer getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	/**
	 * @return the activateDate
	 */
	public Date getActivateDate() {
		return activateDate;
	}
	/**
	 * @param activateDate the activateDate to set
	 */
	public void setActivateDate(Date activateDate) {
		this.activateDate = activateDate;
	}
	/**
	 * @return the deactivateDate
	 */
	public Date getDeactivateDate() {
		return deactivateDate;
	}
	/**
	 * @param deactivateDate the deactivateDate to set
	 */
	public void setDeactivateDate(Date deactivateDate) {
		this.deactivateDate = deactivateDate;
	}
	/**
	 * @return the properties
	 */
	public String getProperties() {
		return properties;
	}
	/**
	 * @param properties the properties to set
	 */
	public void setProperties(String properties) {
		this.properties = properties;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The text comes from the base class name, so it reads "Schedule (null)" before a name is
		// set.
		return "Schedule (" + getScheduleName() + ")";
	}

	@JsonIgnore
	public Calendar getRunTime() {
		// The month field is stored 1-based and Calendar months are 0-based, hence month-1.
		// clear() first zeroes the milliseconds and every other field not set here. The Calendar
		// uses the JVM default time zone; the timezone field is not applied. All six date and time
		// fields must be non-null, or unboxing throws.
		Calendar c = Calendar.getInstance();
		c.clear();	
		// Together with setRunTime, this is the only place the 1-based month is converted.
		c.set(year, month-1, day, todHour, todMinute, todSecond);
		return c;
	}
	
	@JsonIgnore
	public void setRunTime(Calendar c) {
		// This is the inverse of getRunTime. Values are read in the given Calendar's own zone. The
		// month is shifted back to 1-based, so a Calendar in March stores month 3.
		todHour = c.get(Calendar.HOUR_OF_DAY);
		todMinute = c.get(Calendar.MINUTE);
		todSecond = c.get(Calendar.SECOND);
		day = c.get(Calendar.DATE);
		month = c.get(Calendar.MONTH) + 1;
		year = c.get(Calendar.YEAR);
	}
	
	/**
	 * Generate day of week string suitable to pass into the cron expression.
	 * @param xList array of boolean values for each day of week
	 * @return string value
	 */
	public final static String getDayOfWeekExpression(Boolean[] xList) {
		// Builds a comma-separated list in which each run of two or more selected days becomes a
		// range. Index 0 is the "last day" flag, and days start at index 1. For example, flags
		// {false, true, true, true, false, true, false, false} give "SUN-TUE,THU". A null element
		// throws when it is unboxed. If nothing is selected, the result is an empty string.
		String xStr = null;
		
		Integer n = xList.length;
		// generate string for day-of-week
		if( xList[DOWINDEX_LAST] ) {
			// 'LAST' indicator is a special case
			xStr = "L";
		} else {
			StringBuffer sb = new StringBuffer();
			Boolean prevX = false;
			// Count is -1 until the first day is written, so no leading comma is added. It is
			// reset to 0 when a run ends, and that 0 is what makes the next run start with a
			// comma. During a run it holds the run's length.
			Integer count = -1;
			for( Integer i = 1; i < n; i++ ) {
				Boolean currX = xList[ i ];
				if( ! currX ) {
					// current index not selected
					if( prevX ) {
						// the previous index is selected, terminate a sequence
						if (count > 1) {
							// an index range
							sb.append('-');
							// Only runs of length two or more become ranges. A single selected day
							// ends the run without a suffix, and two adjacent days are written as
							// "SUN-MON" rather than "SUN,MON".
							sb.append(ScheduleDTO.translateWeekday(i-1));
						}
						count = 0;
					}
				} else {
					// current index selected
					if( prevX ) {
						// the previous index is also selected, extend the current sequence
						count++;
					} else {
						// the previous index is not selected, start a new sequence
						if( count == 0 ) {
							// comma need to separate from previous entry
							sb.append(',');
						}
						sb.append(ScheduleDTO.translateWeekday(i));
						
						count = 1;
					}
				}
				prevX = currX;
			}

			// A run that reaches the end of the array is never closed inside the loop, so it is
			// closed here with the label for the last index. That label comes from the array
			// length, so the array must have 8 slots for the range to end at SAT.
			if( prevX && count > 1) {
				// the last entry is an index range, complete the range
				sb.append('-');
				sb.append(ScheduleDTO.translateWeekday(n-1));
			}
			
			xStr = sb.toString();
		}

		return xStr;
	}
		
	/**
	 * Generate day of month string suitable to pass into the cron expression.
	 * @param xList array of boolean values for each day of month
	 * @return string value
	 */
	public final static String getDayOfMonthExpression(Boolean[] xList) {
		// Same run-length scheme as the weekday builder, but it writes plain numbers. Array index
		// n stands for day n. For example, days 1, 2, 3 and 15 give "1-3,15". A set "last day"
		// flag at index 0 returns "L" and ignores every other flag.
		String xStr = null;
		
		Integer n = xList.length;
		// generate string for day-of-month
		if( xList[DOMINDEX_LAST] ) {
			// 'LAST' indicator is a special case
			xStr = "L";
		} else {
			StringBuffer sb = new StringBuffer();
			Boolean prevX = false;
			Integer count = -1;
			for( Integer i = 1; i < n; i++ ) {
				Boolean currX = xList[ i ];
				if( ! currX ) {
					// current index not selected
					if( prevX ) {
						// the previous index is selected, terminate a sequence
						if (count > 1) {
							// an index range
							sb.append('-');
							sb.append(String.valueOf(i-1));
						}
						count = 0;
					}
				} else {
					// current index selected
					if( prevX ) {
						// the previous index is also selected, extend the current sequence
						count++;
					} else {
						// the previous index is not selected, start a new sequence
						if( count == 0 ) {
							// comma need to separate from previous entry
							sb.append(',');
						}
						sb.append(String.valueOf(i));
						
						count = 1;
					}
				}
				prevX = currX;
			}

			if( prevX && count > 1) {
				// the last entry is an index range, complete the range
				sb.append('-');
				// A trailing run ends at the last index, which is 31 for a 32-slot array.
				sb.append(String.valueOf(n-1));
			}
			
			xStr = sb.toString();
		}

		return xStr;
	}
		
	/**
	 * Generate month of year string suitable to pass into the cron expression.
	 * @param xList array of boolean values for each month of year
	 * @return string value
	 */
	public final static String getMonthOfYearExpression(Boolean[] xList) {
		// Months have no "last" slot, so scanning starts at index 0, and index 0 is JAN. For
		// example, JAN, FEB, MAR and DEC give "JAN-MAR,DEC". If no month is selected, the result
		// is an empty string.
		String xStr = null;
		
		Integer n = xList.length;
		// generate string for moy
		StringBuffer sb = new StringBuffer();
		Boolean prevX = false;
		Integer count = -1;
		for( Integer i = 0; i < n; i++ ) {
			Boolean currX = xList[ i ];
			if( ! currX ) {
				// current index not selected
				if( prevX ) {
					// the previous index is selected, terminate a sequence
					if (count > 1) {
						// an index range
						sb.append('-');
						sb.append(ScheduleDTO.translateMonth(i-1));
					}
					count = 0;
				}
			} else {
				// current index selected
				if( prevX ) {
					// the previous index is also selected, extend the current sequence
					count++;
				} else {
					// the previous index is not selected, start a new sequence
					if( count == 0 ) {
						// comma need to separate from previous entry
						sb.append(',');
					}
					sb.append(ScheduleDTO.translateMonth(i));
					
					count = 1;
				}
			}
			prevX = currX;
		}

		if( prevX && count > 1) {
			// the last entry is an index range, complete the range
			sb.append('-');
			sb.append(ScheduleDTO.translateMonth(n-1));
		}
		
		xStr = sb.toString();

		return xStr;
	}
	
	public static Weekday translateWeekday(Integer dow) {
		Weekday wk = null;
		// Numbering 1 (SUN) to 7 (SAT) matches the dowList indexes and Calendar.DAY_OF_WEEK. Any
		// other number yields null, and a null argument throws in the switch.
		switch( dow ) {
			case 1: wk = Weekday.SUN; break;
			case 2: wk = Weekday.MON; break;
			case 3:	wk = Weekday.TUE; break;
			case 4: wk = Weekday.WED; break;
			case 5: wk = Weekday.THU; break;
			case 6: wk = Weekday.FRI; break;
			case 7: wk = Weekday.SAT; break;
		}
		return wk;
	}
	
	public static Integer translateWeekday(Weekday dow) {
		// This is the inverse of the method above. The -1 default is returned only if Weekday
		// gains a constant not listed here.
		Integer wk = -1;
		switch( dow ) {
			case SUN: wk = 1; break;
			case MON: wk = 2; break;
			case TUE: wk = 3; break;
			case WED: wk = 4; break;
			case THU: wk = 5; break;
			case FRI: wk = 6; break;
			case SAT: wk = 7; break;
		}
		return wk;
	}

	public static Month translateMonth(Integer moy) {
		Month moyVal = null;
		
		// This is 0-based, matching moyList indexes and Calendar.MONTH, not the 1-based month
		// field. Values outside 0..11 yield null.
		switch( moy ) {
			case 0: moyVal = Month.JAN; break;
			case 1: moyVal = Month.FEB; break;
			case 2: moyVal = Month.MAR; break;
			case 3: moyVal = Month.APR; break;
			case 4: moyVal = Month.MAY; break;
			case 5: moyVal = Month.JUN; break;
			case 6: moyVal = Month.JUL; break;
			case 7: moyVal = Month.AUG; break;
			case 8: moyVal = Month.SEP; break;
			case 9: moyVal = Month.OCT; break;
			case 10: moyVal = Month.NOV; break;
			case 11: moyVal = Month.DEC; break;
		}
		
		return moyVal;
	}
		
	public static Integer translateMonth(Month moy) {
		// This is the inverse of the method above. It yields 0..11, and yields -1 only for a Month
		// constant not listed here.
		Integer moyVal = -1;
		
		switch( moy ) {
			case JAN: moyVal = 0; break;
			case FEB: moyVal = 1; break;
			case MAR: moyVal = 2; break;
			case APR: moyVal = 3; break;
			case MAY: moyVal = 4; break;
			case JUN: moyVal = 5; break;
			case JUL: moyVal = 6; break;
			case AUG: moyVal = 7; break;
			case SEP: moyVal = 8; break;
			case OCT: moyVal = 9; break;
			case NOV: moyVal = 10; break;
			case DEC: moyVal = 11; break;
		}
		
		return moyVal;
	}

	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	public Map<ScheduleUpdatableField, Object> getUpdates() {
		return updates;
	}

	
	/**
	 * Update the category field of the schedule and record it in the updates map.
	 * @param category
	 */
	public void updateCategory(String category) {
		this.category = category;
		// The map is created only on the first update, so getUpdates returns null until
		// updateCategory has been called. A repeated call overwrites the recorded value, so only
		// the latest category is kept.
		if (updates == null) {
			updates = new HashMap<>();
		}
		updates.put(ScheduleUpdatableField.CATEGORY, category);
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getSysObj() {
		return sysObj;
	}

	public void setSysObj(String sysObj) {
		this.sysObj = sysObj;
	}
	
	public Boolean getOnHold() {
		return onHold;
	}

	public void setOnHold(Boolean onHold) {
		this.onHold = onHold;
	}
	
	
}
