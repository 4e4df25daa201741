/*
 * Shows one knowledge base article as generated HTML in a WebView. onCreate takes the title,
 * record id and breadcrumb path from the launching intent. The article body either comes back from
 * saved state or is fetched by a KnowledgeBaseArticleTask. setContent must be given the body
 * before renderArticle, which reads it; showError and showContent switch between the error view
 * and the page.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.util.StringUtils;

import java.util.Iterator;

/**
 * Activity to view a knowledge base article.
 */
public class ViewArticleActivity extends AdlActivity {
    private String title;
    private String id;
    private String breadcrumbs;
    private String content;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_kb_article;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        breadcrumbs = intent.getStringExtra("breadcrumbs");

        if (title != null) {
            setTitle(title);
        }

        //Restore existing content
        if (state != null) {
            // Saved content lets a recreated activity, for example after rotation, render at once
            // without fetching the article again.
            content = state.getString("content");
        }

        if (content != null) {
            renderArticle();
        } else {
            // Without content, the article is fetched by its id through showNotice with a
            // "Loading" notice.
            showNotice(new KnowledgeBaseArticleTask(id), "Loading");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stored under the key onCreate reads back; null content is saved as null and leads to a
        // fresh load.
        state.putCharSequence("content", content);
    }

    final void setContent(String content) {
        this.content = content;
    }

    final void renderArticle() {
        String preAnswerHeaderSnippet = "";
        // content must be set before this runs, because answer.contains below dereferences it.
        String answer = content;

        //Check whether the answer matches any of the header filter values
        String commentFilter = AdlApp.getInstance().getAppletStore().getValue("kbheaderfilter");

        boolean showPreAnswer = false;

        // kbheaderfilter is a comma-separated list, and if the answer contains any one value, the
        // kbheader snippet goes above the article. With filter "a,b" and an answer containing "b"
        // the header is shown; with no filter setting it never is.
        if (commentFilter != null) {
            for (Iterator i = StringUtils.split(commentFilter, ',', true).iterator(); i.hasNext();) {
                String value = (String) i.next();

                if (answer.contains(value)) {
                    showPreAnswer = true;

                    break;
                }
            }
        }

        //Add snippet if needed
        if (showPreAnswer) {
            String preAnswerHeader = AdlApp.getInstance().getAppletStore().getValue("kbheader");

            // A missing kbheader setting inserts nothing, even when a filter value matched.
            if (preAnswerHeader == null) {
                preAnswerHeader = "";
            }

            preAnswerHeaderSnippet = preAnswerHeader;
        }

        //Generate HTML
        String html = "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"pragma\" content=\"no-cache\" />\n" +
                "<meta http-equiv=\"cache-control\" content=\"no-store, no-cache, must-revalidate\" />\n" +
                "<meta http-equiv=\"expires\" content=\"Sat, 6 May 1995 12:00:00 GMT\" />\n" +
                "<title>" + StringUtils.escapeXml(title) + "</title>\n" +
                "<style type=\"text/css\">\n" +
                "h3 { padding: 0; margin: 0 0 0.5em; }\n" +
                "body { font-family: sans-serif; font-size: smaller;}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                preAnswerHeaderSnippet +
                "<h3>" + StringUtils.escapeXml(breadcrumbs) + "</h3>\n" +
                "<h3>" + StringUtils.escapeXml(title) + "</h3>\n" +
                answer + "\n" +
                "</body>\n" +
                "</html>\n";

        // The WebView is made visible and the error view hidden before the page is loaded.
        showContent();

        WebView web = (WebView) findViewById(ViewIds.web);

        //load generated HTML in webview
        web.loadDataWithBaseURL("http://dummy-url/", html, "text/html", "utf-8", null);
    }

    /**
     * Hides the WebView and shows the error view with the given message; showContent reverses
     * this.
     */
    final void showError(String error) {
        findViewById(ViewIds.web).setVisibility(View.GONE);

        View errorEl = findViewById(ViewIds.error);
        TextView errorMessageEl = (TextView) findViewById(ViewIds.error_message);

        errorEl.setVisibility(View.VISIBLE);
        errorMessageEl.setText(error);
    }

    final void showContent() {
        findViewById(ViewIds.web).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
}
