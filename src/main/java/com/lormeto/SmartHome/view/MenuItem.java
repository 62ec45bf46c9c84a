package com.lormeto.SmartHome.view;

/** One entry of a TopRightMenu. */
public class MenuItem {
	final int icon;
	final String text;

	public MenuItem(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}
}
