package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/** This activity can send a Quote via email or CSV. */
public class QuoteConfigActivity extends AdlActivity {
	// Tag to identify this class when logging.
	static final String TAG = QuoteConfigActivity.class.getName();

	/**
	 * Looked up by the "adlScreen" extra and used for the license check before sending.
	 */
	private Screen adlScreen;	
	private String quoteName;
	private QuoteSummary quoteView;
	
	@Override
	public int getLayoutId() {
		return LayoutIds.build_config_quote;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
        String adlScreenName = intent.getStringExtra("adlScreen");
        adlScreen = AdlApp.getInstance().getAppletStore().getScreen(adlScreenName);
        String configXml = intent.getStringExtra("configXml");
		if (title != null) {
			setTitle(title);
		}
		
		// Attach the Send Quote button listener
        Button sendButton = (Button) findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener( new QuoteButtonClickListener(this));

    	// Invoke the QuoteConfigLoader for this quote request.
		showNotice( new QuoteConfigLoader(configXml), "Loading");
	}
	
	// Creates all possible Dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog id 1 is the send dialog that sendQuote shows.
			case 1:	 return createSendDialog();
		}
		
		return super.onCreateDialog(id);
	}
	
	// Applies all quote results after the workload returns them to be shown.
	void showQuote(Map configs, List quoteResults) {
		// The name sets the CSV filename. One result uses its name, several use the first result's
		// "configset" property, and none falls back to the activity title.
		if (quoteResults.size() == 1) {
			quoteName = ((Spec)quoteResults.get(0)).getName();
		} else if (quoteResults.size() > 1) {
			quoteName = ((Spec)quoteResults.get(0)).getProperty("configset");
		} else {
			quoteName = getTitle().toString();
		}
		
		// Populate the summary table
        View summaryView = findViewById(ViewIds.content);
        quoteView = new QuoteSummary(summaryView, configs, quoteResults);
	}
	
	// Called when Send button is clicked.
	final void sendQuote() {
		// The send dialog opens only when the license check passes.
		if (AdlApp.getInstance().checkLicense(this, adlScreen)) {
			showDialog(1);
		}
	}
	
	// Creates the dialog box for sending a quote through any number of methods.
	private Dialog createSendDialog() {
		// Build list of titles to display.
		List strings = StringUtils.split(SpecRepository.getInstance().getConfig().getPropertyOrDefault("SEND_QUOTE_BUTTON_TITLES", "Via Email"), ',');
		String[] array = (String[]) strings.toArray(new String[strings.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Send Quote");
		builder.setItems(array, new DialogClickListener(this));
		return builder.create();
	}
	
	// Sends a quote using the actions setup in the config.
	void sendVia(int which) {
		// Find action associated with current button.
		List strings = StringUtils.split(SpecRepository.getInstance().getConfig().getPropertyOrDefault("SEND_QUOTE_BUTTON_ACTIONS", "email"), ',');
		String action = "email";  // default
		// An index outside the action list falls back to "email". An action that is neither "csv"
		// nor "email" does nothing.
		if (which >= 0 && which < strings.size()) {
			action = (String) strings.get(which);
		} 
		
		if (action.equals("csv")) {
			// quoteName and quoteView are set in showQuote, so sending before loading finishes
			// would find them null.
			String filename = quoteName + ".csv";
			String csvData = quoteView.buildCsv();
	        AdlApp.getInstance().getViewController().sendEmailWithAttachment(this, "Price Quote for your Review (CSV Format)",
	        		csvData, filename, "text/csv", csvData, "config");			
		} else if (action.equals("email")) {
			String text = quoteView.buildSummaryText();
	        AdlApp.getInstance().getViewController().sendEmail(this, "Price Quote for your Review",
	        		text, "config");
		}
	}
	
    // Show an error message instead of the rest of the content.
    void showError(String error) {
       // Hide normal content
       findViewById(ViewIds.content).setVisibility(View.GONE);

        // Show error view
       View errorView = findViewById(ViewIds.error);
       TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);
       errorView.setVisibility(View.VISIBLE);
       errorMessageView.setText(error);
    }

    // Hides an error message.
    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    // Utility to format a dollar string
    /**
     * The list price less a whole-number discount percent, rounded up to the whole dollar. Whole
     * numbers keep the product exact, so 86% off 100 gives 14, not 15.
     */
    static int netPrice(int listPrice, int discountPercent) {
        long gross = (long) (100 - discountPercent) * listPrice;
        return (int) (gross > 0 ? (gross + 99) / 100 : gross / 100);
    }

    static String formatPrice(int i) {
        // Formats whole dollars with grouping and no decimals. For example, 1234567 becomes
        // "$1,234,567".
        return new DecimalFormat("$###,###,###").format(i);
    }
}
