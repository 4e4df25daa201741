/*
 * Edits a field that holds several choices as one comma-separated string of option values. Options
 * come from the element as a flat array of value, label pairs. A text view lists the labels of the
 * chosen values, and a button opens a multiple-choice dialog through dispatchAction. Configuring
 * the dialog stores this view in the static weak reference, so the Done listener can write the
 * checked rows back through saveSelection; both Done and cancel clear that reference.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MultiSelectFieldView extends FormFieldView
{
	/**
	 * Shared by all instances, so at most one view at a time is tied to a multi-select dialog;
	 * being weak, it does not keep that view reachable.
	 */
	static WeakReference activeDialog;
	/**
	 * Maps each option value to its label; for example, items {"a","Apple","b","Banana"} give a to
	 * Apple and b to Banana.
	 */
	private Map optionLabels = new HashMap();
	private TextView valueView;
	private Button selectButton;
	
	public MultiSelectFieldView(FormRow group, FormField model)
	{
		super(group, model);
		// optionLabels is initialized only after super returns, so the map is filled here rather
		// than in createView.
		String[] options = getModel().getElement().getListItems();
		for(int i = 0; i < options.length; i += 2)
			optionLabels.put(options[i], options[i + 1]);
		// valueView and selectButton were set by createView during the super constructor. They
		// have no initializers, so those values survive and can be used here.
		updateValueView();
	}
	
	@Override
	protected View createView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		valueView = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, lp);
		selectButton = new Button(getContext());
		selectButton.setText("Select Items");
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(selectButton, lp);
		selectButton.setOnClickListener(new SelectItemsListener(this));
		return layout;
	}

	@Override
	protected void refresh()
	{
		super.refresh();
		updateValueView();
	}
	
	@Override
	public Dialog createDialog(int action)
	{
		Dialog dialog;
		switch(action)
		{
			case 1684878851: // item selection dialog
				dialog = createHelpDialog(getContext());
				break;
			default:
				dialog = super.createDialog(action);
				break;
		}
		return dialog;
	}
	
	@Override
	public void configureDialog(int action, Dialog dialog)
	{
		switch(action)
		{
			case 1684878851: // item selection dialog
				updateHelpDialog(dialog);
				break;
			default:
				super.configureDialog(action, dialog);
				break;
		}
	}
	
	/**
	 * List row n matches the pair at index 2n. With rows 0 and 1 checked in
	 * {"a","Apple","b","Banana"}, the value becomes "a,b"; with no rows checked, it becomes an
	 * empty string.
	 */
	void saveSelection(ListView values)
	{
		String[] options = getModel().getElement().getListItems();
		StringBuilder newValue = new StringBuilder();
		for(int i = 0; i < options.length; i += 2)
		{
			if(values.isItemChecked(i / 2))
			{
				if(newValue.length() > 0)
					newValue.append(",");
				newValue.append(options[i]);
			}
		}
		getModel().setValue(newValue.toString());
	}
	
	private static Dialog createHelpDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select One or More");
		// An empty item list still makes the built dialog a multiple-choice list, so
		// updateHelpDialog can install its own adapter on that ListView.
		builder.setMultiChoiceItems(new CharSequence[0], null, null);
		builder.setPositiveButton("Done", new MultiChoiceOkListener());
		builder.setNegativeButton("Cancel", new DialogNegativeListener());
		builder.setOnCancelListener(new DialogCancelListener());
		return builder.create();
	}
	private void updateHelpDialog(Dialog dialog)
	{
		dialog.setTitle(getModel().getElement().getLabel());
		AlertDialog alertDialog = (AlertDialog)dialog;
		ListView listView = alertDialog.getListView();
		ArrayAdapter adapter = new ArrayAdapter(dialog.getContext(), android.R.layout.select_dialog_multichoice);
		String[] options = getModel().getElement().getListItems();
		for(int i = 0; i < options.length; i += 2)
			adapter.add(options[i + 1]);
		listView.setAdapter(adapter);
		List selectedValues = selectedValues();
		for(int i = 0; i < options.length; i += 2)
			listView.setItemChecked(i / 2, selectedValues.contains(options[i]));
		// This is set only after the list is filled; MultiChoiceOkListener and
		// DialogCancelListener clear it again.
		activeDialog = new WeakReference(this);
	}

	private List selectedValues()
	{
		List values = new ArrayList();
		// Tokens are trimmed and blank ones are dropped, so " a, ,b" gives [a, b].
		StringTokenizer tokenizer = new StringTokenizer(getModel().getValue(), ",");
		for(; tokenizer.hasMoreTokens();)
		{
			String item = tokenizer.nextToken().trim();
			if(!item.equals(""))
				values.add(item);
		}
		return values;
	}
	
	private void updateValueView()
	{
		StringBuffer buffer = new StringBuffer();
		List values = selectedValues();
		for(Iterator it = values.iterator(); it.hasNext();)
		{
			String value = (String)it.next();
			if(buffer.length() > 0)
				buffer.append("\n");
			// Each chosen value becomes one line: a bullet (U+2022), a space and the value's
			// label.
			buffer.append((char)0x2022).append(" ").append((String)optionLabels.get(value));
		}
		valueView.setText(buffer);
		final int foreColor;
		if(getModel().isDisabled())
			foreColor = getGroup().getForm().getIntValue("disabled-color", Color.GRAY);
		else
			foreColor = getGroup().getForm().getIntValue("text-color", Color.BLACK);
		if(foreColor != 0xDEADBEEF)
			valueView.setTextColor(foreColor);
		// Read-only fields hide the button entirely, while disabled fields keep it visible but not
		// usable.
		if(getModel().getElement().isReadonly())
			selectButton.setVisibility(View.GONE);
		else
		{
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setEnabled(!getModel().isDisabled());
		}
	}
}
