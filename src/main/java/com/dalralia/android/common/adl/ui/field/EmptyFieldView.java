/*
 * A field with no content widget, so only its prefix and suffix labels, if any, are laid out.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

public class EmptyFieldView extends FormFieldView
{
	public EmptyFieldView(FormRow group, FormField model)
	{
		super(group, model);
	}
	@Override
	protected View createView()
	{
		return null;
	}
}
