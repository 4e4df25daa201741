/*
 * Wraps one community post, received as a pipe-separated record, as a MessageItem for the message
 * plugin. The constructor splits the record, keeps fields 0 to 3 and 5 as they are, reformats
 * field 4 as a display date and marks the post as the user's own when field 0 equals the given
 * identity. The getters only hand these back, mapped by index: field 0 is the mobile number, 1 the
 * sender, 2 the e-mail address, 3 the sender name and 5 the message text.
 */
package com.dalralia.android.common.adl.ui.community;

import android.util.Log;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.message.MessageItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommunityMessage implements MessageItem {
  private static final String TAG = CommunityMessage.class.getName();

  private String author;
  private String subject;
  private String contact;
  private String tag;
  private String link;
  private String postedDate;
  private boolean mine;

  public CommunityMessage(String in, String me) {
    // Needs at least six fields (author's mobile, login, e-mail, name, date, story), or indexing throws
    // ArrayIndexOutOfBoundsException. Extra fields are ignored.
    String[] inParts = in.split("[|]");
    author = inParts[0];
    subject = inParts[1];
    contact = inParts[2];
    tag = inParts[3];

    String postedDateString = inParts[4];
    link = inParts[5];
    // me must be non-null; an exact, case-sensitive match against field 0 marks the post as the
    // user's own.
    mine = me.equals(author);

    try {
      // The parse pattern is fixed to the US locale so English month names from the server parse
      // on any device, and its single-m minute accepts unpadded minutes; the output pattern pads
      // minutes to two digits (3:7 PM becomes 3:07 PM) and uses the device's default locale for
      // month names.
      SimpleDateFormat parseFormat = new SimpleDateFormat("MMMM d, yyyy, h:m aa", Locale.US);
      Date inDate = parseFormat.parse(postedDateString);
      SimpleDateFormat formatFormat = new SimpleDateFormat("MMMM d, yyyy, h:mm aa");
      postedDate = formatFormat.format(inDate);
    } catch (ParseException e) {
      Log.w(TAG, "Error parsing date string: " + postedDateString, e);
      // Fall back to use the string straight from the server
      postedDate = postedDateString;
    }
  }

  @Override
  public int getSenderIconResId() {
    return DrawableIds.personicon;
  }

  @Override
  public String getSenderIconUrl() {
    return null;
  }

  @Override
  public String getMessage() {
    return link;
  }

  @Override
  public String getSenderName() {
    return tag;
  }

  @Override
  public String getSenderEmailAddress() {
    return contact;
  }

  @Override
  public String getSenderMobileNumber() {
    return author;
  }

  @Override
  public String getSender() {
    return subject;
  }

  @Override
  public String getMessageDate() {
    return postedDate;
  }

  @Override
  public boolean isFromMe() {
    return mine;
  }
}
