/*
 * Shows one document or discussion whose id and type come from the intent. When offline with a
 * cached reply it binds that reply directly; otherwise it starts CollabContentLoadTask through
 * showNotice. bindContent reads the reply's "result" object and fills each optional view, hiding
 * views whose value is empty or missing. Dates are parsed as UTC and shown in a readable format,
 * falling back to the raw text.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.util.DateHelper;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.MimeTypes;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CollabViewContentActivity extends AdlActivity {
  private Screen context;
  private String contentId;
  private String contentType;
  
  @Override
  public int getLayoutId() {
    return LayoutIds.collab_view_content;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // prepare parameters
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String adlScreen = intent.getStringExtra("adlScreen");    
    contentId = intent.getStringExtra("contentId");    
    contentType = intent.getStringExtra("contentType");    
    
    // setup title
    if (title != null) {
      setTitle(title);
    }
    
    // setup context
    context = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);

    try {
      CollabService service = new CollabService(context);
      boolean showLoadMessage = !MimeTypes.isConnected();

      // when offline, lay in any cached data, if previously saved
      JSONObject cachedResult = service.fetchCachedContent(contentId, contentType);
      // The cache is used only when offline and an entry exists. Online, the content is always
      // reloaded from the server.
      if (showLoadMessage && cachedResult != null) {
        bindContent(cachedResult);
      }
      else {
        // otherwise start the load task
        showNotice(new CollabContentLoadTask(context, contentId, contentType, showLoadMessage), "Loading");
      }
    }
    catch (Exception e) {
      showError(ErrorMessages.getMessage(e));
    }
  }
  
  void bindContent(JSONObject data) throws JSONException {
    // A reply without "result" throws JSONException, which bindContent passes to its caller.
    JSONObject result = data.getJSONObject("result");
    
    showContent();
    
    ImageView image = (ImageView)findViewById(ViewIds.image);
    if (image != null) {
      // Cancels any pending load for this view first, so an older image cannot overwrite the new
      // one.
      getDialogManager().cancelImageLoad(image);
      image.setVisibility(View.VISIBLE);
      String icon = result.optString("thumbnail");
      if (icon != null && !icon.equals("")) {
        getDialogManager().loadImage(image, icon);
      }
    }
    
    TextView title = (TextView)findViewById(ViewIds.title);
    title.setText(result.optString("title"));

    WebView body = (WebView)findViewById(ViewIds.body);
    if (body != null) {
      String text = "";
      String bodyType = "text/html";
      // Any type other than document or discussion leaves the text empty, which hides the body
      // view.
      if (contentType.equalsIgnoreCase("document")) {
        text = result.optString("body");
        // A missing "bodyType" gives an empty string, which skips the HTML wrapping below.
        bodyType = result.optString("bodyType");
      } else if (contentType.equalsIgnoreCase("discussion")) {
        text = result.optString("body");
        bodyType = result.optString("bodyType");
      }
      
      if (text != null && !text.equals("")) {
        body.setVisibility(View.VISIBLE);
        
        // Wraps an HTML fragment in a full page with a device-width viewport. The check looks only
        // for the literal lower-case "<html>", so "<p>Hi</p>" gets wrapped.
        if (bodyType.equals("text/html") && text.indexOf("<html>") < 0) {
          AdlApp.getInstance().getAccount().getValue("androidcss");
          text = "<!DOCTYPE html>\n" +
          "<html>\n" +
          "<head>\n" +
          "<meta name=\"viewport\" content=\"width=device-width\"/>\n" +
          "</head>\n" +
          "<body>\n" +
          text + "\n" +
          "</body>\n" +
          "</html>\n";
        }
        
        body.loadDataWithBaseURL(null, text, bodyType, "utf-8", null);
      }
      else {
        body.setVisibility(View.GONE);
      }
    }
    
    TextView pubDate = (TextView)findViewById(ViewIds.pubDate);
    if (pubDate != null) {
      String dateText = result.optString("published");
      if (dateText != null && !dateText.equals("")) {
        pubDate.setVisibility(View.VISIBLE);
        pubDate.setText("Published: " + formatDate(dateText));
      }
      else {
        pubDate.setVisibility(View.GONE);
      }
    }
    
    TextView updateDate = (TextView)findViewById(ViewIds.updateDate);
    if (updateDate != null) {
      String dateText = result.optString("updated");
      if (dateText != null && !dateText.equals("")) {
        updateDate.setVisibility(View.VISIBLE);
        updateDate.setText("Updated: " + formatDate(dateText));
      }
      else {
        updateDate.setVisibility(View.GONE);
      }
    }
    
    TextView author = (TextView)findViewById(ViewIds.author);
    if (author != null) {
      JSONObject authorData = result.optJSONObject("author");
      if (authorData != null) {
        String text = authorData.optString("fullName");
        if (text != null && !text.equals("")) {
          author.setVisibility(View.VISIBLE);
          author.setText(text);
        }
        else {
          author.setVisibility(View.GONE);
        }
      }
      else {
        author.setVisibility(View.GONE);
      }
    }
    
    RatingBar ratingBar = (RatingBar)findViewById(ViewIds.ratingBar);
    if (ratingBar != null) {
      if (result.has("rating")) {
        // The bar is shown whenever the key exists. A value that is not a number shows as 0.
        double rating = result.optDouble("rating", 0);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating((float)rating);
      }
      else {
        ratingBar.setVisibility(View.GONE);
      }
    }
    
    TextView stats = (TextView)findViewById(ViewIds.stats);
    if (stats != null) {
      String statsText = "";
      if (result.has("ratingCount")) {
        int ratingCount = result.optInt("ratingCount", 0);
        // For example, ratingCount 1 and viewCount 12 give "(1 rating) 12 views".
        statsText += "(" + ratingCount + " " + (ratingCount == 1 ? "rating" : "ratings") + ") ";
      }
      if (result.has("viewCount")) {
        int viewCount = result.optInt("viewCount", 0);
        statsText += viewCount + " " + (viewCount == 1 ? "view" : "views");
      }
      if (statsText != null && !statsText.equals("")) {
        stats.setVisibility(View.VISIBLE);
        stats.setText(statsText);
      }
      else {
        stats.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Parses the text as UTC through DateHelper and formats it as month abbreviation, day, year,
   * then 12-hour time with an AM/PM marker, in the device's default time zone. Null or unparsable
   * input is returned unchanged.
   */
  private String formatDate(String dateText) {
    String result;
    try {
      if (dateText != null) {
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy, h:mm aa"); 
        result = df.format(DateHelper.parse(dateText, TimeZone.getTimeZone("UTC")).getTime());
      }
      else {
        result = dateText;
      }
    }
    catch (Exception e) {
      result = dateText;
    }
    return result;
  }
  
  /**
   * Hides the content and shows the error panel with msg. showContent reverses this.
   */
  final void showError(String msg) {
    View contentLayout = findViewById(ViewIds.content);
    contentLayout.setVisibility(View.GONE);
    
    View errorLayout = findViewById(ViewIds.error);
    TextView errorMessage = (TextView)findViewById(ViewIds.error_message);
    errorLayout.setVisibility(View.VISIBLE);
    errorMessage.setText(msg);
  }
  
  private void showContent() {
    View contentLayout = findViewById(ViewIds.content);
    contentLayout.setVisibility(View.VISIBLE);
    
    View errorLayout = findViewById(ViewIds.error);
    errorLayout.setVisibility(View.GONE);
  }
  
}
