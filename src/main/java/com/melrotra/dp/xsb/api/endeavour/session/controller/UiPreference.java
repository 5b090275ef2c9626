package com.melrotra.dp.xsb.api.endeavour.session.controller;

/**
 * XSB UI API User Interface Application Preferences
 *
 *	This allows for the sending of application preferences to the
 *  User Interface, currently the restore preferences.
 */
public class UiPreference {
	private UiPreferenceRestore restore;
	
	public void setRestore(UiPreferenceRestore uiRestroe){
		restore = uiRestroe;
	}
	
	public UiPreferenceRestore getRestore(){
		return restore;
	}
}
