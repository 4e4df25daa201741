/*
 * Performs one create or update write through a DataTableClient in runInBackground, then reports
 * the outcome to the update activity in deliverResult: success calls onSaveDone, and failure puts
 * the error's message in the activity's message view and makes it visible.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONObject;

class DataTableSaveTask extends AdlTask {

	final DataTableUpdateActivity activity;
	private DataTableClient writer;
	private String action;
	private String recordId;
	private JSONObject values;

	public DataTableSaveTask(DataTableUpdateActivity activity, DataTableClient writer, String action, String recordId, JSONObject values) {
		this.activity = activity;
		this.writer = writer;
		this.action = action;
		this.recordId = recordId;
		this.values = values;
	}

	/**
	 * Only 'create' and 'update' are accepted; any other action throws IllegalArgumentException.
	 */
	public void runInBackground() throws DataTableException {
		if (action.equals("create"))
			writer.createRow(recordId, values);
		else if (action.equals("update"))
			writer.updateRow(recordId, values);
		else
			throw new IllegalArgumentException("Unknown action: " + action);
	}

	public void deliverResult(Activity activity) {
		// Uses the activity passed in, not the one held in the field; it must be a
		// DataTableUpdateActivity or the cast fails.
		DataTableUpdateActivity t = (DataTableUpdateActivity) activity;
		if (getError() == null) {
			t.onSaveDone();
		} else {
			t.messageView.setText(ErrorMessages.getMessage(getError()));
			t.messageView.setVisibility(View.VISIBLE);
		}
	}

}
