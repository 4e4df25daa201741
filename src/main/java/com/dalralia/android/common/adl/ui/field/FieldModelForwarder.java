/*
 * Listens on a field model and, on each change, refreshes the field's own views before notifying
 * its row.
 */
package com.dalralia.android.common.adl.ui.field;

class FieldModelForwarder implements FormFieldListener
{
	final FormFieldView group;
	
	FieldModelForwarder(FormFieldView group)
	{
		this.group = group;
	}
	
	@Override
	public void onFieldChanged(FormField model)
	{
		group.refresh();
		group.getGroup().onFieldChanged(group);
	}
}
