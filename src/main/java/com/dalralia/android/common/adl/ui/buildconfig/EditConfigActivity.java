/*
 * Edits a single build configuration passed in as XML. The XML is loaded at once, or by a
 * background task when the load returns null, and then placed in a graphical or text editor view.
 * Child activities return changed XML or a chosen power item through onActivityResult: the
 * add-options screen uses request code 2, the power pickers use 3, and code 1 is handled like code
 * 2 but can also flag that power needs an update. Saving goes from promptSave to save dialog 1,
 * then onSaveClicked, then either overwrite dialog 2 or saveConfig, then onSaveSuccess. The
 * needsPowerUpdate flag blocks saving until the power picker returns.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.Collection;
import java.util.List;

public class EditConfigActivity extends AdlActivity {
    private static final String logTag = EditConfigActivity.class.getName();
    /**
     * Null until loading finishes; setConfig fills it.
     */
    private BuildConfig config;
    private PickerHost editorView;
    private Menu menu;
    private ConfigActions controller;
    private String title;
    private String configName;
    private String configSetName;
    /**
     * 1 allows the graphical view when the top item has an image, and 2 forces the text view.
     */
    private int viewMode;
    /**
     * Stays false until setConfig runs, and the menu items are configured only after that.
     */
    private boolean configLoaded;
    private Screen screen;
    /**
     * While true, promptSave refuses to open the save dialog.
     */
    private boolean needsPowerUpdate;
    /**
     * Records which save button was pressed, so onSaveSuccess knows whether to start a quote.
     */
    private boolean quoteAfterSave;

    @Override
    public int getLayoutId() {
        return LayoutIds.edit_config;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        String adlScreen = intent.getStringExtra("adlScreen");
        this.screen = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
        String configXml = intent.getStringExtra("configXml");
        // Scope defaults to 1 when the intent does not set one.
        int scope = intent.getIntExtra("scope", 1);
        this.needsPowerUpdate = intent.getBooleanExtra("needsPowerUpdate", false);
        this.configSetName = intent.getStringExtra("configSetName");

        this.viewMode = 1;

        this.controller = new ConfigActions(this, screen);
        this.controller.setScope(scope);
        if (savedInstanceState != null) {
            // XML saved before recreation is preferred, so unsaved edits survive. The intent XML
            // is the fallback when the config had not loaded yet.
            configXml = savedInstanceState.getString("configXml");
            if (configXml == null) {
                configXml = intent.getStringExtra("configXml");
            }

            this.needsPowerUpdate = savedInstanceState.getBoolean("needsPowerUpdate", this.needsPowerUpdate);

            this.controller.restoreState(savedInstanceState);
        }

        if (title != null) {
            setTitle(title);
        }

        // Pairs with the controller.onStart call in onDestroy.
        this.controller.onStop();

        try {
            // A null result moves the load to EditConfigLoadTask under a "Loading" notice. A parse
            // exception replaces the content with the error panel.
            config = BuildConfig.load(configXml, false);
            if (null == config) {
                showNotice(new EditConfigLoadTask(configXml), "Loading");
            } else {
                setConfig(this.config);
            }
        } catch (Exception e) {
            this.showError(ErrorMessages.getMessage(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The XML is skipped while the config is still loading, and onCreate then falls back to
        // the intent XML.
        if (this.config != null) {
            outState.putCharSequence("configXml", this.config.toXmlString());
        }
        outState.putBoolean("needsPowerUpdate", this.needsPowerUpdate);

        this.controller.saveState(outState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.edit_config, menu);

        return true;
    }

    /**
     * The menu is stored so setConfig can run this method again once the config loads. Before
     * that, no item is changed.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;

        if (this.configLoaded) {
            MenuItem item = menu.findItem(ViewIds.shareConfig);
            item.setVisible(this.controller.canPublish());
            item.setTitle(this.config.getSpecRoot().getPropertyOrDefault("CONFIG_PUBLISH", "Publish"));

            item = menu.findItem(ViewIds.emailConfig);
            item.setVisible(this.controller.isCollaborative());
            item.setTitle(this.config.getSpecRoot().getPropertyOrDefault("CONFIG_COLLABORATE", "Collaborate"));

            item = menu.findItem(ViewIds.deleteConfig);
            item.setVisible(this.controller.canManage());
            item.setTitle(this.config.getSpecRoot().getPropertyOrDefault("CONFIG_DELETE", "Delete"));

            item = menu.findItem(ViewIds.toggleViewMode);
            // The view-mode toggle appears only when the top item has an image, and its title
            // names the mode it will switch to.
            item.setVisible(hasIphoneImage(this.config.getTopItem()));
            item.setTitle(this.viewMode == 1 ? "View as text" : "View graphically");
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the fallback branch can return false.
        boolean handled = true;

        if (item.getItemId() == ViewIds.shareConfig) {
            this.controller.shareConfig(this.config.getConfigDocument());
        } else if (item.getItemId() == ViewIds.emailConfig) {
            this.controller.emailConfig(this.config.getConfigDocument());
        } else if (item.getItemId() == ViewIds.deleteConfig) {
            this.controller.confirmDelete(this.config.getConfigDocument());
        } else if (item.getItemId() == ViewIds.toggleViewMode) {
            toggleViewMode();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Controller dialogs are tried first; id 1 is the save dialog and id 2 is the overwrite
        // prompt.
        dialog = this.controller.createDialog(id);
        if (dialog == null) {
            switch (id) {
                case 1: {
                    dialog = createSaveDialog();
                    break;
                }
                case 2: {
                    dialog = createOverwriteDialog();
                    break;
                }
                default: {
                    dialog = super.onCreateDialog(id);
                }
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs on every showing, so the save dialog gets the current name and the overwrite prompt
        // the current message.
        this.controller.prepareDialog(id, dialog);

        switch (id) {
            case 1: {
                populateSaveDialog(dialog);
                break;
            }
            case 2: {
                updateOverwriteMessage(dialog);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Cancelled results are ignored.
        if (resCode != RESULT_CANCELED) {
            switch (reqCode) {
                case 1:
                case 2: {
                    // Request codes 1 and 2 both return a full configuration as XML, which
                    // replaces the current one.
                    String xmlDoc = data.getStringExtra("configXml");
                    try {
                        this.config.replaceConfigFromXml(xmlDoc);
                    } catch (Exception e) {
                        Log.e(logTag, "Error parsing configuration", e);
                        // Duration 0 is Toast.LENGTH_SHORT. The break skips the editor update, so
                        // the config from before the failed parse stays on screen.
                        Toast.makeText(EditConfigActivity.this, ErrorMessages.getMessage(e), 0).show();
                        break;
                    }

                    this.editorView.setConfig(this.config.getConfigDocument());
                    // Only a code 1 result can set the power-update flag, and only when the editor
                    // reports a loaded config.
                    if (reqCode == 1) {
                        if (this.editorView.isConfigLoaded()) {
                            this.needsPowerUpdate = true;
                        }
                    }

                    break;
                }
                case 3: {
                    // The chosen power item is looked up in the shared spec by id; the editor
                    // applies it, and saving is unblocked.
                    String selectedItemId = data.getStringExtra("powerItemId");
                    Item selectedItem = this.config.getSharedSpec().getItem(selectedItemId);
                    this.editorView.setPowerItems(selectedItem);
                    needsPowerUpdate = false;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counterpart of the controller.onStop call in onCreate.
        this.controller.onStart();
    }

    public ConfigActions getController() {
        return controller;
    }

    public boolean hasIphoneImage(Item item) {
        // A null item, or one without the "iphoneimage" property, counts as having no image.
        return (item != null && item.getProperty("iphoneimage") != null);
    }

    public boolean supportsGraphicalView(Item item) {
        return (this.viewMode == 1 && hasIphoneImage(item));
    }

    /**
     * The document name becomes the title only when the intent gave none and the name is not
     * empty. The "configset" property fills the group name only when the intent left it null.
     */
    protected void setConfig(BuildConfig config) {
        this.config = config;
        this.configLoaded = true;
        if (this.title == null && this.config.getConfigDocument().getName() != null && !this.config.getConfigDocument().getName().equals("")) {
            setTitle(this.config.getConfigDocument().getName());
        }

        if (this.configSetName == null) {
            this.configSetName = this.config.getConfigDocument().getProperty("configset");
        }

        if (this.menu != null) {
            onPrepareOptionsMenu(this.menu);
        }

        // The view must exist before bindButtons, which reads editorView.isConfigLoaded().
        createEditorView();
        bindButtons();
        this.editorView.refresh();
    }

    /**
     * Chooses the graphical layout or the text view on each call, and replaces whatever the config
     * container held before. Both are built on the same config object.
     */
    protected void createEditorView() {
        if (supportsGraphicalView(this.config.getTopItem())) {
            this.editorView = new PowerChassisLayout(this, this.config);
        } else {
            this.editorView = new PowerChassisView(this, this.config);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // The editor receives request value 1, a code onActivityResult handles together with the
        // add-options result.
        editorView.startPicker(this, 1);

        ViewGroup grp = (ViewGroup)findViewById(ViewIds.config);
        grp.removeAllViews();
        grp.addView((View)editorView, params);
    }

    private void bindButtons() {
        //Options Button
        Button button = (Button)findViewById(ViewIds.optionsButton);
        button.setText(this.config.getSpecRoot().getPropertyOrDefault("OPTIONS_BUTTON", "Add Options"));
        // The options button appears only when the shared spec has an optional child. The power
        // button appears only when the editor has a loaded config.
        button.setVisibility(AddOptionsActivity.hasOptionalChild(this.config.getSharedSpec()) ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new EditConfigClickListener(this));

        button = (Button)findViewById(ViewIds.powerButton);
        button.setText(this.config.getSpecRoot().getPropertyOrDefault("POWER_BUTTON", "Add Power"));
        button.setVisibility(editorView.isConfigLoaded() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new EditConfigPowerButtonListener(this));

        button = (Button)findViewById(ViewIds.saveButton);
        button.setText(this.config.getSpecRoot().getPropertyOrDefault("SAVE_BUTTON", "Save"));
        button.setOnClickListener(new EditConfigSaveButtonListener(this));
    }

    protected void openAddOptions() {
        Intent intent = new Intent(EditConfigActivity.this, AddOptionsActivity.class);
        // The current XML is sent out, and the edited XML comes back under request code 2.
        intent.putExtra("configXml", this.config.toXmlString());

        this.startActivityForResult(intent, 2);
    }

    protected void openPowerPicker() {
        // Does nothing when the editor has no power items.
        if (editorView.hasPowerItems()) {
            Intent intent;

            List<Item> powerItems = PowerItemListPickerActivity.findPowerItems(this.config);
            PrepromptInfo prepromptInfo = new PrepromptInfo(powerItems);
            // A preprompt value of "1" opens the filter screen in power-item mode; any other value
            // opens the list picker. Both return under request code 3.
            if (prepromptInfo.getPrepromptValue().equals("1")) {
                intent = new Intent(EditConfigActivity.this, ItemFilterActivity.class);
                intent.putExtra("title", "Select Power Module");
                intent.putExtra("configXml", this.config.toXmlString());
                intent.putExtra("powerItem", true);
            } else {
                intent = new Intent(EditConfigActivity.this, PowerItemListPickerActivity.class);
                intent.putExtra("title", "Select Power Module");
                intent.putExtra("configXml", this.config.toXmlString());
            }

            startActivityForResult(intent, 3);
        }
    }

    protected void promptSave() {
        // Saving proceeds only when the editor is valid, and not while a power update is
        // pending.
        if (editorView.isValid()) {
            if (this.needsPowerUpdate) {
                String msg;
                // The button label is placed in the default message, so it names the button as
                // shown, "Add Power" by default.
                String powerLabel = this.config.getSpecRoot().getPropertyOrDefault("POWER_BUTTON", "Add Power");

                msg =
                        this.config
                                .getSpecRoot()
                                .getPropertyOrDefault(
                                        "ERROR_MUST_UPDATE_POWER",
                                        "Your configuration has changed since the last time you updated power.  Please click on the \"" + powerLabel
                                                + "\" button to update your power modules.");
                Toast.makeText(EditConfigActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
                String newConfigName = this.config.getSpecRoot().getPropertyOrDefault("NEW_CONFIG", "New");

                this.configName = this.config.getConfigDocument().getName();
                // A missing name, or the placeholder name for new configs ("New" by default),
                // becomes an empty string so the dialog opens blank.
                if (this.configName == null || this.configName.equals(newConfigName)) {
                    this.configName = "";
                }

                showDialog(1);
            }
        }
    }

    /**
     * Flipping viewMode and rebuilding the editor switches views; the menu title changes at the
     * next menu preparation.
     */
    private void toggleViewMode() {
        if (this.viewMode == 1) {
            this.viewMode = 2;
        } else {
            this.viewMode = 1;
        }

        createEditorView();
    }

    private Dialog createSaveDialog() {
        // Built once and reused; populateSaveDialog refreshes it before each showing.
        Dialog dialog = new Dialog(EditConfigActivity.this);
        dialog.setContentView(LayoutIds.build_config_save_dialog);
        dialog.setTitle("Save your config");

        Button button = (Button)dialog.findViewById(ViewIds.saveButton);
        button.setOnClickListener(new EditConfigDialogActionListener(this, dialog));

        button = (Button)dialog.findViewById(ViewIds.saveAndQuoteButton);
        button.setOnClickListener(new EditConfigDialogFlagActionListener(this, dialog));

        button = (Button)dialog.findViewById(ViewIds.cancelButton);
        button.setOnClickListener(new EditConfigDialogCancelListener(this, dialog));

        return dialog;
    }

    private void populateSaveDialog(Dialog dialog) {
        EditText editText = (EditText)dialog.findViewById(ViewIds.name);
        editText.setText(this.configName);
        editText = (EditText)dialog.findViewById(ViewIds.configSetName);
        editText.setText(this.configSetName);

        TextView textView = (TextView)dialog.findViewById(ViewIds.message);
        // Any error message left from an earlier attempt is hidden again.
        textView.setVisibility(View.GONE);

        Button btn = (Button)dialog.findViewById(ViewIds.saveButton);
        btn.setText(this.config.getSpecRoot().getPropertyOrDefault("SAVE_BUTTON", "Save"));

        btn = (Button)dialog.findViewById(ViewIds.saveAndQuoteButton);
        btn.setText(this.config.getSpecRoot().getPropertyOrDefault("SAVE_AND_QUOTE_BUTTON", "Save & Quote"));
        btn.setVisibility(canQuote() ? View.VISIBLE : View.GONE);

        btn = (Button)dialog.findViewById(ViewIds.cancelButton);
        btn.setText(this.config.getSpecRoot().getPropertyOrDefault("CANCEL_BUTTON", "Cancel"));
    }

    final void onSaveClicked(Dialog dialog, View v, boolean quote) {
        // Nothing happens when the license check fails.
        if (AdlApp.getInstance().checkLicense(EditConfigActivity.this, this.screen)) {
            EditText editText = (EditText)dialog.findViewById(ViewIds.name);
            // Both names are trimmed, so a name of only spaces counts as empty. The quote choice
            // is recorded before validation, and each attempt overwrites it.
            this.configName = editText.getText().toString().trim();
            this.configSetName = ((EditText)dialog.findViewById(ViewIds.configSetName)).getText().toString().trim();
            this.quoteAfterSave = quote;

            if (this.configName.length() == 0) {
                editText.requestFocus();
                TextView textView = (TextView)dialog.findViewById(ViewIds.message);
                textView.setText("You must provide a name");
                textView.setVisibility(View.VISIBLE);
            } else if (this.configName.indexOf('%') >= 0) {
                editText.requestFocus();
                TextView textView = (TextView)dialog.findViewById(ViewIds.message);
                textView.setText("You cannot have % character in the name.");
                textView.setVisibility(View.VISIBLE);
            } else {
                // An existing name closes this dialog and opens the overwrite prompt; otherwise
                // saving starts at once.
                if (configExists(this.configName)) {
                    dialog.dismiss();
                    showDialog(2);
                } else {
                    dialog.dismiss();
                    saveConfig();
                }
            }
        }
    }

    /**
     * Returns true only when the "enablequote" setting is "1" and some screen with quotemode
     * "1" is allowed for the current user.
     */
    private boolean canQuote() {
        boolean hasQuoteScreen = false;
        String strSetting = AdlApp.getInstance().getAppletStore().getValue("enablequote");
        boolean enableQuote = (strSetting != null && strSetting.equals("1"));

        if (enableQuote) {
            Collection<Screen> menu = AdlApp.getInstance().getAppletStore().getScreens();
            for (Screen screen : menu) {
                strSetting = screen.getValue("quotemode");
                boolean quoteMode = (strSetting != null && strSetting.equals("1"));
                if (quoteMode) {
                    if (AdlApp.getInstance().getStore().isAllowed(screen.getAccessControl())) {
                        hasQuoteScreen = true;
                        break;
                    }
                }
            }
        }

        return hasQuoteScreen;
    }

    private boolean configExists(String configName) {
        // A name exists when the store holds a property under "Spec-" plus the name; "Rack A", for
        // example, is checked as "Spec-Rack A".
        return (AdlApp.getInstance().getStore().getProperty("Spec-" + configName) != null);
    }

    private Dialog createOverwriteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditConfigActivity.this);
        // This first message uses the spec's label for a configuration; each later showing
        // replaces it through updateOverwriteMessage.
        builder.setMessage("There is already a "
                + this.config.getSpecRoot().getPropertyOrDefault("CONFIG", "configuration")
                + " named "
                + this.configName
                + ".  Overwrite it?");
        // "Yes" and "No" are handled by the confirm and retry listeners.
        builder.setPositiveButton("Yes", new EditConfigDialogConfirmListener(this)).setNegativeButton("No", new EditConfigDialogRetryListener(this));

        return builder.create();
    }

    private void updateOverwriteMessage(Dialog dialog) {
        AlertDialog alertDlg = (AlertDialog)dialog;

        // The wording here is fixed; only the name changes between showings.
        alertDlg.setMessage("There is already a config named " + this.configName + ".  Overwrite it?");
    }

    final void saveConfig() {
        // The name and group are written into the document before it is serialized, so the saved
        // XML carries them.
        this.config.getConfigDocument().setName(this.configName);
        this.config.getConfigDocument().setProperty("configset", this.configSetName);

        showNotice(new EditConfigSaveTask(this.configName, this.config.toXmlString()), "Saving");
    }

    final void onSaveSuccess() {
        Toast.makeText(EditConfigActivity.this,
                this.config.getSpecRoot().getPropertyOrDefault("SUCCESS_SAVE_CONFIG", "Your current configuration has been successfully saved!"), 0)
                .show();

        // The caller receives RESULT_OK before the activity finishes.
        setResult(RESULT_OK);
        finish();

        // The quote is started after finish, with the document as just saved.
        if (this.quoteAfterSave) {
            this.controller.quoteConfig(this.config.getConfigDocument());
        }
    }

    final void showError(String text) {
        // Hides the editor content and shows the given text in the error panel.
        View content = findViewById(ViewIds.content);
        View error = findViewById(ViewIds.error);
        TextView errorMessage = (TextView)findViewById(ViewIds.error_message);

        content.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        errorMessage.setText(text);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
}
