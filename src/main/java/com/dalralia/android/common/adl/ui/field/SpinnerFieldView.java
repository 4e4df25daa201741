/*
 * Shows a single-choice field as either read-only text or a spinner, picked once from the
 * element's readonly flag. Options are a flat array of value, label pairs: the spinner lists the
 * labels, the model stores the value, and SpinnerSelectionListener maps positions back to values.
 * applyTextColor runs after construction and after each refresh to bring the widget in line with
 * the stored value.
 */
package com.dalralia.android.common.adl.ui.field;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ui.view.NoDefaultSpinner;

public class SpinnerFieldView extends FormFieldView
{

	public SpinnerFieldView(FormRow group, FormField model)
	{
		super(group, model);
		applyTextColor();
	}

	@Override
	protected View createView()
	{
		final View view;
		NoDefaultSpinner spinner;
		if(getModel().getElement().isReadonly())
			view = new TextView(getContext());
		else
		{
			// The mode constructor needs API level 11, so older devices use the default mode.
			if(Build.VERSION.SDK_INT >= 11)
				spinner = new NoDefaultSpinner(getContext(), getSpinnerMode());
			else
				spinner = new NoDefaultSpinner(getContext());
			view = spinner;
				String[] options = getModel().getElement().getListItems();
			// Takes the label of each pair; for example, {"a","Apple","b","Banana"} gives
			// ["Apple","Banana"].
			String[] values = new String[options.length / 2];
			for(int i = 0; i < values.length; ++i)
				values[i] = options[i * 2 + 1];
			ArrayAdapter adapter = new SpinnerOptionAdapter(this, getContext(), android.R.layout.simple_spinner_item, values, isCompactList());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
			String prompt = getModel().getElement().getPlaceholder();
			if(prompt == null || prompt.equals(""))
				prompt = "Select Value";
			spinner.setPrompt(prompt);
		}
		return view;
	}
	
	@Override
	protected void refresh()
	{
		super.refresh();
		applyTextColor();
	}
	
	@Override
	public boolean isWeighted()
	{
		// Only the editable spinner is weighted, so it stretches across the row while read-only
		// text wraps its content.
		return !getModel().getElement().isReadonly();
	}

	private void applyTextColor()
	{
		String[] options = getModel().getElement().getListItems();
		String value = getModel().getValue();
		if(!getModel().getElement().isReadonly())
		{
			Spinner spinner = (Spinner)getContentView();
			spinner.setEnabled(!getModel().isDisabled());
			// Selects the position of the matching value; if no value matches, the spinner keeps
			// its current selection.
			for(int i = 0; i < options.length; i += 2)
			{
				if(value != null && value.equals(options[i]))
				{
					spinner.setSelection(i / 2);
					break;
				}
			}
		}
		else
		{
			String display = "";
			if(value != null)
			{
				// A value with no matching option is shown as empty text.
				for(int i = 0; i < options.length; i += 2)
				{
					if(value.equals(options[i]))
					{
						display = options[i + 1];
						break;
					}
				}
			}
			TextView text = (TextView)getContentView();
			text.setText(display);
			int foreColor;
			if(getModel().isDisabled())
				foreColor = getGroup().getForm().getIntValue("text-color", Color.GRAY);
			else
				foreColor = getGroup().getForm().getIntValue("text-color", Color.BLACK);
			if(foreColor != 0xDEADBEEF)
				text.setTextColor(foreColor);
		}
	}
	
	@TargetApi(11)
	private int getSpinnerMode()
	{
		return isCompactList() ? Spinner.MODE_DROPDOWN : Spinner.MODE_DIALOG;
	}
	
	/**
	 * A list is compact only on API level 11 or later, with at most 12 array entries (6 pairs) and
	 * every label 24 characters or fewer. For example, 6 pairs that include one 25-character label
	 * are not compact. A compact list gets dropdown mode instead of dialog mode and a smaller row
	 * height.
	 */
	private boolean isCompactList()
	{
		boolean result = false;
		if(Build.VERSION.SDK_INT >= 11)
		{
			String[] options = getModel().getElement().getListItems();
			if(options.length <= 12)
			{
				result = true;
				for(int i = 0; i < options.length; i += 2)
				{
					if(options[i + 1].length() > 24)
					{
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
}
