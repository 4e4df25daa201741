/*
 * Shows a yes/no field either as read-only Yes/No text or as a checkbox, choosing the widget once
 * from the element's readonly flag. A null value, an empty string or "0" counts as false, and
 * anything else counts as true. The display is applied again after each base refresh.
 */
package com.dalralia.android.common.adl.ui.field;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class BooleanFieldView extends FormFieldView
{
	public BooleanFieldView(FormRow group, FormField model)
	{
		super(group, model);
		// This call is needed because the base constructor colors only the prefix and suffix
		// labels, not this content view.
		applyTextColor();
	}

	@Override
	protected View createView()
	{
		View view;
		if(getModel().getElement().isReadonly())
			view = new TextView(getContext());
		else
		{
			CheckBox checkbox = new CheckBox(getContext());
			checkbox.setOnCheckedChangeListener(new ToggleListener(this));
			view = checkbox;
		}
		return view;
	}

	@Override
	protected void refresh()
	{
		super.refresh();
		applyTextColor();
	}
	
	private void applyTextColor()
	{
		if(getModel().getElement().isReadonly())
		{
			final TextView text = (TextView)getContentView();
			if(getModel().getValue() == null || getModel().getValue().equals("") || getModel().getValue().equals("0"))
				text.setText("No");
			else
				text.setText("Yes");
			int foreColor;
			if(getModel().isDisabled())
				foreColor = getGroup().getForm().getIntValue("text-color", Color.GRAY);
			else
				foreColor = getGroup().getForm().getIntValue("text-color", Color.BLACK);
			if(foreColor != 0xDEADBEEF)
				text.setTextColor(foreColor);
		}
		else
		{
			final CheckBox checkbox = (CheckBox)getContentView();
			checkbox.setChecked(getModel().getValue() != null && !getModel().getValue().equals("") && !getModel().getValue().equals("0"));
			checkbox.setEnabled(!getModel().isDisabled());
		}
	}
}
