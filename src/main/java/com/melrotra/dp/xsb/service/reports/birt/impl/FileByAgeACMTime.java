/*
 * Maps a numeric index to an age span in days and derives a cutoff time that many days before now;
 * an index that matches no constant falls back to UNKNOWN, whose zero days give the current time.
 */
package com.melrotra.dp.xsb.service.reports.birt.impl;

/**
 * An enum to give days given an index.
 */
public enum FileByAgeACMTime {
	
	DAYS180(1, 180),
	YEAR1(2, 365),
	YEAR2(3, 730),
	YEAR3(4, 1095),
	YEAR4(5, 1460),
	YEAR5(6, 1825),
	YEAR6(7, 2190),
	YEAR7(8, 2555),
	YEAR8(9, 2920),
	YEAR9(10, 3285),
	YEAR10(11, 3650),
	
	UNKNOWN(0,0);
	
  private int index;
  private int days;


  private FileByAgeACMTime(int index, int days) {
    this.index = index;
    this.days = days;
  }

  
  public static FileByAgeACMTime get(int index) {
    for (FileByAgeACMTime item : values()) {
      if(item.getIndex() == index){
        return item;
      }
    }
    return UNKNOWN;
  }


	public int getDays() {
		return days;
	}


	public int getIndex() {
		return index;
	}
	
	public long getAdjustedTime(){
	  // 86400000 is the number of milliseconds in a day, so YEAR1 gives now minus 31,536,000,000
	  // ms.
	  return System.currentTimeMillis() - (86400000L * days);
	}
}
