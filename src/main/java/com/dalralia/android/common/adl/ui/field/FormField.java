/*
 * Holds the runtime state of one form input: its current value, hidden and disabled flags and
 * validity, all derived from a descriptor element. Attributes that start with "=" are parsed into
 * formula expressions, and evaluate re-runs them against a VariableResolver to refresh the value
 * and flags. validate checks the current value against the element's required, length, type and
 * min/max rules. Any change to value, flags or validity is pushed to the registered
 * FormFieldListeners, so a form can re-evaluate dependent fields.
 */
package com.dalralia.android.common.adl.ui.field;

import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FormField
{
	private static final String TAG = FormField.class.getName();
	
	private com.dalralia.android.common.adl.FormField element;
	private String value;
	private boolean hidden;
	private boolean disabled;
	private boolean valid;
	private String errorMessage;
	
	// expressions for value, hidden and disabled
	private FormulaExpr valueExpression;
	private FormulaExpr hiddenExpression;
	private FormulaExpr disabledExpression;
	
	/**
	 * Initialised at declaration so that markInvalid calls made in the constructor already find a
	 * list, although it is still empty then.
	 */
	private List listeners = new ArrayList();
	private final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"); 
	
	public FormField(com.dalralia.android.common.adl.FormField element)
	{
		this.element = element;
		this.value = "";
		
		// A "hidden" type forces hidden, whatever the hidden attribute says.
		this.hidden = element.getType().equalsIgnoreCase("hidden");
		this.disabled = false;
		this.valid = true;
		this.errorMessage = "";

		if (element.getValue() != null)
		{
			// extract the formula expression
			if (element.getValue().startsWith("="))
			{
				// this is an expression
				FormExprParser parser = new FormExprParser();
				try
				{
					// The leading "=" is dropped before parsing, so "=a+1" parses "a+1"; on a
					// syntax error the value stays "" and the field starts out invalid with the
					// parser's message.
					this.valueExpression = parser.parse(element.getValue().substring(1));
				}
				catch (java.text.ParseException e)
				{
					markInvalid("Syntax error in value attribute: " + e.getMessage());
				}
			}
			else
			{
				value = element.getValue();
			}
		}
		
		if (element.getType().equalsIgnoreCase("hidden"))
		{
			hidden = true;
		}
		else if (element.getHidden() != null && element.getHidden().startsWith("="))
		{
			// decode hidden expression
			FormExprParser parser = new FormExprParser();
			try
			{
				this.hiddenExpression = parser.parse(element.getHidden().substring(1));
			}
			catch (java.text.ParseException e)
			{
				markInvalid("Syntax error in hidden attribute: " + e.getMessage());
			}
		}
		else
		{
			// Any non-null literal other than "" or "0" counts as true, so "1" or "yes" hides the
			// field and "0" does not.
			hidden = (element.getHidden() == null ? false : !element.getHidden().equals("") && !element.getHidden().equals("0"));
		}
	
		if (element.getDisabled() != null && element.getDisabled().startsWith("="))
		{
			// decode disabled expression
			FormExprParser parser = new FormExprParser();
			try
			{
				this.disabledExpression = parser.parse(element.getDisabled().substring(1));
			}
			catch (java.text.ParseException e)
			{
				markInvalid("Syntax error in disabled attribute: " + e.getMessage());
			}
		}
		else
		{
			// Same literal rule as hidden; the disabled attribute is read even for hidden-type
			// fields.
			disabled = (element.getDisabled() == null ? false : !element.getDisabled().equals("") && !element.getDisabled().equals("0"));
		}
	}
	
	public com.dalralia.android.common.adl.FormField getElement()
	{
		return element;
	}
	
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		// Null-aware comparison: listeners are told only when the value really changes, so setting
		// "abc" twice notifies once.
		if ((value == null && this.value != null)
			|| (value != null && (this.value == null || !value.equals(this.value))))
		{
			this.value = value;
			
			notifyListeners();
		}
	}

	public boolean isHidden()
	{
		return this.hidden;
	}
	
	public boolean isDisabled()
	{
		return this.disabled;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public void markValid()
	{
		setValid(true);
	}
	
	public void markInvalid(String message)
	{
		setValidity(false, message);
	}
	
	public void setValid(boolean valid)
	{
		setValidity(valid, null);
	}
	
	public void setValidity(boolean valid, String errorMessage)
	{
		// XOR is true only when validity flips, for example from valid to invalid.
		boolean changed = valid ^ this.valid; // detect changed validity
		this.valid = valid;
		if (this.valid)
		{
			this.errorMessage = "";
		}
		else
		{
			if (errorMessage == null)
				errorMessage = "";
			// Staying invalid with a different message also counts as a change, so moving from
			// invalid "A" to invalid "B" notifies the listeners.
			if (!this.errorMessage.equals(errorMessage))
			{
				changed = true;
			}
			this.errorMessage = (this.errorMessage == null ? "" : errorMessage);
		}
		
		if (changed)
		{			
			notifyListeners();
		}
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public void addListener(FormFieldListener fieldListener)
	{
		boolean found = false;
		for (Iterator i = listeners.iterator(); i.hasNext(); )
		{
			// Compared by identity, so adding the same listener twice keeps a single entry.
			if ((FormFieldListener) i.next() == fieldListener)
			{
				found = true;
				break;
			}
		}
		if (!found)
			listeners.add(fieldListener);
	}
	
	public void removeListener(FormFieldListener fieldListener)
	{
		for (Iterator i = listeners.iterator(); i.hasNext(); )
		{
			if ((FormFieldListener) i.next() == fieldListener)
			{
				// Removes every entry identical to the argument, not just the first one.
				i.remove();
			}
		}
	}
	
	public boolean evaluate(VariableResolver source)
	{
		boolean changed = false;
		
		// Fields are assigned directly rather than through the setters, so listeners get a single
		// notification at the end however many properties changed.
		if (valueExpression != null)
		{
			FormulaExpr val = valueExpression.evaluate(source);
			String strVal = null;
			switch (val.getType())
			{
				case NUMBER:
					// A whole number is written without a fraction (3, not "3.0"), so that checkNumber
					// reads it; any other number becomes Java's double text.
					double number = val.getNumber();
					// Values outside the long range never equal their cast, so 1e20 becomes
					// "1.0E20" while 2.5 becomes "2.5".
					strVal = (number == (long) number) ? Long.toString((long) number) : Double.toString(number);
					break;
				case STRING:
					strVal = val.getText();
					break;
				case ERROR:
					strVal = val.getText();
					break;
				default:
					// Any result type other than number, string or error shows as "#VALUE!".
					strVal = "#VALUE!";
					break;						
			}

			if (!strVal.equals(value))
			{
				value = strVal;
				changed = true;
			}
		}

		//
		// do not refresh hidden for hidden type fileds
		//
		
		if (element.getType().equalsIgnoreCase("hidden"))
		{
			// hidden type
		}
		else
		{
			if (hiddenExpression != null)
			{
				FormulaExpr val = hiddenExpression.evaluate(source);
				// An error result keeps the previous hidden flag rather than turning it into a
				// boolean.
				if (val.getType() == FormulaOperator.ERROR)
				{
					// don't change anything
				}
				else
				{
					boolean _hidden = val.asBoolean();
					if (_hidden != hidden)
					{
						hidden = _hidden;
						changed = true;
					}
				}
			}
			
			if (disabledExpression != null)
			{
				FormulaExpr val = disabledExpression.evaluate(source);
				if (val.getType() == FormulaOperator.ERROR)
				{
					// don't change anything
				}
				else
				{
					boolean _disabled = val.asBoolean();
					if (_disabled != disabled)
					{
						disabled = _disabled;
						changed = true;
					}
				}
			}
		}
		
		if (changed)
		{			
			notifyListeners();
		}
		
		// True when at least one of value, hidden or disabled changed during this call.
		return changed;
	}

	public boolean needsValidation()
	{
		// Hidden or disabled fields are never checked, so they always stay valid.
		if (isHidden() || isDisabled())
			return false;
		
		if (element.getType().equalsIgnoreCase("header1")
				|| element.getType().equalsIgnoreCase("header2")
				|| element.getType().equalsIgnoreCase("info")
				|| element.getType().equalsIgnoreCase("image")
				|| element.getType().equalsIgnoreCase("hidden")
				|| element.getType().equalsIgnoreCase("readonly")
				|| element.getType().equalsIgnoreCase("sectionref")
				|| element.getType().equalsIgnoreCase("submit"))
		{
			// these types dont have values no need to validate them
			return false;
		}
		
		return true;
	}
	
	public boolean validate()
	{
		// Reset first, so an error left from an earlier call never survives a new check.
		markValid();
		
		if (!needsValidation())
			return valid;

		if (element.isRequired() && (getValue() == null || getValue().trim().equals("")))
		{
			// The checks are exclusive: a required email field with "" reports only the missing
			// value and never reaches the email check.
			markInvalid("You must specify a value");
		}
		else if (element.getMaxLength() > 0 && (getValue() != null && getValue().length() > element.getMaxLength()))
		{
			markInvalid("Value cannot be more than " + element.getMaxLength() + " characters long");
		}
		else if (element.getType().equalsIgnoreCase("email"))
		{
			checkEmail();
		}
		else if (element.getType().equalsIgnoreCase("tel"))
		{
			checkTel();
		}
		else if (element.getType().equalsIgnoreCase("number"))
		{
			checkNumber();
		}
		else if (element.getType().equalsIgnoreCase("date"))
		{
			checkDateRange(true, false);
		}
		else if (element.getType().equalsIgnoreCase("time"))
		{
			checkDateRange(false, true);
		}
		else if (element.getType().equalsIgnoreCase("datetime"))
		{
			checkDateRange(true, true);
		}
					
		return valid;
	}

	private void notifyListeners()
	{
		for (Iterator i = listeners.iterator(); i.hasNext(); )
		{
			((FormFieldListener) i.next()).onFieldChanged(this);
		}
	}
	
	private void checkDateRange(boolean useDate, boolean useTime)
	{
		// Value, min and max are all parsed with the element's format and the same date/time mode,
		// so the comparisons run on the same scale of longs.
		long val = DateUtils.parseDate(getValue(), element.getFormat(), useDate, useTime);
		
		// get the pattern for the date time value
		DateFormat fmt = null;
		if (useDate && useTime)
		{
			// Medium-style locale formats are used only to word the error messages.
			fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		}
		else if (useDate)
		{
			fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
		}
		else
		{
			fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		}
		
		
		// is a minimum value specified
		if (element.getMin() != null && !element.getMin().equals(""))
		{
			long min = DateUtils.parseDate(element.getMin(), element.getFormat(), useDate, useTime);
			if (val < min)
			{
				markInvalid("Value must be later than or equal to " + fmt.format(new Date(min)));
				return;
			}
		}
		
		// is a maximum value specified
		if (element.getMax() != null && !element.getMax().equals(""))
		{
			long max = DateUtils.parseDate(element.getMax(), element.getFormat(), useDate, useTime);
			if (max != 0 && val > max)
			{
				markInvalid("Value must be earlier than or equal to " + fmt.format(new Date(max)));
				return;
			}
		}
		
		return;
	}

	// telephone numbers are not checked
	private void checkTel()
	{
	}
	
	private void checkEmail()
	{
		// An empty value passes; anything else must match the whole pattern.
		if (!getValue().equals("")
				&& !emailPattern.matcher(getValue()).matches())
		{
			markInvalid("Value must be a valid email address.");
		}
	}
	
	private void checkNumber()
	{
		long val = 0;
		if (getValue() != null && !getValue().trim().equals(""))
		{
			try
			{
				// Only whole numbers in long range pass, so "3.5" or "1e3" is reported as not a
				// number.
				val = Long.parseLong(getValue());
			}
			catch (NumberFormatException e)
			{
				markInvalid("Value is not a number");
				return;
			}
		}
		
		// is a minimum value specified
		long min = Long.MIN_VALUE;
		long max = Long.MAX_VALUE;
		if (element.getMin() != null && !element.getMin().equals(""))
		{
			try
			{
				min = Long.parseLong(element.getMin());
			}
			catch (NumberFormatException e)
			{
				// A bad minimum is logged and the lower bound stays open rather than failing the
				// field.
				Log.w(TAG, "Minimum value for input " + element.getName() + " is not a valid number: " + element.getMin());
			}
		}
		// is a maximum value specified
		if (element.getMax() != null && !element.getMax().equals(""))
		{
			try
			{
				max = Long.parseLong(element.getMax());
			}
			catch (NumberFormatException e)
			{
				Log.w(TAG, "Maximum value for input " + element.getName() + " is not a valid number: " + element.getMax());
			}
		}

		// With min "5" and value "3", the field is marked invalid with "Value must be at least 5".
		if (val < min)
		{
			// mark field invalid
			markInvalid("Value must be at least " + min);
			return;
		}

		if (val > max)
		{
			// mark field invalid
			markInvalid("Value must be at most " + max);
			return;
		}

		return;
	}
}
