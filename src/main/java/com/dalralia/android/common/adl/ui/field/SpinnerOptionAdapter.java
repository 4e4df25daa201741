/*
 * Adapter for the spinner labels that lets long labels wrap over several lines instead of being
 * cut off, both in the closed spinner and in its drop-down rows.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class SpinnerOptionAdapter extends ArrayAdapter
{
	final SpinnerFieldView owner;
	private boolean compact;
	
	public SpinnerOptionAdapter(SpinnerFieldView owner, Context context, int resource, String[] options, boolean compact)
	{
		super(context, resource, options);
		this.owner = owner;
		this.compact = compact;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		if(view instanceof TextView)
		{
			TextView text = (TextView)view;
			text.setSingleLine(false);
			text.setEllipsize(null);
		}
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Rows come from ArrayAdapter.getView, so they use the layout resource given to the
		// constructor. Each row gets wrap-content height and a minimum height of 48 dp when
		// compact or 64 dp otherwise; for example, 48 dp at density 2.0 is 96 px.
		View view = super.getView(position, convertView, parent);
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if(view instanceof TextView)
		{
			TextView text = (TextView)view;
			text.setSingleLine(false);
			text.setEllipsize(null);
			text.setMinHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compact ? 48.0f : 64.0f, view.getResources().getDisplayMetrics())));
			text.setGravity(Gravity.CENTER_VERTICAL);
		}
		return view;
	}
}
