/*
 * Callback a FormField invokes, passing itself, whenever its state changes.
 */
package com.dalralia.android.common.adl.ui.field;

public interface FormFieldListener
{
	public void onFieldChanged(FormField field);
}
