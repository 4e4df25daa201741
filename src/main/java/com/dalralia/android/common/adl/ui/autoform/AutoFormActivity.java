/*
 * Shows a form defined by server markup and sends the user on to a screen chosen from the reply.
 * onCreate takes the form from the first source that is present: form XML from the saved state or
 * the intent, a parent Form on the looked-up Screen, or the screen's URL, which is fetched by
 * FormLoadTask. loadForm parses the markup, setupForm builds a FormController, and bindViews fills
 * the layout and wires the submit and cancel buttons. Submitting runs FormSubmitTask, whose reply
 * reaches openResult, and openResult starts a web, RSS, nested form or list activity based on the
 * form's return type.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.adl.ADLReader;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.field.FormController;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.DynListActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.util.ErrorMessages;

public class AutoFormActivity extends AdlActivity {
  @Override
  public int getLayoutId() { return LayoutIds.autoform; }
  
  /**
   * This field has package access so FormSubmitTask can write submit errors into it; it stays null
   * until bindViews has run.
   */
  TextView messageView;
  private FormController formController;
  private Screen screen;
  /**
   * Holds the raw form markup, so onSaveInstanceState can store it and a recreated activity can
   * parse it again instead of fetching it once more.
   */
  private String formXml;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    try {
      Intent intent = getIntent();
      String title = intent.getStringExtra("title");
      String adlScreen = intent.getStringExtra("adlScreen");
      // screen may end up null, so every later use of it is guarded by a null check.
      this.screen = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
      this.formXml = intent.getStringExtra("formXml");

      if (title != null) {
        setTitle(title);
      }

      // Saved markup overrides the intent's markup, so a form that was fetched from a URL is
      // rebuilt directly after recreation, without going back to the network.
      if (savedInstanceState != null) {
        String restoredFormXml = savedInstanceState.getString("formXml");
        if (restoredFormXml != null) {
          this.formXml = restoredFormXml;
        }
      }

      // For example, with no formXml and a screen whose URL is "x", the first two branches are
      // skipped and the form arrives later through FormLoadTask, which calls loadForm.
      if (this.formXml != null) {
        loadForm(formXml);
      } else if (screen != null && screen.getParent() != null) {
        setupForm(screen.getParent());
      } else if (screen != null && screen.getUrl() != null && !screen.getUrl().equals("")) {
        showNotice(new FormLoadTask(screen.getUrl()), "Loading");
      } else {
        throw new IllegalArgumentException("Missing form or adlScreenId extras");
      }
    } catch (Exception e) {
      showError(ErrorMessages.getMessage(e));
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The message and the controller state are saved only once bindViews has created them.
    if (messageView != null) {
      outState.putCharSequence("message", messageView.getText());
    }
    if (formXml != null) {
      outState.putString("formXml", formXml);
    }
    if (formController != null) { 
      formController.saveState(outState);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // This runs after onCreate, so the controller exists only when the form was built
    // synchronously; a form still loading from a URL skips the field restore.
    super.onRestoreInstanceState(savedInstanceState);
    if (messageView != null) {
      String message = (String) savedInstanceState.getCharSequence("message");
      if (message != null && !message.equals("")) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
      } else {
        messageView.setVisibility(View.GONE);
        messageView.setText("");      
      }
    }
    if (formController != null) { 
      formController.restoreState(savedInstanceState);
    }
  }
  
  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // The controller gets the first chance to build the dialog, and the superclass handles any id
    // for which it returns null.
    if (formController != null) {
      dialog = formController.createDialog(id);
    }
    if (dialog == null) {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  
  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (formController != null) {
      formController.prepareDialog(id, dialog);
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (formController != null) {
      formController.refreshPages();
    }
  }
  
  /**
   * This method has package access so FormLoadTask can hand in downloaded markup; the markup is
   * stored before parsing, so onSaveInstanceState saves it even if parsing then fails.
   */
  final void loadForm(String xml) {
    try {
      this.formXml = xml;
      Form form;
      try {
        form = (Form) ADLReader.parse(xml);
      } catch (Exception e) {
        // A parse error, or markup whose root is not a Form, is rethrown with the XML text
        // attached, and the outer catch shows it in the error panel.
        throw new IllegalArgumentException("Unable to parse form XML: " + xml, e);
      }
      setupForm(form);
    } catch (Exception e) {
      showError(ErrorMessages.getMessage(e));
    }
  }
  
  private void setupForm(Form form) {
    try {
      formController = new FormController(this, form);
      bindViews();
    } catch (Exception e) {
      showError(ErrorMessages.getMessage(e));
    }
  }
  
  /**
   * This method needs formController to be set already, and it starts with the message line empty
   * and hidden.
   */
  private void bindViews() {
    messageView = (TextView) findViewById(ViewIds.message);
    messageView.setText("");
    messageView.setVisibility(View.GONE);
    String formName = formController.getModel().getForm().getName();
    // The form's own name becomes the title only for forms built from markup; a parent form taken
    // from the screen keeps the title from the intent.
    if (formXml != null && formName != null && !formName.equals("")) {
      setTitle(formName);
    }
    
    LinearLayout inputFields = (LinearLayout) findViewById(ViewIds.inputFields);
    formController.addPages(inputFields);
    
    Button submitButton = (Button) findViewById(ViewIds.submitButton);
    // When the form defines no submit name, the button keeps the label from the layout.
    if (formController.getSubmitName() != null) {
      submitButton.setText(formController.getSubmitName());
    }
    submitButton.setOnClickListener(new SubmitClickListener(this));

    Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
    cancelButton.setOnClickListener(new CancelClickListener(this));
  }
  
  final void submitForm() {
    // The return value of allValid is not used; allSatisfied alone decides whether the form is
    // sent.
    formController.getModel().allValid();
    if (formController.getModel().allSatisfied()) {
      messageView.setVisibility(View.GONE);
      showNotice(new FormSubmitTask(this, formController.getModel()), "Submitting");
    } else {
      messageView.setText("Please correct the errors below");
      messageView.setVisibility(View.VISIBLE);
    }
  }
  
  final void closeForm() {
    finish();
  }

  /**
   * Return types are matched without regard to case. When the screen's hide-back-button value is
   * "1", this activity finishes after starting the next one, so Back skips the form; for example,
   * "AutoForm" opens a new AutoFormActivity with the reply as its formXml.
   */
  final void openResult(String responseBody) {
    Form form = formController.getModel().getForm();
    String returnType = form.getReturnType();
    String hideBackButton = screen != null ? screen.getValue("hide-back-button") : null;
    String screenKey = screen != null ? screen.getKey() : null;
    boolean hideBack = hideBackButton != null && hideBackButton.equals("1");

    if (returnType.equalsIgnoreCase("web")) {
      Intent intent = new Intent(this, WebActivity.class);
      intent.putExtra("title", getTitle());
      intent.putExtra("adlScreen", screenKey);
      intent.putExtra("html", responseBody);
      // The form's action URL serves as both the page URL and the base URL for resolving links in
      // the returned HTML.
      intent.putExtra("url", form.getAction());
      intent.putExtra("baseUrl", form.getAction());
      intent.putExtra("showDoneButton", true);
      startActivity(intent);
      if (hideBack) {
        finish();
      }
    } else if (returnType.equalsIgnoreCase("rss")) {
      Class klass = RssFeedListActivity.class;
      Intent intent = new Intent(this, klass);
      intent.putExtra("title", getTitle());
      intent.putExtra("adlScreen", screenKey);
      intent.putExtra("feedData", responseBody);
      intent.putExtra("maxRows", form.getMaxRows());
      intent.putExtra("rssType", "rss");
      startActivity(intent);
      if (hideBack) {
        finish();
      }
    } else if (returnType.equalsIgnoreCase("autoform")) {
      Intent intent = new Intent(this, AutoFormActivity.class);
      intent.putExtra("title", getTitle());
      intent.putExtra("adlScreen", screenKey);
      intent.putExtra("formXml", responseBody);
      startActivity(intent);
      if (hideBack) {
        finish();
      }
    } else if (returnType.equalsIgnoreCase("dynlist")) {
      Intent intent = new Intent(this, DynListActivity.class);
      intent.putExtra("title", getTitle());
      intent.putExtra("adlScreen", screenKey);
      intent.putExtra("data", responseBody);
      startActivity(intent);
      if (hideBack) {
        finish();
      }  
    } else {
      // For an unknown return type the form stays open and the problem is reported on the message
      // line.
      messageView.setText("Unknown form return type: " + returnType);
      messageView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * This method hides the form and shows the error panel; showContent reverses it.
   */
  final void showError(String text) {
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View errorView = findViewById(ViewIds.error);
    TextView msgView = (TextView) findViewById(ViewIds.error_message);
    errorView.setVisibility(View.VISIBLE);
    msgView.setText(text);
  }
  
  final void showContent() {
    // FormLoadTask calls this before loadForm, so a parse failure inside loadForm can still hide
    // the content again.
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error).setVisibility(View.GONE);
  }
  
}
