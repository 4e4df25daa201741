/*
 * Builds a form of picklists from the preprompt groups of the allowed items (container items, or
 * power items when "powerItem" is set), and on submit passes the chosen values on as comma-joined
 * "requiredTags" to the next picker. That picker is PowerItemListPickerActivity for power items,
 * ItemPickerActivity when viewGraphically is set, and EditTextContainerActivity otherwise. Any
 * result from it that is not cancelled is forwarded straight back to this activity's caller. Form
 * values and the message survive recreation, and dialog creation is offered to FormController
 * first.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.field.FormController;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemFilterActivity extends AdlActivity {
	private String title;
	/**
	 * Kept as raw XML and forwarded unchanged to the next picker, which loads it itself.
	 */
	private String configXml;
	private String parentContainerPath;
	/**
	 * Chooses power items as the source of choices and PowerItemListPickerActivity as the next
	 * screen.
	 */
	private boolean isPowerItem;
	private boolean viewGraphically;

	private FormController formView;
	private TextView messageView;

	@Override
	public int getLayoutId() {
		return LayoutIds.container_item_filter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		configXml = intent.getStringExtra("configXml");
		parentContainerPath = intent.getStringExtra("parentContainerPath");
		isPowerItem = intent.getBooleanExtra("powerItem", false);
		viewGraphically = intent.getBooleanExtra("viewGraphically", false);
		// Must restore title from intent
		if (title != null) {
			setTitle(title);
		}
		messageView = (TextView)findViewById(ViewIds.message);
		Button submit = (Button)findViewById(ViewIds.submitButton);
		// The submit handler is wired before loading finishes; submit ignores clicks while
		// formView is still null.
		submit.setOnClickListener(new ItemFilterClickListener(ItemFilterActivity.this));
		/*
		 * Try to load the config directly.
		 */
		try {
			BuildConfig config = BuildConfig.load(configXml, false);
			if (config == null) {
				/* 
				 * Otherwise load it while showing a 'loading' notice.
				 */
				showNotice(new ItemFilterLoadTask(configXml, savedInstanceState), "Loading");
			} else {
				buildForm(config, savedInstanceState);
			}
		} catch (Exception e) {
			showError(ErrorMessages.getMessage(e));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("message", messageView.getText());
		if (formView != null) {
			formView.saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		messageView.setText(savedInstanceState.getCharSequence("message"));
		// formView is null during a deferred load; in that case buildForm restores the state from
		// the bundle it is given.
		if (formView != null) {
			formView.restoreState(savedInstanceState);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		/*
		 * First check dialog using formView.
		 */
		if (formView != null) {
			// A null result means the form has no such dialog, and the base class is asked
			// instead.
			dialog = formView.createDialog(id);
		}
		/*
		 * If not handled, let base class handle it.
		 */
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		/*
		 * Let the form prepare its dialogs
		 */
		if (formView != null) {
			formView.prepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded without checking the request code, and finishing hands them on to
		// this activity's caller.
		if (resultCode != RESULT_CANCELED) {
			/*
			 * Simply forward OK result to parent activity.
			 */
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (formView != null) {
			formView.refreshPages();
		}
	}

	/*
	 * Form Building Methods
	 */
	void buildForm(BuildConfig config, Bundle restoreState) {
		PrepromptInfo info;
		// Power items come from the whole config; otherwise the choices are the allowed items of
		// the parent container.
		if (isPowerItem) {
			info = new PrepromptInfo(
					PowerItemListPickerActivity.findPowerItems(config));
		} else {
			ContainerSelection helper = new ContainerSelection(config, parentContainerPath);
			info = new PrepromptInfo(
					helper.getAllowedItems());
		}

		// Build related form
		Form form = createForm(info);
		formView = new FormController(this, form);
		LinearLayout inputFields = (LinearLayout)findViewById(ViewIds.inputFields);
		formView.addPages(inputFields);
		// Restore state
		if (restoreState != null) {
			// State is restored only after the pages have been added.
			formView.restoreState(restoreState);
		}
		// Forms can modify the submit name as desired
		if (formView.getSubmitName() != null) {
			Button submit = (Button)findViewById(ViewIds.submitButton);
			// Change the name of the button to the name of the action
			submit.setText(formView.getSubmitName());
		}
	}

	private Form createForm(PrepromptInfo info) {
		/*
		 * Build form
		 */
		Form form = new Form("itemfilter", "post", "dummy.html", "screen");
		// Since i rises twice per group, field names run "option2", "option4", "option6": the
		// first group sets i to 1 and is named option2, and i ends at 2.
		int i = 0;
		for (Iterator iter = info.getChoices().iterator(); iter.hasNext();) {
			ValuePairList group = (ValuePairList) iter.next();
			// The counter advances by two per field
			i++;
			FormField input = new FormField("option" + (i + 1),
					group.getName(), "picklist", "", false);
			List items = new ArrayList();
			// The list alternates value then key for each entry, so pairs (k0,v0) and (k1,v1) give
			// [v0,k0,v1,k1].
			for (int j = 0; j < group.getCount(); j++) {
				items.add(group.getValue(j));
				items.add(group.getKey(j));
			}
			input.setListItems((String [])items.toArray(new String[items.size()]));
			form.addInput(input);
			i++;
		}
		return form;
	}

	/*
	 * Method for handling events
	 */
	final void submit() {
		if (formView != null) {
			/*
			 * Validate the values provided
			 */
			formView.getModel().allValid();
			if (formView.getModel().allSatisfied()) {
				Intent intent;
				if (isPowerItem) {
					intent = new Intent(this, PowerItemListPickerActivity.class);
					if (title != null) {
						intent.putExtra("title", title);
					}
					intent.putExtra("configXml", configXml);
					// The selected values become one comma-joined tag string, which the next
					// activity splits on ','.
					intent.putExtra("requiredTags", StringUtils.join(getSelectedValues(), ','));
				} else if (viewGraphically) {
					intent = new Intent(this, ItemPickerActivity.class);
					if (title != null) {
						intent.putExtra("title", title);
					}
					intent.putExtra("configXml", configXml);
					intent.putExtra("parentContainerPath", parentContainerPath);
					intent.putExtra("requiredTags", StringUtils.join(getSelectedValues(), ','));
				} else {
					intent = new Intent(this, EditTextContainerActivity.class);
					if (title != null) {
						intent.putExtra("title", title);
					}
					intent.putExtra("configXml", configXml);
					intent.putExtra("containerPath", parentContainerPath);
					intent.putExtra("requiredTags", StringUtils.join(getSelectedValues(), ','));
				}
				// Request code 2 is used for every target; onActivityResult does not look at it.
				startActivityForResult(intent, 2);
			} else {
				// An unsatisfied form stays on screen with this message.
				messageView.setText("Please correct the errors below");
				messageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Find all distinct, non-empty values selected in the form
	 */
	private List getSelectedValues() {
		// Empty values are skipped and duplicates kept once, in map iteration order. For example,
		// values "a", "", "a" and "b" give [a, b].
		List result = new ArrayList();
		for (Iterator iter = formView.getModel().getValues().values().iterator(); iter.hasNext();) {
			String val = (String) iter.next();
			if (! val.equals("") && !result.contains(val)) {
				result.add(val);
			}
		}
		return result;
	}

	/**
	 * Swaps the content for the error layout; showContent reverses this.
	 */
	final void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorLayout = findViewById(ViewIds.error);
		TextView errorTextView = (TextView)findViewById(ViewIds.error_message);
		errorLayout.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
}
