/*
 * Form plugin that lets the user post a question to the knowledge base under a chosen category.
 * loadData must run before clearForm and submitForm, since both read the categoryItems list it
 * builds from CategoryRegistry. clearForm copies those items into the spinner that buildForm set
 * up. saveState writes the spinner position and question text into a Bundle. submitForm reads
 * those same keys, looks the category up by position, and posts the fields as a URL-encoded form
 * to the kbpost URL from the applet store.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormException;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.util.HttpRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form Plugin implementation for asking a user a question.
 */
public class AskQuestionForm extends DefaultFormPlugin {
    /**
     * Built by loadData in the order of CategoryRegistry.getSortedIds; spinner positions index
     * into it.
     */
    private List categoryItems;
    /**
     * Set only after loadData has built every item; isLoaded reports it.
     */
    private boolean ready;

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void buildForm(LinearLayout container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        inflater.inflate(LayoutIds.kb_post, container);

        //Initialize spinner
        Spinner spinner = (Spinner) container.findViewById(ViewIds.category);
        // The adapter starts empty; clearForm fills it.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(container.getContext(), android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public boolean isLoaded() {
        return ready;
    }

    @Override
    public void loadData() {
        // The first getInstance call loads all categories over the network, so this may block and
        // may throw.
        CategoryRegistry categories = CategoryRegistry.getInstance();
        List categoryIds = categories.getSortedIds();

        categoryItems = new ArrayList();

        for (Iterator i = categoryIds.iterator(); i.hasNext();) {
            String id = (String) i.next();
            KbCategory category = categories.get(id);

            categoryItems.add(new CategoryItem(id, category.getName()));
        }

        ready = true;
    }

    @Override
    public void clearForm(LinearLayout container) {
        ArrayAdapter spinnerAdapter = (ArrayAdapter) ((Spinner) container.findViewById(ViewIds.category)).getAdapter();

        // The adapter is emptied before refilling, so calling clearForm again does not duplicate
        // entries.
        spinnerAdapter.clear();

        for (Iterator i = categoryItems.iterator(); i.hasNext();) {
            spinnerAdapter.add((CategoryItem) i.next());
        }
    }

    @Override
    public void saveState(LinearLayout container, Bundle bundle) {
        // The keys "category" and "question" must match those read by restoreState and submitForm.
        bundle.putInt("category", ((Spinner) container.findViewById(ViewIds.category)).getSelectedItemPosition());
        bundle.putCharSequence("question", ((EditText) container.findViewById(ViewIds.question)).getText());
    }

    @Override
    public void restoreState(LinearLayout container, Bundle bundle) {
        ((Spinner) container.findViewById(ViewIds.category)).setSelection(bundle.getInt("category"));
        ((EditText) container.findViewById(ViewIds.question)).setText(bundle.getCharSequence("question"));
    }

    @Override
    public void readValues(LinearLayout container) throws FormException {
        // A position of -1 means nothing is selected, for example when no categories were loaded.
        if (((Spinner) container.findViewById(ViewIds.category)).getSelectedItemPosition() == -1) {
            throw new FormException("You must choose a category");
        }

        EditText textbox = (EditText) container.findViewById(ViewIds.question);

        // Text made only of whitespace is rejected as well as empty text.
        if ((textbox.getText() == null) || textbox.getText().toString().trim().equals("")) {
            throw new FormException("You must enter a question");
        }
    }

    @Override
    public void submitForm(Bundle formBundle) {
        try {
            String question = formBundle.getCharSequence("question").toString();
            int categoryIndex = formBundle.getInt("category");
            // The saved spinner position indexes categoryItems directly, which holds because
            // clearForm filled the spinner in that same order.
            CategoryItem categoryItem = (CategoryItem) categoryItems.get(categoryIndex);
            String categoryId = categoryItem.getId();
            String userEmail = AdlApp.getInstance().getPrefs().getValue("email", "");
            int atIndex = userEmail.indexOf('@');
            String realName = (atIndex > 0) ? userEmail.substring(0, atIndex) : userEmail;
            List params = new ArrayList();

            params.add(new BasicNameValuePair("action", "savequestion"));
            params.add(new BasicNameValuePair("username", "KB Admin"));
            params.add(new BasicNameValuePair("username2", realName));
            params.add(new BasicNameValuePair("usermail", "support-team@customer.example"));
            params.add(new BasicNameValuePair("usermail2", userEmail));
            params.add(new BasicNameValuePair("content", question));
            params.add(new BasicNameValuePair("rubrik", categoryId));

            String apiUrl = AdlApp.getInstance().getAppletStore().getValue("kbpost");

            // Without a kbpost URL nothing is sent, and the exception leaves unchecked through
            // sneakyThrow.
            if (apiUrl == null) {
                throw new IllegalArgumentException("Missing Mobile KB Post Question URL");
            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            HttpPost get = new HttpPost(apiUrl);

            get.setEntity(entity);
            // The response body is not read here.
            HttpRequests.execute(get);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onSubmitCompleted(FormPluginActivity activity) {
        Toast.makeText(activity,
                "Your question has been successfully submitted.  Thank you.",
                Toast.LENGTH_LONG).show();

        activity.finish();
    }

    @Override
    public void onCancel(FormPluginActivity activity) {
    }

    //Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
