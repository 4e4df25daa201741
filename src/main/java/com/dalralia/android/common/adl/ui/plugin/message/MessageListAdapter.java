/*
 * List adapter over MessageItem rows that keeps the full list from setMessages and a filtered copy
 * built by applyFilter. Count, item and view lookups all read the filtered list, and both setters
 * rebuild it and call notifyDataSetChanged. Icons come from a resource id when one is set, or else
 * are loaded from a URL through the activity's dialog manager.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

class MessageListAdapter extends BaseAdapter {
    final MessagePluginActivity activity;
    private LayoutInflater inflater;
    private List messages;
    private String searchQuery;
    private List filteredMessages;
    
    public MessageListAdapter(MessagePluginActivity activity, Context context) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.filteredMessages = new ArrayList();
        // messages is still null here, so this only starts the adapter with an empty filtered
        // list.
        applyFilter(null);
    }
    
    @Override
    public int getCount() {
        return filteredMessages.size();
    }

    @Override
    public Object getItem(int index) {
        // Out-of-range positions return null instead of throwing.
        return index >= 0 && index < filteredMessages.size() ? filteredMessages.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which MessagePluginActivity relies on when it uses a context
        // menu info id as a position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Create the view we will update
        if (view == null) {
            view = inflater.inflate(LayoutIds.list_item_message_plugin, parent, false);
        }

        // Retrieve the message at the given position
        MessageItem messageItem = (MessageItem)filteredMessages.get(position);

        // Update the name and icon
        ImageView iconView = (ImageView)view.findViewById(ViewIds.icon);
        // -1 means no resource icon; the URL is tried only then.
        if (messageItem.getSenderIconResId() != -1) {
            iconView.setImageResource(messageItem.getSenderIconResId());
        } else if (messageItem.getSenderIconUrl() != null) {
            activity.getDialogManager().loadImage(iconView, messageItem.getSenderIconUrl());
        }
        
        // Shown as "Name (sender)"; string concatenation prints a null part as "null".
        String senderText = "" + messageItem.getSenderName() + " (" + messageItem.getSender() + ")";

        TextView senderView = (TextView)view.findViewById(ViewIds.sender);
        senderView.setText(senderText);
        
        TextView messageView = (TextView)view.findViewById(ViewIds.message);
        messageView.setText(messageItem.getMessage());
        
        TextView dateView = (TextView)view.findViewById(ViewIds.date);
        dateView.setText(messageItem.getMessageDate());
        
        return view;
    }
    
    public String getSearchQuery() {
        return searchQuery;
    }
    
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        applyFilter(searchQuery);
        
        notifyDataSetChanged();
    }

    public void setMessages(List messages) {
        this.messages = messages;
        // Keeps the current query, so new data arrives already filtered.
        applyFilter(searchQuery);
        
        notifyDataSetChanged();
    }
    
    
    private void applyFilter(String searchQuery) {
        List filteredMessages = new ArrayList();
        if (messages != null) {
            // Length is tested before trimming, so a query of only spaces filters with an empty
            // string, which contains() matches in any non-null field.
            if (searchQuery != null && searchQuery.length() > 0) {
                String value = searchQuery.trim().toLowerCase();
                for (int i = 0; i < messages.size(); i++) {
                    MessageItem message = (MessageItem)messages.get(i);
                    // Case-insensitive substring match on sender, sender name or message body; for
                    // example, the query " Bob" becomes "bob" and matches the sender name "BOBBY".
                    if ((message.getSender() != null && message.getSender().toLowerCase().contains(value)) ||
                            (message.getSenderName() != null && message.getSenderName().toLowerCase().contains(value)) ||
                            (message.getMessage() != null && message.getMessage().toLowerCase().contains(value))) {
                        filteredMessages.add(message);
                    }
                }
            } else {
                for (int i = 0; i < messages.size(); i++) {
                    MessageItem message = (MessageItem)messages.get(i);
                    filteredMessages.add(message);
                }
            }
        }
        // The new list replaces the field only once it is complete.
        this.filteredMessages = filteredMessages;
    }

}
