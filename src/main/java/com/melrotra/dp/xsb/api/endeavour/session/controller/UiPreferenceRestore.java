package com.melrotra.dp.xsb.api.endeavour.session.controller;

/**
 * XSB User Interface Preference: @see UiPreference
 *
 *	Models the restore application preferences to send to the
 *  User Interface.
 */
class UiPreferenceRestore {
	
	private String VMcustomDateRange;
	private String AppDefaultView;
	
	public void setAppDefaultView(String defaultV){
		AppDefaultView = defaultV;
	}
	
	public String getAppDefaultView(){
		return AppDefaultView;
	}
	
	public String getVMcustomDateRange() {
		return VMcustomDateRange;
	}
	
	public void setVMcustomDateRange(String DateRange){
		VMcustomDateRange = DateRange;
	}
	
}
