/*
 * Drives the actions offered on saved configs: quoting, editing, creating, sharing, emailing,
 * deleting, and external create and delete. It keeps the host activity, the current scope and the
 * name of the config being acted on. Each action records that name, then starts another activity
 * with the config serialized as XML, shows a dialog by id, or passes an operation to startTask.
 * The share, overwrite and delete dialogs are built only by createDialog and relabelled only by
 * prepareDialog, so the host's dialog callbacks need to delegate to them. Their listeners call
 * back into publishConfig or deleteConfig, which look the config up again by selectedConfigName.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * Controller for activities that display a list of top-level configs.
 */
public class ConfigActions
{
  static final String TAG = ConfigActions.class.getName();

  /**
   * Dialog ids passed to Activity.showDialog and matched in createDialog and prepareDialog.
   * OVERWRITE_DIALOG is package-visible so ShareConfirmListener can show it.
   */
  private static final int SHARE_DIALOG = 1001;
  static final int OVERWRITE_DIALOG = 1002;
  private static final int DELETE_DIALOG = 1003;

  /**
   * Package-visible so the dialog listeners can reach the host activity and show further dialogs
   * on it.
   */
  Activity activity;
  /**
   * Set by the quote, edit, share, email and delete actions, and read later by the dialogs and
   * findSelectedConfig. A dialog therefore acts on whichever config was chosen last.
   */
  String selectedConfigName;
  /**
   * A value of 1 selects the user's own config set from getConfigSet; any other value selects the
   * shared repository. The value also gates creating, publishing, managing and the external
   * actions.
   */
  private int scope;
  // Cache loaded set of current configs.
  private ConfigSetList configSet;
  private Screen adlScreen;

  public ConfigActions(Activity act, Screen adlScreen) {
    activity = act;
    this.adlScreen = adlScreen;
  }

  public int getScope() {
    return scope;
  }

  public void setScope(int scope) {
    this.scope = scope;
  }

  /**
   * Builds the config set lazily from the current spec and the user's properties, then caches it.
   * The cache is kept until clearConfigSet drops it; onDeleted does this for scope 1 so the next
   * read reloads.
   */
  public ConfigSetList getConfigSet()
  {
    if (configSet == null) {
      Spec spec = SpecRepository.getInstance().getConfig();
      if (ConfigHelper.hasSpec(spec)) {
        spec = null;
      }
      configSet = ConfigHelper.parseSpecs(spec,
          AdlApp.getInstance().getUserData()
              .getProperties());
    }
    return configSet;
  }


  public void clearConfigSet()
  {
    configSet = null;
  }

  /**
   * True only when the applet store value "enablequote" is exactly "1". A null value, or any other
   * string such as "true", leaves quoting disabled.
   */
  public boolean isQuoteEnabled() {
    String enabled = AdlApp.getInstance().getAppletStore().getValue("enablequote");
    return enabled != null && enabled.equals("1");
  }

  /**
   * The shared collection used when scope is not 1. It is always used for the publish limit and
   * for the share overwrite check.
   */
  public ConfigSetList getConfigRepository() {
    return SpecRepository.getInstance().getGraph().getCurrentConfig();
  }

  /**
   * Saves the scope and the selected name under fixed keys. After the activity is recreated,
   * restoreState reads the same keys, so reopened dialogs still refer to the same config.
   */
  public void saveState(Bundle savedInstanceState) {
    savedInstanceState.putInt("scope", scope);
    savedInstanceState.putString("selectedConfigName", selectedConfigName);
  }

  public void restoreState(Bundle savedInstanceState) {
    // A missing scope key falls back to 1, the user's own set.
    scope = savedInstanceState.getInt("scope", 1);
    selectedConfigName = savedInstanceState.getString("selectedConfigName");
  }

  public void quoteConfig(Spec config) {
    selectedConfigName = config.getName();
    // The spec's toString output is prefixed with an XML declaration to form the document passed
    // in the "configXml" extra.
    String configXml = "<?xml version=\"1.0\"?>\n" + config.toString();
    final Intent intent = new Intent(activity, QuoteConfigActivity.class);
    intent.putExtra("configXml", configXml);
    intent.putExtra("adlScreen", adlScreen.getKey());
    activity.startActivity(intent);
  }

  /**
   * Joins every config in the set into one string. Each config is its own XML document with a
   * declaration, and every document after the first is preceded by a "!*!*!*!" separator line. Two
   * configs give doc1, a newline, the separator, a newline, then doc2. Unlike quoteConfig, this
   * adds no adlScreen extra and leaves selectedConfigName unchanged.
   */
  public void quoteConfigSet(ConfigSet configSet) {
    StringBuilder configs = new StringBuilder();
    for (int i = 0; i < configSet.getConfigs().length; i++) {
      if (i > 0) {
        configs.append("\n!*!*!*!\n");
      }
      configs.append("<?xml version=\"1.0\"?>\n" + configSet.getConfigs()[i].toString());
    }

    final Intent intent = new Intent(activity, QuoteConfigActivity.class);
    intent.putExtra("configXml", configs.toString());
    activity.startActivity(intent);
  }

  public boolean isCreateDisabled() {
    String enabled = adlScreen.getValue("createconfigdisabled");
    return enabled != null && enabled.equals("1");
  }

  /**
   * The admin role name comes from the spec's ADMIN_ROLE property. It falls back to "admin" both
   * when the property is absent and when no spec is loaded.
   */
  public boolean isAdmin() {
    String adminRole = (SpecRepository.getInstance().getConfig() != null) ?
        SpecRepository.getInstance().getConfig().getPropertyOrDefault("ADMIN_ROLE", "admin") : "admin";
    return AdlApp.getInstance().getUserData().hasRole(adminRole);
  }

  public boolean canCreate()
  {
    // Creation needs scope 1, either admin rights or creation not disabled for this screen, and
    // fewer than 50 configs. With 49 configs a new one is allowed; with 50 it is not. Admin rights
    // bypass only the disabled flag, not the cap.
    final int MAX_CLOUDS = 50;
    return
        scope == 1 &&
        (isAdmin() || !isCreateDisabled()) &&
        (getConfigSet().countConfigs() < MAX_CLOUDS);
  }

  /**
   * Starts a new config set; a null name defaults to the spec's NEW_CONFIG_SET property or
   * "New-Config-Set". With exactly one top item the chooser is skipped. If that item has no "spec"
   * property, it is wrapped in a spec and opened directly in the editor; otherwise the chooser
   * opens at the item's nested spec URL. With several top items, the chooser opens at the applet
   * store's "spec" URL. Every intent carries the scope and the set name.
   */
  public void openConfigSet(String configSetName) {
    if (configSetName == null) {
      configSetName = SpecRepository.getInstance().getConfig()
          .getPropertyOrDefault("NEW_CONFIG_SET", "New-Config-Set");
    }

    List<Item> top = SpecRepository.getInstance().getConfig().getTopItems();
    // At least one top item should have been specified.
    if (top.size() <= 0) {
      // With no top items, only a toast is shown and nothing is opened.
      Toast.makeText(activity, "Spec must have at least one item with top attribute set to \"1\".", Toast.LENGTH_SHORT).show();
      return;
    } else if (top.size() < 1) {
      throw new IllegalArgumentException("Spec must have at least one item with top attribute set to \"1\".");
    } else if (top.size() == 1) {
      // Shortcut if only one top item exists.
      String nextLevelUrl = top.get(0).getProperty("spec");
      if (nextLevelUrl == null) {
        String configXml = "<?xml version=\"1.0\"?>\n" + ConfigCopier.wrapInSpec(SpecRepository.getInstance()
            .getConfig(), top.get(0)).toString();

        Intent intent = new Intent(activity, EditConfigActivity.class);
        intent.putExtra("configXml", configXml);
        intent.putExtra("adlScreen", adlScreen.getKey());
        intent.putExtra("scope", scope);
        intent.putExtra("configSetName", configSetName);
        activity.startActivity(intent);
      } else {
        Intent intent = new Intent(activity, ChooseTopItemActivity.class);
        intent.putExtra("specUrl", nextLevelUrl);
        intent.putExtra("adlScreen", adlScreen.getKey());
        intent.putExtra("scope", scope);
        intent.putExtra("configSetName", configSetName);
        activity.startActivity(intent);
      }
    } else {
      final Intent openConfigIntent = new Intent(activity, ChooseTopItemActivity.class);
      openConfigIntent.putExtra("specUrl", AdlApp.getInstance().getAppletStore().getValue("spec"));
      openConfigIntent.putExtra("adlScreen", adlScreen.getKey());
      openConfigIntent.putExtra("scope", scope);
      openConfigIntent.putExtra("configSetName", configSetName);
      activity.startActivity(openConfigIntent);
    }
  }

  public boolean isAllowed() {
    return true;
  }

  /**
   * Records the selected name, then opens the editor on the config serialized as a full XML
   * document.
   */
  public void editConfig(Spec config) {
    selectedConfigName = config.getName();
    String configXml = "<?xml version=\"1.0\"?>\n" + config.toString();
    final Intent intent = new Intent(activity, EditConfigActivity.class);
    intent.putExtra("adlScreen", adlScreen.getKey());
    intent.putExtra("configXml", configXml);
    intent.putExtra("adlScreen", adlScreen.getKey());
    activity.startActivity(intent);
  }

  public boolean canPublish() {
    // Publishing needs scope 1, admin rights, and fewer than 50 configs in the shared repository.
    // The cap counts shared templates, not the user's own configs.
    final int MAX_TEMPLATES = 50;
    return scope == 1 &&
        getConfigRepository().countConfigs() < MAX_TEMPLATES &&
        isAdmin();
  }

  public void shareConfig(Spec config) {
    // Each share, email, delete and external action checks the license first and returns silently
    // when the check fails. The check runs before selectedConfigName is updated, so a refused
    // action keeps the earlier selection.
    if (!checkPermission()) {
      return;
    }
    selectedConfigName = config.getName();
    // The dialog's Yes button goes to ShareConfirmListener, which may go on to show the overwrite
    // dialog.
    activity.showDialog(SHARE_DIALOG);
  }

  public boolean isCollaborationEnabled() {
    String enabledStr = AdlApp.getInstance().getAccount().getValue("configcollaboration");
    // Enabled only when the account value "configcollaboration" is exactly "1".
    return enabledStr != null && enabledStr.equals("1");
  }

  public boolean isCollaborative() {
    return isCollaborationEnabled();
  }

  public void emailConfig(Spec config) {
    if (!checkPermission()) {
      return;
    }

    Spec baseConfig = SpecRepository.getInstance().getConfig();
    selectedConfigName = config.getName();
    String message;
    String subject;

    subject = baseConfig.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
    // Each query parameter is URL-encoded: the account, the app, the saved mobile number and the
    // config name. The tool address comes from the WEB_CONFIG_TOOL property, or a built-in
    // default.
    String webConfigUrl = baseConfig.getPropertyOrDefault("WEB_CONFIG_TOOL", "http://config.example/public/sell/sellconfig.php") +
        "?f=" + URLEncoder.encode(AdlApp.getInstance().getAccount().getValue("fmaccount")) +
        "&a=" + URLEncoder.encode(AdlApp.getInstance().getAccount().getValue("fmapp")) +
        "&m=" + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("mobile", "")) +
        "&c=" + URLEncoder.encode(config.getName());
    String source = AdlApp.getInstance().getUserData().getUserName();

    // The body names the sender by user name and saved email preference, then gives the link. The
    // CONFIG property, default "configuration", supplies the noun.
    message = "You have received a " + baseConfig.getPropertyOrDefault("CONFIG", "configuration") + " to review from " +
        source + " (" + AdlApp.getInstance().getPrefs().getString("email", "") + ")\n" +
        "\nPlease go to the following URL  to view and modify the " +
        baseConfig.getPropertyOrDefault("CONFIG", "configuration") + " to match your business needs.\n\n" + webConfigUrl;

    AdlApp.getInstance().getViewController().sendEmail(activity, subject, message, "config");
  }

  /**
   * Builds a CSV with one header row followed by the rows appendItemRows writes for each top-level
   * item. Ids run from 1 across the whole config. The attachment is named after the config plus
   * ".csv"; String.valueOf turns a null name into "null.csv".
   */
  public void emailConfigCsv(Spec config) {
    if (!checkPermission()) {
      return;
    }

    // Create CSV.
    StringBuilder outputText = new StringBuilder();
    outputText.append("itemid,name,sku,quantity\n");
    int itemId = 1;
    for (Item item : (List<Item>) config.getItems()) {
      itemId = appendItemRows(outputText, item, itemId);
    }
    final String csv = outputText.toString();

    Spec baseConfig = SpecRepository.getInstance().getConfig();
    String subject = baseConfig.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
    String message = "You have received a " +
        baseConfig.getPropertyOrDefault("CONFIG", "configuration") + " to review";
    AdlApp.getInstance().getViewController().sendEmailWithAttachment(activity, subject, message, new StringBuilder(String.valueOf(config.getName())).append(".csv").toString(), "text/csv", csv, "config");
  }

  /**
   * Writes the CSV for a whole set. After a quoted header, each config gets two marker rows, its
   * name and its quantity, each padded to four columns with empty fields. Its items follow, with
   * numbering restarting at 1 for each config. The quantity property is appended as-is, without
   * quoting.
   */
  public void emailConfigSets(ConfigSet configSet) {
    if (!checkPermission()) {
      return;
    }

    // Create CSV.
    StringBuilder outputText = new StringBuilder();
    outputText.append("\"itemid\",\"name\",\"sku\",\"quantity\"\n");
    for (Spec config : configSet.getConfigs()) {
      outputText.append(StringUtils.quoteCsv("Config Name")).append(",").append(StringUtils.quoteCsv(config.getName())).append(",,\n");
      outputText.append(StringUtils.quoteCsv("Config Quantity")).append(",").append(config.getProperty("quantity")).append(",,\n");
      int itemId = 1;
      for (Item item : (List<Item>) config.getItems()) {
        itemId = appendItemRows(outputText, item, itemId);
      }
    }
    final String csv = outputText.toString();

    Spec baseConfig = SpecRepository.getInstance().getConfig();
    String subject = baseConfig.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
    String message = "You have received a " +
        baseConfig.getPropertyOrDefault("CONFIG", "configuration") + " set to review";
    AdlApp.getInstance().getViewController().sendEmailWithAttachment(activity, subject, message, new StringBuilder(String.valueOf(configSet.getName())).append(".csv").toString(), "text/csv", csv, "config");
  }

  /**
   * Writes the item's own row, then recurses depth-first through the children of every container,
   * and returns the next free id. For example, called with id 1 on an item whose one container
   * holds two children: the parent gets 1, the children get 2 and 3, and 4 is returned. Name and
   * sku go through quoteCsv; id and quantity do not.
   */
  private int appendItemRows(StringBuilder outputText, Item item, int itemId) {
    outputText.append(itemId).append(",")
        .append(StringUtils.quoteCsv(item.getName())).append(",")
        .append(StringUtils.quoteCsv(item.getProperty("sku"))).append(",")
        .append(item.getQuantity()).append("\n");
    itemId++;
    // Child items of all containers follow their parent, numbered in order.
    for (Object container : item.getContainers()) {
      for (Item childItem : (List<Item>) ((Container) container).getItems()) {
        itemId = appendItemRows(outputText, childItem, itemId);
      }
    }
    return itemId;
  }

  public boolean canManage() {
    // Managing is allowed in the user's own scope, or anywhere for an admin.
    return scope == 1 || isAdmin();
  }

  /**
   * Records the selected name, then shows the delete dialog, whose Yes button leads to
   * deleteConfig.
   */
  public void confirmDelete(Spec config) {
    if (!checkPermission()) {
      return;
    }

    selectedConfigName = config.getName();
    activity.showDialog(DELETE_DIALOG);
  }

  public boolean supportsExternalCreate() {
    // Offered only in scope 1, and only when the spec defines CONFIG_CREATE_EXTERNAL; its content
    // is not checked here.
    if (scope != 1) {
      return false;
    }

    String ext = SpecRepository.getInstance().getConfig().getProperty("CONFIG_CREATE_EXTERNAL");
    return ext != null;
  }

  public String getExternalCreateLabel() {
    String ext = SpecRepository.getInstance().getConfig().getProperty("CONFIG_CREATE_EXTERNAL");
    if (ext != null) {
      // The property is split on '|', and its first field becomes the label only when there are at
      // least three fields. "Send|x|y" yields "Send"; "Send|x" falls back to "Create External".
      String[] parts = ext.split("[|]");
      if (parts.length >= 3) {
        return parts[0];
      }
    }
    return "Create External";
  }

  public void createExternal(Spec config) {
    if (!checkPermission()) {
      return;
    }

    startTask(new CreateExternalOperation(scope, config), "Creating External Config");
  }

  /**
   * Needs scope 1, a CONFIG_DELETE_EXTERNAL property in the spec, and a non-empty "externalid" on
   * the config itself.
   */
  public boolean canDeleteExternal(Spec config) {
    if (scope != 1) {
      return false;
    }

    return SpecRepository.getInstance().getConfig().getProperty("CONFIG_DELETE_EXTERNAL") != null &&
        config.getProperty("externalid") != null && !config.getProperty("externalid").equals("");
  }

  public String getExternalDeleteLabel() {
    String ext = SpecRepository.getInstance().getConfig().getProperty("CONFIG_DELETE_EXTERNAL");
    if (ext != null) {
      // Same label rule as getExternalCreateLabel: the first '|'-separated field is used only when
      // at least three fields are present.
      String[] parts = ext.split("[|]");
      if (parts.length >= 3) {
        return parts[0];
      }
    }
    return "Delete External";
  }

  public void deleteExternal(Spec config) {
    if (!checkPermission()) {
      return;
    }

    startTask(new DeleteExternalOperation(scope, config), "Deleting External Config");
  }

  /**
   * Builds the dialog for a known id; any other id yields null.
   */
  public Dialog createDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case SHARE_DIALOG:
        dialog = createShareDialog();
        break;
      case OVERWRITE_DIALOG:
        dialog = createOverwriteDialog();
        break;
      case DELETE_DIALOG:
        dialog = createDeleteDialog();
    }
    return dialog;
  }

  /**
   * Activity.showDialog reuses a dialog once it has been created, so its message is rewritten
   * before each showing to reflect the current selectedConfigName. The share dialog's text does
   * not depend on the selection.
   */
  protected void prepareDialog(int id, Dialog dialog) {
    switch (id) {
      case SHARE_DIALOG:
        initShareDialog(dialog);
        break;
      case OVERWRITE_DIALOG:
        updateOverwriteDialog(dialog);
        break;
      case DELETE_DIALOG:
        updateDeleteDialog(dialog);
        break;
    }
  }

  /**
   * The license check is delegated to the app, together with this screen.
   */
  private boolean checkPermission() {
    return AdlApp.getInstance().checkLicense(activity, adlScreen);
  }

  private Dialog createShareDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    // The message comes from the spec's CONFIRM_SHARE_CONFIG property, or from the built-in text.
    builder.setMessage(
        SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIRM_SHARE_CONFIG",
            "Only valid, approved templates are in best-practice shared configs.\n" +
                "Are you sure you want to share this config as a best-practice template?"
        ))
        .setPositiveButton("Yes", new ShareConfirmListener(this))
        .setNegativeButton("No", new ShareCancelListener(this));
    return builder.create();
  }

  private void initShareDialog(Dialog dialog) {
  }

  private Dialog createOverwriteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The selected name is baked in at creation, so updateOverwriteDialog rewrites the same text
    // on later showings.
    builder.setMessage("There is already a " + SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG",
        "Configuration") + " named " + selectedConfigName + ".  Overwrite it?")
        .setPositiveButton("Yes", new PublishConfigClickListener(this))
        .setNegativeButton("No", new CancelConfigClickListener(this));
    return builder.create();
  }

  private void updateOverwriteDialog(Dialog dialog) {
    AlertDialog alertDialog = (AlertDialog) dialog;
    alertDialog.setMessage("There is already a " + SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG",
        "Configuration") + " named " + selectedConfigName + ".  Overwrite it?");
  }

  /**
   * Reached from the overwrite dialog's Yes button, or directly from ShareConfirmListener when
   * there is no clash. It looks the config up again by name in the scope's collection. If the name
   * is no longer found, it shows a toast instead of publishing.
   */
  final void publishConfig() {
    Spec config = findSelectedConfig();
    if (config != null) {
      startTask(new SaveConfigOperation(scope, config), "Publishing");
    } else {
      Toast.makeText(activity, "Could not find " + selectedConfigName, Toast.LENGTH_SHORT).show();
    }
  }

  private Dialog createDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage("Delete " + selectedConfigName + "?")
        .setPositiveButton("Yes", new DeleteConfigClickListener(this))
        .setNegativeButton("No", new CancelClickListener(this));
    return builder.create();
  }

  /**
   * Re-resolves the selected name the same way as publishConfig, then runs a remove operation. A
   * toast reports a name that is no longer found.
   */
  final void deleteConfig() {
    Spec config = findSelectedConfig();
    if (config != null) {
      startTask(new RemoveConfigOperation(scope, config), "Deleting");
    } else {
      Toast.makeText(activity, "Could not find " + selectedConfigName, Toast.LENGTH_SHORT).show();
    }
  }

  private Spec findSelectedConfig() {
    // Scope 1 reads the cached user set; any other scope reads the shared repository.
    ConfigSetList collection = (scope == 1) ? getConfigSet() : getConfigRepository();
    return collection.findConfig(selectedConfigName);
  }

  private void updateDeleteDialog(Dialog dialog) {
    AlertDialog alertDialog = (AlertDialog) dialog;
    alertDialog.setMessage("Delete config " + selectedConfigName + "?");
  }

  final void onPublished() {
    Toast.makeText(activity, "Configuration has been published.", Toast.LENGTH_SHORT).show();
  }

  /**
   * After a deletion, the cached set is dropped for scope 1 so it reloads. An editor host closes
   * because its config is gone, and a list host refreshes. The toast uses the base context.
   */
  final void onDeleted() {
    Toast.makeText(activity.getBaseContext(), "Configuration has been deleted.", Toast.LENGTH_SHORT).show();
    if (scope == 1) {
      clearConfigSet();
    }

    if (activity instanceof EditConfigActivity) {
      activity.finish();
    } else if (activity instanceof ConfigListActivity) {
      ((ConfigListActivity) activity).refreshList();
    }
  }

  /**
   * Hands the operation to whichever of the three activity bases the host extends; that base shows
   * a notice labelled with the verb. Any other host throws IllegalStateException, so this
   * controller only works from those activities.
   */
  public void startTask(ConfigOperation op, String verb) {
    if (activity instanceof AdlActivity) {
      ((AdlActivity) activity).showNotice(op, verb);
    } else if (activity instanceof AdlListActivity) {
      ((AdlListActivity) activity).showNotice(op, verb);
    } else if (activity instanceof AdlTabActivity) {
      ((AdlTabActivity) activity).showNotice(op, verb);
    } else {
      throw new IllegalStateException("Cannot start task from activity " + activity);
    }
  }

  public void onStart() {
  }

  public void onStop() {
  }
}
