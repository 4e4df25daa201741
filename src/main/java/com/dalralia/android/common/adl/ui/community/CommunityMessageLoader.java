/*
 * Loads a community's posts for the message plugin. It takes the community name from the applet
 * store, or the URL code when that is unset or empty, fetches the page through RemoteItem under
 * the account's code, and turns each non-blank post into a CommunityMessage. @SneakyThrows lets
 * the IOException escape a method that declares none.
 */
package com.dalralia.android.common.adl.ui.community;

import android.util.Log;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.message.MessageLoader;
import com.dalralia.android.common.util.RemoteItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class CommunityMessageLoader implements MessageLoader {
  private static final String TAG = CommunityMessageLoader.class.getName();

  @Override
  @SneakyThrows
  public List load(Screen context, String urlCode) {
    String accountCode = AdlApp.getInstance().getAccount().getValue("fmaccount");
    if (accountCode == null)
      throw new IllegalArgumentException("Missing account property");

    String activeCommunity = AdlApp.getInstance().getAppletStore().getValue("communityname");
    if (activeCommunity == null || activeCommunity.equals("")) {
      activeCommunity = urlCode;
    }

    RemoteItem fonepage;
    try {
      fonepage = RemoteItem.fetch(accountCode, activeCommunity);
    } catch (IOException e) {
      // IOExceptions pass through unchanged; any other failure is logged and rewrapped so callers
      // only ever see IOException.
      throw e;
    } catch (Exception e) {
      Log.e(TAG, "Error reading community fonepage", e);
      throw new IOException("Error reading  community fonepage: " + e.toString());
    }

    String data = fonepage.getContent().trim();

    // An empty page yields no posts
    List messages = new ArrayList();
    if (!data.equals("")) {
      // Posts are split on a double pipe and their fields later on a single pipe, so
      // "a|b|c|d|e|f||g|h|i|j|k|l" gives two posts; each post is trimmed and a blank one is
      // skipped.
      String[] posts = data.split("[|][|]");
      // The stored mobile number, or "" when unset, is what each post's first field is compared
      // with to mark the user's own posts.
      String currentUser = AdlApp.getInstance().getPrefs().getString("mobile", "");
      for (String post : posts) {
        post = post.trim();
        if (!post.equals("")) {
          messages.add(new CommunityMessage(post, currentUser));
        }
      }
    }

    return messages;
  }
}
