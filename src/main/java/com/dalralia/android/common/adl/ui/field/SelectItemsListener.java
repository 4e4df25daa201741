/*
 * Opens its field's item selection dialog by dispatching the selection action code.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class SelectItemsListener implements View.OnClickListener
{
	final MultiSelectFieldView group;
	
	SelectItemsListener(MultiSelectFieldView group)
	{
		this.group = group;
	}
	@Override
	public void onClick(View v)
	{
		group.dispatchAction(1684878851);
	}
}
