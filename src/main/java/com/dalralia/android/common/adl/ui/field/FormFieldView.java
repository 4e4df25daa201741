/*
 * Base for the widget of one form field. It ties a FormField model to a content view built by the
 * subclass, plus optional prefix and suffix labels, and belongs to a FormRow that leads to the
 * FormController. The constructor registers a FieldModelForwarder, so each model change calls
 * refresh, which subclasses extend to redraw their content. Dialogs are keyed by action codes:
 * dispatchAction passes a code to the controller's showDialog, and createDialog and
 * configureDialog map the same code to a dialog, with subclasses handling their own codes and
 * passing the rest here.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public abstract class FormFieldView
{
	private FormRow group;
	private FormField model;
	private FormFieldListener observer;
	private View contentView;
	private TextView topTextView;
	private TextView bottomTextView;
	
	public FormFieldView(FormRow group, FormField model)
	{
		this.group = group;
		this.model = model;
		this.observer = new FieldModelForwarder(this);
		this.model.addListener(observer);
		// createView runs inside this constructor, before the subclass constructor body and its
		// field initializers, so it can rely only on state set up by this class.
		contentView = createView();
		String label = this.model.getElement().getPrefix();
		if(label != null && !label.equals(""))
		{
			topTextView = new TextView(this.group.getForm().getContext());
			topTextView.setText(label);
		}
		label = this.model.getElement().getSuffix();
		if(label != null && !label.equals(""))
		{
			bottomTextView = new TextView(this.group.getForm().getContext());
			bottomTextView.setText(label);
		}
		applyTextColor();
	}
	
	protected abstract View createView();
	
	public final FormRow getGroup()
	{
		return group;
	}
	
	public final FormController getScreen()
	{
		return getGroup().getForm();
	}
	
	public final Context getContext()
	{
		return getScreen().getContext();
	}

	public final FormField getModel()
	{
		return model;
	}
	
	public final TextView getTopTextView()
	{
		return topTextView;
	}
	
	public final View getContentView()
	{
		return contentView;
	}

	public final TextView getBottomTextView()
	{
		return bottomTextView;
	}
	
	/**
	 * Detaches the forwarder so model changes stop reaching this view; the view getters return
	 * null afterwards.
	 */
	public void dispose()
	{
		model.removeListener(observer);
		topTextView = null;
		contentView = null;
		bottomTextView = null;
	}
	
	public void dispatchAction(int action)
	{
		getScreen().showDialog(action, this);
	}
	
	public Dialog createDialog(int action)
	{
		Dialog dialog;
		switch(action)
		{
			case 1684878853: // help dialog
				dialog = createHelpDialog(getContext());
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
	
	public void configureDialog(int action, Dialog dialog)
	{
		switch(action)
		{
			case 1684878853: // help dialog
				updateHelpDialog(dialog);
				break;
			default:
				// Do nothing
				break;
		}
	}
	
	public boolean isWeighted()
	{
		return false;
	}
	
	/**
	 * Hidden fields use GONE, so they take no space in the row's layout.
	 */
	protected void refresh()
	{
		if(topTextView != null)
			topTextView.setVisibility(model.isHidden() ? View.GONE : View.VISIBLE);
		if(contentView != null)
			contentView.setVisibility(model.isHidden() ? View.GONE : View.VISIBLE);
		if(bottomTextView != null)
			bottomTextView.setVisibility(model.isHidden() ? View.GONE : View.VISIBLE);
		applyTextColor();
	}

	/**
	 * Colors only the prefix and suffix labels; subclasses color their own content views.
	 */
	private void applyTextColor()
	{
		int foreColor;
		if(model.isDisabled())
			foreColor = getGroup().getForm().getIntValue("disabled-color", Color.GRAY);
		else
			foreColor = getGroup().getForm().getIntValue("text-color", Color.BLACK);
		// 0xDEADBEEF stands for "no color"
		if(foreColor != 0xDEADBEEF)
		{
			if(topTextView != null)
				topTextView.setTextColor(foreColor);
			if(bottomTextView != null)
				bottomTextView.setTextColor(foreColor);
		}
	}
	
	private static Dialog createHelpDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Help");
		builder.setMessage("...");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Ok", new DismissDialogListener());
		return builder.create();
	}
	
	/**
	 * Fills the fixed-text dialog from createHelpDialog with this field's label and help text each
	 * time it is configured.
	 */
	private void updateHelpDialog(Dialog dialog)
	{
		AlertDialog alertDialog = (AlertDialog)dialog;
		alertDialog.setTitle(getModel().getElement().getLabel());
		alertDialog.setMessage(getModel().getElement().getHelp());
	}

}
