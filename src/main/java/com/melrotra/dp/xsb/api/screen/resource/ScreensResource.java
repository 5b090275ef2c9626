package com.melrotra.dp.xsb.api.screen.resource;

import java.util.List;

/**
 * The screens of the session user, as the screen API returns them.
 */
public class ScreensResource {

	private List<ScreenResource> screens;

	public List<ScreenResource> getScreens() {
		return screens;
	}

	public void setScreens(List<ScreenResource> screens) {
		this.screens = screens;
	}
}
