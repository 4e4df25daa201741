/*
 * Writes the spinner choice back to the model as the option value. Position n maps to array index
 * 2n, so position 1 of {"a","Apple","b","Banana"} stores "b".
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	final SpinnerFieldView owner;
	SpinnerSelectionListener(SpinnerFieldView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		String[] options = owner.getModel().getElement().getListItems();
		owner.getModel().setValue(options[position * 2]);
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
		// With nothing selected, the stored value becomes an empty string.
		owner.getModel().setValue("");
	}
}
