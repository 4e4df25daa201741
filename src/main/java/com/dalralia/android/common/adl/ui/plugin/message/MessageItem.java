/*
 * Has only getters, so each implementation decides where the sender details, text and date come
 * from. The date is an already formatted string, and the icon comes either from a resource or from
 * a URL.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

/**
 * One message shown by the message plugin; a MessageLoader returns a list of these.
 */
public interface MessageItem {

    /**
     * Drawable resource of the sender's icon, or -1 when the icon comes from getSenderIconUrl.
     */
    int getSenderIconResId();

    String getSenderIconUrl();

    String getSender();

    String getSenderName();

    String getSenderEmailAddress();

    String getSenderMobileNumber();

    String getMessage();

    String getMessageDate();

    boolean isFromMe();

}
