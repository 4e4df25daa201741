/*
 * Shows one message from the extras that MessagePluginActivity.openMessageInfo sets, with the
 * sender as the title, plus an icon, the text and the date. readIntent must run before the views
 * are filled, because every field comes from it. Call and email buttons appear only for messages
 * from someone else that have a non-empty number or address, and their listeners use the stored
 * number and address.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class ViewMessageActivity extends AdlActivity {
    
    /**
     * -1 when no resource icon was sent, matching the list adapter's rule.
     */
    private int senderIconResId;
    private String senderIconUrl;
    private String sender;
    private String senderName;
    private String senderEmailAddress;
    private String senderMobileNumber;
    private String message;
    private String messageDate;
    private boolean fromMe;
    
    @Override
    public int getLayoutId() {
        return LayoutIds.message_plugin_info;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the fields that every step below uses.
        readIntent();
        
        // For example, the name "Sam" and the sender "sam1" give "Sam (sam1)"; the same string is
        // used for the title and the sender line.
        String fullSenderName = "" + senderName + " (" + sender + ")";
        setTitle(fullSenderName);
        
        ImageView iconView = (ImageView)findViewById(ViewIds.icon);
        // A resource icon takes priority over a URL; with neither, the image view is left
        // unchanged.
        if (senderIconResId != -1) {
            iconView.setImageResource(senderIconResId);
        } else if (senderIconUrl != null) {
            getDialogManager().loadImage(iconView, senderIconUrl);
        }
        
        TextView senderView = (TextView)findViewById(ViewIds.sender);
        senderView.setText(fullSenderName);

        TextView messageView = (TextView)findViewById(ViewIds.message);
        messageView.setText(message);
        
        TextView messageDateView = (TextView)findViewById(ViewIds.date);
        messageDateView.setText(messageDate);
        
        // Setup the call button
        Button callButton = (Button)findViewById(ViewIds.callButton);
        callButton.setOnClickListener(new CallClickListener(this));
        // Hidden for the user's own messages and when no number exists, so callSender runs only
        // with a non-empty number.
        callButton.setVisibility(!fromMe && senderMobileNumber != null && !senderMobileNumber.equals("") ? View.VISIBLE : View.GONE);

        // Setup the email button
        Button emailButton = (Button)findViewById(ViewIds.emailButton);
        emailButton.setOnClickListener(new EmailClickListener(this));
        emailButton.setVisibility(!fromMe && senderEmailAddress != null && !senderEmailAddress.equals("") ? View.VISIBLE : View.GONE);
    }
    
    protected void readIntent() {
        Intent intent = getIntent();
        // Defaults are -1 for the icon id and false for fromMe when those extras are absent;
        // missing string extras read as null.
        this.senderIconResId = intent.getIntExtra("senderIconResourceId", -1);
        this.senderIconUrl = intent.getStringExtra("senderIconUrl");
        this.sender = intent.getStringExtra("sender");
        this.senderName = intent.getStringExtra("senderName");
        this.senderEmailAddress = intent.getStringExtra("senderEmailAddress");
        this.senderMobileNumber = intent.getStringExtra("senderMobileNumber");
        this.message = intent.getStringExtra("message");
        this.messageDate = intent.getStringExtra("messageDateString");
        this.fromMe = intent.getBooleanExtra("fromMe", false);
    }
    
    protected void callSender() {
        // Opens the dialer prefilled with the number through a chooser; the user still has to
        // place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", senderMobileNumber, null));
        Intent chooser = Intent.createChooser(dialIntent, "Call...");
        startActivity(chooser);
    }
    
    protected void emailSender() {
        AdlApp.getInstance().getViewController().sendEmailTo(this, senderEmailAddress, "Hello", "", "");
    }
}
