/*
 * Asks the user pick-list questions from an AppletConfig and opens a set of applets based on the
 * answers. onCreate reads the title, selector URL, decision-tree flag and question id from the
 * intent. It shows the selector at once when the config is cached; otherwise it hands an
 * AppletLoadTask to showNotice. showSelector builds a Form of picklist fields and a FormController
 * that owns the input views, dialogs and field state. On submit, flat mode joins all answers into
 * one combination string. Decision-tree mode either reopens this activity at the chosen next
 * question or, at a leaf, looks up the applet list for that question. A found list opens
 * SetAppletActivity; otherwise a toast shows an error.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.field.FormController;

import java.util.Iterator;
import java.util.Map;

public class AppletSelectorActivity extends AdlActivity {
    private static final String TAG = AppletSelectorActivity.class.getName();

    private String title;
    private String selectorUrl;
    /**
     * When true, one question is shown per screen, and an answer may lead to another instance of
     * this activity.
     */
    private boolean decisionTree;
    /**
     * Question to show in decision-tree mode; a null or unknown id falls back to the root
     * question, then to the first question.
     */
    private String questionId;

    /**
     * Set by showSelector; buildForm and both submit paths read questions and combinations from
     * it.
     */
    private AppletConfig selector;

    private TextView messageView;

    /**
     * Null until showSelector runs, so each lifecycle hook and onSubmit checks it first.
     */
    private FormController form;

    @Override
    public int getLayoutId() {
        return LayoutIds.appletselector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        selectorUrl = intent.getStringExtra("selectorUrl");
        decisionTree = intent.getBooleanExtra("isDecisionTree", false);
        questionId = intent.getStringExtra("questionId");

        if (title != null) {
            setTitle(title);
        }
        messageView = (TextView) findViewById(ViewIds.message);

        Button submitButon = (Button) findViewById(ViewIds.submitButton);
        submitButon.setOnClickListener(new AppletSelectorClickListener(this));

        // A cached config is shown immediately with any saved state; otherwise loading is handed
        // to AppletLoadTask behind a "Loading" notice.
        AppletConfig config = AppletConfigCache.getInstance().getCached(selectorUrl);
        if (config != null) {
            showSelector(config, savedInstanceState);
        } else {
            AppletLoadTask task = new AppletLoadTask(selectorUrl, savedInstanceState);
            showNotice(task, "Loading");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The message text is saved here by hand and put back in onRestoreInstanceState.
        outState.putCharSequence("message", messageView.getText());
        if (form != null) {
            form.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        messageView.setText(savedInstanceState.getCharSequence("message"));
        // form is non-null here only if showSelector has already run, for example from a cached
        // config in onCreate.
        if (form != null) {
            form.restoreState(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialog ids the form does not handle give null and fall through to the superclass.
        if (form != null) {
            dialog = form.createDialog(id);
        }

        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (form != null) {
            form.prepareDialog(id, dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (form != null) {
            form.refreshPages();
        }
    }

    public void showSelector(AppletConfig selectorConf, Bundle savedInstanceState) {
        this.selector = selectorConf;
        Form selectorForm = buildForm();
        form = new FormController(this, selectorForm);

        LinearLayout inputPage = (LinearLayout) findViewById(ViewIds.inputFields);
        form.addPages(inputPage);
        // Restoring after addPages lets saved field values land in the views that were just
        // created.
        if (savedInstanceState != null) {
            form.restoreState(savedInstanceState);
        }

        if (form.getSubmitName() != null) {
            Button button = (Button) findViewById(ViewIds.submitButton);
            button.setText(form.getSubmitName());
        }
    }

    private Form buildForm() {
        Form selectorForm = new Form("appletselector",
                "post", "dummy.html", "screen");
        selectorForm.setValue("label-on-own-line", "1");
        selectorForm.setValue("hide-required-flag", "1");

        // Decision-tree mode has a single field named "0"; flat mode names its fields "0", "1",
        // and so on in question order.
        if (decisionTree) {
            Question currentQ = selectDefaultQuestion();
            selectorForm.addInput(buildQuestion(0, currentQ));
        } else {
            int qIndex = 0;
            for (Object o : selector.getQuestions()) {
                Question q = (Question) o;
                selectorForm.addInput(buildQuestion(qIndex++, q));
            }
        }

        return selectorForm;
    }

    /**
     * Falls back in order: the question with questionId, then the root question, then the first
     * question in the config.
     */
    private Question selectDefaultQuestion() {
        Question result = null;

        if (questionId != null) {
            result = selector.getQuestion(questionId);
        }

        if (result == null) {
            result = selector.getRootQuestion();
        }

        if (result == null) {
            result = (Question) selector.getQuestions().get(0);
        }

        return result;
    }

    /**
     * Picklist items alternate value and label, and each choice's index is its value. For example,
     * choices Yes and No give ["0", "Yes", "1", "No"]. The field's default value is the question's
     * default choice index as text.
     */
    private FormField buildQuestion(int index, Question q) {
        FormField field = new FormField(Integer.toString(index),
                q.getText(), "picklist",
                Integer.toString(q.getDefaultChoice()), true);

        String[] picklistItems = new String[q.getChoices().size() * 2];
        int cIndex = 0;
        for (int j = 0; j < q.getChoices().size(); j++) {
            Choice choice = (Choice) q.getChoices().get(j);
            picklistItems[cIndex++] = Integer.toString(j);
            picklistItems[cIndex++] = choice.getText();
        }
        field.setListItems(picklistItems);

        return field;
    }

    final void onSubmit() {
        if (form == null) {
            return;
        }

        // The result of allValid is not used; allSatisfied alone decides whether submission stops
        // with the error message.
        form.getModel().allValid();
        if (!form.getModel().allSatisfied()) {
            messageView.setText("Please correct the errors below");
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        if (decisionTree) {
            submitDecisionTree();
        } else {
            submitFlat();
        }
    }

    private void submitDecisionTree() {
        Question currentQ = selectDefaultQuestion();

        String inputValue = "<none>";
        for (Object o : form.getModel().getValues().entrySet()) {
            Map.Entry mapEntry = (Map.Entry) o;
            inputValue = (String) mapEntry.getValue();
        }
        int choiceIndex = 0;
        try {
            choiceIndex = Integer.parseInt(inputValue);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Input value " + inputValue +
                    " is not a number for question " + currentQ.getId());
        }
        Choice choice = (Choice) currentQ.getChoices().get(choiceIndex);

        // If we have not yet reached the end of the tree, go to the next
        // selection screen
        if (choice.getNextId() != null && !choice.getNextId().equals("")) {
            Intent intent = new Intent(this, AppletSelectorActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("selectorUrl", selectorUrl);
            intent.putExtra("isDecisionTree", decisionTree);
            intent.putExtra("questionId", choice.getNextId());
            startActivity(intent);

            // If we have reached the end of the tree and have an applet
            // set to launch, show the applet
        } else {
            // At a leaf, the combination is found by the current question id, then asked for the
            // selection matching the raw answer value, such as "1".
            Combination comb = selector.getCombination(currentQ.getId());
            String appletList = null;
            if (comb != null) {
                appletList = comb.getSelection(inputValue);
            }
            if (appletList != null && !appletList.equals("")) {
                Intent intent = new Intent(this, SetAppletActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("applets", appletList);
                startActivity(intent);
            } else {
                String errorMessage = null;
                if (comb != null) {
                    errorMessage = comb.getError();
                }
                if (errorMessage == null) {
                    errorMessage = "Specification error";
                }

                Toast toast = Toast.makeText(this,
                        "Error: " + errorMessage,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Answers are concatenated in the values map's iteration order; for example, answers 1, 0 and
     * 2 give "102".
     */
    private void submitFlat() {
        // Construct the combination string
        StringBuilder sb = new StringBuilder();
        for (Object o : form.getModel().getValues().entrySet()) {
            Map.Entry mapEntry = (Map.Entry) o;
            String inputValue = (String) mapEntry.getValue();

            sb.append(inputValue);
        }
        String comString = sb.toString();

        // Find the applet set for this combination
        String result = null;
        String errorMessage = null;
        // The first combination with a non-null selection ends the search. An empty selection
        // still counts as a match, and its error message is kept. If no combination matches,
        // result stays null and the generic error is shown.
        for (Iterator<Combination> it = (Iterator<Combination>) selector.getCombinations().iterator(); it.hasNext(); ) {
            Combination c = it.next();
            result = c.getSelection(comString);
            if (result == null) {
                continue;
            }
            if (result.equals("")) {
                errorMessage = c.getError();
            }
            break;
        }

        // If we have an applet to launch, show the applet. Otherwise, show
        // an error
        if (result != null && !result.equals("")) {
            Intent intent = new Intent(this, SetAppletActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("applets", result);
            startActivity(intent);
        } else {
            if (errorMessage == null) {
                errorMessage = "Specification error";
            }

            Toast toast = Toast.makeText(this,
                    "Error: " + errorMessage,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Hides the content area and shows the error area. The local messageView here is the error
     * text view, not the field of the same name.
     */
    final void showError(final String message) {
        View contentContainer = findViewById(ViewIds.content);
        contentContainer.setVisibility(View.GONE);

        View errorContainer = findViewById(ViewIds.error);
        TextView messageView = (TextView) findViewById(ViewIds.error_message);
        errorContainer.setVisibility(View.VISIBLE);

        messageView.setText(message);
    }

    /**
     * Reverses showError: content visible, error area gone.
     */
    final void showContent() {
        View contentContainer = findViewById(ViewIds.content);
        contentContainer.setVisibility(View.VISIBLE);

        View errorContainer = findViewById(ViewIds.error);
        errorContainer.setVisibility(View.GONE);
    }

}
