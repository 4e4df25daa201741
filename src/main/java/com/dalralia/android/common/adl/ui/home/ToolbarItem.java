/*
 * A toolbar tab whose icon and action come from the applet store keys "toolbar-<tabId>-icon" and
 * "toolbar-<tabId>-action", keyed by the tab id from HomeTab. Selecting it opens the action URL
 * under the tab title.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApp;

class ToolbarItem extends HomeTab
{
	private String title;
	private String icon;
	private String action;

	public ToolbarItem(HomeActivity a, String title)
	{
		super(a, title);
		this.title = title;
		this.icon = null;
		// Without an applet store both stay null, so the tab has no icon and selecting it does
		// nothing.
		if (AdlApp.getInstance().getAppletStore() != null)
		{
			this.icon = AdlApp.getInstance().getAppletStore().getValue("toolbar-" + this.tabId + "-icon");
			this.action = AdlApp.getInstance().getAppletStore().getValue("toolbar-" + this.tabId + "-action");
		}
	}

	@Override
	public String getTitle()
	{
		return this.title;
	}

	@Override
	public String getIcon()
	{
		return this.icon;
	}

	@Override
	public void onSelected()
	{
		if ((this.action != null) && (!this.action.equals("")))
			AdlApp.getInstance().getViewController().openUrl(this.activity, this.action, this.title);
	}
}
