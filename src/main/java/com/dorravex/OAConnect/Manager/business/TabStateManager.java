package com.dorravex.OAConnect.Manager.business;

/** The bottom tab selected in MainActivity (its view id). */
public class TabStateManager {

	private static final TabStateManager INSTANCE = new TabStateManager();
	private int currentTab;

	public static TabStateManager getInstance() {
		return INSTANCE;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(int viewId) {
		currentTab = viewId;
	}
}
