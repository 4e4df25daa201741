/*
 * Routes a tap on a row's help button to that row's showHelp.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class HelpButtonListener implements View.OnClickListener
{
	final FormGroupView group;
	
	HelpButtonListener(FormGroupView group)
	{
		this.group = group;
	}
	
	@Override
	public void onClick(View v)
	{
		group.showHelp();
	}
}
