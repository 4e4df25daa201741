/*
 * Lays out one row of a form as an inflated layout holding a label, a contents area, an error
 * line, a help button and an optional required flag, filled with the views of each field in the
 * row. The constructor places each field's prefix, content and suffix views in order. It then runs
 * four updates that set the label text and color, the error messages, the required marker and the
 * help button from the fields' models. onFieldChanged repeats those updates whenever a field
 * reports a change. The label gets a help click listener only when the form can submit, while the
 * help button is shown only when it cannot.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.Iterator;
import java.util.List;

public class FormGroupView extends FormRow
{
	private TextView labelView;
	private LinearLayout contentsLayout;
	private TextView errorView;
	private Button helpButton;
	private TextView requiredFlagView;

	public FormGroupView(FormSection parent, List fields)
	{
		super(parent, fields);
		// Only the required flag may be absent from the inflated layout; the update methods use
		// the other views without null checks.
		labelView = (TextView)getContentView().findViewById(ViewIds.label);
		contentsLayout = (LinearLayout)getContentView().findViewById(ViewIds.fieldContents);
		errorView = (TextView)getContentView().findViewById(ViewIds.error);
		helpButton = (Button)getContentView().findViewById(ViewIds.helpButton);
		requiredFlagView = (TextView)getContentView().findViewById(ViewIds.reqFlag);
		
		// Each field adds up to three views, in prefix, content, suffix order; null views, such as
		// EmptyFieldView's content, are skipped.
		for(Iterator it = getFields().iterator(); it.hasNext();)
		{
			FormFieldView field = (FormFieldView)it.next();
			if(field.getTopTextView() != null)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentsLayout.addView(field.getTopTextView(), lp);
			}
			if(field.getContentView() != null)
			{
				// A weighted field gets zero width and weight 1, so it takes the space left over
				// after the wrap-content views; two weighted fields split that space evenly.
				LinearLayout.LayoutParams lp = field.isWeighted()
						? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
						: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentsLayout.addView(field.getContentView(), lp);
			}
			if(field.getBottomTextView() != null)
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentsLayout.addView(field.getBottomTextView(), lp);
			}
		}
		
		helpButton.setOnClickListener(new HelpButtonListener(this));
		updateVisibility();
		updateErrorText();
		updateRequiredFlag();
		updateHelpButton();
	}

	@Override
	protected View createContentView()
	{
		// Only the exact string "1" selects the one-column layout; null or any other value gives
		// two columns.
		String style = getForm().getModel().getForm().getValue("label-on-own-line");
		boolean labelOnOwnLine = style != null && style.equals("1");
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(labelOnOwnLine ? LayoutIds.input_base_one_col : LayoutIds.input_base_two_cols, null);
	}

	@Override
	public void onFieldChanged(FormFieldView field)
	{
		super.onFieldChanged(field);
		// labelView is null after dispose and before the constructor has looked up the views, so
		// changes arriving at those times skip the updates.
		if(labelView != null)
		{
			updateVisibility();
			updateErrorText();
			updateRequiredFlag();
			updateHelpButton();
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		labelView = null;
		contentsLayout = null;
		errorView = null;
		helpButton = null;
		requiredFlagView = null;
	}

	private void updateVisibility()
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		// The row's label comes from its first field only; a row with no fields shows an empty
		// label.
		String name = getFields().size() > 0 ? ((FormFieldView)getFields().get(0)).getModel().getElement().getLabel() : "";
		text.append(name);
		String style = getForm().getModel().getForm().getValue("hide-required-flag");
		boolean hideFlag = style != null && style.equals("1");
		// The inline star is used only when the layout has no separate required flag view, and its
		// condition matches the one in updateRequiredFlag.
		if(requiredFlagView == null && hasHiddenField() && !allEditable() && !hideFlag)
		{
			final int errorColor = getForm().getIntValue("error-color", Color.RED);
			final int before = text.length();
			text.append(" *");
			final int after = text.length();
			// The span covers just the two appended characters, so only " *" takes the error
			// color. For example, label "Name" spans positions 4 to 6.
			text.setSpan(new ForegroundColorSpan(errorColor), before, after, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		labelView.setText(text);
		int foreColor;
		if(allEditable())
			foreColor = getForm().getIntValue("disabled-color", Color.GRAY);
		else if(hasFieldNeedingAttention())
			foreColor = getForm().getIntValue("error-color", Color.RED);
		else
			foreColor = getForm().getIntValue("label-color", 0xFF4E8ABE);
		// If the chosen color is the no-color marker, the code falls back to text-color; if that
		// is also the marker, the label keeps its current color.
		if(foreColor == 0xDEADBEEF)
			foreColor = getForm().getIntValue("text-color", Color.BLACK);
		if(foreColor != 0xDEADBEEF)
			labelView.setTextColor(foreColor);
		// The listener is attached only when hasHelpText holds, which requires that the form can
		// submit.
		if(hasHelpText())
			labelView.setOnClickListener(new LabelClickListener(this));
	}
	
	private void updateErrorText()
	{
		String errors = "";
		boolean allValid = true;
		final int errorColor = getForm().getIntValue("error-color", Color.RED);
		errorView.setTextColor(errorColor);
		// For example, two failing fields with messages "Required" and an empty one give the text
		// "Required" and a visible error line, because the empty message still counts as a
		// failure.
		for(Iterator it = getFields().iterator(); it.hasNext();)
		{
			FormFieldView field = (FormFieldView)it.next();
			// Only fields that both fail and need validation are counted.
			if(!field.getModel().isValid() && field.getModel().needsValidation())
			{
				String msg = field.getModel().getErrorMessage();
				if(msg == null || msg.equals(""))
					allValid = false;
				else
				{
					if(errors.length() > 0)
						errors += "\r\n";
					errors += field.getModel().getErrorMessage();
					allValid = false;
				}
			}
		}
		if(allValid)
		{
			errorView.setText("");
			errorView.setVisibility(View.GONE);
		}
		else
		{
			errorView.setText(errors);
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateRequiredFlag()
	{
		if(requiredFlagView != null)
		{
			final int errorColor = getForm().getIntValue("error-color", Color.RED);
			requiredFlagView.setTextColor(errorColor);
			String style = getForm().getModel().getForm().getValue("hide-required-flag");
			boolean hideFlag = style != null && style.equals("1");
			// INVISIBLE keeps the flag's space in the layout, unlike GONE.
			if(hasHiddenField() && !allEditable() && !hideFlag)
				requiredFlagView.setVisibility(View.VISIBLE);
			else
				requiredFlagView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void updateHelpButton()
	{
		helpButton.setText("?");
		// The button appears only when the form has links and cannot submit. It is then visible if
		// any shown field has help, and enabled only if one of those fields is not disabled. With
		// no help at all it stays INVISIBLE and keeps its space; in every other case it is GONE.
		if(getForm().hasLinks() && !getForm().canSubmit())
		{
			boolean hasRef = false;
			boolean hasEditable = false;
			for(Iterator it = getFields().iterator(); it.hasNext();)
			{
				FormFieldView field = (FormFieldView)it.next();
				if(!field.getModel().isHidden())
				{
					String help = field.getModel().getElement().getHelp();
					if(help != null && !help.equals(""))
					{
						hasRef = true;
						if(!field.getModel().isDisabled())
							hasEditable = true;
					}
				}
			}
			if(hasRef)
			{
				helpButton.setVisibility(View.VISIBLE);
				helpButton.setEnabled(hasEditable);
			}
			else
				helpButton.setVisibility(View.INVISIBLE);
		}
		else
			helpButton.setVisibility(View.GONE);
	}
	
	/**
	 * Called from both the help button and the label. It asks the controller to handle a click for
	 * every shown, enabled field with help, so a row with two such fields makes two calls.
	 */
	final void showHelp()
	{
		for(Iterator it = getFields().iterator(); it.hasNext();)
		{
			FormFieldView field = (FormFieldView)it.next();
			if(!field.getModel().isHidden())
			{
				String help = field.getModel().getElement().getHelp();
				if(help != null && !help.equals("") && !field.getModel().isDisabled())
					getForm().handleClick(field);
			}
		}
	}
	
	private boolean hasHelpText()
	{
		boolean result = false;
		// Returns false whenever the form cannot submit, even if fields carry help; otherwise it
		// stops at the first shown, enabled field with non-empty help.
		if(getForm().canSubmit())
		{
			for(Iterator it = getFields().iterator(); it.hasNext();)
			{
				FormFieldView field = (FormFieldView)it.next();
				if(!field.getModel().isHidden() && !field.getModel().isDisabled())
				{
					String help = field.getModel().getElement().getHelp();
					if(help != null && !help.equals(""))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
}
