/*
 * Runs one trivia game as a form. The constructor resolves the game id and two flags from
 * properties, and loadData fetches and parses the questions. clearForm builds one row with an
 * answer spinner for each question, and saveState and restoreState keep the choices in a bundle
 * under answerN keys. submitForm scores those keys and stores the result in user data, then
 * onSubmitCompleted reports it in a dialog or opens a follow-up URL. The questions list is used
 * for building, scoring and reporting, so loadData must finish before the other steps run.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormException;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.RemoteItem;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import lombok.SneakyThrows;

public class TriviaForm extends DefaultFormPlugin
{
    private List questions;
    private boolean loaded;
    private Screen props;
    private String gameId;
    private int score;
    private boolean alreadyPlayed;
    private boolean multiSubmit;
    private boolean postSubmit;

    static final String TAG = TriviaForm.class.getName();

    public TriviaForm(Screen props, Intent intent)
    {
        this.props = props;
        // The currentgame property overrides the intent's "title" extra. The id names both the
        // remote question item and the user-data key for the stored score.
        gameId = lookupProperty("currentgame");
        if (gameId == null)
        {
            gameId = intent.getStringExtra("title");
        }
        String s = lookupProperty("triviamultisubmit");
        // Only the exact value "1" allows an already-played game to be submitted again.
        multiSubmit = s != null && s.equals("1");
        s = lookupProperty("triviapostsubmit");
        // Any nonempty value is treated as a URL to open after a submission that was accepted.
        postSubmit = s != null && !s.equals("");
    }

    @Override
    public boolean isCancelable()
    {
        return false;
    }

    /**
     * Screen properties win over the applet store, so a null result means neither of them defines
     * the key.
     */
    private String lookupProperty(String key)
    {
        String value = null;
        if (props != null)
        {
            value = props.getValue(key);
        }
        if (value == null) value = AdlApp.getInstance().getAppletStore().getValue(key);
        return value;
    }

    @Override
    public void buildForm(LinearLayout layout)
    {
        // Do nothing.
    }

    @Override
    public boolean isLoaded()
    {
        return loaded;
    }

    @Override
    @SneakyThrows
    public void loadData()
    {
        String contents;
        String file = lookupProperty("triviafile");
        // A value that starts with "http" is fetched as a URL. Any other value, or none at all,
        // loads the item named by gameId from the "fmaccount" account in the app config.
        if (file != null && file.startsWith("http"))
        {
            HttpEntity res = HttpRequests.get(file);
            contents = EntityUtils.toString(res);
        }
        else
        {
            String account = AdlApp.getInstance().getAppConfig().getValue("fmaccount");
            if (account == null) throw new IllegalArgumentException("Missing account property");
            RemoteItem item = RemoteItem.fetch(account, gameId);
            contents = item.getContent();
        }
        questions = Question.parseQuestions(contents);
        // loaded is set only after parsing returns, so a failed fetch leaves isLoaded false.
        loaded = true;
    }

    @Override
    public void clearForm(LinearLayout layout)
    {
        // Every question row is rebuilt from scratch, so each spinner starts at its default
        // selection until restoreState applies saved choices.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (Iterator it = questions.iterator(); it.hasNext();)
        {
            Question q = (Question)it.next();
            // Passing false inflates the row without attaching it, so it can be filled in first
            // and then added explicitly below.
            View item = inflater.inflate(LayoutIds.play_game_question, layout, false);
            TextView tv = (TextView)item.findViewById(ViewIds.question);
            tv.setText(q.getText());
            final Spinner spinner = (Spinner)item.findViewById(ViewIds.answer);
            ArrayAdapter adapter = new ArrayAdapter(layout.getContext(),
                    android.R.layout.simple_spinner_item, q.getChoices());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            layout.addView(item);
        }
    }

    @Override
    public void saveState(LinearLayout layout, Bundle extra)
    {
        // j counts only the question rows, so "answer0" always belongs to the first question even
        // when other views sit in the layout. computeScore relies on this same numbering.
        for (int i = 0, j = 0; i < layout.getChildCount(); ++i)
        {
            View view = layout.getChildAt(i);
            if (view.getId() == ViewIds.playGameQuestionTop)
            {
                final Spinner spinner = (Spinner)view.findViewById(ViewIds.answer);
                // An unanswered spinner writes no key, so computeScore later reads the default -1
                // for that question.
                if (spinner.getSelectedItemPosition() != -1)
                {
                    extra.putInt("answer" + j, spinner.getSelectedItemPosition());
                }
                ++j;
            }
        }
    }

    @Override
    public void restoreState(LinearLayout layout, Bundle extra)
    {
        for (int i = 0, j = 0; i < layout.getChildCount(); ++i)
        {
            View view = layout.getChildAt(i);
            if (view.getId() == ViewIds.playGameQuestionTop)
            {
                final Spinner spinner = (Spinner)view.findViewById(ViewIds.answer);
                // A missing key reads as -1 and leaves the spinner as it is.
                int selection = extra.getInt("answer" + j, -1);
                if (selection >= 0)
                {
                    spinner.setSelection(selection);
                }
                ++j;
            }
        }
    }

    @Override
    public void readValues(LinearLayout layout) throws FormException
    {
        for (int i = 0; i < layout.getChildCount(); ++i)
        {
            View view = layout.getChildAt(i);
            if (view.getId() == ViewIds.playGameQuestionTop)
            {
                final Spinner spinner = (Spinner)view.findViewById(ViewIds.answer);
                // With multiSubmit on, unanswered questions pass this check.
                if (!multiSubmit && spinner.getSelectedItemPosition() == -1)
                {
                    throw new FormException("You must answer all the questions");
                }
            }
        }
    }

    @Override
    public void submitForm(Bundle extra)
    {
        // Each correct answer is worth 10 points. The score is computed before the previous score
        // is read, so the report can show it even when it is not stored.
        score = computeScore(extra);
        String previousScore = AdlApp.getInstance().getUserData().getProperty(gameId);
        // Any nonempty stored value for gameId counts as an earlier play.
        alreadyPlayed = previousScore != null && !previousScore.equals("");
        if (!alreadyPlayed || multiSubmit)
        {
            // Save this score unless it was already submitted once and resubmission is not allowed.
            Map vars = new HashMap();
            vars.put(gameId, "" + score);
            AdlApp.getInstance().setUserData(vars, false);
        }
    }

    @Override
    public String getSubmitErrorPrefix()
    {
        return "Error submitting answers: ";
    }

    @Override
    public void onSubmitCompleted(FormPluginActivity activity)
    {
        activity.showError("");
        String title;
        String prompt;
        // A perfect score is 10 points per question, for example 50 for five questions. Otherwise
        // score / 10 is the number right, so 30 out of five questions reads "You got 3 of 5
        // right." An empty question list gives 0 == 0 and shows the congratulations text.
        if (score == questions.size() * 10)
        {
            title = "Congratulations!";
            prompt = "You got all of them right!\n";
        }
        else
        {
            title = "Thanks for playing!";
            prompt = "You got " + (score / 10) + " of " + questions.size() +" right.\n";
        }
        prompt += "\n";
        boolean doAlert;
        // A rejected resubmission forces the dialog with the title "Note:", even when a
        // post-submit URL is configured.
        if (alreadyPlayed && !multiSubmit)
        {
            title = "Note:";
            doAlert = true;
            prompt += "You have already played this game once!.\nSorry, you cannot resubmit.";
        }
        else
        {
            prompt += "Your score has been submitted.";
            doAlert = false;
        }

        if (postSubmit && !doAlert)
        {
            String url = lookupProperty("triviapostsubmit");
            String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
            // The query carries the number of correct answers, not the points, so a score of 30
            // sends a=3. The stored mobile preference is added, URL-encoded, only when it is
            // present.
            url += "?a=" + (score / 10);
            if (mobile != null)
            {
                url += "&m=" + URLEncoder.encode(mobile);
            }
            AdlApp.getInstance().getViewController().openUrl(activity, url, "Trivia Submission");
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(prompt);
            builder.setPositiveButton("Ok", new DismissListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onCancel(FormPluginActivity activity)
    {
        // Do Nothing
    }

    private int computeScore(Bundle extra)
    {
        // Index i matches the "answer"+i keys that saveState numbers by question row. A missing
        // key reads as -1.
        int score = 0;
        for (int i = 0; i < questions.size(); ++i)
        {
            Question q = (Question)questions.get(i);
            int answerIndex = extra.getInt("answer" + i, -1);
            if (answerIndex == q.getAnswerIndex())
            {
                score += 10;
            }
        }
        return score;
    }
}
