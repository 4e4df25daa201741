/*
 * Routes a tap on a row's label to the same showHelp that the help button uses.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class LabelClickListener implements View.OnClickListener
{
	final FormGroupView  group;
	
	LabelClickListener(FormGroupView group)
	{
		this.group = group;
	}
	
	@Override
	public void onClick(View v)
	{
		group.showHelp();
	}
}
